/*
 * Candidate list for a replacement device: the presenter reads the old device and delivers a
 * mutable list.
 */
package com.calbenor.ble.mgsmart.mvp.iv.atv

import com.calbenor.ble.mgsmart.base.BaseView
import com.calbenor.ble.mgsmart.entity.app.MGDeviceBean

interface IReplaceChoiceNewDev : BaseView {

    fun onDataReceiver(list: MutableList<MGDeviceBean>)
    fun notifyAdapter()
    fun getOldDevice(): MGDeviceBean
}
