/*
 * Lists panel button functions, reusing the device-type row layout, and marks the row equal to
 * selectType as selected.
 */
package com.calbenor.ble.mgsmart.ui.adapter.dlg

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.entity.app.PanelBtnFuncBean

class PanelBtnFuncAdapter :
    BaseQuickAdapter<PanelBtnFuncBean, BaseViewHolder>(R.layout.item_device_type_name) {
    /**
     * When this is null no row is selected; the check uses equals, so an equal but separate object
     * also matches.
     */
    var selectType: PanelBtnFuncBean? = null

    override fun convert(helper: BaseViewHolder, item: PanelBtnFuncBean) {
        val tvType = helper.getView<TextView>(R.id.tvType)
        tvType.isSelected = item == selectType
        tvType.text = item.showName
    }
}
