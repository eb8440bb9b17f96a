/*
 * Presenter with no behaviour of its own, bound to the IEmpty view.
 */
package com.calbenor.ble.mgsmart.mvp.presenter

import com.calbenor.ble.mgsmart.base.BasePresenter
import com.calbenor.ble.mgsmart.mvp.iv.IEmpty

class EmptyPresenter : BasePresenter<IEmpty>() {
}
