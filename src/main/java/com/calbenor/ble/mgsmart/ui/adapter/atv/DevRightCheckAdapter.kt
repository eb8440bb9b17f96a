/*
 * Renders a tree list for checking devices, where each node goes to one of four row providers:
 * device rows, loop rows, group rows and header rows. getItemType routes each node by its class,
 * and for loops also by device type, to the type number of a provider registered in init. Each
 * provider's convert copies node fields such as check, isExpanded, onOff and the presence of
 * deviceBean onto views. Clicking a device row expands or collapses its children in the adapter.
 */
package com.calbenor.ble.mgsmart.ui.adapter.atv

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseNodeAdapter
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.provider.BaseNodeProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.entity.app.CurtainOpenDir
import com.calbenor.ble.mgsmart.entity.app.DeviceType
import com.calbenor.ble.mgsmart.entity.app.GroupBean
import com.calbenor.ble.mgsmart.entity.app.IControl
import com.calbenor.ble.mgsmart.entity.app.LoopBean
import com.calbenor.ble.mgsmart.entity.app.MGDeviceBean
import com.calbenor.ble.mgsmart.entity.app.PlaceholderNode
import com.calbenor.ble.mgsmart.ui.custom.DeviceSwitch
import com.calbenor.ble.mgsmart.ui.custom.GradientTextView

class DevRightCheckAdapter : BaseNodeAdapter() {

    /**
     * The type numbers 0 to 3 passed here must match the numbers getItemType returns. The
     * full-span registration lets a row take the whole width when the list uses a grid layout.
     */
    init {
        addFullSpanNodeProvider(NoteDeviceProvider(0))
        addFullSpanNodeProvider(NoteLoopProvider(1))
        addFullSpanNodeProvider(NoteGroupProvider(2))
        addFullSpanNodeProvider(NoteHeadProvider(3))
    }

    /**
     * Builds a throwaway provider only to read its itemViewType, which is the number passed to its
     * constructor.
     */
    override fun getItemType(data: List<BaseNode>, position: Int): Int {
        val baseNode = data[position]
        return if (baseNode is LoopBean) {
            // A loop whose device type is panel uses the device row layout, type 0. Any other loop
            // gets the loop row, type 1.
            if (baseNode.productAttr.deviceType == DeviceType.panel) {
                NoteDeviceProvider(0).itemViewType
            } else {
                NoteLoopProvider(1).itemViewType
            }
        } else {
            // Any node that is not a loop, group or placeholder falls through to the device row,
            // which casts it to MGDeviceBean. Such a node must be that type or the bind fails.
            when {
                baseNode is GroupBean -> NoteGroupProvider(2).itemViewType
                baseNode is PlaceholderNode -> NoteHeadProvider(3).itemViewType
                else -> NoteDeviceProvider(0).itemViewType
            }
        }
    }

    /**
     * Binds both plain devices and panel-type loops. Every item reaching convert must be an
     * MGDeviceBean and an IControl, or a cast throws.
     */
    private inner class NoteDeviceProvider(override val itemViewType: Int) : BaseNodeProvider() {
        override val layoutId: Int
            get() = R.layout.item_note_dev

        override fun convert(helper: BaseViewHolder, item: BaseNode) {
            val deviceBean = item as MGDeviceBean
            val isLoop = item is LoopBean
            // Loops show showName and plain devices show deviceName.
            helper.setText(com.calbenor.ble.mghome.pad.R.id.tvName, if (isLoop) {
                (item as LoopBean).showName
            } else {
                deviceBean.deviceName
            })
            // A null deviceBean greys every text and turns off the name gradient. Otherwise the
            // name is blue with a gradient and the other texts are white.
            if (deviceBean.deviceBean == null) {
                helper.getView<GradientTextView>(com.calbenor.ble.mghome.pad.R.id.tvName).setNeedGradient(false)
                helper.setTextColor(com.calbenor.ble.mghome.pad.R.id.tvName, ContextCompat.getColor(context, R.color.txtGray))
                helper.setTextColor(com.calbenor.ble.mghome.pad.R.id.tvMac, ContextCompat.getColor(context, R.color.txtGray))
                helper.setTextColor(com.calbenor.ble.mghome.pad.R.id.tvRssi, ContextCompat.getColor(context, R.color.txtGray))
                helper.setTextColor(com.calbenor.ble.mghome.pad.R.id.tvTHint, ContextCompat.getColor(context, R.color.txtGray))
            } else {
                helper.getView<GradientTextView>(com.calbenor.ble.mghome.pad.R.id.tvName).setNeedGradient(true)
                helper.setTextColor(com.calbenor.ble.mghome.pad.R.id.tvName, ContextCompat.getColor(context, R.color.txtBlue))
                helper.setTextColor(com.calbenor.ble.mghome.pad.R.id.tvMac, ContextCompat.getColor(context, R.color.white))
                helper.setTextColor(com.calbenor.ble.mghome.pad.R.id.tvRssi, ContextCompat.getColor(context, R.color.white))
                helper.setTextColor(com.calbenor.ble.mghome.pad.R.id.tvTHint, ContextCompat.getColor(context, R.color.white))
            }
            helper.setText(com.calbenor.ble.mghome.pad.R.id.tvMac, deviceBean.address)
            helper.setText(com.calbenor.ble.mghome.pad.R.id.tvTHint, "回路个数(${deviceBean.productAttr.unitSize})")
            // The loop-count hint is shown only for non-loop devices, so a panel loop row hides
            // it.
            helper.setVisible(com.calbenor.ble.mghome.pad.R.id.tvTHint, !isLoop)
            val view = helper.getView<ImageView>(com.calbenor.ble.mghome.pad.R.id.ivEc)
            // The expand arrow appears only for multi-unit, non-panel devices. For example,
            // unitSize 3 of type light shows it, while unitSize 3 of type panel or unitSize 1
            // hides it. INVISIBLE keeps the arrow's space in the row.
            if (deviceBean.productAttr.unitSize > 1 && deviceBean.productAttr.deviceType != DeviceType.panel) {
                view.visibility = View.VISIBLE
            } else {
                view.visibility = View.INVISIBLE
            }
            // The arrow's selected state mirrors isExpanded, so its selector drawable can flip
            // with the expansion.
            view.isSelected = deviceBean.isExpanded
            // The signal text reads the rssi from the same deviceBean that chose the colours
            // above.
            helper.getView<TextView>(com.calbenor.ble.mghome.pad.R.id.tvRssi).text =
                if (deviceBean.deviceBean == null) "无信号" else "信号:${deviceBean.deviceBean?.rssi}"
            helper.getView<ImageView>(com.calbenor.ble.mghome.pad.R.id.mTCheckBox).isSelected = deviceBean.check
            // Delete and rename are always hidden in this checking list.
            helper.setGone(com.calbenor.ble.mghome.pad.R.id.btnDel, true)
            helper.setGone(com.calbenor.ble.mghome.pad.R.id.ivEditName, true)
            // The switch view receives the node itself as its control target.
            helper.getView<DeviceSwitch>(com.calbenor.ble.mghome.pad.R.id.ivSwitch).setDevice(item as IControl)
        }

        /**
         * Tapping a device row toggles its child nodes at that adapter position. Nothing happens
         * while the provider is not attached to an adapter.
         */
        override fun onClick(helper: BaseViewHolder, view: View, data: BaseNode, position: Int) {
            getAdapter()?.expandOrCollapse(position)
        }
    }

