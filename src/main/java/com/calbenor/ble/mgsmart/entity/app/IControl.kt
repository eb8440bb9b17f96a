/*
 * Common Serializable contract for controllable targets, exposing only their on/off state.
 */
package com.calbenor.ble.mgsmart.entity.app

import java.io.Serializable

/**
 *    desc   :   用于控制用的接口
 */
interface IControl : Serializable {
    val onOff:Boolean
}
