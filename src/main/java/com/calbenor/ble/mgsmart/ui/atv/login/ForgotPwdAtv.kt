/*
 * Runs the password-reset screen. Five views share one debounced click listener, which either
 * closes the screen, asks ForgotPwdPresenter for a code or a reset, or toggles a password field
 * between masked and plain text. The phone, code and both password fields are exposed through the
 * IForgotPwd getters, and none of them ever returns null. btnGetCodeEnable, btnGetCodeTxt and
 * resetPwdSuccess are the hooks through which the screen is updated. Each eye icon's selected
 * state is the only record of whether its field is shown in plain text.
 */
package com.calbenor.ble.mgsmart.ui.atv.login

import android.os.Bundle
import android.text.TextUtils
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import com.blankj.utilcode.util.ClickUtils
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseBleActivity
import com.calbenor.ble.mgsmart.mvp.iv.atv.IForgotPwd
import com.calbenor.ble.mgsmart.mvp.presenter.atv.ForgotPwdPresenter

class ForgotPwdAtv : BaseBleActivity<IForgotPwd, ForgotPwdPresenter>(),
    IForgotPwd {
    override fun initPresenter(): ForgotPwdPresenter {
        return ForgotPwdPresenter()
    }

    override fun initLayoutAfter(savedInstanceState: Bundle?) {
        // All five views go through one applyGlobalDebouncing call, so a quick repeat tap on any
        // of them is dropped, and the when on v.id picks the action.
        val clickListener = arrayOf<View>(findViewById<Button>(R.id.btnGetCode), findViewById<Button>(R.id.btnBack), findViewById<Button>(R.id.btnResetPwd), findViewById<ImageView>(R.id.ivPsw), findViewById<ImageView>(R.id.ivPswAgain))
        ClickUtils.applyGlobalDebouncing(clickListener, object : View.OnClickListener {
            override fun onClick(v: View) {
                when (v.id) {
                    R.id.btnBack -> finish()
                    R.id.btnGetCode -> mPresenter.getCode()
                    R.id.btnResetPwd -> mPresenter.restPwd()
                    R.id.ivPsw -> {
                        // The selected flag is flipped first and the branch below reads the new
                        // value: unselected means masked, selected means plain text.
                        findViewById<ImageView>(R.id.ivPsw).isSelected = !findViewById<ImageView>(R.id.ivPsw).isSelected
                        if (!findViewById<ImageView>(R.id.ivPsw).isSelected)
                            findViewById<EditText>(R.id.edtPwd).transformationMethod = PasswordTransformationMethod.getInstance()
                        else
                            findViewById<EditText>(R.id.edtPwd).transformationMethod = HideReturnsTransformationMethod.getInstance()
                        // Swapping the transformation method can move the cursor, so it is put
                        // back after the last character, e.g. at 6 for a six-character password.
                        findViewById<EditText>(R.id.edtPwd).setSelection(findViewById<EditText>(R.id.edtPwd).text.length)
                    }
                    R.id.ivPswAgain -> {
                        findViewById<ImageView>(R.id.ivPswAgain).isSelected = !findViewById<ImageView>(R.id.ivPswAgain).isSelected
                        if (!findViewById<ImageView>(R.id.ivPswAgain).isSelected)
                            findViewById<EditText>(R.id.edtPwdAgain).transformationMethod = PasswordTransformationMethod.getInstance()
                        else
                            findViewById<EditText>(R.id.edtPwdAgain).transformationMethod = HideReturnsTransformationMethod.getInstance()
                        findViewById<EditText>(R.id.edtPwdAgain).setSelection(findViewById<EditText>(R.id.edtPwdAgain).text.length)
                    }
                    else -> {}
                }
            }
        })
    }

    override fun resetPwdSuccess() {
        // The toast is shown before finish so the message is queued while the activity is still
        // alive.
        showToast("密码重置成功!")
        finish()
    }

    override fun btnGetCodeEnable(enable: Boolean) {
        findViewById<Button>(R.id.btnGetCode).isEnabled = enable
    }

    override fun btnGetCodeTxt(str: CharSequence) {
        findViewById<Button>(R.id.btnGetCode).text = str
    }

    override fun setLayoutId(): Int {
        return R.layout.atv_forgot_pwd
    }

    /**
     * TextUtils.isEmpty treats null and zero-length text alike, so a blank field yields "" instead
     * of null.
     */
    override fun getPhone(): String {
        return if (TextUtils.isEmpty(findViewById<EditText>(R.id.edtPhone).text)) {
            ""
        } else {
            findViewById<EditText>(R.id.edtPhone).text.toString()
        }
    }

    /**
     * Same blank-to-"" rule as getPhone, applied to the code field.
     */
    override fun getCode(): String {
        return if (TextUtils.isEmpty(findViewById<EditText>(R.id.edtCode).text)) {
            ""
        } else {
            findViewById<EditText>(R.id.edtCode).text.toString()
        }
    }

    override fun getPwd(): String {
        return if (TextUtils.isEmpty(findViewById<EditText>(R.id.edtPwd).text)) {
            ""
        } else {
            findViewById<EditText>(R.id.edtPwd).text.toString()
        }
    }

    /**
     * Mirrors getPwd for the confirmation field, so both values arrive as plain strings with ""
     * for blank.
     */
    override fun getPwdAgain(): String {
        return if (TextUtils.isEmpty(findViewById<EditText>(R.id.edtPwdAgain).text)) {
            ""
        } else {
            findViewById<EditText>(R.id.edtPwdAgain).text.toString()
        }
    }
}
