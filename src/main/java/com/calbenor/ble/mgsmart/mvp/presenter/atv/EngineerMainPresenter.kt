/*
 * Presenter for the engineer main view with no behaviour of its own.
 */
package com.calbenor.ble.mgsmart.mvp.presenter.atv

import com.calbenor.ble.mgsmart.base.BasePresenter
import com.calbenor.ble.mgsmart.mvp.iv.atv.IEngineerMain

class EngineerMainPresenter : BasePresenter<IEngineerMain>() {
}
