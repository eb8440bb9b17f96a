package com.calbenor.ble.mgsmart.base

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout

/**
 * Base of the app's dialogs: the layout is inflated at once (mView), set as content when the dialog
 * is first created (on first show), then initAfter runs.
 */
abstract class BaseDialog(context: Context, themeResId: Int) : Dialog(context, themeResId) {

    abstract fun initLayout(): Int

    protected val mView: View = layoutInflater.inflate(initLayout(), FrameLayout(context), false)

    abstract fun initAfter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(mView, mView.layoutParams)
        initAfter()
    }

    fun isClickBackDismissDialog(dismiss: Boolean) {
        setCancelable(dismiss)
    }

    fun isClickOutsideDismissDialog(dismiss: Boolean) {
        setCanceledOnTouchOutside(dismiss)
    }
}
