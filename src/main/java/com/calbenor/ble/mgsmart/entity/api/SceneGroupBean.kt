package com.calbenor.ble.mgsmart.entity.api

import java.io.Serializable

/**
 * A group in a scene (groupId is the group's server id) and the devices it brought into it.
 */
class SceneGroupBean : Serializable {
    var groupId = 0L
    var status = 0
    var devList: List<SceneGroupDevBean> = ArrayList()
}
