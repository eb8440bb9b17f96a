/*
 * Device replacement contract: the new device and the old device's info may be null, but the old
 * device may not, and replacement and server replacement report success separately.
 */
package com.calbenor.ble.mgsmart.mvp.iv.atv

import com.calbenor.ble.mgsmart.base.BaseView
import com.calbenor.ble.mgsmart.entity.app.DevAllInfoBean
import com.calbenor.ble.mgsmart.entity.app.MGDeviceBean

interface IReplaceDev : BaseView {

    fun onReplaceSuccess()

    fun getNewDevice(): MGDeviceBean?

    fun getOldDevice(): MGDeviceBean

    fun onOldDevInfoReceiver(info: DevAllInfoBean)

    fun getOldDevInfo(): DevAllInfoBean?

    fun onServerReplaceSuccess()
}
