/*
 * Button setup contract for a panel. The presenter reads the switch config, panel id, button type,
 * panel device and the selected tree node, which may be null. It fills the floor list, refreshes
 * the adapter and reports a save.
 */
package com.calbenor.ble.mgsmart.mvp.iv.atv

import com.chad.library.adapter.base.entity.node.BaseNode
import com.calbenor.ble.mgsmart.base.BaseView
import com.calbenor.ble.mgsmart.entity.app.FloorBean
import com.calbenor.ble.mgsmart.entity.app.MGDeviceBean
import com.calbenor.ble.mgsmart.entity.app.PanelSwitchConfigBean

interface IPanelBtnSet : BaseView {

    fun getPanelSwitchConfig(): PanelSwitchConfigBean

    fun getPanelId(): Long

    fun getBtnType(): Int

    fun getSelItem(): BaseNode?

    fun getPanelDev(): MGDeviceBean

    fun notifyAdapter()

    fun onSaveSuccess()

    fun setDataList(list: List<FloorBean>)
}
