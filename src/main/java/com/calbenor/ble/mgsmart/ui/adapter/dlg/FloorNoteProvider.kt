/*
 * Supplies the header row for floors in a node-tree list and shows the floor name; tapping a
 * header expands or collapses its child nodes.
 */
package com.calbenor.ble.mgsmart.ui.adapter.dlg

import android.view.View
import com.chad.library.adapter.base.BaseNodeAdapter
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.provider.BaseNodeProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.entity.app.FloorBean

class FloorNoteProvider : BaseNodeProvider() {
    override val layoutId = R.layout.item_menu_head

    /**
     * This must match the type 0 that the owning adapter's getItemType returns for FloorBean, or
     * headers are not routed here.
     */
    override val itemViewType = 0

    override fun convert(helper: BaseViewHolder, item: BaseNode) {
        // A non-FloorBean node given view type 0 fails this cast with a ClassCastException.
        val entity = item as FloorBean
        helper.setText(R.id.tvHeadMenu, entity.floorName)
    }

    override fun onClick(helper: BaseViewHolder, view: View, data: BaseNode, position: Int) {
        // When no adapter is attached, getAdapter() is null and the tap does nothing.
        getAdapter()?.expandOrCollapse(position)
    }
}
