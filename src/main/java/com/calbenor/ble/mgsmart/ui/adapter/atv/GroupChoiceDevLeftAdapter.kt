/*
 * Renders a two-level floor-and-room menu for choosing devices. Floors expand or collapse on
 * click. Each room row shows its device count and is highlighted when its id matches selectRoom.
 * Both row types derive their check markers from the check flags of the rooms' devices, so those
 * flags are the shared state.
 */
package com.calbenor.ble.mgsmart.ui.adapter.atv

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseNodeAdapter
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.provider.BaseNodeProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.entity.app.FloorBean
import com.calbenor.ble.mgsmart.entity.app.RoomBean

class GroupChoiceDevLeftAdapter : BaseNodeAdapter() {

    /**
     * Rooms are matched to this value by id, not by identity. Assigning it does not redraw rows,
     * so a row shows the change only on its next convert.
     */
    var selectRoom: RoomBean? = null

    init {
        addFullSpanNodeProvider(NoteFloorProvider(0))
        addFullSpanNodeProvider(NoteRoomProvider(1))
    }

    /**
     * Only FloorBean nodes get type 0. Every other node goes to the room provider, which casts it
     * to RoomBean.
     */
    override fun getItemType(data: List<BaseNode>, position: Int): Int {
        val baseNode = data[position]
        return if (baseNode is FloorBean) {
            NoteFloorProvider(0).itemViewType
        } else {
            NoteRoomProvider(1).itemViewType
        }
    }

    private class NoteFloorProvider(override val itemViewType: Int) : BaseNodeProvider() {
        override val layoutId: Int
            get() = R.layout.item_group_choice_dev_floor

        override fun convert(helper: BaseViewHolder, item: BaseNode) {
            val floorBean = item as FloorBean
            helper.setText(R.id.tvHeadMenu, floorBean.floorName)
            val checkbox = helper.getView<ImageView>(R.id.mFCheckBox)
            // The partial-check icon shows when at least one room on the floor has at least one
            // checked device. With no checked devices the marker is gone. The icon is always the
            // partial one, even if every device is checked.
            val rooms = floorBean.roomList.firstOrNull { room -> room.deviceList.any { it.check } }
            if (rooms != null) {
                checkbox.visibility = View.VISIBLE
                checkbox.setImageResource(R.mipmap.ic_check_part)
            } else {
                checkbox.visibility = View.GONE
            }
        }

        /**
         * Tapping a floor toggles its room children at that position.
         */
        override fun onClick(helper: BaseViewHolder, view: View, data: BaseNode, position: Int) {
            getAdapter()?.expandOrCollapse(position)
        }
    }

    private class NoteRoomProvider(override val itemViewType: Int) : BaseNodeProvider() {

        override val layoutId: Int
            get() = R.layout.item_group_choice_dev_room

        override fun convert(helper: BaseViewHolder, item: BaseNode) {
            val roomBean = item as RoomBean
            helper.setText(R.id.tvSecondMenu, roomBean.roomName)
            helper.setText(R.id.tvBleCount, roomBean.deviceList.size.toString())
            // The room is highlighted only when the owning adapter is this class and selectRoom is
            // non-null with the same id. For example, with a selectRoom id of 5, only the room
            // with id 5 is highlighted.
            val isSelected = if (getAdapter() is GroupChoiceDevLeftAdapter) {
                (getAdapter() as GroupChoiceDevLeftAdapter).selectRoom?.let { roomBean.id == it.id } ?: false
            } else {
                false
            }
            val textView = helper.getView<TextView>(R.id.tvBleCount)
            // The count badge uses the checked style when one or more of the room's devices is
            // checked. The number itself is the total device count, not the checked count.
            val selectDevs = roomBean.deviceList.filter { it.check }
            if (selectDevs.isNotEmpty()) {
                textView.setBackgroundResource(R.drawable.bg_dev_nums_check)
                textView.setTextColor(ContextCompat.getColor(textView.context, R.color.txtBlue))
            } else {
                textView.setBackgroundResource(R.drawable.bg_dev_nums)
                textView.setTextColor(Color.WHITE)
            }
            helper.getView<LinearLayout>(R.id.llMenu).isSelected = isSelected
        }
    }
}
