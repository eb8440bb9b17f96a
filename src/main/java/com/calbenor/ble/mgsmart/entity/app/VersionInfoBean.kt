package com.calbenor.ble.mgsmart.entity.app

/**
 * A released app version; versionUpdate 1 forces the update.
 */
class VersionInfoBean {
    var versionCode = 0
    var versionName = ""
    var versionContent = ""
    var versionUpdate = 0
    var downloadAddress = ""
}
