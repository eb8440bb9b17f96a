/*
 * Startup outcome: the token is valid, the token is invalid, or there is no network, with an
 * offline-data flag.
 */
package com.calbenor.ble.mgsmart.mvp.iv.atv

import com.calbenor.ble.mgsmart.base.BaseView

interface ISplash : BaseView {
    fun tokenValid()
    fun tokenInvalid()
    fun onNotNet(hasOfflineData: Boolean)
}
