/*
 * The presenter reads the devices to move, then reports a move, an add, or a timeout when adding
 * all.
 */
package com.calbenor.ble.mgsmart.mvp.iv.atv

import com.calbenor.ble.mgsmart.base.BaseView
import com.calbenor.ble.mgsmart.entity.app.MGDeviceBean

interface IDeviceManager : BaseView {

    fun getMoveDeviceList(): MutableList<MGDeviceBean>

    fun addAllTimeOut()

    fun moveGroupSuccess()

    fun addDeviceSuccess()
}
