package com.calbenor.ble.mgsmart.entity.app

/**
 * An entry of the engineer menu (raw/engineer_function.json).
 */
class EngineerFunBean {
    var id = 0L
    var funName = ""
}
