/*
 * Placeholder screen that shows the atv_test layout through an empty presenter and does nothing
 * after the layout is set.
 */
package com.calbenor.ble.mgsmart.ui.atv

import android.os.Bundle
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseActivity
import com.calbenor.ble.mgsmart.mvp.iv.IEmpty
import com.calbenor.ble.mgsmart.mvp.presenter.EmptyPresenter

class TestAtv : BaseActivity<IEmpty, EmptyPresenter>(), IEmpty {
    override fun initPresenter() = EmptyPresenter()

    override fun initLayoutAfter(savedInstanceState: Bundle?) {

    }

    override fun setLayoutId() = R.layout.atv_test

}
