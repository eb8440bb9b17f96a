/*
 * Single panel setup: the presenter reads the device and its panel data, then pushes back the
 * server's panel data and the switch configs.
 */
package com.calbenor.ble.mgsmart.mvp.iv.atv

import com.calbenor.ble.mgsmart.base.BaseView
import com.calbenor.ble.mgsmart.entity.app.MGDeviceBean
import com.calbenor.ble.mgsmart.entity.app.PanelDataBean
import com.calbenor.ble.mgsmart.entity.app.PanelSwitchConfigBean

interface IPanelSet : BaseView {

    fun getDevice(): MGDeviceBean

    fun getPanelData(): PanelDataBean

    fun setServicePanelData(panelData:PanelDataBean)

    fun setSwitchConfig(configs: List<PanelSwitchConfigBean>)
}
