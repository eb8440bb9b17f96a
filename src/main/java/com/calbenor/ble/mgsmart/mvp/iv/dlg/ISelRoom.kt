/*
 * View for a room-picker dialog that receives the floors to choose from.
 */
package com.calbenor.ble.mgsmart.mvp.iv.dlg

import com.calbenor.ble.mgsmart.base.BaseView
import com.calbenor.ble.mgsmart.entity.app.FloorBean

/**
 * 当前类注释：弹框选择房间
 *
 */
interface ISelRoom : BaseView {
    fun onRoomListResult(list: List<FloorBean>)
}
