/*
 * Binds one card per MGDeviceBean panel, showing its name, connection look, edit-mode buttons,
 * room, icon and up to two loop descriptions. editState picks the buttons. A null deviceBean gives
 * grey plain text, and a non-null one gives white gradient text. The size of loopList picks the
 * icon and which loop rows are filled. When AppCommUtil.isHDVersions() is false, the loop rows
 * fold behind an arrow driven by the item's check flag; otherwise their visibility is left
 * untouched.
 */
package com.calbenor.ble.mgsmart.ui.adapter.atv

import android.widget.LinearLayout

import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.entity.app.LoopBean
import com.calbenor.ble.mgsmart.entity.app.MGDeviceBean
import com.calbenor.ble.mgsmart.ui.custom.GradientTextView
import com.calbenor.ble.mgsmart.utils.AppCommUtil
import com.calbenor.ble.mghome.pad.R as PadR

//面板列表
class PanelListAdapter : BaseQuickAdapter<MGDeviceBean, BaseViewHolder>(
    R.layout.item_panel) {

    /**
     * 状态
     * 0.默认 1.编辑状态
     */
    var editState = 0

    override fun convert(holder: BaseViewHolder, item: MGDeviceBean) {

        holder.getView<LinearLayout>(R.id.llPanel).setPadding(0, 0, 0, 0)
        val tv = holder.getView<GradientTextView>(R.id.tvPanelName)
        tv.text = item.deviceName
        if (item.deviceBean == null) {//未连接
            tv.setNeedGradient(false)
            tv.setTextColor(ContextCompat.getColor(tv.context, R.color.txtGray))
        } else {//已连接
            tv.setNeedGradient(true)
            tv.setTextColor(ContextCompat.getColor(tv.context, R.color.white))
        }

        // In state 0 tvSetting is gone. tvRename is visible only in state 1 and invisible
        // otherwise, so it keeps its space.
        holder.setGone(R.id.tvSetting, editState == 0)
        holder.setVisible(R.id.tvRename, editState == 1)

        // With no loops, the room name, icon and loop rows are cleared so a recycled row shows
        // no earlier values.
        if (item.loopList.size < 1) {
            holder.setText(R.id.tvDevRoomName, "")
            holder.setImageResource(PadR.id.imgIcon, R.mipmap.ic_panel_none)
            holder.setText(R.id.tvLoop1, "")
            holder.setText(R.id.tvLoop2, "")
            // Visibility is forced only when isHDVersions() is false; otherwise the loop rows and
            // arrow keep whatever visibility they already had.
            if (!AppCommUtil.isHDVersions()) {
                holder.setGone(R.id.tvLoop1, true)
                holder.setGone(R.id.tvLoop2, true)
                holder.setVisible(R.id.ivExpand, false)
            }
            return
        }

        // The first loop must be a LoopBean, and its roomName labels the whole panel.
        val loop = item.loopList[0] as LoopBean
        holder.setText(R.id.tvDevRoomName, loop.roomName)
        //示例图片
        if (item.loopList.size == 1) {
            holder.setImageResource(PadR.id.imgIcon, R.mipmap.ic_panel_none)
            if (!AppCommUtil.isHDVersions()) {
                holder.setGone(R.id.tvLoop1, true)
                holder.setGone(R.id.tvLoop2, true)
                holder.setVisible(R.id.ivExpand, false)
            }

        } else if (item.loopList.size == 2) {
            holder.setImageResource(PadR.id.imgIcon, R.mipmap.ic_panel_charge)

            val loop2 = item.loopList[1] as LoopBean
            // With deviceName "A", showName "L1" and roomName "R", tvLoop1 reads "A回路1(L1)所在房间：R".
            val devName1 = String.format("%s回路1(%s)所在房间：%s",
                item.deviceName, loop.showName, loop.roomName)
            holder.setText(R.id.tvLoop1, devName1)
            val devName2 = String.format("%s回路2(%s)所在房间：%s",
                item.deviceName, loop2.showName, loop2.roomName)
            holder.setText(R.id.tvLoop2, devName2)
            //折叠|展开
            if (!AppCommUtil.isHDVersions()) {
                holder.setVisible(R.id.ivExpand, true)

                // check acts as the expanded flag. When true, both loop rows show under an up
                // arrow; when false, they are gone and the arrow points down.
                if (item.check) {
                    holder.setImageResource(R.id.ivExpand, R.mipmap.ic_arrow_top)
                    holder.setGone(R.id.tvLoop1, false)
                    holder.setGone(R.id.tvLoop2, false)
                } else {
                    holder.setGone(R.id.tvLoop1, true)
                    holder.setGone(R.id.tvLoop2, true)
                    holder.setImageResource(R.id.ivExpand, R.mipmap.ic_arrow_down)
                }

            }

        }

    }

}
