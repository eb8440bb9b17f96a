/*
 * Panel list contract: after the list is set, the presenter reads the current device and its panel
 * data, both nullable, and reports that the search is complete or that a rename succeeded.
 */
package com.calbenor.ble.mgsmart.mvp.iv.atv

import com.calbenor.ble.mgsmart.base.BaseView
import com.calbenor.ble.mgsmart.entity.app.MGDeviceBean
import com.calbenor.ble.mgsmart.entity.app.PanelDataBean

interface IPanelList : BaseView {

    fun setPanelList(list: List<MGDeviceBean>)

    fun getCurrentDev(): MGDeviceBean?

    fun getCurrentDevPanelData(): PanelDataBean?

    fun onFindDevComplete()

    fun updateNameSuccess(device: MGDeviceBean)
}
