/*
 * Renders a panel's device-selection list, where each row is a selectable device, group or scene
 * node. getItemType gives each node a view type, and the three providers registered in init bind
 * the rows whose types match. Each provider casts the node to its bean and drives a radio-style
 * checkbox from the bean's check flag. Device and group rows also hand the bean to a DeviceSwitch,
 * while scene rows show a fixed image.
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
import com.calbenor.ble.mgsmart.entity.app.DeviceType
import com.calbenor.ble.mgsmart.entity.app.GroupBean
import com.calbenor.ble.mgsmart.entity.app.IControl
import com.calbenor.ble.mgsmart.entity.app.LoopBean
import com.calbenor.ble.mgsmart.entity.app.MGDeviceBean
import com.calbenor.ble.mgsmart.entity.app.RoomBean
import com.calbenor.ble.mgsmart.entity.app.SceneBean
import com.calbenor.ble.mgsmart.ui.custom.DeviceSwitch
import com.calbenor.ble.mgsmart.ui.custom.GradientTextView

class PanelSelDevRightAdapter : BaseNodeAdapter() {

    var btnType: Int = 0

    init {
        // These numbers must match what getItemType returns, and device nodes get 2 through its
        // else branch; full-span providers make each row take the whole width of a grid.
        addFullSpanNodeProvider(NoteDeviceProvider(2))
        addFullSpanNodeProvider(NoteGroupProvider(3))
        addFullSpanNodeProvider(NoteSceneProvider(4))
    }

    private class NoteDeviceProvider(override val itemViewType: Int) : BaseNodeProvider() {

        override val layoutId: Int = R.layout.item_note_dev

        override fun convert(helper: BaseViewHolder, item: BaseNode) {
            helper.setImageResource(R.id.mTCheckBox, R.drawable.selector_radio)
            (item as MGDeviceBean).let {
                helper.setGone(R.id.ivEditName, true)
                helper.getView<ImageView>(R.id.mTCheckBox).isSelected = it.check
                // Loop beans show their showName, and every other device shows its deviceName.
                helper.setText(R.id.tvName, if (it is LoopBean) it.showName else it.deviceName)
                // A null deviceBean is the same case the RSSI line below reports as no signal, so
                // every text in the row is greyed and the name gradient is turned off.
                if (it.deviceBean == null) {
                    helper.setTextColor(
                        R.id.tvName,
                        ContextCompat.getColor(context, R.color.txtGray)
                    )
                    helper.getView<GradientTextView>(R.id.tvName).setNeedGradient(false)

                    helper.setTextColor(
                        R.id.tvMac,
                        ContextCompat.getColor(context, R.color.txtGray)
                    )
                    helper.setTextColor(
                        R.id.tvRssi,
                        ContextCompat.getColor(context, R.color.txtGray)
                    )
                    helper.setTextColor(
                        R.id.tvTHint,
                        ContextCompat.getColor(context, R.color.txtGray)
                    )
                } else {
                    // View holders are reused, so this branch must restore the gradient and every
                    // colour the other branch changed, or a greyed row would stay grey after its
                    // device reappears.
                    helper.getView<GradientTextView>(R.id.tvName).setNeedGradient(true)

                    helper.setTextColor(
                        R.id.tvName,
                        ContextCompat.getColor(context, R.color.txtBlue)
                    )
                    helper.setTextColor(
                        R.id.tvMac,
                        ContextCompat.getColor(context, R.color.white)
                    )
                    helper.setTextColor(
                        R.id.tvRssi,
                        ContextCompat.getColor(context, R.color.white)
                    )
                    helper.setTextColor(
                        R.id.tvTHint,
                        ContextCompat.getColor(context, R.color.white)
                    )
                }
                helper.setText(R.id.tvMac, it.address)

                // Panel devices hide the hint. Other devices show their unitSize, for example 3
                // gives "回路个数(3)".
                helper.setGone(R.id.tvTHint, it.productAttr.deviceType == DeviceType.panel)
                helper.setText(R.id.tvTHint, "回路个数(${it.productAttr.unitSize})")
                // INVISIBLE keeps the icon's space in the layout, where GONE would shift the views
                // beside it.
                helper.getView<ImageView>(R.id.ivEc).visibility = View.INVISIBLE

                // With a deviceBean whose rssi is -60, this shows "信号:-60".
                helper.getView<TextView>(R.id.tvRssi).text =
                    if (it.deviceBean == null) "无信号" else "信号:${it.deviceBean?.rssi}"
                helper.setGone(R.id.btnDel, true)

                // The switch gets the device itself as its IControl target.
                helper.getView<DeviceSwitch>(R.id.ivSwitch).setDevice(it as IControl)
            }
        }

    }

    /**
     * Binds a group row with its check state, name and a DeviceSwitch that targets the group.
     */
    private class NoteGroupProvider(override val itemViewType: Int) : BaseNodeProvider() {

        override val layoutId: Int = R.layout.item_note_group

        override fun convert(helper: BaseViewHolder, item: BaseNode) {
            helper.setImageResource(R.id.mGroupCheckbox, R.drawable.selector_radio)
            (item as GroupBean).let {
                helper.getView<ImageView>(R.id.mGroupCheckbox).isSelected = it.check
                helper.setText(R.id.tvName, it.groupName)
                helper.getView<DeviceSwitch>(R.id.ivGroupSwitch).setDevice(it as IControl)
            }
        }

    }

    /**
     * Scene rows use the same radio checkbox but show a static scene image instead of a
     * DeviceSwitch.
     */
    private class NoteSceneProvider(override val itemViewType: Int) : BaseNodeProvider() {

        override val layoutId: Int = R.layout.item_ble_group5

        override fun convert(helper: BaseViewHolder, item: BaseNode) {
            helper.setImageResource(R.id.mSceneCheckBox, R.drawable.selector_radio)
            (item as SceneBean).let {
                helper.getView<ImageView>(R.id.mSceneCheckBox).isSelected = it.check
                helper.setText(R.id.tvName, it.sceneName)
                helper.getView<ImageView>(R.id.ivSceneSwitch)
                    .setImageResource(R.drawable.selector_scene)
            }
        }

    }

    /**
     * The order of checks decides the type: RoomBean gives 1, GroupBean gives 3 and SceneBean
     * gives 4, and every other node falls through to the device type 2.
     */
    override fun getItemType(data: List<BaseNode>, position: Int): Int {
        val node = data[position]
        return when {
            node is RoomBean -> 1
            node is GroupBean -> 3
            node is SceneBean -> 4
            else -> 2
        }
    }

}
