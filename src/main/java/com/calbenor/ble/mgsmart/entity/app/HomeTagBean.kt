package com.calbenor.ble.mgsmart.entity.app

/**
 * A tab of the home screen.
 */
class HomeTagBean(var tagName: String = "", var isCheck: Boolean = false)
