/*
 * Room management contract scoped to a floor id that the presenter reads. Room and floor lists may
 * be null, and the screen also supplies its currently selected rooms as a mutable list.
 */
package com.calbenor.ble.mgsmart.mvp.iv.atv

import com.calbenor.ble.mgsmart.base.BaseView
import com.calbenor.ble.mgsmart.entity.app.FloorBean
import com.calbenor.ble.mgsmart.entity.app.RoomBean

interface IRoom : BaseView {

    fun setRoomList(list: List<RoomBean>?)

    fun getFloorId(): Long

    fun getListError(msg: String)

    fun delRoom(room: RoomBean)

    fun sortError()

    fun updateRoom(room: RoomBean)

    fun createRoomSuccess(roomBean: RoomBean)

    fun setFloorList(list: List<FloorBean>?)

    fun getSelectRoom(): MutableList<RoomBean>
}
