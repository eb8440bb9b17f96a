/*
 * Lists floors as cards whose controls depend on editState. View mode hides the checkbox and the
 * rename button. Edit mode, value 1, makes the name clickable and shows rename. The delete button
 * appears only for the single checked floor.
 */
package com.calbenor.ble.mgsmart.ui.adapter.atv

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.entity.app.FloorBean

// 说明: 楼层适配器
class FloorAdapter : BaseQuickAdapter<FloorBean, BaseViewHolder>(R.layout.item_floor) {
    // 编辑状态：0，查看状态、1，编辑状态
    var editState = 0

    /**
     * Only its size is read here, where it decides whether delete may show. Callers keep it in
     * step with the floors' check flags.
     */
    var selectList: MutableList<Long> = arrayListOf()

    override fun convert(holder: BaseViewHolder, item: FloorBean) {
        // Backgrounds cycle by list position, so positions 0, 3 and 6 use bg_1, positions 1 and 4
        // use bg_2, and positions 2 and 5 use bg_3.
        holder.setBackgroundResource(R.id.llFloor, getBgRes(getItemPosition(item)))
        holder.setText(com.calbenor.ble.mghome.pad.R.id.tvName, item.floorName)
        holder.setText(R.id.tvCount, item.roomCount.toString())
        holder.setGone(R.id.btnRename, editState != 1)
        holder.getView<LinearLayout>(R.id.llName).isClickable = editState == 1
        val view = holder.getView<ImageView>(R.id.checkbox)
        // The checkbox shows for any editState other than 0, while rename shows only for exactly
        // 1.
        view.visibility = if (editState == 0) View.GONE else View.VISIBLE
        view.isSelected = item.check
        // Delete is visible only when editState is 1, this floor is checked and selectList holds
        // exactly one entry. For example, two selections hide delete on both checked floors.
        holder.setGone(
            com.calbenor.ble.mghome.pad.R.id.btnDel,
            editState != 1 || (item.check && selectList.size == 1).not()
        )
    }

    private fun getBgRes(position: Int) = when (position % 3) {
        0 -> R.mipmap.ic_floor_item_bg_1
        1 -> R.mipmap.ic_floor_item_bg_2
        else -> R.mipmap.ic_floor_item_bg_3
    }
}
