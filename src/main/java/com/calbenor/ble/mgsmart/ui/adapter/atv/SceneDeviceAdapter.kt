/*
 * Renders a SceneDevBean as a selectable row with a name, a state line and a device-type icon, and
 * the class is marked deprecated at warning level. Multi-unit products show showName and others
 * show deviceName. The state line is built from isOpen plus brightness or colour temperature. The
 * icon's selected state follows onOff, a field separate from isOpen.
 */
package com.calbenor.ble.mgsmart.ui.adapter.atv

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.entity.app.CurtainOpenDir
import com.calbenor.ble.mgsmart.entity.app.DeviceType
import com.calbenor.ble.mgsmart.entity.app.SceneDevBean

@Deprecated(message = "弃用", level = DeprecationLevel.WARNING)
class SceneDeviceAdapter :
    BaseQuickAdapter<SceneDevBean, BaseViewHolder>(R.layout.item_scene_dev, null) {
    var editState = 0
    override fun convert(holder: BaseViewHolder, item: SceneDevBean) {
        holder.getView<View>(R.id.rlLayout).isSelected = item.check
        val tvName = holder.getView<TextView>(R.id.tvName)
        tvName.text = if (item.productAttr.unitSize > 1) {
            item.showName
        } else {
            item.deviceName
        }

        val tvInfo = holder.getView<TextView>(R.id.tvInfo)
        item.deviceBean
        var temp = "已开启"
        when (item.productAttr.deviceType) {
            DeviceType.panel -> {
                tvInfo.text = if (item.isOpen) "已开启" else "已关闭"
            }
            DeviceType.curtain -> {
                // An open curtain below 100 shows the closed text with the remainder. For example,
                // lightnessPercent 30 gives "已关闭 70%", where the doubled % is the format escape.
                // At exactly 100 the open text in temp is kept.
                tvInfo.text = if (!item.isOpen) {
                    "已关闭"
                } else {
                    // show how far the curtain is closed
                    if (item.lightnessPercent != 100) {
                        temp = String.format("已关闭 %s%%", 100 - item.lightnessPercent)
                    }
                    temp
                }
            }
            else -> {
                tvInfo.text = if (item.isOpen.not()) {
                    "已关闭"
                } else {
                    // Other device types show brightness, plus colour temperature when isCanTemp
                    // is set. For example, 80 and 4000 give "80% 4000K".
                    if (item.productAttr.isCanTemp) item.lightnessPercent.toString() + "% " + item.colorTemperatureK + "K"
                    else item.lightnessPercent.toString() + "%"
                }
            }
        }

        val ivImg = holder.getView<ImageView>(R.id.ivImg)
        when (item.productAttr?.deviceType) {
            DeviceType.light -> {
                ivImg.setImageResource(R.drawable.selector_light)
            }
            DeviceType.curtain -> {
                // Horizontal curtains use one icon, and any other openDirection uses the vertical
                // one.
                if (item.productAttr.openDirection == CurtainOpenDir.hor) {
                    ivImg.setImageResource(R.drawable.switch_curtain)
                } else {
                    ivImg.setImageResource(R.drawable.switch_curtain_ver)
                }
            }
            DeviceType.panel -> ivImg.setImageResource(R.drawable.switch_panel)
            else -> ivImg.setImageResource(R.mipmap.ic_unable)
        }
        ivImg.isSelected = item.onOff
    }
}
