package com.calbenor.ble.mgsmart.entity.app

/**
 *    desc   :窗帘打开的方向
 */
enum class CurtainOpenDir {
    /**
     * Enum constant names are the only distinguishing data here, so renaming one changes any value
     * derived from its name.
     */
    hor,//横向
    ver//竖向
}
