/*
 * Binds a two-level list of devices and their loops, picking the row layout per node. getItemType
 * sends a LoopBean whose device type is not panel to the loop provider (type 1), and every other
 * node, panel loops included, to the device provider (type 0). Both inner providers read the
 * adapter's editState and selectList on each bind, so the host has to set these and then refresh
 * the list before rows show the change. Tapping a device row expands or collapses it, which
 * inserts or removes its child loop rows below it.
 */
package com.calbenor.ble.mgsmart.ui.adapter.fgm

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.provider.BaseNodeProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.entity.app.DeviceType
import com.calbenor.ble.mgsmart.entity.app.IControl
import com.calbenor.ble.mgsmart.entity.app.LoopBean
import com.calbenor.ble.mgsmart.entity.app.MGDeviceBean
import com.calbenor.ble.mgsmart.ui.custom.DeviceSwitch
import com.calbenor.ble.mgsmart.ui.custom.GradientTextView
import com.calbenor.ble.mgsmart.utils.MyBaseNodeAdapter

class MyDevRightAdapter : MyBaseNodeAdapter() {
    /**
     * Only the size of this list is read here: it decides whether the delete button of a checked
     * row is shown.
     */
    var selectList: MutableList<String> = arrayListOf()
    /**
     * 0 hides every checkbox and edit icon. Any non-zero value shows the checkboxes, and only 1
     * lets the delete button and the loop rows' edit icons appear.
     */
    var editState = 0

    init {
        addFullSpanNodeProvider(NoteDeviceProvider(0))
        addFullSpanNodeProvider(NoteLoopProvider(1))
    }

    /**
     * The returned values must match the itemViewType passed to each provider in init. Example: a
     * curtain LoopBean gives 1, while a panel LoopBean or a plain device gives 0.
     */
    override fun getItemType(data: List<BaseNode>, position: Int): Int {
        val node = data[position]
        if (node is LoopBean) {
            if (node.productAttr.deviceType != DeviceType.panel) {
                return 1;
            }
        }
        return 0
    }

