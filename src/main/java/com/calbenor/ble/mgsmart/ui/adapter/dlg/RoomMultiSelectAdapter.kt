/*
 * Builds a floor-and-room tree for multi-selection. getItemType sends FloorBean nodes to view type
 * 0 and all other nodes to type 1. Two private providers render these rows, and each row has a
 * checkbox that mirrors the node's check flag. Tapping a floor row expands or collapses its rooms.
 */
package com.calbenor.ble.mgsmart.ui.adapter.dlg

import android.view.View
import android.widget.CheckBox
import com.chad.library.adapter.base.BaseNodeAdapter
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.provider.BaseNodeProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.entity.app.FloorBean
import com.calbenor.ble.mgsmart.entity.app.RoomBean

class RoomMultiSelectAdapter :
    BaseNodeAdapter() {

    init {
        // These are the nested private providers, which shadow the top-level classes of the same
        // name in this package, so this tree uses the checkbox layouts.
        addFullSpanNodeProvider(FloorNoteProvider())
        addFullSpanNodeProvider(RoomNoteProvider())
    }

    override fun getItemType(data: List<BaseNode>, position: Int): Int {
        val node = data[position]
        return when (node) {
            is FloorBean -> 0
            else -> 1
        }
    }

    private class FloorNoteProvider : BaseNodeProvider() {
        override val layoutId = R.layout.item_room_mutli_select_floor

        override val itemViewType = 0

        override fun convert(helper: BaseViewHolder, item: BaseNode) {
            val entity = item as FloorBean
            helper.setText(R.id.tvFloorName, entity.floorName)
            // This only displays the check flag; keeping floor and room flags consistent with each
            // other happens outside convert.
            helper.getView<CheckBox>(R.id.cbFloor).isChecked = entity.check
        }

        override fun onClick(helper: BaseViewHolder, view: View, data: BaseNode, position: Int) {
            getAdapter()?.expandOrCollapse(position)
        }
    }

    private class RoomNoteProvider : BaseNodeProvider() {
        override val layoutId = R.layout.item_room_multi_select_room

        override val itemViewType = 1

        override fun convert(helper: BaseViewHolder, item: BaseNode) {
            // Any node that is not a FloorBean gets type 1, so a child that is not a RoomBean
            // fails this cast.
            val entity = item as RoomBean
            helper.setText(com.calbenor.ble.mghome.pad.R.id.tvRoomName, entity.roomName)
            helper.getView<CheckBox>(R.id.cbRoom).isChecked = entity.check
        }
    }
}
