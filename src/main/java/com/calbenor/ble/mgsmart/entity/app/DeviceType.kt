/*
 * Device categories, each with a display nickname and the key string used in requests and JSON.
 */
package com.calbenor.ble.mgsmart.entity.app

/**
 *    desc   :设备类别
 */
enum class DeviceType(var nickname: String, var key: String) {
    light("灯光", "1984"),
    panel("面板", "1218"),
    curtain("窗帘", "1860"),
    sensor("感应器", "1344"),

    //未知
    unable("未知", "");
}
