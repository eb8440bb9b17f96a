/*
 * Binds each MGDeviceBean to an ItemDeviceView that is put in edit state with selectType 1, and
 * reports row clicks through the shared callback.
 */
package com.calbenor.ble.mgsmart.ui.adapter.atv

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.entity.app.IControl
import com.calbenor.ble.mgsmart.entity.app.MGDeviceBean
import com.calbenor.ble.mgsmart.ui.custom.ItemDeviceView

class ReplaceChoiceDevRightAdapter : BaseQuickAdapter<MGDeviceBean, BaseViewHolder>(R.layout.item_replace_sel_device) {

    var callback: ItemDeviceView.OnItemViewClickCallBack? = null

    override fun convert(helper: BaseViewHolder, device: MGDeviceBean) {
        val view  = helper.getView<ItemDeviceView>(R.id.viewDevice)

        view.editState = true
        view.selectType = 1
        // The device is bound only when a callback is set, so set the callback before the data
        // arrives or rows stay empty until they are bound again.
        callback?.let {
            view.setCallback(it)
            view.setDevice(device as IControl, helper.adapterPosition)
        }
    }

}
