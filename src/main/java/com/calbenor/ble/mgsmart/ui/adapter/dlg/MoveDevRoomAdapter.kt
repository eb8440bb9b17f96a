/*
 * Shows a two-level floor and room tree: FloorBean nodes get view type 0 and all other nodes get
 * type 1, and a full-span provider renders each type.
 */
package com.calbenor.ble.mgsmart.ui.adapter.dlg

import com.chad.library.adapter.base.BaseNodeAdapter
import com.chad.library.adapter.base.entity.node.BaseNode
import com.calbenor.ble.mgsmart.entity.app.FloorBean

class MoveDevRoomAdapter :
    BaseNodeAdapter() {

    override fun getItemType(data: List<BaseNode>, position: Int): Int {
        val node = data[position]
        return when (node) {
            is FloorBean -> 0
            else -> 1
        }
    }


    init {
        // Each provider is looked up by its itemViewType, which must agree with getItemType.
        addFullSpanNodeProvider(FloorNoteProvider())
        addFullSpanNodeProvider(RoomNoteProvider())
    }

}
