/*
 * Lists rooms with their name, device count and image, and editState sets the mode. At 0 the
 * checkbox is hidden. Any other value shows the checkbox, and only 1 also enables name clicks, the
 * rename button and the conditional delete button. selectList holds room ids, and only its size is
 * read here.
 */
package com.calbenor.ble.mgsmart.ui.adapter.atv

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import com.blankj.utilcode.util.ClickUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.entity.app.RoomBean
import com.calbenor.ble.mgsmart.utils.GlideUtils

class RoomAdapter : BaseQuickAdapter<RoomBean, BaseViewHolder>(R.layout.item_room) {

    var editState = 0
    var selectList = mutableListOf<Long>()

    override fun convert(holder: BaseViewHolder, item: RoomBean) {
        holder.setText(R.id.tvName, item.roomName)
        holder.setText(R.id.tvCount, "设备数量：${item.deviceCount}")
        holder.getView<LinearLayout>(R.id.llName).isClickable = editState == 1

        ClickUtils.applyPressedViewScale(holder.getView(R.id.ivRoom))
        ClickUtils.applyPressedBgAlpha(holder.getView(R.id.ivRoom))
        GlideUtils.loadImageCornersFromName(context, holder.getView(R.id.ivRoom), item.headPortrait, R.mipmap.ic_scen_home_def)
        holder.setVisible(R.id.btnRename, editState == 1)

        val checkbox = holder.getView<ImageView>(R.id.checkbox)
        // The checkbox is shown for any nonzero editState, not only for 1.
        checkbox.visibility = if (editState == 0) View.GONE else View.VISIBLE
        checkbox.isSelected = item.check
        // Delete shows only in mode 1, on a checked room, when exactly one id is selected. With
        // two rooms checked, both rows hide it.
        holder.setGone(R.id.btnDel, editState != 1 || !item.check || selectList.size != 1)

    }

}
