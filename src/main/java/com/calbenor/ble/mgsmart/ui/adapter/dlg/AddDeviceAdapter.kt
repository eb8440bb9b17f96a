/*
 * Binds each scanned device entry to a list row showing its one-based position, its address and
 * its signal strength as text.
 */
package com.calbenor.ble.mgsmart.ui.adapter.dlg

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.entity.app.MGDeviceBean

class AddDeviceAdapter : BaseQuickAdapter<MGDeviceBean, BaseViewHolder>(R.layout.item_add_device) {
    override fun convert(helper: BaseViewHolder, item: MGDeviceBean) {
        // layoutPosition is zero-based, so the first row shows 1 followed by the separator
        // character; the number tracks the row's current position, not the item itself.
        helper.setText(
            com.calbenor.ble.mgsmart.R.id.tvNumber,
            String.format("%s、", helper.layoutPosition + 1)
        )
        helper.setText(com.calbenor.ble.mghome.pad.R.id.tvMac, item.address)
        helper.setText(com.calbenor.ble.mghome.pad.R.id.tvRssi, item.rssi.toString())
    }

}
