/*
 * Floor management contract: the floor list may arrive as null, and list errors, sort failures and
 * creation come back through separate callbacks.
 */
package com.calbenor.ble.mgsmart.mvp.iv.atv

import com.calbenor.ble.mgsmart.base.BaseView
import com.calbenor.ble.mgsmart.entity.app.FloorBean

interface IFloor : BaseView {

    fun setFloorList(list: List<FloorBean>?)

    fun getListError(msg: String)

    fun delFloor(floor: FloorBean)

    fun updateFloor(floor: FloorBean)

    fun sortError()

    fun createFloorSuccess()
}
