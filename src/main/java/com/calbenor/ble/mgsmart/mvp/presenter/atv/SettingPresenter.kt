/*
 * Presenter for the ISetting view that adds nothing beyond BasePresenter.
 */
package com.calbenor.ble.mgsmart.mvp.presenter.atv

import com.calbenor.ble.mgsmart.base.BasePresenter
import com.calbenor.ble.mgsmart.mvp.iv.atv.ISetting

class SettingPresenter : BasePresenter<ISetting>()