    inner class NoteDeviceProvider(override val itemViewType: Int) : BaseNodeProvider() {

        override val layoutId: Int
            get() = R.layout.item_note_dev

        override fun convert(helper: BaseViewHolder, item: BaseNode) {
            // The cast requires every node routed here, panel loops included, to be an
            // MGDeviceBean.
            val data = item as MGDeviceBean
            helper.setGone(com.calbenor.ble.mghome.pad.R.id.ivError, data.isGroupIdsSame)
            try {
                val itemGroupIds = arrayListOf<Int>()
                data.groupId.toString().split(",").forEach {
                    itemGroupIds.add(it.toInt())
                }
            } catch (e: Exception) {
            }

            // A loop row shows the loop's showName and hides the loop-count hint, while a device
            // row shows deviceName.
            val loop = item is LoopBean

            helper.setText(
                com.calbenor.ble.mghome.pad.R.id.tvName,
                if (loop) {
                    val loopBean = item as LoopBean
                    loopBean.showName
                } else {
                    data.deviceName
                }
            )

            if (data.deviceBean == null) {//不是连接设备'
                // Both branches set every color and the gradient flag, because a recycled view
                // keeps whatever the last bound row left.
                helper.setTextColor(
                    com.calbenor.ble.mghome.pad.R.id.tvName,
                    ContextCompat.getColor(context, R.color.txtGray)
                )
                helper.getView<GradientTextView>(com.calbenor.ble.mghome.pad.R.id.tvName).setNeedGradient(false)
                helper.setTextColor(
                    com.calbenor.ble.mghome.pad.R.id.tvMac,
                    ContextCompat.getColor(context, R.color.txtGray)
                )
                helper.setTextColor(
                    com.calbenor.ble.mghome.pad.R.id.tvRssi,
                    ContextCompat.getColor(context, R.color.txtGray)
                )

                helper.setTextColor(
                    com.calbenor.ble.mghome.pad.R.id.tvTHint,
                    ContextCompat.getColor(context, R.color.txtGray)
                )
            } else {
                helper.getView<GradientTextView>(com.calbenor.ble.mghome.pad.R.id.tvName).setNeedGradient(true)
                helper.setTextColor(com.calbenor.ble.mghome.pad.R.id.tvName, ContextCompat.getColor(context, R.color.txtBlue))
                helper.setTextColor(com.calbenor.ble.mghome.pad.R.id.tvMac, ContextCompat.getColor(context, R.color.white))
                helper.setTextColor(com.calbenor.ble.mghome.pad.R.id.tvRssi, ContextCompat.getColor(context, R.color.white))
                helper.setTextColor(com.calbenor.ble.mghome.pad.R.id.tvTHint, ContextCompat.getColor(context, R.color.white))
            }
            helper.setText(com.calbenor.ble.mghome.pad.R.id.tvMac, data.address)

            helper.setText(
                com.calbenor.ble.mghome.pad.R.id.tvTHint,
                "回路个数(${data.getProductAttr().unitSize})"
            )
            // setVisible(false) makes the hint invisible rather than gone, so the row layout keeps
            // its space.
            helper.setVisible(com.calbenor.ble.mghome.pad.R.id.tvTHint, !loop)


            val ivEc = helper.getView<ImageView>(com.calbenor.ble.mghome.pad.R.id.ivEc)

            // The expand arrow makes sense only when there are child loops to show. Example: a
            // light with unitSize 3 shows it, and unitSize 1 or any panel hides it while keeping
            // its space.
            if (data.productAttr.unitSize <= 1 || data.productAttr.deviceType == DeviceType.panel) {
                ivEc.visibility = View.INVISIBLE
            } else {
                ivEc.visibility = View.VISIBLE
            }
            // The selected state follows isExpanded, so the arrow's selector can draw the open or
            // closed state.
            ivEc.isSelected = data.isExpanded

            val rssiText = helper.getView<TextView>(com.calbenor.ble.mghome.pad.R.id.tvRssi)

            // A null deviceBean also marks the row as unconnected in the color branch above, so
            // the signal value is read only when a connection exists.
            rssiText.text = if (data.deviceBean == null) {
                "无信号"
            } else {
                "信号:" + data.deviceBean?.rssi
            }

            val mTCheckBox = helper.getView<ImageView>(com.calbenor.ble.mghome.pad.R.id.mTCheckBox)
            mTCheckBox.visibility = if (editState == 0) View.GONE else View.VISIBLE
            mTCheckBox.isSelected = data.check

            // Example: editState 1, this row checked and selectList of size 1 shows the delete
            // button. With two selected items it is hidden, so deleting works on one item at a
            // time.
            helper.setGone(
                com.calbenor.ble.mghome.pad.R.id.btnDel,
                if (editState == 1 && data.check && selectList.size == 1) {
                    false
                } else {
                    true
                }
            )

            // Renaming is offered only in edit mode and only for a connected device.
            helper.setGone(
                com.calbenor.ble.mghome.pad.R.id.ivEditName,
                if (editState == 0 || data.deviceBean == null) {
                    true
                } else {
                    false
                }
            )

            // The cast requires every node bound here to implement IControl, because the switch
            // view is driven directly from the item.
            helper.getView<DeviceSwitch>(com.calbenor.ble.mghome.pad.R.id.ivSwitch)
                .setDevice(item as IControl)
        }

        override fun onClick(
            helper: BaseViewHolder,
            view: View,
            data: BaseNode,
            position: Int
        ) {
            // Any tap on the row toggles the node at this adapter position, adding or removing its
            // child loop rows.
            expandOrCollapse(position)
        }
    }

    inner class NoteLoopProvider(override val itemViewType: Int) : BaseNodeProvider() {

        override val layoutId: Int
            get() = R.layout.item_note_loop

        override fun convert(helper: BaseViewHolder, item: BaseNode) {
            val data = item as LoopBean
            // The loop checkbox is hidden in every edit state.
            helper.setGone(R.id.mLoopCheckBox, true)
            helper.setGone(com.calbenor.ble.mghome.pad.R.id.ivEditName, editState != 1)
            val tv = helper.getView<TextView>(R.id.tvLoopName)
            tv.text = data.unitName
            tv.setTextColor(
                if (data.deviceBean == null) ContextCompat.getColor(
                    tv.context,
                    R.color.txtGray
                ) else ContextCompat.getColor(tv.context, R.color.txtBlue)
            )

            val img = helper.getView<ImageView>(R.id.ivLoopSwitch)
            // Types other than light, curtain and panel fall back to a fixed icon. isSelected
            // below then picks the on or off state of the selector.
            when (data.productAttr.deviceType) {
                DeviceType.light -> img.setImageResource(R.drawable.selector_light)
                DeviceType.curtain -> img.setImageResource(R.drawable.switch_curtain)
                DeviceType.panel -> img.setImageResource(R.drawable.switch_panel)
                else -> img.setImageResource(R.mipmap.ic_unable)
            }
            img.isSelected = data.onOff
        }

    }

}
