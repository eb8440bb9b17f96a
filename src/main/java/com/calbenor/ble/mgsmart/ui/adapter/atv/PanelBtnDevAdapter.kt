/*
 * Shows a collapsible tree of floors, rooms, devices, groups and scenes, with radio-style check
 * images on every row type except floors. getItemType maps each node class to a number, and init
 * registers one full-span provider under each of those numbers, so the two must stay in step.
 * Providers read the shared btnType through getAdapter() to pick the room hint text and which room
 * controls show. Floor, room, device and group providers expand or collapse a row on click; the
 * scene provider defines no click handling.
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
import com.calbenor.ble.mgsmart.entity.app.FloorBean
import com.calbenor.ble.mgsmart.entity.app.GroupBean
import com.calbenor.ble.mgsmart.entity.app.IControl
import com.calbenor.ble.mgsmart.entity.app.LoopBean
import com.calbenor.ble.mgsmart.entity.app.MGDeviceBean
import com.calbenor.ble.mgsmart.entity.app.RoomBean
import com.calbenor.ble.mgsmart.entity.app.SceneBean
import com.calbenor.ble.mgsmart.ui.custom.DeviceSwitch
import com.calbenor.ble.mghome.pad.R as PadR

class PanelBtnDevAdapter : BaseNodeAdapter() {

    /**
     * 类型:
     * 1.房间分组 2.情景联动
     */
    var btnType = 0

    /**
     * BaseNodeAdapter picks the provider whose number equals what getItemType returns, so each
     * number here must match one returned there.
     */
    init {
        addFullSpanNodeProvider(NoteFloorProvider(0))
        addFullSpanNodeProvider(NoteRoomProvider(1))
        addFullSpanNodeProvider(NoteDeviceProvider(2))
        addFullSpanNodeProvider(NoteGroupProvider(3))
        addFullSpanNodeProvider(NoteSceneProvider(4))
    }

    /**
     * Checks run Floor, Room, Group, Scene in turn; any other node falls through to 2. The device
     * provider casts it to MGDeviceBean and IControl, so every node of another class must be both.
     * For example, a GroupBean gives 3.
     */
    override fun getItemType(data: List<BaseNode>, position: Int): Int {
        val baseNode = data[position]
        if (baseNode is FloorBean)
            return 0
        if (baseNode is RoomBean)
            return 1
        if (baseNode is GroupBean)
            return 3
        if (baseNode is SceneBean)
            return 4
        return 2
    }

    private class NoteFloorProvider(override val itemViewType: Int) : BaseNodeProvider() {

        override val layoutId: Int
            get() = R.layout.item_ble_group1

        /**
         * The floor checkbox is always gone. The ivEc arrow's selected state mirrors isExpanded,
         * so the arrow shows whether the floor's children are open.
         */
        override fun convert(helper: BaseViewHolder, item: BaseNode) {
            item as FloorBean
            helper.setText(R.id.tvFName, item.floorName)
            helper.setText(PadR.id.tvHint, "房间数量:(${item.roomCount})")
            helper.getView<ImageView>(PadR.id.ivEc).isSelected = item.isExpanded
            helper.setGone(R.id.mFCheckBox, true)

        }

        /**
         * A tap anywhere on the floor row expands or collapses its child nodes at this adapter
         * position.
         */
        override fun onClick(helper: BaseViewHolder, view: View, data: BaseNode, position: Int) {
            getAdapter()?.apply {
                expandOrCollapse(position)
            }
        }
    }

    private class NoteRoomProvider(override val itemViewType: Int) : BaseNodeProvider() {

        override val layoutId: Int
            get() = R.layout.item_ble_group2

        override fun convert(helper: BaseViewHolder, item: BaseNode) {
            // The selector drawable is set first so that isSelected below switches it between its
            // checked and unchecked states.
            helper.setImageResource(R.id.mSCheckBox, R.drawable.selector_radio)

            item as RoomBean
            helper.getView<ImageView>(R.id.mSCheckBox).isSelected = item.check
            helper.setText(R.id.tvSName, item.roomName)
            // In mode 1 the hint uses the room's own deviceCount. In other modes it counts the
            // room's child nodes, and mode 2 labels that count as scenes.
            helper.getView<TextView>(R.id.tvSHint).text =
                (getAdapter() as PanelBtnDevAdapter).run {
                    when (btnType) {
                        1 -> "设备数量:(${item.deviceCount})"
                        2 -> "情景数量:(${item.childNode?.size})"
                        else -> "设备数量:(${item.childNode?.size})"
                    }
                }

            // Mode 1 shows the room's radio and hides its arrow; every other mode does the
            // reverse. A click still expands or collapses the room in all modes.
            helper.setGone(R.id.mSCheckBox,
                (getAdapter() as PanelBtnDevAdapter).run { btnType != 1 })
            helper.setGone(PadR.id.ivEc,
                (getAdapter() as PanelBtnDevAdapter).run { btnType == 1 })
            helper.getView<ImageView>(PadR.id.ivEc).isSelected = item.isExpanded
        }

        override fun onClick(helper: BaseViewHolder, view: View, data: BaseNode, position: Int) {
            getAdapter()?.apply {
                expandOrCollapse(position)

            }
        }
    }

    private class NoteDeviceProvider(override val itemViewType: Int) : BaseNodeProvider() {

        override val layoutId: Int
            get() = R.layout.item_ble_group3

        /**
         * The name is grey when deviceBean is null and blue otherwise, and the signal text reads
         * rssi only when deviceBean is not null. The arrow is INVISIBLE rather than gone, so it
         * keeps its space. The DeviceSwitch is bound through IControl.
         */
        override fun convert(helper: BaseViewHolder, item: BaseNode) {
            helper.setImageResource(PadR.id.mTCheckBox, R.drawable.selector_radio)

            //找到设备
            item as MGDeviceBean
            val isCheck = item.check
            helper.getView<ImageView>(PadR.id.mTCheckBox).isSelected = isCheck
            helper.getView<TextView>(PadR.id.tvName).apply {
                text = if (item is LoopBean) item.showName else item.deviceName

                //连接不上
                setTextColor(
                    if (item.deviceBean == null)
                        ContextCompat.getColor(this.context, R.color.txtGray)
                    else
                        ContextCompat.getColor(this.context, R.color.txtBlue)
                )
            }
            helper.setText(PadR.id.tvMac, item.address)
            helper.setText(PadR.id.tvTHint, "回路个数(${item.productAttr.unitSize})")
            helper.getView<ImageView>(PadR.id.ivEc).visibility = View.INVISIBLE
            //设置信号
            helper.getView<TextView>(PadR.id.tvRssi).text = if (item.deviceBean == null) "无信号"
            else "信号:${item.deviceBean?.rssi}"

            //操作按钮
            helper.setGone(PadR.id.btnDel, true)
            helper.setVisible(R.id.btnRename, false)
            helper.getView<DeviceSwitch>(PadR.id.ivSwitch).setDevice(item as IControl)
        }


        override fun onClick(helper: BaseViewHolder, view: View, data: BaseNode, position: Int) {
            getAdapter()?.apply {
                expandOrCollapse(position)
            }
        }
    }

    private class NoteGroupProvider(override val itemViewType: Int) : BaseNodeProvider() {

        override val layoutId: Int
            get() = R.layout.item_ble_group3

        /**
         * This row reuses the device layout. The MAC, hint, arrow and signal views are made
         * invisible but still take space, so only the name, radio and switch carry data.
         */
        override fun convert(helper: BaseViewHolder, item: BaseNode) {
            helper.setImageResource(PadR.id.mTCheckBox, R.drawable.selector_radio)

            item as GroupBean
            helper.getView<TextView>(PadR.id.tvName).text = item.groupName

            helper.getView<ImageView>(PadR.id.mTCheckBox).isSelected = item.check


            helper.setVisible(PadR.id.tvMac, false)
            helper.setVisible(PadR.id.tvTHint, false)
            helper.setVisible(PadR.id.ivEc, false)
            helper.setVisible(PadR.id.tvRssi, false)
            helper.setGone(PadR.id.btnDel, true)
            helper.setVisible(R.id.btnRename, false)
            helper.getView<DeviceSwitch>(PadR.id.ivSwitch).setDevice(item as IControl)
        }

        override fun onClick(helper: BaseViewHolder, view: View, data: BaseNode, position: Int) {
            getAdapter()?.apply {
                expandOrCollapse(position)
            }
        }
    }

    private class NoteSceneProvider(override val itemViewType: Int) : BaseNodeProvider() {

        override val layoutId: Int
            get() = R.layout.item_ble_group5

        /**
         * Scene rows override no onClick, so tapping one triggers no expand or collapse here.
         */
        override fun convert(helper: BaseViewHolder, item: BaseNode) {
            helper.setImageResource(R.id.mSceneCheckBox, R.drawable.selector_radio)

            item as SceneBean
            helper.getView<ImageView>(R.id.mSceneCheckBox).isSelected = item.check
            helper.setText(PadR.id.tvName, item.sceneName)
        }
    }
}
