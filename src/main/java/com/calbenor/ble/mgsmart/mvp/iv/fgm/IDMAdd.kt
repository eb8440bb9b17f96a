/*
 * View for adding devices. It owns the working device list and gets optional no-op callbacks about
 * loading, removal, saving and devices already stored locally.
 */
package com.calbenor.ble.mgsmart.mvp.iv.fgm

import com.calbenor.ble.mgsmart.entity.app.MGDeviceBean

interface IDMAdd : ICommonDevView {

    // 当前的设备列表
    val deviceList: MutableList<MGDeviceBean>

    fun onGetListBefore() {}

    fun onDelInNetSuccess(delBean: MGDeviceBean) {}

    // 显示没有房间的设备
    fun showNoRoomList(list: List<MGDeviceBean>) {}

    fun notifyAdapter() {}

    // 要从数据的list中弄掉这个东西
    fun removeDevInList(device: MGDeviceBean) {}

    // 已经存在于本地的设备
    fun onExitMacList(macList: MutableList<String>) {}

    // 保存设备成功
    fun onSaveDeviceSuccess() {}
}
