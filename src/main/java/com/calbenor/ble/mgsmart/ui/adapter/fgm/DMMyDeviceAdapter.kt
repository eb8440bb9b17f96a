/*
 * Renders a four-level expandable tree (floor, room, device, loop) on top of BaseNodeAdapter.
 * getItemType maps each node to one of four providers registered in init. Panel loops are routed
 * to the device provider. The device and loop providers read editState and selectList from the
 * owning adapter each time they bind, and fall back to defaults if they are attached to some other
 * adapter. Floor, room and device rows toggle expansion when clicked; loop rows have no click
 * handler.
 */
package com.calbenor.ble.mgsmart.ui.adapter.fgm

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.BaseNodeAdapter
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.provider.BaseNodeProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.entity.app.DeviceType
import com.calbenor.ble.mgsmart.entity.app.FloorBean
import com.calbenor.ble.mgsmart.entity.app.LoopBean
import com.calbenor.ble.mgsmart.entity.app.MGDeviceBean
import com.calbenor.ble.mgsmart.entity.app.RoomBean
import com.calbenor.ble.mgsmart.ui.custom.DeviceSwitch

@Deprecated(message = "四层列表设备器，已作废")
class DMMyDeviceAdapter : BaseNodeAdapter() {

    /**
     * 0：默认状态
     * 1：编辑状态
     */
    var editState = 0
    /**
     * Keys of the selected entries; device rows read only whether it holds exactly one key.
     */
    var selectList: MutableList<String> = ArrayList()

    /**
     * The view types 0 to 3 passed here must match the values returned by getItemType. Full-span
     * providers make each row fill the whole width.
     */
    init {
        addFullSpanNodeProvider(NoteFloorProvider(0))
        addFullSpanNodeProvider(NoteRoomProvider(1))
        addFullSpanNodeProvider(NoteDeviceProvider(2))
        addFullSpanNodeProvider(NoteLoopProvider(3))
    }

    /**
     * Branch order matters: a panel LoopBean is caught before the general LoopBean case, so it
     * gets type 2 and renders as a device row. A light LoopBean gets 3, and any other node, such
     * as a plain MGDeviceBean, falls through to 2.
     */
    override fun getItemType(data: List<BaseNode>, position: Int): Int {
        val item = data[position]
        return when {
            item is FloorBean -> {
                0
            }
            item is RoomBean -> {
                1
            }
            item is LoopBean && item.productAttr.deviceType == DeviceType.panel -> {
                //面板回路按设备项显示
                2
            }
            item is LoopBean -> {
                3
            }
            else -> {
                2
            }
        }
    }

    private class NoteLoopProvider(
        override val itemViewType: Int
    ) : BaseNodeProvider() {
        override val layoutId: Int = R.layout.item_ble_group4

        override fun convert(helper: BaseViewHolder, item: BaseNode) {
            // Defaults to 0 when the provider belongs to another adapter, which keeps the rename
            // button hidden.
            var editState = 0
            if (getAdapter() is DMMyDeviceAdapter) {
                editState = (getAdapter() as DMMyDeviceAdapter).editState
            }
            val data = item as LoopBean
            // Loop rows never show a checkbox.
            helper.setGone(R.id.mLoopCheckBox, true)
            helper.setGone(R.id.btnLpRename, editState != 1)
            val tvName = helper.getView<TextView>(R.id.tvLoopName)
            tvName.text = data.unitName
            // A loop name is gray when deviceBean is null and blue otherwise.
            if (data.deviceBean == null) {
                tvName.setTextColor(ContextCompat.getColor(tvName.context, R.color.txtGray))
            } else {
                tvName.setTextColor(ContextCompat.getColor(tvName.context, R.color.txtBlue))
            }
            val ivSwitch = helper.getView<ImageView>(R.id.ivLoopSwitch)
            // The icon is picked by device type, and unknown types get ic_unable; the icon's
            // selected state then mirrors onOff.
            when (data.productAttr.deviceType) {
                DeviceType.light -> {
                    ivSwitch.setImageResource(R.drawable.selector_light)
                }
                DeviceType.curtain -> {
                    ivSwitch.setImageResource(R.drawable.switch_curtain)
                }
                DeviceType.panel -> {
                    ivSwitch.setImageResource(R.drawable.switch_panel)
                }
                else -> {
                    ivSwitch.setImageResource(R.mipmap.ic_unable)
                }
            }
            ivSwitch.isSelected = data.onOff
        }
    }

