package com.calbenor.ble.mgsmart.entity.api

import java.io.Serializable

/**
 * A device of a scene group; unitIndex -1 means the whole device.
 */
class SceneGroupDevBean : Serializable {
    var deviceId = 0L
    var unitIndex = -1
}
