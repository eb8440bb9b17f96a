package com.calbenor.ble.mgsmart.utils

import com.blankj.utilcode.util.DeviceUtils

object APPUtils {

    /**
     * The HD (pad) front end is used on tablet-sized screens (large or bigger), the phone one
     * everywhere else.
     */
    fun isHDVersions(): Boolean = DeviceUtils.isTablet()
}
