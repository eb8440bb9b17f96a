/*
 * View for a lighting screen that acts on a selected room's checked and unchecked controls. Every
 * member except selRoom has a default, and the default list getters return a new empty list on
 * every read.
 */
package com.calbenor.ble.mgsmart.mvp.iv.fgm

import com.chad.library.adapter.base.entity.node.BaseNode
import com.calbenor.ble.mgsmart.base.BaseView
import com.calbenor.ble.mgsmart.entity.app.IControl
import com.calbenor.ble.mgsmart.entity.app.RoomBean

/**
 * 当前类注释：灯光界面
 *
 */
interface ILightFgm : BaseView {

    // 选择的房间
    val selRoom: RoomBean?

    // 未选择的列表
    val unCheckList: MutableList<IControl>
        get() = arrayListOf()

    // 选择的列表
    val checkList: MutableList<IControl>
        get() = arrayListOf()

    // 通知适配器刷新
    fun notifyAdapter() {}

    /**
     * 设置百分比数据
     *
     * @param temperPercent -> 百分比
     */
    fun setTemperature(temperPercent: Int) {}

    /**
     * Brightness counterpart to setTemperature. It takes a percentage and does nothing by default.
     */
    fun setLightness(lightPercent: Int) {}

    // 设置是否全选/未选
    fun allSelChange(isAllCheck: Boolean, isUnAllCheck: Boolean) {}

    // 刷新数据列表
    fun refreshDataList(list: MutableList<BaseNode>) {}
}