    private inner class NoteGroupProvider(override val itemViewType: Int) : BaseNodeProvider() {
        override val layoutId: Int
            get() = R.layout.item_note_group

        override fun convert(helper: BaseViewHolder, item: BaseNode) {
            // The checkbox drawable is set before isSelected, so the selector drawable reflects
            // the group's check flag.
            helper.setImageResource(R.id.mGroupCheckbox, R.drawable.selector_checkbox)
            val groupBean = item as GroupBean
            (helper.getView<ImageView>(R.id.mGroupCheckbox)).isSelected = groupBean.check
            helper.setText(com.calbenor.ble.mghome.pad.R.id.tvName, groupBean.groupName)
            // The group's switch is driven through the same IControl interface as device switches.
            helper.getView<DeviceSwitch>(R.id.ivGroupSwitch).setDevice(item as IControl)
        }
    }


    private inner class NoteLoopProvider(override val itemViewType: Int) : BaseNodeProvider() {
        override val layoutId: Int
            get() = R.layout.item_note_loop

        /**
         * Binds loop rows for every device type except panel, which the device provider handles.
         */
        override fun convert(helper: BaseViewHolder, item: BaseNode) {
            val loopBean = item as LoopBean
            helper.getView<ImageView>(R.id.mLoopCheckBox).isSelected = loopBean.check
            helper.setGone(com.calbenor.ble.mghome.pad.R.id.ivEditName, true)
            val textView = helper.getView<TextView>(R.id.tvLoopName)
            textView.text = loopBean.unitName
            // Loop names are grey when deviceBean is null and blue otherwise, matching the device
            // row's rule.
            textView.setTextColor(if (loopBean.deviceBean == null) {
                ContextCompat.getColor(textView.context, R.color.txtGray)
            } else {
                ContextCompat.getColor(textView.context, R.color.txtBlue)
            })
            val ivLoopSwitch = helper.getView<ImageView>(R.id.ivLoopSwitch)
            // The switch icon depends on device type. For example, a curtain whose openDirection
            // is not hor gets switch_curtain_ver. Any type other than panel, curtain or light gets
            // the unable icon.
            when (loopBean.productAttr.deviceType) {
                DeviceType.panel -> {
                    ivLoopSwitch.setImageResource(R.drawable.switch_panel)
                }
                DeviceType.curtain -> {
                    if (loopBean.productAttr.openDirection == CurtainOpenDir.hor) {
                        ivLoopSwitch.setImageResource(R.drawable.switch_curtain)
                    } else {
                        ivLoopSwitch.setImageResource(R.drawable.switch_curtain_ver)
                    }
                }
                DeviceType.light -> {
                    ivLoopSwitch.setImageResource(R.drawable.selector_light)
                }
                else -> {
                    ivLoopSwitch.setImageResource(R.mipmap.ic_unable)
                }
            }

            // onOff sets the selected state, which switches the on and off images of selector
            // drawables such as selector_light.
            ivLoopSwitch.isSelected = loopBean.onOff
        }
    }

    private inner class NoteHeadProvider(override val itemViewType: Int) : BaseNodeProvider() {
        override val layoutId: Int
            get() = R.layout.item_note_head_type

        override fun convert(helper: BaseViewHolder, item: BaseNode) {
            // Header rows show only the placeholder's name as a section title.
            helper.setText(R.id.tvHName, (item as PlaceholderNode).name)
        }
    }
}
