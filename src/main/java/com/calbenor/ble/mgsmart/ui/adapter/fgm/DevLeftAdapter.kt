/*
 * Backs a two-level expandable list of floors and their rooms for picking a room. getItemType
 * sorts nodes into floor headers (type 0) and room rows (type 1), each drawn by its own full-span
 * provider. Tapping a floor header expands or collapses the rooms under it. A room row is
 * highlighted when its id matches selectRoom, so callers set selectRoom and then have the rows
 * rebound for the highlight to change.
 */
package com.calbenor.ble.mgsmart.ui.adapter.fgm

import android.view.View
import android.widget.LinearLayout

import com.chad.library.adapter.base.BaseNodeAdapter
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.provider.BaseNodeProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.entity.app.FloorBean
import com.calbenor.ble.mgsmart.entity.app.RoomBean

class DevLeftAdapter() : BaseNodeAdapter() {
    /**
     * Read only while room rows are bound, so assigning it does not refresh any row by itself;
     * when it is null, or its id is null, no room is highlighted.
     */
    var selectRoom: RoomBean? = null

    init {
        addFullSpanNodeProvider(NoteFloorProvider(0))
        addFullSpanNodeProvider(NoteRoomProvider(1))
    }

    /**
     * Every node that is not a FloorBean maps to type 1, so the room provider's cast needs each
     * such node to be a RoomBean.
     */
    override fun getItemType(data: List<BaseNode>, position: Int): Int {
        return when (data[position]) {
            is FloorBean -> 0
            else -> 1
        }
    }

    //父vh
    private class NoteFloorProvider(override val itemViewType: Int) : BaseNodeProvider() {
        override val layoutId: Int
            get() = R.layout.item_group_choice_dev_floor

        override fun convert(helper: BaseViewHolder, item: BaseNode) {
            val bean = item as FloorBean
            helper.setText(R.id.tvHeadMenu, bean.floorName)
            helper.setGone(R.id.mFCheckBox, true)
        }

        override fun onClick(
            helper: BaseViewHolder,
            view: View,
            data: BaseNode,
            position: Int
        ) {
            getAdapter()?.expandOrCollapse(position)
        }
    }

    //二级vh
    private class NoteRoomProvider(override val itemViewType: Int) : BaseNodeProvider() {
        override val layoutId: Int
            get() = R.layout.item_group_choice_dev_room

        override fun convert(helper: BaseViewHolder, item: BaseNode) {
            val bean = item as RoomBean
            helper.setGone(R.id.mSCheckBox, true)
            helper.setText(R.id.tvSecondMenu, bean.roomName)
            helper.setText(R.id.tvBleCount, bean.deviceCount.toString())
            val roomAdapter = getAdapter()
            var select = false
            if (roomAdapter is DevLeftAdapter) {
                val selectRoomId = roomAdapter.selectRoom?.id
                if (selectRoomId != null && bean.id == selectRoomId) {
                    select = true
                }
            }
            helper.getView<LinearLayout>(R.id.llMenu).isSelected = select
        }
    }
}
