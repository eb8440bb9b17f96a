/*
 * Shows the comfort screen: it inflates R.layout.fgm_comfort, creates a ComfortFgmPresenter and
 * adds no behaviour of its own.
 */
package com.calbenor.ble.mgsmart.ui.fgm

import android.os.Bundle

import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseFragment
import com.calbenor.ble.mgsmart.mvp.iv.fgm.IComfortFgm
import com.calbenor.ble.mgsmart.mvp.presenter.fgm.ComfortFgmPresenter

class ComfortFgm : BaseFragment<IComfortFgm, ComfortFgmPresenter>(),IComfortFgm {

    override fun initPresenter(): ComfortFgmPresenter {
        return ComfortFgmPresenter()
    }

    /**
     * Left empty, so no view on the layout is wired up after inflation.
     */
    override fun initLayoutAfter(savedInstanceState: Bundle?) {
    }

    override fun setLayoutId(): Int {
        return R.layout.fgm_comfort
    }

}
