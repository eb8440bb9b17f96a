/*
 * View that lists devices by floor. It adds refresh, room-removal and optional sort-error
 * callbacks to the shared device callbacks.
 */
package com.calbenor.ble.mgsmart.mvp.iv.fgm

import com.calbenor.ble.mgsmart.entity.app.FloorBean
import com.calbenor.ble.mgsmart.entity.app.MGDeviceBean

interface IDMMyDevice : ICommonDevView {

    fun setList(list:List<FloorBean>)

    fun notifyAdapter()

    // 从房间移除设备成功
    fun removeFromRoomSuccess(mgDevice: MGDeviceBean)

    // 排序发生错误
    fun sortError() {}
}
