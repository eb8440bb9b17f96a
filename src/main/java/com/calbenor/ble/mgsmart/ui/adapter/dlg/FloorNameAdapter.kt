/*
 * Renders floors as radio-style rows, where each floor's check flag drives the selected state of
 * both the radio icon and the floor icon.
 */
package com.calbenor.ble.mgsmart.ui.adapter.dlg

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.entity.app.FloorBean

class FloorNameAdapter :
    BaseQuickAdapter<FloorBean, BaseViewHolder>(R.layout.item_floor_name) {
    override fun convert(helper: BaseViewHolder, item: FloorBean) {
        // Other rows are not cleared here, so keeping a single floor checked depends on how the
        // check flags are updated.
        helper.getView<ImageView>(R.id.ivRadio).isSelected = item.check
        helper.getView<ImageView>(R.id.ivFloor).isSelected = item.check
        helper.setText(com.calbenor.ble.mghome.pad.R.id.tvName, item.floorName)
    }

}
