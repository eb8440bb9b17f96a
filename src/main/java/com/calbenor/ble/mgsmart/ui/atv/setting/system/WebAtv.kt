package com.calbenor.ble.mgsmart.ui.atv.setting.system

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.blankj.utilcode.util.ClickUtils
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseActivity
import com.calbenor.ble.mgsmart.mvp.iv.IEmpty
import com.calbenor.ble.mgsmart.mvp.presenter.EmptyPresenter
import kotlinx.android.synthetic.main.atv_web.*

/**
 * Shows the user agreement (1), the privacy policy (2) or the help page (3) as a local page; nothing
 * is loaded from the network.
 */
class WebAtv : BaseActivity<IEmpty, EmptyPresenter>(), IEmpty {

    companion object {
        private const val TYPE = "type"

        fun openWebAtv(context: Context, type: Int) {
            context.startActivity(Intent(context, WebAtv::class.java).putExtra(TYPE, type))
        }
    }

    override fun initPresenter() = EmptyPresenter()

    override fun setLayoutId() = R.layout.atv_web

    override fun initLayoutAfter(savedInstanceState: Bundle?) {
        ClickUtils.applySingleDebouncing(tvBack) { finish() }
        val title = getString(
            when (intent.getIntExtra(TYPE, 1)) {
                2 -> R.string.set_privacy_file
                3 -> R.string.set_help
                else -> R.string.set_user_file
            }
        )
        tvTitle.text = title
        webView.loadDataWithBaseURL(null, "<html><body><h3>$title</h3></body></html>", "text/html", "utf-8", null)
    }
}
