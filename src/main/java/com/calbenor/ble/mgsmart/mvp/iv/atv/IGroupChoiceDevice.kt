/*
 * Contract for picking devices into a group. The presenter fills the screen with floors, already
 * selected devices and a room, each of which may be null. It then reads back the selection, the
 * group name and ids, the room, and the device type in order to save.
 */
package com.calbenor.ble.mgsmart.mvp.iv.atv

import com.calbenor.ble.mgsmart.base.BaseView
import com.calbenor.ble.mgsmart.entity.app.DeviceType
import com.calbenor.ble.mgsmart.entity.app.FloorBean
import com.calbenor.ble.mgsmart.entity.app.MGDeviceBean
import com.calbenor.ble.mgsmart.entity.app.RoomBean

interface IGroupChoiceDevice : BaseView {

    fun setData(
        list: List<FloorBean>?,
        selectList: List<MGDeviceBean>?,
        roomBean: RoomBean?
    )

    fun getSelectList(): List<MGDeviceBean>

    fun getGroupName(): String

    fun getGroupId(): Long?

    fun getRoomId(): Long

    fun getDeviceGroupId(): Int

    fun getDeviceType(): DeviceType

    fun onSaveSuccess()
}
