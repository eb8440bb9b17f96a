/*
 * Shows each group's name, type nickname and device count, with a switch bound to the group. Edit
 * controls follow editState.
 */
package com.calbenor.ble.mgsmart.ui.adapter.atv

import android.widget.LinearLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.entity.app.GroupBean
import com.calbenor.ble.mgsmart.entity.app.IControl
import com.calbenor.ble.mgsmart.ui.custom.DeviceSwitch

class GroupAdapter : BaseQuickAdapter<GroupBean, BaseViewHolder>(R.layout.item_group_setting) {

    var editState = 0   // 0，查看状态、1，编辑状态


    override fun convert(holder: BaseViewHolder, item: GroupBean) {
        holder.getView<TextView>(com.calbenor.ble.mghome.pad.R.id.tvName).text = item.groupName
        holder.setText(R.id.tvType, item.groupType.nickname)
        holder.setText(R.id.tvCount, "设备数：${item.deviceNumber}")
        holder.getView<LinearLayout>(R.id.llName).isClickable = editState == 1
        // Delete shows for any editState other than 0, while rename shows only when editState is
        // exactly 1.
        holder.setGone(com.calbenor.ble.mghome.pad.R.id.btnDel, editState == 0)
        holder.setGone(R.id.btnRename, editState != 1)
        // The switch takes the group as its IControl target, so toggling it acts on the whole
        // group.
        holder.getView<DeviceSwitch>(com.calbenor.ble.mghome.pad.R.id.ivSwitch).setDevice(item as IControl)
    }
}
