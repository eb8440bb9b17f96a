package com.calbenor.ble.mgsmart.mvp.iv.fgm

import com.calbenor.ble.mgsmart.base.BaseView
import com.calbenor.ble.mgsmart.entity.app.DeviceType
import com.calbenor.ble.mgsmart.entity.app.FloorBean

/**
 * 当前类注释：选择设备
 *
 */
interface IChoiceDevice : BaseView {
    // 当前设备类型
    fun getDeviceType(): DeviceType?

    // 源数据
    fun setList(list: List<FloorBean>)
}
