/*
 * Marker view contract that relies only on the members BaseView declares.
 */
package com.calbenor.ble.mgsmart.mvp.iv.atv

import com.calbenor.ble.mgsmart.base.BaseView

interface IEngineerMain : BaseView {

}
