/*
 * Binds curtain-style rows for a list of IControl items, which may be devices (MGDeviceBean) or
 * groups (GroupBean), into the item_scene_dev layout. Each row's icon is selected when the item is
 * on. The name and status text depend on the item's concrete type.
 */
package com.calbenor.ble.mgsmart.ui.adapter.fgm

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.entity.app.GroupBean
import com.calbenor.ble.mgsmart.entity.app.IControl
import com.calbenor.ble.mgsmart.entity.app.LoopBean
import com.calbenor.ble.mgsmart.entity.app.MGDeviceBean
import com.calbenor.ble.mgsmart.utils.ble.DeviceUtil

class CurtainDevAdapter() : BaseQuickAdapter<IControl, BaseViewHolder>(R.layout.item_scene_dev) {
    /**
     * Drawable set on every row's icon; its selected state then follows the item's onOff.
     */
    var imgResource = R.drawable.switch_curtain

    /**
     * 0：默认状态
     * 1：编辑状态
     */
    var editState = 0
    override fun convert(holder: BaseViewHolder, item: IControl) {
        // The delete button is hidden on every row this adapter binds.
        holder.setGone(R.id.btnDel, true)
        val ivImg = holder.getView<ImageView>(R.id.ivImg)
        ivImg.setImageResource(imgResource)
        ivImg.isSelected = item.onOff
        if (item is MGDeviceBean) {
            // The check flag drives the selected state of the row container, so checked items are
            // highlighted.
            holder.getView<View>(R.id.rlLayout).isSelected = item.check
            holder.getView<TextView>(R.id.tvName).text =
                if (item is LoopBean) item.showName else item.deviceName
            val tvInfo = holder.getView<TextView>(R.id.tvInfo)
            item.deviceBean
            val percent = DeviceUtil.getDevLightnessPercent(item, item.loopIndex)
            // Off shows "已关闭", fully open (100) shows "已开启", and anything else shows the closed
            // share: a percent of 30 gives "已关闭 70%", where %% prints a literal percent sign.
            tvInfo.text = if (!item.onOff) "已关闭" else if (percent == 100) "已开启" else String.format(
                "已关闭 %s%%",
                100 - percent
            )
        } else if (item is GroupBean) {
            holder.getView<View>(R.id.rlLayout).isSelected = item.check
            holder.getView<TextView>(R.id.tvName).text = item.groupName
            val tvInfo = holder.getView<TextView>(R.id.tvInfo)
            // Groups show only on or off, with no percentage.
            tvInfo.text = if (item.onOff) "已开启" else "已关闭"
        }
    }
}
