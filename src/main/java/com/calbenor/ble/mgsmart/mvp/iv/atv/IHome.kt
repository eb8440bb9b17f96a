/*
 * Home screen contract. The presenter pushes scenes, floors, tags, the owner name and a message
 * banner to the screen. It also tells the screen when the current room changes, possibly to null,
 * and shows or hides the settings button. The screen returns its full floor data and the displayed
 * name.
 */
package com.calbenor.ble.mgsmart.mvp.iv.atv

import com.calbenor.ble.mgsmart.base.BaseView
import com.calbenor.ble.mgsmart.entity.app.FloorBean
import com.calbenor.ble.mgsmart.entity.app.HomeTagBean
import com.calbenor.ble.mgsmart.entity.app.RoomBean
import com.calbenor.ble.mgsmart.entity.app.SceneBean

interface IHome : BaseView {
    fun onFullySceneListReceive(sceneList: List<SceneBean>)
    fun setFloorList(list: List<FloorBean>)
    fun getAllDataList(): MutableList<FloorBean>
    fun onRoomChange(room: RoomBean?)
    fun pmsLose()
    fun initTagRecycler(tagList: List<HomeTagBean>)
    fun initMasterName(masterName:String)  //初始化主人的name
    fun isShowMsgLayout(isShow: Boolean)
    fun setMsg(msg: String)
    fun getMasterName():String //获取当前显示的Name
    fun showSettingBtn()
    fun hintSettingBtn()
}
