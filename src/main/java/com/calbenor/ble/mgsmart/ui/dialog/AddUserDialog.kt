/*
 * Asks for an account string and hands it to the callback set through setCallBack, which returns
 * the dialog so calls can be chained. Blank input shows a toast and keeps the dialog open; Cancel
 * just dismisses.
 */
package com.calbenor.ble.mgsmart.ui.dialog

import android.content.Context
import android.widget.Button
import android.widget.EditText

import com.blankj.utilcode.util.ClickUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.ToastUtils
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseDialog

class AddUserDialog(context: Context) : BaseDialog(context, R.style.BaseDialogNoBgStyle) {
    private lateinit var clickBack: (String) -> Unit

    fun setCallBack(clickBack: (String) -> Unit): AddUserDialog {
        this.clickBack = clickBack
        return this
    }

    override fun initLayout(): Int = R.layout.dialog_add_user

    override fun initAfter() {
        ClickUtils.applySingleDebouncing(findViewById<Button>(R.id.btnSure)) {
            val account = findViewById<EditText>(R.id.edtAccount).text
            // Blank or whitespace-only entries are rejected here; any other text passes without
            // further checks.
            if (account.isNullOrBlank()) {
                ToastUtils.showShort("请输入正确的手机号码")
            } else if (this::clickBack.isInitialized) {
                // Passes the raw field text, so surrounding spaces are kept.
                clickBack.invoke(findViewById<EditText>(R.id.edtAccount).text.toString())
                KeyboardUtils.hideSoftInput(it)
                dismiss()
            }
        }
        ClickUtils.applySingleDebouncing(findViewById<Button>(R.id.btnCancel)) {
            dismiss()
        }
    }
}
