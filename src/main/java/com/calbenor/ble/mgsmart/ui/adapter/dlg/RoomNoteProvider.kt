/*
 * Renders a room row in the floor and room tree, showing the room name and its device count.
 */
package com.calbenor.ble.mgsmart.ui.adapter.dlg

import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.provider.BaseNodeProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.entity.app.RoomBean

class RoomNoteProvider : BaseNodeProvider() {
    override val layoutId = R.layout.item_menu

    override val itemViewType = 1

    override fun convert(helper: BaseViewHolder, item: BaseNode) {
        val entity = item as RoomBean
        helper.setText(R.id.tvSecondMenu, entity.roomName)
        // The count is placed in parentheses after a fixed label, so a deviceCount of 3 ends the
        // text with "(3)".
        helper.setText(R.id.tvBleCount, "设备数量:(" + entity.deviceCount + ")")
    }
}
