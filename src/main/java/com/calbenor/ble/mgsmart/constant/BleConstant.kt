package com.calbenor.ble.mgsmart.constant

class BleConstant {
    companion object {
        /**
         * 是否伪退出
         */
        var IS_EXIT = false

        /**
         * 是否开网关
         */
        var IS_CENTRAL_JOIN = false

        /**
         * 发送数据延时
         */
        var DELAY_SEND_DATA :Int = 200

        /**
         * BLE log
         */
        var PRE_LOG = "BlueBee"


        /**
         * These PID_ values are var, so any code may reassign them and every reader sees the
         * change.
         */
        var PID_ONOFF: Int = 7

        var PID_LEVEL: Int = 8

        var PID_CTL: Int = 9

        var PID_HSL: Int = 10

        /**
         * const values are inlined at compile time and, unlike the PID_ values, cannot change at
         * runtime.
         */
        const val CTL = 0xF101
        const val HSL = 0x1112

        var TYPE = "TYPE"

        var CONTROL_ID = "CONTROL_ID"

        var INDEX = "INDEX"


        /**
         * 请求情景面板类型
         */
        const val SCAN_TYPE = 0

        /**
         * Same value 0 as SCAN_TYPE, so the two cannot be told apart by value alone.
         */
        var ALL_DEVICE_TYPE = 0

        /**
         * 头布灯 app ID
         */
        const val MAGE_LIGHT6 = 0xF11B

        /**
         * 小智0-10V app ID
         */
        const val LIGHT0_10V = 0xF119

        const val LIGHT0_10V_LIGHTNESS = 0xF130

        /**
         * 新布艺沙发 + 窗帘 app ID
         */
        const val SKYLINE_SOFA = 0xF100

        /**
         * 按键设置 app ID
         */
        const val BUTTON_SETTING = 0xF103

        /**
         * insona窗帘 app ID
         */
        const val INSONA_CURTAIN = 0xF104

        /**
         * insona 2 窗帘 app ID
         */
        const val INSONA_CURTAIN2 = 0xF116

        /**
         * insona k7 app ID
         */
        const val APP_ID_INSONA_K7 = 0xF117

        /**
         * insona k7 load app ID  负载
         */
        const val APP_ID_INSONA_K7_LOAD = 0xF121

        /**
         * 灯光分组数
         */
        const val LIGHT_GROUP_NUM = 16


        /**
         * 窗帘分组数
         */
        const val CURTAIN_GROUP_NUM = 32

        /**
         * CTL app ID
         */
        const val CTL1 = 0xF10A

        /**
         * CTL app ID
         */
        const val CTL2 = 0xF109

        /**
         * 灯光 app ID
         */
        const val LIGHT = 0xFFFE

        /**
         * app ID
         */
        const val HSL1 = 0xF102

        /**
         * 过渡时间
         */
        var TRANSITIONTIME: Byte = 0x00

        /**
         * 延时
         */
        var DELAY: Byte = 0x00

        var BLE_LIGHT = 1

        var BLE_CURTAIN = 2

        var BLE_PANEL = 3

        var BLE_SENSORS = 4

        /**
         * Labels are indexed from 0 while the BLE_ type codes start at 1, so subtract 1 before
         * indexing.
         */
        val BLE_TYPE = arrayOf("灯光", "窗帘", "面板", "感应器")
    }
}
