/*
 * Empty screen that inflates atv_test, uses EmptyPresenter, implements IEmpty itself and does
 * nothing after layout.
 */
package com.calbenor.ble.mgsmart.uipad

import android.os.Bundle
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseActivity
import com.calbenor.ble.mgsmart.mvp.iv.IEmpty
import com.calbenor.ble.mgsmart.mvp.presenter.EmptyPresenter

class TestAtv : BaseActivity<IEmpty, EmptyPresenter>() ,IEmpty{
    override fun setLayoutId(): Int {
        return R.layout.atv_test
    }

    override fun initPresenter(): EmptyPresenter {
        return EmptyPresenter()
    }

    override fun initLayoutAfter(savedInstanceState: Bundle?) {

    }
}
