/*
 * Scene editing contract: the presenter shows a node list or a title for each level, reads the
 * name and the scene, which may be null, loads floors and reports a save.
 */
package com.calbenor.ble.mgsmart.mvp.iv.atv

import com.chad.library.adapter.base.entity.node.BaseNode
import com.calbenor.ble.mgsmart.base.BaseView
import com.calbenor.ble.mgsmart.entity.app.FloorBean
import com.calbenor.ble.mgsmart.entity.app.SceneBean

interface ISceneDetail : BaseView {

    fun showList(list: MutableList<BaseNode>, level: Int)
    fun showList2Title(title: String, level: Int)
    fun notifyAdapter()
    fun getName(): String
    fun setSceneData(sceneBean: SceneBean)
    fun getSceneBean(): SceneBean?
    fun saveSuccess()
    fun setFloorList(list: List<FloorBean>)
}
