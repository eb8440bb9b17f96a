/*
 * Shows the fgm_devicr layout backed by an EmptyPresenter and adds no setup or behaviour of its
 * own after inflation.
 */
package com.calbenor.ble.mgsmart.ui.fgm

import android.os.Bundle

import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseFragment
import com.calbenor.ble.mgsmart.mvp.iv.IEmpty
import com.calbenor.ble.mgsmart.mvp.presenter.EmptyPresenter

class DeviceFgm : BaseFragment<IEmpty, EmptyPresenter>(),IEmpty {
    override fun initPresenter(): EmptyPresenter {
        return EmptyPresenter()
    }

    /**
     * Empty, so the layout is shown just as inflated.
     */
    override fun initLayoutAfter(savedInstanceState: Bundle?) {

    }

    override fun setLayoutId(): Int {
        return R.layout.fgm_devicr
    }

}
