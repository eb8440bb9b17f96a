/*
 * Asks for the login password and calls a callback only when the MD5 hash of the input equals the
 * password in the saved user info. A text watcher keeps the confirm button disabled with the
 * default background while the field is blank. show clears the field each time the dialog opens.
 * The confirm action exists only after setPswDialogCallBack is called.
 */
package com.calbenor.ble.mgsmart.ui.dialog

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import com.blankj.utilcode.util.ClickUtils
import com.blankj.utilcode.util.EncryptUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.ToastUtils
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseDialog
import com.calbenor.ble.mgsmart.utils.MySPUtils
import kotlinx.android.synthetic.main.dialog_inpur_password.*
import kotlinx.android.synthetic.main.dialog_inpur_password.view.*

/**
 * 验证登录密码对话框
 */
class InputPasswordDialog(context: Context) :
    BaseDialog(context, R.style.BaseDialogNoBgStyle) {

    override fun initLayout(): Int {
        return R.layout.dialog_inpur_password
    }

    override fun initAfter() {
        ClickUtils.applySingleDebouncing(btnCancel, object : View.OnClickListener {
            override fun onClick(v: View) {
                dismiss()
            }
        })
        // isBlank treats whitespace as empty, so the button turns on only after a non-whitespace
        // character is typed.
        edtPsw.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (findViewById<EditText>(R.id.edtPsw).text.isBlank()) {
                    findViewById<Button>(R.id.btnSure).setBackgroundResource(R.drawable.btn_def)
                    findViewById<Button>(R.id.btnSure).isEnabled = false
                } else {
                    findViewById<Button>(R.id.btnSure).setBackgroundResource(R.drawable.btn_login)
                    findViewById<Button>(R.id.btnSure).isEnabled = true
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
    }

    // The clear runs after super.show(), so every opening starts with an empty field.
    override fun show() {
        super.show()
        findViewById<EditText>(R.id.edtPsw).text.clear()
    }

    fun setPswDialogCallBack(callBack: () -> Unit): InputPasswordDialog {
        ClickUtils.applySingleDebouncing(mView.btnSure,
            object : View.OnClickListener {
                override fun onClick(v: View) {
                    KeyboardUtils.hideSoftInput(mView.btnSure)
                    // A blank field shows a toast and returns; otherwise the text becomes the
                    // String psw.
                    val psw = if (findViewById<EditText>(R.id.edtPsw).text.isBlank()) {
                        ToastUtils.showShort("请输入登录密码!")
                        return
                    } else {
                        findViewById<EditText>(R.id.edtPsw).text
                    }.toString()
                    // the stored password is kept as an MD5 hash
                    MySPUtils.getUserInfo()?.let {
                        if (it.password == EncryptUtils.encryptMD5ToString(psw)) {
                            callBack.invoke()
                            dismiss()
                        } else {
                            findViewById<EditText>(R.id.edtPsw).text.clear()
                            ToastUtils.showShort("密码错误!")
                        }
                    } ?: ToastUtils.showShort("密码错误!")
                }
            })
        return this
    }

}