    private class NoteRoomProvider(
        override val itemViewType: Int
    ) : BaseNodeProvider() {
        override val layoutId: Int = R.layout.item_ble_group2

        override fun convert(helper: BaseViewHolder, item: BaseNode) {
            val data = item as RoomBean
            helper.setText(R.id.tvSName, data.roomName)
            // Counts direct children, treating null or empty as 0; a room with three children
            // shows "设备数量:(3)".
            helper.setText(
                R.id.tvSHint,
                "设备数量:(${if (data.childNode.isNullOrEmpty()) 0 else data.childNode?.size})"
            )
            helper.setGone(R.id.mSCheckBox, true)
            val ivEc = helper.getView<ImageView>(R.id.ivEc)
            // The expand indicator's selected state follows isExpanded, so it flips on each
            // toggle.
            ivEc.isSelected = data.isExpanded
        }

        /**
         * Tapping a row expands or collapses it at that adapter position.
         */
        override fun onClick(helper: BaseViewHolder, view: View, data: BaseNode, position: Int) {
            getAdapter()?.expandOrCollapse(position)
        }
    }

    private class NoteFloorProvider(
        override val itemViewType: Int
    ) : BaseNodeProvider() {
        override val layoutId: Int = R.layout.item_ble_group1

        override fun convert(helper: BaseViewHolder, item: BaseNode) {
            val data = item as FloorBean
            helper.setText(R.id.tvFName, data.floorName)
            // The floor count comes from roomCount on the bean, not from its children, unlike the
            // room row.
            helper.setText(R.id.tvHint, "房间数量:(${data.roomCount})")
            helper.setGone(R.id.mFCheckBox, true)
            val ivEc = helper.getView<ImageView>(R.id.ivEc)
            ivEc.isSelected = data.isExpanded
        }

        override fun onClick(helper: BaseViewHolder, view: View, data: BaseNode, position: Int) {
            getAdapter()?.expandOrCollapse(position)
        }
    }

    private class NoteDeviceProvider(
        override val itemViewType: Int
    ) : BaseNodeProvider() {
        override val layoutId: Int = R.layout.item_ble_group3

        override fun convert(helper: BaseViewHolder, item: BaseNode) {
            // selectList stays null outside DMMyDeviceAdapter, and that alone keeps delete hidden.
            var editState = 0
            var selectList: MutableList<String>? = null
            if (getAdapter() is DMMyDeviceAdapter) {
                editState = (getAdapter() as DMMyDeviceAdapter).editState
                selectList = (getAdapter() as DMMyDeviceAdapter).selectList
            }
            val data = item as MGDeviceBean
            // The error icon is hidden when isGroupIdsSame is true.
            helper.setGone(R.id.ivError, data.isGroupIdsSame)
            try {
                var groupIdList = ArrayList<Int>()
                val split = data.groupId.toString().split(",")
                split.forEach {
                    groupIdList.add(it.toInt())
                }
            } catch (e: Exception) {

            }
            val tvName = helper.getView<TextView>(R.id.tvName)
            // item and data are the same object, so panel loops routed here show showName.
            tvName.text = if (item is LoopBean) item.showName else data.deviceName

            if (data.deviceBean == null) {
                tvName.setTextColor(ContextCompat.getColor(tvName.context, R.color.txtGray))
            } else {
                tvName.setTextColor(ContextCompat.getColor(tvName.context, R.color.txtBlue))
            }
            helper.setText(R.id.tvMac, data.address)

            //LoopBean 不展示回路个数
            helper.setText(R.id.tvTHint, "回路个数(${data.productAttr.unitSize})")
            // The hint text is still set for LoopBean rows but made invisible.
            helper.setVisible(R.id.tvTHint, item !is LoopBean)

            val ivEc = helper.getView<ImageView>(R.id.ivEc)
            // The expander is shown only for multi-unit devices that are not panels. A two-unit
            // light shows it; a four-unit panel hides it but keeps its space with INVISIBLE.
            if (data.productAttr.unitSize > 1 && data.productAttr.deviceType != DeviceType.panel) {
                ivEc.visibility = View.VISIBLE
            } else {
                ivEc.visibility = View.INVISIBLE
            }
            ivEc.isSelected = data.isExpanded

            // Signal comes from deviceBean; a null deviceBean shows "无信号".
            helper.getView<TextView>(R.id.tvRssi).text =
                if (data.deviceBean == null) "无信号" else "信号:${data.deviceBean?.rssi}"

            val mTCheckBox = helper.getView<ImageView>(R.id.mTCheckBox)
            mTCheckBox.visibility = if (editState == 0) View.GONE else View.VISIBLE
            mTCheckBox.isSelected = data.check
            // Delete is visible only in edit state 1, on a checked row, when selectList holds
            // exactly one key.
            helper.setGone(
                R.id.btnDel,
                editState != 1 || !data.check || selectList.isNullOrEmpty() || selectList.size != 1
            )
            helper.setVisible(R.id.btnRename, editState == 1)
            helper.getView<DeviceSwitch>(R.id.ivSwitch).setDevice(item)
        }

        /**
         * Clicking a device row toggles its loop children.
         */
        override fun onClick(helper: BaseViewHolder, view: View, data: BaseNode, position: Int) {
            getAdapter()?.expandOrCollapse(position)
        }
    }

}
