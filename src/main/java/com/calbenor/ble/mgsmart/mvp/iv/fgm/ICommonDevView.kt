/*
 * Callbacks shared by two device-management screens, told when renaming or removing a device has
 * succeeded.
 */
package com.calbenor.ble.mgsmart.mvp.iv.fgm

import com.calbenor.ble.mgsmart.base.BaseView
import com.calbenor.ble.mgsmart.entity.app.MGDeviceBean

/**
 * 供设备管理两个fgm的接口
 */
interface ICommonDevView : BaseView {
    fun updateNameSuccess(dev: MGDeviceBean)

    fun dropDevSuccess(dev: MGDeviceBean)
}
