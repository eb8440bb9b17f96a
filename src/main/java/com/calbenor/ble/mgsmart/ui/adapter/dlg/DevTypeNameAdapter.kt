/*
 * Shows device types as a list and highlights the type held in selectType by setting both the
 * selected state and a gradient on its label.
 */
package com.calbenor.ble.mgsmart.ui.adapter.dlg

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.entity.app.DeviceType
import com.calbenor.ble.mgsmart.ui.custom.GradientTextView

class DevTypeNameAdapter : BaseQuickAdapter<DeviceType, BaseViewHolder>(
    R.layout.item_device_type_name
) {
    /**
     * Rows are only restyled when convert runs again, so after changing this the caller must
     * refresh the list.
     */
    var selectType = DeviceType.light


    override fun convert(helper: BaseViewHolder, item: DeviceType) {
        val tvType = helper.getView<GradientTextView>(R.id.tvType)
        // Compared by reference, so only the exact instance stored in selectType is marked.
        tvType.isSelected = item === selectType
        tvType.setNeedGradient(item===selectType)
        tvType.text = item.nickname
    }

}
