/*
 * Binds a flat list of MGDeviceBean rows with a normal mode and an edit mode. Callers set
 * editState and selectList from outside, and changes only take effect when rows are rebound. A row
 * whose deviceBean is null is drawn gray without a name gradient; other rows use blue and white.
 * In edit mode, checkboxes and rename icons appear, and delete is offered only on a checked row
 * while exactly one key is selected.
 */
package com.calbenor.ble.mgsmart.ui.adapter.fgm

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.entity.app.LoopBean
import com.calbenor.ble.mgsmart.entity.app.MGDeviceBean
import com.calbenor.ble.mgsmart.ui.custom.DeviceSwitch
import com.calbenor.ble.mgsmart.ui.custom.GradientTextView

class DMDeviceAdapter() : BaseQuickAdapter<MGDeviceBean, BaseViewHolder>(R.layout.item_note_dev) {
    /**
     * Keys of the selected entries; this adapter reads only its size.
     */
    var selectList: MutableList<String> = ArrayList()

    /**
     * 0：默认状态
     * 1：编辑状态
     */
    var editState = 0
    override fun convert(holder: BaseViewHolder, item: MGDeviceBean) {
        holder.setText(
            R.id.tvName,
            if (item is LoopBean) item.showName else item.deviceName
        )
        // Both branches set every text color and the gradient flag, so a recycled view never keeps
        // the previous row's styling.
        if (item.deviceBean == null) {
            holder.setTextColor(R.id.tvName, ContextCompat.getColor(context, R.color.txtGray))
            holder.getView<GradientTextView>(R.id.tvName).setNeedGradient(false)
            holder.setTextColor(R.id.tvMac, ContextCompat.getColor(context, R.color.txtGray))
            holder.setTextColor(R.id.tvRssi, ContextCompat.getColor(context, R.color.txtGray))
            holder.setTextColor(R.id.tvTHint, ContextCompat.getColor(context, R.color.txtGray))
        } else {
            holder.getView<GradientTextView>(R.id.tvName).setNeedGradient(true)
            holder.setTextColor(R.id.tvName, ContextCompat.getColor(context, R.color.txtBlue))
            holder.setTextColor(R.id.tvMac, ContextCompat.getColor(context, R.color.white))
            holder.setTextColor(R.id.tvRssi, ContextCompat.getColor(context, R.color.white))
            holder.setTextColor(R.id.tvTHint, ContextCompat.getColor(context, R.color.white))
        }
        holder.setText(R.id.tvMac, item.address)
        // The expand indicator is always hidden because this list has no child levels.
        holder.setGone(R.id.ivEc, true)
        // The signal value is inserted as-is, so an rssi of -60 shows "信号:-60".
        holder.getView<TextView>(R.id.tvRssi).text = String.format("信号:%s", item.rssi)
        val mTCheckBox = holder.getView<ImageView>(R.id.mTCheckBox)
        // The checkbox is gone in state 0 and visible for any other value.
        mTCheckBox.visibility = if (editState == 0) View.GONE else View.VISIBLE
        mTCheckBox.isSelected = item.check
        // Delete stays hidden unless editState is 1, this row is checked and selectList holds
        // exactly one key; with two keys selected, it is hidden on both checked rows.
        holder.setGone(
            R.id.btnDel,
            editState != 1 || !item.check || selectList.size != 1
        )
        holder.setVisible(R.id.ivEditName, editState == 1)
        // DeviceSwitch takes the whole bean and renders the switch state itself.
        holder.getView<DeviceSwitch>(R.id.ivSwitch).setDevice(item)
    }
}
