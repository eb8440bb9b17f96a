/*
 * Lists lights and groups as tiles for a scene, binding a flat list of IControl items into a
 * single layout. convert branches on MGDeviceBean and GroupBean: devices show their name,
 * reachability and level, while groups show only on or off. Both kinds mirror the check flag as a
 * selected background and gradient text. Unlike the home tiles, there is no curtain inversion and
 * no unit-mode naming, and the delete button is always hidden.
 */
package com.calbenor.ble.mgsmart.ui.adapter.fgm

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.entity.app.DeviceType
import com.calbenor.ble.mgsmart.entity.app.GroupBean
import com.calbenor.ble.mgsmart.entity.app.IControl
import com.calbenor.ble.mgsmart.entity.app.LoopBean
import com.calbenor.ble.mgsmart.entity.app.MGDeviceBean
import com.calbenor.ble.mgsmart.ui.custom.GradientTextView
import com.calbenor.ble.mgsmart.utils.ble.DeviceUtil

class LightDevAdapter :
    BaseQuickAdapter<IControl, BaseViewHolder>(R.layout.item_scene_dev) {
    var editState = 0

    /**
     * An item that is neither MGDeviceBean nor GroupBean keeps whatever the recycled view last
     * showed, apart from the hidden delete button.
     */
    override fun convert(holder: BaseViewHolder, item: IControl) {
        holder.setGone(com.calbenor.ble.mghome.pad.R.id.btnDel, true)
        if (item is MGDeviceBean) {
            val devBean = item
            val selected = devBean.check
            holder.getView<View>(R.id.rlLayout).isSelected = selected
            holder.getView<GradientTextView>(com.calbenor.ble.mghome.pad.R.id.tvName).needGradient = selected
            holder.getView<GradientTextView>(com.calbenor.ble.mghome.pad.R.id.tvInfo).needGradient = selected
            holder.getView<TextView>(com.calbenor.ble.mghome.pad.R.id.tvName)
                .text = if (item is LoopBean) item.showName else devBean.deviceName
            // Checked in order: a null deviceBean gives the offline text, onOff false gives the
            // off text, and otherwise the lightness percent at loopIndex is shown, with the color
            // temperature in K added when productAttr.isCanTemp is true.
            holder.getView<TextView>(com.calbenor.ble.mghome.pad.R.id.tvInfo).text = if (devBean.deviceBean == null) "已离线" else if (!item.onOff) "已关闭" else
                if (devBean.productAttr.isCanTemp)
                    "${DeviceUtil.getDevLightnessPercent(devBean, devBean.loopIndex)}% ${
                        DeviceUtil.getDevColorTemperatureK(
                            devBean,
                            devBean.loopIndex
                        )
                    }K"
                else
                    "${DeviceUtil.getDevLightnessPercent(devBean, devBean.loopIndex)}%"
            holder.getView<ImageView>(com.calbenor.ble.mghome.pad.R.id.ivImg).apply {
                // Panels get the panel drawable and all other devices the light selector. In both
                // cases isSelected follows onOff, so the image can show the on or off state.
                if (devBean.productAttr.deviceType == DeviceType.panel){
                    setImageResource(R.drawable.switch_panel)
                    isSelected=item.onOff
                }else{
                    setImageResource(R.drawable.selector_light)
                    isSelected=item.onOff
                }
            }
        } else if (item is GroupBean) {
            val devBean = item
            val selected = devBean.check
            holder.getView<View>(R.id.rlLayout).isSelected = selected
            holder.getView<GradientTextView>(com.calbenor.ble.mghome.pad.R.id.tvName).needGradient = selected
            holder.getView<GradientTextView>(com.calbenor.ble.mghome.pad.R.id.tvInfo).needGradient = selected
            holder.getView<TextView>(com.calbenor.ble.mghome.pad.R.id.tvName).text = devBean.groupName
            holder.getView<TextView>(com.calbenor.ble.mghome.pad.R.id.tvInfo).text = if (!item.onOff) "已关闭" else "已开启"
            holder.getView<ImageView>(com.calbenor.ble.mghome.pad.R.id.ivImg).apply {
                setImageResource(R.drawable.selector_light)
                isSelected=item.onOff
            }
        }
    }
}
