/*
 * Renders the home screen grid: room headers that span the full width, device and group tiles, and
 * placeholder tiles that are painted only with a background color. getItemType sends RoomBean to
 * type 1 and PlaceholderNode to type 2. Everything else goes to the tile provider (type 0), which
 * branches on MGDeviceBean versus GroupBean. The providers are inner classes so that tile binding
 * can read needDelBtn and imgResource, and changes to those fields show on the next rebind. Tiles
 * mirror the bean's check, on/off and level state, while their switch view is left non-clickable.
 */
package com.calbenor.ble.mgsmart.ui.adapter.fgm

import android.view.View
import android.widget.TextView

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
import com.calbenor.ble.mgsmart.entity.app.PlaceholderNode
import com.calbenor.ble.mgsmart.entity.app.RoomBean
import com.calbenor.ble.mgsmart.ui.custom.DeviceSwitch
import com.calbenor.ble.mgsmart.ui.custom.GradientTextView
import com.calbenor.ble.mgsmart.utils.ble.DeviceUtil

class HomeDevAdapter() : BaseNodeAdapter() {
    /**
     * While false, every device and group tile hides its delete button; it is read on each bind.
     */
    var needDelBtn = false
    /**
     * Handed to each group tile's DeviceSwitch as curtainGroupImgRes; device tiles never use it.
     */
    var imgResource = R.drawable.switch_curtain

    init {
        addFullSpanNodeProvider(NoteRoomProvider(1))
        addNodeProvider(NoteDevProvider(0))
        addNodeProvider(NotePlaceholderProvider(2))
    }

    /**
     * Any node that is neither RoomBean nor PlaceholderNode lands on type 0, including
     * MGDeviceBean and GroupBean. A node of any other type gets a tile where only the delete
     * button's visibility is set.
     */
    override fun getItemType(data: List<BaseNode>, position: Int): Int {
        return when (data[position]) {
            is RoomBean -> 1
            is PlaceholderNode -> 2
            else -> 0
        }
    }

    private inner class NoteRoomProvider(override val itemViewType: Int) : BaseNodeProvider() {
        override val layoutId: Int
            get() = R.layout.item_note_home_room

        override fun convert(helper: BaseViewHolder, item: BaseNode) {
            val roomBean = item as RoomBean
            helper.setText(com.calbenor.ble.mghome.pad.R.id.tvRoomName, roomBean.roomName)
            helper.setBackgroundColor(R.id.llLayout, roomBean.homeItemBgColor)
        }

        override fun onClick(helper: BaseViewHolder, view: View, data: BaseNode, position: Int) {}
    }

    private inner class NoteDevProvider(override val itemViewType: Int) : BaseNodeProvider() {
        override val layoutId: Int
            get() = R.layout.item_note_home_dev

        override fun convert(holder: BaseViewHolder, item: BaseNode) {
            holder.setGone(com.calbenor.ble.mghome.pad.R.id.btnDel, !needDelBtn)
            if (item is MGDeviceBean) {
                holder.setGone(com.calbenor.ble.mghome.pad.R.id.ivError, true)
                val devBean = item
                holder.setBackgroundColor(R.id.llLayout, devBean.homeItemBgColor)
                // The bean's check flag drives both the selected state of rlLayout and the
                // gradient on the name and info text.
                val selected = devBean.check
                holder.getView<View>(R.id.rlLayout).isSelected = selected
                holder.getView<GradientTextView>(com.calbenor.ble.mghome.pad.R.id.tvName).needGradient = selected
                holder.getView<GradientTextView>(com.calbenor.ble.mghome.pad.R.id.tvInfo).needGradient = selected
                // The name comes from showName when the item is a LoopBean. A unit-mode device
                // with exactly one loop shows that loop's showName, which needs loopList[0] to be
                // a LoopBean. Otherwise deviceName is shown.
                holder.getView<TextView>(com.calbenor.ble.mghome.pad.R.id.tvName)
                    .text =
                    if (item is LoopBean) item.showName else (if (devBean.isUnitMode && devBean.loopList.size == 1) (devBean.loopList[0] as LoopBean).showName else devBean.deviceName)
                // Checked in order: a null deviceBean gives the offline text, then onOff false
                // gives the off text, and only then is a level read from DeviceUtil at loopIndex.
                holder.getView<TextView>(com.calbenor.ble.mghome.pad.R.id.tvInfo).text =
                    if (devBean.deviceBean == null) "已离线" else if (!devBean.onOff) "已关闭" else {
                        // Curtains show the inverted percentage, so a lightness of 30 reads as
                        // "70%".
                        if (devBean.productAttr.deviceType == DeviceType.curtain) {
                            //窗帘显示反向的亮度百分比
                            "${100 - DeviceUtil.getDevLightnessPercent(devBean, devBean.loopIndex)}%"
                        } else {
                            // Devices that can set temperature append the color temperature, as in
                            // "80% 3000K"; other devices show only the percentage.
                            if (devBean.productAttr.isCanTemp)
                                "${DeviceUtil.getDevLightnessPercent(devBean, devBean.loopIndex)}% ${
                                    DeviceUtil.getDevColorTemperatureK(
                                        devBean,
                                        devBean.loopIndex
                                    )
                                }K"
                            else
                                "${DeviceUtil.getDevLightnessPercent(devBean, devBean.loopIndex)}%"
                        }
                    }

                holder.getView<DeviceSwitch>(com.calbenor.ble.mghome.pad.R.id.ivSwitch).apply {
                    setDevice((item as IControl))
                    // The switch only reflects the bound state and takes no clicks itself.
                    isClickable = false
                }
            } else if (item is GroupBean) {
                val devBean = item
                // The error icon shows only when the group's status equals 2, while device tiles
                // always hide it.
                holder.setGone(com.calbenor.ble.mghome.pad.R.id.ivError, devBean.status != 2)
                holder.setBackgroundColor(R.id.llLayout, devBean.homeItemBgColor)
                val selected = devBean.check
                holder.getView<View>(R.id.rlLayout).isSelected = selected
                holder.getView<GradientTextView>(com.calbenor.ble.mghome.pad.R.id.tvName).needGradient = selected
                holder.getView<GradientTextView>(com.calbenor.ble.mghome.pad.R.id.tvInfo).needGradient = selected
                holder.getView<TextView>(com.calbenor.ble.mghome.pad.R.id.tvName).text = devBean.groupName
                // Groups report only on or off, with no level readout.
                holder.getView<TextView>(com.calbenor.ble.mghome.pad.R.id.tvInfo).text =
                    if (!devBean.onOff) "已关闭" else "已开启"
                holder.getView<DeviceSwitch>(com.calbenor.ble.mghome.pad.R.id.ivSwitch).apply {
                    curtainGroupImgRes = imgResource
                    setDevice((item as IControl))
                    isClickable = false
                }
            }
        }

        override fun onClick(helper: BaseViewHolder, view: View, data: BaseNode, position: Int) {}
    }

    private inner class NotePlaceholderProvider(override val itemViewType: Int) : BaseNodeProvider() {
        override val layoutId: Int = R.layout.item_note_place_holder

        override fun convert(helper: BaseViewHolder, item: BaseNode) {
            val bean = item as PlaceholderNode
            helper.setBackgroundColor(R.id.llLayout, bean.homeItemBgColor)
        }

        override fun onClick(helper: BaseViewHolder, view: View, data: BaseNode, position: Int) {}
    }
}
