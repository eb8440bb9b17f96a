/*
 * Contract for the PMS screen. The presenter reads the role, mesh and type, loads the function and
 * space menus, and preselects menu and room ids through initPms. It then reads the selected ids
 * back to save them.
 */
package com.calbenor.ble.mgsmart.mvp.iv.atv

import com.chad.library.adapter.base.entity.node.BaseNode
import com.calbenor.ble.mgsmart.base.BaseView
import com.calbenor.ble.mgsmart.entity.app.FuncMenuBean

interface IPMSManager : BaseView {
    fun getRoleId(): Long
    fun getMeshId(): String
    fun getPMSType(): Int
    fun loadFuncTypeData(list: MutableList<FuncMenuBean>)
    fun loadSpaceTypeData(list: MutableList<BaseNode>)
    fun initPms(menuIds:MutableList<Long>,roomIds:MutableList<Long>)
    fun getSelMenuId():MutableList<Long>
    fun getSelRoomId():MutableList<Long>
    fun onSavePmsSuccess()
}
