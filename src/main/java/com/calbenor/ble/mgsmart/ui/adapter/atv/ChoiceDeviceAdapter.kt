/*
 * Binds a four-level expandable tree of floors, rooms, devices and loops for picking devices, and
 * is marked deprecated. getItemType maps each node's class to view type 0 to 3, and the matching
 * provider registered in init draws that row. Floor, room and device rows expand or collapse on
 * click. Loop rows have no click handler. The check, expansion and on/off state shown on each row
 * is read from the node itself, so callers change the node and then refresh the adapter.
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
import com.calbenor.ble.mgsmart.entity.app.FloorBean
import com.calbenor.ble.mgsmart.entity.app.IControl
import com.calbenor.ble.mgsmart.entity.app.LoopBean
import com.calbenor.ble.mgsmart.entity.app.MGDeviceBean
import com.calbenor.ble.mgsmart.entity.app.RoomBean
import com.calbenor.ble.mgsmart.ui.custom.DeviceSwitch

@Deprecated(message = "情景模式下的选择设备列表四层结构，已作废")
class ChoiceDeviceAdapter : BaseNodeAdapter() {
    var selectList: MutableList<String> = mutableListOf()

    /**
     * The number given to each provider must equal the value getItemType returns for its node
     * class. Full-span providers make each row take the whole width when a grid layout is used.
     */
    init {
        addFullSpanNodeProvider(NoteFloorProvider(0))
        addFullSpanNodeProvider(NoteRoomProvider(1))
        addFullSpanNodeProvider(NoteDeviceProvider(2))
        addFullSpanNodeProvider(NoteLoopProvider(3))
    }

    /**
     * FloorBean gives 0 and RoomBean gives 1. A LoopBean whose deviceType is not panel gives 3,
     * and every other node gives 2. So a panel LoopBean is drawn with the device layout, which is
     * why NoteDeviceProvider also handles LoopBean items.
     */
    override fun getItemType(data: List<BaseNode>, position: Int): Int {
        return when (data[position]) {
            is FloorBean -> 0
            is RoomBean -> 1
            else -> {
                if (data[position] is LoopBean) {
                    //判断是否是面板
                    if ((data[position] as LoopBean).productAttr.deviceType != DeviceType.panel) {
                        // This returns from getItemType itself, skipping the 2 that ends the else
                        // branch.
                        return 3
                    }
                }
                2
            }
        }
    }

    private class NoteFloorProvider(override val itemViewType: Int) :
        BaseNodeProvider() {
        override val layoutId: Int
            get() = R.layout.item_ble_group1

        override fun convert(helper: BaseViewHolder, item: BaseNode) {
            // The cast is safe only because getItemType sends nothing but FloorBean nodes to view
            // type 0.
            val entity = item as FloorBean
            helper.setText(R.id.tvFName, entity.floorName)
            helper.setText(com.calbenor.ble.mghome.pad.R.id.tvHint, "房间数量:(" + entity.roomCount + ")")
            // The arrow's selected state follows isExpanded, so it flips after expandOrCollapse
            // rebinds the row.
            helper.getView<ImageView>(com.calbenor.ble.mghome.pad.R.id.ivEc).isSelected = entity.isExpanded
            helper.getView<ImageView>(R.id.mFCheckBox).visibility = View.VISIBLE
            helper.getView<ImageView>(R.id.mFCheckBox).isSelected = entity.check
        }

        override fun onClick(
            helper: BaseViewHolder, view: View, data: BaseNode, position: Int
        ) {
            // getAdapter() is null when the provider is not attached, and then the click does
            // nothing.
            getAdapter()?.expandOrCollapse(position)
        }
    }

    private class NoteRoomProvider(override val itemViewType: Int) :
        BaseNodeProvider() {
        override val layoutId: Int
            get() = R.layout.item_ble_group2

        override fun convert(helper: BaseViewHolder, item: BaseNode) {
            val entity = item as RoomBean


            helper.setText(R.id.tvSName, entity.roomName)
            helper.setText(R.id.tvSHint, "设备数量:(" + entity.deviceCount + ")")
            helper.getView<ImageView>(com.calbenor.ble.mghome.pad.R.id.ivEc).isSelected = entity.isExpanded
            helper.getView<ImageView>(R.id.mSCheckBox).isSelected = entity.check
        }

        override fun onClick(
            helper: BaseViewHolder, view: View, data: BaseNode, position: Int
        ) {
            getAdapter()?.expandOrCollapse(position)
        }
    }

    private class NoteDeviceProvider(override val itemViewType: Int) :
        BaseNodeProvider() {
        override val layoutId: Int
            get() = R.layout.item_ble_group3

        /**
         * Handles both MGDeviceBean nodes and panel LoopBean nodes. The cast to MGDeviceBean
         * succeeds for the latter because the code treats LoopBean as a kind of MGDeviceBean.
         */
        override fun convert(helper: BaseViewHolder, item: BaseNode) {
            val entity = item as MGDeviceBean
            val tvName = helper.getView<TextView>(com.calbenor.ble.mghome.pad.R.id.tvName)
            // For a panel loop the row shows showName and hides the loop-count hint. A plain
            // device shows deviceName and its unitSize.
            val isLoop = item is LoopBean

            tvName.text = if (isLoop) (item as LoopBean).showName else entity.deviceName
            // A null deviceBean gives a gray name and the no-signal text. Otherwise the name is
            // blue and the signal text shows deviceBean's rssi.
            if (entity.deviceBean == null) {
                tvName.setTextColor(
                    ContextCompat.getColor(
                        tvName.context,
                        R.color.txtGray
                    )
                )
            } else {
                tvName.setTextColor(
                    ContextCompat.getColor(
                        tvName.context,
                        R.color.txtBlue
                    )
                )
            }
            helper.setText(com.calbenor.ble.mghome.pad.R.id.tvMac, entity.address)
            val tvTHint = helper.getView<TextView>(com.calbenor.ble.mghome.pad.R.id.tvTHint)
            if (isLoop) {
                tvTHint.visibility = View.GONE
            } else {
                tvTHint.visibility = View.VISIBLE
                tvTHint.text = "回路个数(" + entity.productAttr.unitSize + ")"
            }
            val ivEc = helper.getView<ImageView>(com.calbenor.ble.mghome.pad.R.id.ivEc)
            // The arrow shows only when there is more than one unit to expand into. For example,
            // unitSize 1 hides it. INVISIBLE keeps its space, so names stay aligned across rows.
            if (entity.productAttr.unitSize > 1) {
                ivEc.visibility = View.VISIBLE
            } else {
                ivEc.visibility = View.INVISIBLE
            }
            ivEc.isSelected = entity.isExpanded
            helper.getView<TextView>(com.calbenor.ble.mghome.pad.R.id.tvRssi).text =
                if (entity.deviceBean == null) "无信号" else "信号:" + entity.deviceBean?.rssi
            helper.getView<ImageView>(com.calbenor.ble.mghome.pad.R.id.mTCheckBox).isSelected = entity.check

            // In this selection list the delete button is removed from layout and the rename
            // button is hidden but keeps its space.
            helper.setGone(com.calbenor.ble.mghome.pad.R.id.btnDel, true)
            helper.setVisible(R.id.btnRename, false)
            val ivSwitch = helper.getView<DeviceSwitch>(com.calbenor.ble.mghome.pad.R.id.ivSwitch)
            // The item must implement IControl, or this cast throws a ClassCastException.
            ivSwitch.setDevice(item as IControl)
        }

        override fun onClick(
            helper: BaseViewHolder, view: View, data: BaseNode, position: Int
        ) {
            getAdapter()?.expandOrCollapse(position)
        }
    }

    private class NoteLoopProvider(override val itemViewType: Int) :
        BaseNodeProvider() {
        override val layoutId: Int
            get() = R.layout.item_ble_group4

        /**
         * Loop rows have no onClick override, so tapping one does not expand anything.
         */
        override fun convert(helper: BaseViewHolder, item: BaseNode) {
            val entity = item as LoopBean
            val name = helper.getView<TextView>(R.id.tvLoopName)
            name.text = entity.unitName
            if (entity.deviceBean==null){
                name.setTextColor(
                    ContextCompat.getColor(
                        name.context,
                        R.color.txtGray
                    )
                )
            }else{
                name.setTextColor(
                    ContextCompat.getColor(
                        name.context,
                        R.color.txtBlue
                    )
                )
            }
            helper.setGone(R.id.btnLpRename, true)
            val ivLoopSwitch = helper.getView<ImageView>(R.id.ivLoopSwitch)
            // The icon is picked by device type. Curtains use a horizontal or vertical icon
            // depending on openDirection, and any unlisted type gets the unable icon.
            when (entity.productAttr.deviceType) {
                DeviceType.light -> {
                    ivLoopSwitch.setImageResource(R.drawable.selector_light)
                }

                DeviceType.curtain -> {
                    if (entity.productAttr.openDirection == CurtainOpenDir.hor) {
                        ivLoopSwitch.setImageResource(R.drawable.switch_curtain)
                    } else {
                        ivLoopSwitch.setImageResource(R.drawable.switch_curtain_ver)
                    }
                }

                DeviceType.panel -> {
                    ivLoopSwitch.setImageResource(R.drawable.switch_panel)
                }

                else -> {
                    ivLoopSwitch.setImageResource(R.mipmap.ic_unable)
                }
            }
            // The icon's selected state shows onOff, while the separate check box shows check.
            ivLoopSwitch.isSelected = entity.onOff
            val mCheckBox = helper.getView<ImageView>(R.id.mLoopCheckBox)
            mCheckBox.visibility = View.VISIBLE
            mCheckBox.isSelected = entity.check
        }
    }
}
