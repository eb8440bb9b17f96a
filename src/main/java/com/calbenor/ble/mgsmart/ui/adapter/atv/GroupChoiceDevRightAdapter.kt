/*
 * Binds each MGDeviceBean to a device row, showing showName for LoopBean items and deviceName
 * otherwise. Whether deviceBean is present decides the styling: without it the texts turn gray and
 * the name gradient is off; with it the name is blue with a gradient and the other texts are
 * white. The checkbox image follows the check flag, the item is handed to DeviceSwitch, and the
 * hint, extra icon, delete and edit controls are hidden.
 */
package com.calbenor.ble.mgsmart.ui.adapter.atv

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.entity.app.IControl
import com.calbenor.ble.mgsmart.entity.app.LoopBean
import com.calbenor.ble.mgsmart.entity.app.MGDeviceBean
import com.calbenor.ble.mgsmart.ui.custom.DeviceSwitch
import com.calbenor.ble.mgsmart.ui.custom.GradientTextView

class GroupChoiceDevRightAdapter : BaseQuickAdapter<MGDeviceBean, BaseViewHolder>(R.layout.item_note_dev) {

    override fun convert(helper: BaseViewHolder, device: MGDeviceBean) {
        helper.setText(R.id.tvName, if (device is LoopBean) device.showName else device.deviceName)
        // Colors are set in both branches because rows are recycled, so setting only one case
        // would leave a reused row with the previous item's styling.
        if (device.deviceBean == null) {
            helper.setTextColor(R.id.tvName, ContextCompat.getColor(context, R.color.txtGray))
            helper.getView<GradientTextView>(R.id.tvName).setNeedGradient(false)
            helper.setTextColor(R.id.tvMac, ContextCompat.getColor(context, R.color.txtGray))
            helper.setTextColor(R.id.tvRssi, ContextCompat.getColor(context, R.color.txtGray))
            helper.setTextColor(R.id.tvTHint, ContextCompat.getColor(context, R.color.txtGray))
        } else {
            helper.getView<GradientTextView>(R.id.tvName).setNeedGradient(true)
            helper.setTextColor(R.id.tvName, ContextCompat.getColor(context, R.color.txtBlue))
            helper.setTextColor(R.id.tvMac, ContextCompat.getColor(context, R.color.white))
            helper.setTextColor(R.id.tvRssi, ContextCompat.getColor(context, R.color.white))
            helper.setTextColor(R.id.tvTHint, ContextCompat.getColor(context, R.color.white))
        }
        helper.setText(R.id.tvMac, device.address)
        val tvRssi: TextView = helper.getView(R.id.tvRssi)
        // With no deviceBean the label reads no signal; otherwise it shows deviceBean's rssi, e.g.
        // a reading of -60 gives "信号:-60".
        if (device.deviceBean == null) {
            tvRssi.text = "无信号"
        } else {
            tvRssi.text = "信号:" + device.deviceBean?.rssi
        }
        val cbDev = helper.getView<ImageView>(R.id.mTCheckBox)
        cbDev.isSelected = device.check
        // This cast requires every item in the list to implement IControl; any other MGDeviceBean
        // throws ClassCastException here.
        helper.getView<DeviceSwitch>(R.id.ivSwitch).setDevice(device as IControl);
        helper.setGone(R.id.tvTHint, true)
        helper.getView<ImageView>(R.id.ivEc).visibility = View.INVISIBLE
        helper.setGone(R.id.btnDel, true)
        helper.setVisible(R.id.ivEditName,false)
    }

}
