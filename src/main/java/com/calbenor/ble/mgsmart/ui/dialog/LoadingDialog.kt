/*
 * Shows a loading indicator with an optional message, and initAfter turns cancelling off so the
 * user cannot dismiss it.
 */
package com.calbenor.ble.mgsmart.ui.dialog

import android.content.Context
import android.text.TextUtils
import android.view.View
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseDialog
import kotlinx.android.synthetic.main.dialog_loading.*

/**
 * 获取数据加载框 不可点击cancel
 */
class LoadingDialog : BaseDialog {
    constructor(context: Context) : super(context, R.style.BaseDialogNoBgStyle)

    // Lets callers use a style other than the no-background default.
    constructor(context: Context, style: Int) : super(context, style)

    override fun initLayout(): Int {
        return R.layout.dialog_loading
    }

    override fun initAfter() {
        setCancelable(false)
    }

    fun setTxtInfo(str: CharSequence) {
        // Empty text hides the message line instead of showing a blank line.
        if (TextUtils.isEmpty(str)) {
            tvHint.visibility = View.GONE
            return
        }
        tvHint.visibility = View.VISIBLE
        tvHint.text = str
    }

}
