/*
 * Ties BasePresenter to the IComfortFgm view type, adding no members.
 */
package com.calbenor.ble.mgsmart.mvp.presenter.fgm

import com.calbenor.ble.mgsmart.base.BasePresenter
import com.calbenor.ble.mgsmart.mvp.iv.fgm.IComfortFgm

class ComfortFgmPresenter : BasePresenter<IComfortFgm>() {


}
