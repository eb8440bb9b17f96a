/*
 * The presenter reads the installed version and device type through these callbacks, then hands
 * back version info or an update prompt.
 */
package com.calbenor.ble.mgsmart.mvp.iv.atv

import com.calbenor.ble.mgsmart.base.BaseView
import com.calbenor.ble.mgsmart.entity.app.VersionInfoBean

interface IAbout:BaseView {

    fun getVersionCode():Int

    fun getVersionName():String

    fun getDevType():String

    fun loadVersionInfo(info:VersionInfoBean,auto:Boolean)

    fun needUpdateAPK(info: VersionInfoBean)

    fun getAPKDownloadPath():String

}
