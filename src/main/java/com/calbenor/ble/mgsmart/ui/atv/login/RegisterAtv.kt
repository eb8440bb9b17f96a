/*
 * Runs account registration. Debounced taps request a code, open the user agreement, toggle
 * agreement consent and password visibility, go back, or submit. Submission is blocked in the view
 * until consent is given. The code button is enabled and relabelled only through btnGetCodeEnable
 * and btnGetCodeTxt. registerSuccess sends the entered phone back as the "phone" extra with
 * RESULT_OK, which LoginAtv writes into its account field, and onDestroy asks the presenter to
 * stop its code timer.
 */
package com.calbenor.ble.mgsmart.ui.atv.login

import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.text.TextUtils
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ClickUtils
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseBleActivity
import com.calbenor.ble.mgsmart.mvp.iv.atv.IRegister
import com.calbenor.ble.mgsmart.mvp.presenter.atv.RegisterPresenter
import com.calbenor.ble.mgsmart.ui.atv.setting.system.WebAtv

class RegisterAtv : BaseBleActivity<IRegister, RegisterPresenter>(),
    IRegister {
    /**
     * False keeps edtPwd masked with the show icon, true shows plain text with the hide icon. Each
     * tap on ivPsw flips the flag, the icon and the transformation together.
     */
    private var isShowPsw = false //密码是否显示
    /**
     * Checked by the register button. It starts false, so a fresh screen cannot submit until
     * ivCheck has been tapped an odd number of times.
     */
    private var isCheck = false //用户协议是否同意

    override fun initPresenter(): RegisterPresenter {
        return RegisterPresenter()
    }

    override fun setLayoutId(): Int {
        return R.layout.atv_register
    }

    override fun initLayoutAfter(savedInstanceState: Bundle?) {
        ClickUtils.applyGlobalDebouncing(findViewById<Button>(R.id.btnGetCode), object : View.OnClickListener {
            override fun onClick(v: View) {
                mPresenter.getMsgCode()
            }
        })
        // The agreement text only adds underlining to its paint. btnBack's flags are assigned
        // outright, so underline becomes its only paint flag.
        findViewById<TextView>(R.id.tvUserAgreement).paint.isUnderlineText = true
        findViewById<TextView>(R.id.btnBack).paint.flags = Paint.UNDERLINE_TEXT_FLAG
        ClickUtils.applyGlobalDebouncing(findViewById<TextView>(R.id.tvUserAgreement), object : View.OnClickListener {
            override fun onClick(v: View) {
                WebAtv.openWebAtv(this@RegisterAtv, 1)
            }
        })

        ClickUtils.applyGlobalDebouncing(findViewById<ImageView>(R.id.ivCheck), object : View.OnClickListener {
            override fun onClick(v: View) {
                // isCheck is the source of truth, and the icon's selected state is copied from it
                // rather than toggled separately, so the two stay in step.
                isCheck = !isCheck
                findViewById<ImageView>(R.id.ivCheck).isSelected = isCheck
            }
        })
        ClickUtils.applyGlobalDebouncing(findViewById<ImageView>(R.id.ivPsw), object : View.OnClickListener {
            override fun onClick(v: View) {
                if (isShowPsw) {
                    findViewById<ImageView>(R.id.ivPsw).setImageResource(R.mipmap.ic_show_psw)
                    isShowPsw = false
                    findViewById<EditText>(R.id.edtPwd).transformationMethod = PasswordTransformationMethod.getInstance()
                } else {
                    findViewById<ImageView>(R.id.ivPsw).setImageResource(R.mipmap.ic_hide_psw)
                    isShowPsw = true
                    findViewById<EditText>(R.id.edtPwd).transformationMethod = HideReturnsTransformationMethod.getInstance()
                }
                // The cursor is moved back to the end after the transformation change, e.g. to 8
                // for an eight-character password.
                findViewById<EditText>(R.id.edtPwd).setSelection(findViewById<EditText>(R.id.edtPwd).text.length)
            }
        })
        ClickUtils.applyGlobalDebouncing(findViewById<TextView>(R.id.btnBack), object : View.OnClickListener {
            override fun onClick(v: View) {
                ActivityUtils.finishActivity(this@RegisterAtv, true)
            }
        })
        ClickUtils.applyGlobalDebouncing(findViewById<Button>(R.id.btnRegister), object : View.OnClickListener {
            override fun onClick(v: View) {
                // Without consent only a toast is shown and the presenter is never asked to
                // register.
                if (!isCheck) {
                    showToast("请先阅读并同意用户协议")
                    return
                }
                mPresenter.registerAccount()
            }
        })
    }

    override fun onDestroy() {
        // The presenter's code timer is stopped while the activity is still intact, before the
        // base class tears it down.
        mPresenter.stopMsgCodeTime()
        super.onDestroy()
    }

    /**
     * Blank phone, code and password fields all come back as "", never null.
     */
    override fun getPhone(): String {
        return if (TextUtils.isEmpty(findViewById<EditText>(R.id.edtPhone).text)) {
            ""
        } else {
            findViewById<EditText>(R.id.edtPhone).text.toString()
        }
    }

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

    override fun btnGetCodeEnable(enable: Boolean) {
        findViewById<Button>(R.id.btnGetCode).isEnabled = enable
    }

    override fun btnGetCodeTxt(str: CharSequence) {
        findViewById<Button>(R.id.btnGetCode).text = str
    }

    override fun registerSuccess() {
        // The phone is reread from the field at success time, so a blank field sends "".
        val intent = Intent()
        intent.putExtra("phone", getPhone())
        setResult(RESULT_OK, intent)
        // Finishing delivers the result to LoginAtv.onActivityResult under request code 1000, with
        // the closing animation enabled.
        ActivityUtils.finishActivity(this, true)
    }
}
