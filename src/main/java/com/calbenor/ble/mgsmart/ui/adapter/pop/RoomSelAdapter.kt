/*
 * Shows floors as header rows with their rooms beneath for picking a room, and highlights the room
 * whose id matches initRoom. getItemType maps FloorBean to 0 and every other node to 1, which
 * matches the itemViewType fixed in each provider. The host sets initRoom before the list binds,
 * so that the highlight is drawn.
 */
package com.calbenor.ble.mgsmart.ui.adapter.pop

import android.view.View

import com.chad.library.adapter.base.BaseNodeAdapter
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.provider.BaseNodeProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.entity.app.FloorBean
import com.calbenor.ble.mgsmart.entity.app.RoomBean
import com.calbenor.ble.mgsmart.ui.custom.GradientTextView

class RoomSelAdapter : BaseNodeAdapter() {
    var initRoom: RoomBean? = null

    override fun getItemType(data: List<BaseNode>, position: Int): Int {
        return when (data[position]) {
            is FloorBean -> 0
            else -> 1
        }
    }

    init {
        addFullSpanNodeProvider(FloorNoteProvider())
        addFullSpanNodeProvider(RoomNoteProvider())
    }

    private class FloorNoteProvider : BaseNodeProvider() {
        override val itemViewType: Int = 0

        override val layoutId: Int
            get() = R.layout.item_sel_room_head

        override fun convert(helper: BaseViewHolder, item: BaseNode) {
            val data = item as FloorBean
            helper.setText(com.calbenor.ble.mghome.pad.R.id.tvName, data.floorName)
        }


        /**
         * Taps on floor headers are ignored.
         */
        override fun onClick(
            helper: BaseViewHolder,
            view: View,
            data: BaseNode,
            position: Int
        ) {

        }
    }

    private class RoomNoteProvider : BaseNodeProvider() {
        override val itemViewType: Int = 1

        override val layoutId: Int
            get() = R.layout.item_sel_room_content

        override fun convert(helper: BaseViewHolder, item: BaseNode) {
            // Nodes of type 1 that are not RoomBean are left unbound.
            if (item !is RoomBean) {
                return
            }

            // The provider is a nested class with no reference to the outer instance, so it
            // reaches initRoom through getAdapter. The cast assumes it is registered only with a
            // RoomSelAdapter.
            val initRoom = (getAdapter() as RoomSelAdapter).initRoom

            // Both branches set the gradient flag so that a recycled row does not keep the
            // highlight of a room bound earlier.
            if (initRoom?.id == item.id) {
                helper.getView<GradientTextView>(com.calbenor.ble.mghome.pad.R.id.tvRoomName).setNeedGradient(true)
            } else {
                helper.getView<GradientTextView>(com.calbenor.ble.mghome.pad.R.id.tvRoomName).setNeedGradient(false)
            }
            helper.setText(com.calbenor.ble.mghome.pad.R.id.tvRoomName, item.roomName)
        }
    }
}
