package com.calbenor.ble.mgsmart.utils

import com.blankj.utilcode.util.VibrateUtils

object AppCommUtil {

    //离线模式（无网络时在启动页选择），只在本次运行中有效
    private var offlineMode = false

    fun isHDVersions(): Boolean = APPUtils.isHDVersions()

    fun isOffline(): Boolean = offlineMode

    fun setOffline(offline: Boolean) {
        offlineMode = offline
    }

    //点击反馈震动
    fun vibrate(milliseconds: Long = 30) {
        VibrateUtils.vibrate(milliseconds)
    }
}
