/*
 * Draws the on/off icon for a group or a device and sends a switch command when tapped. setDevice
 * stores the IControl, sets the selected state from its onOff flag and picks a drawable by type.
 * Each constructor installs the same click handler, which reads that stored value. Groups are
 * switched without an offline check, while a device whose deviceBean is null only gets a toast.
 */
package com.calbenor.ble.mgsmart.ui.custom

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import com.blankj.utilcode.util.ToastUtils
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.entity.app.CurtainOpenDir
import com.calbenor.ble.mgsmart.entity.app.DeviceType
import com.calbenor.ble.mgsmart.entity.app.GroupBean
import com.calbenor.ble.mgsmart.entity.app.IControl
import com.calbenor.ble.mgsmart.entity.app.MGDeviceBean
import com.calbenor.ble.mgsmart.utils.AppCommUtil
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil

/**
 * 分组和设备icon显示
 * 分组不做断网判断
 */

class DeviceSwitch: AppCompatImageView {


    /**
     * Null until setDevice runs, so taps before that do nothing.
     */
    private var mData: IControl? = null
    /**
     * Icon for curtain groups; each constructor sets it to R.drawable.switch_curtain, and a new
     * value only shows after the next setDevice call.
     */
    var curtainGroupImgRes = 0

    constructor(context: Context): super(context) {

        curtainGroupImgRes = R.drawable.switch_curtain

        setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                if (mData == null) {
                    return
                }
                // Vibration happens before the offline check, so a tap on an offline device still
                // vibrates before the toast.
                AppCommUtil.vibrate()
                if (mData is GroupBean) {
                    // Groups get the command straight away, with the same 2 byte argument as
                    // devices.
                    MeshUtil.getInstance().switchOnOff(mData!!, 2.toByte())
                } else if (mData is MGDeviceBean) {
                    (mData as MGDeviceBean).deviceBean ?: let {
                        ToastUtils.showShort("设备已离线")
                        return
                    }
                    MeshUtil.getInstance().switchOnOff(mData!!, 2.toByte())
                }
            }
        })
    }

    constructor(context: Context, attrs: AttributeSet?): super(context, attrs) {

        curtainGroupImgRes = R.drawable.switch_curtain

        setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                if (mData == null) {
                    return
                }
                AppCommUtil.vibrate()
                if (mData is GroupBean) {
                    MeshUtil.getInstance().switchOnOff(mData!!, 2.toByte())
                } else if (mData is MGDeviceBean) {
                    (mData as MGDeviceBean).deviceBean ?: let {
                        ToastUtils.showShort("设备已离线")
                        return
                    }
                    MeshUtil.getInstance().switchOnOff(mData!!, 2.toByte())
                }
            }
        })

    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int): super(context, attrs, defStyleAttr) {

        curtainGroupImgRes = R.drawable.switch_curtain

        setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                if (mData == null) {
                    return
                }
                AppCommUtil.vibrate()
                if (mData is GroupBean) {
                    MeshUtil.getInstance().switchOnOff(mData!!, 2.toByte())
                } else if (mData is MGDeviceBean) {
                    (mData as MGDeviceBean).deviceBean ?: let {
                        ToastUtils.showShort("设备已离线")
                        return
                    }
                    MeshUtil.getInstance().switchOnOff(mData!!, 2.toByte())
                }

            }
        })
    }


    fun setDevice(device: IControl) {
        mData = device
        // isSelected carries onOff, so state-based drawables can show the on or off look.
        isSelected = device.onOff
        // Only GroupBean and MGDeviceBean change the image; any other IControl keeps the previous
        // drawable but still updates mData and the selected state.
        when(mData) {
            is GroupBean -> {
                (mData as GroupBean).let {
                    if (it.groupType == DeviceType.curtain) {
                        setImageResource(curtainGroupImgRes)
                    } else {
                        setImageResource(R.drawable.selector_light)
                    }
                }
            }
            is MGDeviceBean -> {
                (mData as MGDeviceBean).let {
                    when(it.getProductAttr().deviceType) {
                        DeviceType.curtain -> {
                            //竖向开合的窗帘使用竖向图标
                            if (it.getProductAttr().openDirection == CurtainOpenDir.ver) {
                                setImageResource(R.drawable.switch_curtain_ver)
                            } else {
                                setImageResource(R.drawable.switch_curtain)
                            }
                        }
                        DeviceType.panel -> {
                            setImageResource(R.drawable.switch_panel)
                        }
                        DeviceType.light -> {
                            setImageResource(R.drawable.selector_light)
                        }
                        else -> {
                            // Device types other than curtain, panel and light fall back to
                            // ic_unable.
                            setImageResource(R.mipmap.ic_unable)
                        }
                    }
                }
            }
        }
    }
}
