/*
 * Controllable target identified by an integer groupId, on top of IControl's on/off state.
 */
package com.calbenor.ble.mgsmart.entity.app

interface IControlGroup: IControl {
    val groupId:Int
}
