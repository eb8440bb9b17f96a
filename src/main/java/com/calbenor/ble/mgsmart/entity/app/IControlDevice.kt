/*
 * Controllable single device, with a nullable vAddr byte array and a mutable loop index.
 */
package com.calbenor.ble.mgsmart.entity.app

interface IControlDevice : IControl{
    val vAddr:ByteArray?
    //回路
    var loopIndex:Int
}
