/*
 * Lets the presenter deliver floors for choosing the device to replace and refresh the list.
 */
package com.calbenor.ble.mgsmart.mvp.iv.atv

import com.calbenor.ble.mgsmart.base.BaseView
import com.calbenor.ble.mgsmart.entity.app.FloorBean

interface IReplaceChoiceDev : BaseView {

    fun notifyAdapter()
    fun onDataReceiver(list: List<FloorBean>)
}
