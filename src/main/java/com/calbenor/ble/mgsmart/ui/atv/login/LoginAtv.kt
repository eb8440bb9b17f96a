/*
 * Handles sign-in. Debounced taps open registration or password recovery, toggle password
 * visibility, or hand the login to LoginPresenter, and the account and password inputs are
 * available through getAccount and getPassword. Registration is started for a result under request
 * code 1000, and onActivityResult copies the returned phone number into the account field. After a
 * successful login, onLoginSuccess picks the next screen from the stored mesh connection record
 * and then closes this activity.
 */
package com.calbenor.ble.mgsmart.ui.atv.login

import android.content.Intent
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
import com.calbenor.ble.mgsmart.mvp.iv.atv.ILogin
import com.calbenor.ble.mgsmart.mvp.presenter.atv.LoginPresenter
import com.calbenor.ble.mgsmart.ui.atv.HomeAtv
import com.calbenor.ble.mgsmart.ui.atv.user.UserInfoAtv
import com.calbenor.ble.mgsmart.uipad.HDMainActivity
import com.calbenor.ble.mgsmart.utils.AppCommUtil
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil

class LoginAtv : BaseBleActivity<ILogin, LoginPresenter>(), ILogin {
    //密码是否显示
    private var isShowPsw = false

    override fun initPresenter(): LoginPresenter {
        return LoginPresenter()
    }

    override fun initLayoutAfter(savedInstanceState: Bundle?) {
        ClickUtils.applyGlobalDebouncing(findViewById<TextView>(R.id.tvRegister), object : View.OnClickListener {
            override fun onClick(v: View) {
                // Request code 1000 must match the check in onActivityResult. RegisterAtv answers
                // with RESULT_OK and a phone extra when registration succeeds.
                ActivityUtils.startActivityForResult(this@LoginAtv, RegisterAtv::class.java, 1000)
            }
        })
        ClickUtils.applyGlobalDebouncing(findViewById<TextView>(R.id.tvForget), object : View.OnClickListener {
            override fun onClick(v: View) {
                ActivityUtils.startActivity(this@LoginAtv, ForgotPwdAtv::class.java)
            }
        })
        ClickUtils.applyGlobalDebouncing(findViewById<ImageView>(R.id.ivPsw), object : View.OnClickListener {
            override fun onClick(v: View) {
                // isShowPsw is the only record of the current mode: true means plain text with the
                // hide icon, false means masked with the show icon. Each tap flips the flag, the
                // icon and the transformation together.
                if (isShowPsw) {
                    findViewById<ImageView>(R.id.ivPsw).setImageResource(R.mipmap.ic_show_psw)
                    isShowPsw = false
                    findViewById<EditText>(R.id.edtPassword).transformationMethod = PasswordTransformationMethod.getInstance()
                } else {
                    findViewById<ImageView>(R.id.ivPsw).setImageResource(R.mipmap.ic_hide_psw)
                    isShowPsw = true
                    findViewById<EditText>(R.id.edtPassword).transformationMethod = HideReturnsTransformationMethod.getInstance()
                }
                // Changing the transformation method can move the cursor, so it is returned to the
                // end of the password.
                findViewById<EditText>(R.id.edtPassword).setSelection(findViewById<EditText>(R.id.edtPassword).text.length)
            }
        })
        ClickUtils.applyGlobalDebouncing(findViewById<Button>(R.id.btnLogin), object : View.OnClickListener {
            override fun onClick(v: View) {
                mPresenter.onClickLogin()
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful return from the registration request is used. A cancelled
        // registration, or any other request code, leaves the account field as typed.
        if (resultCode == RESULT_OK && requestCode == 1000) {
            if (data != null) {
                // getStringExtra gives null when the extra is missing, and setText shows null as
                // an empty field.
                val phone = data.getStringExtra("phone")
                findViewById<EditText>(R.id.edtAccount).setText(phone)
            }
        }
    }

    override fun setLayoutId(): Int {
        return R.layout.atv_login
    }

    /**
     * A blank account comes back as "", never null. getPassword follows the same rule.
     */
    override fun getAccount(): String {
        return if (TextUtils.isEmpty(findViewById<EditText>(R.id.edtAccount).text)) {
            ""
        } else {
            findViewById<EditText>(R.id.edtAccount).text.toString()
        }
    }

    override fun getPassword(): String {
        return if (TextUtils.isEmpty(findViewById<EditText>(R.id.edtPassword).text)) {
            ""
        } else {
            findViewById<EditText>(R.id.edtPassword).text.toString()
        }
    }

    override fun onLoginSuccess() {
        // connectRecord may be null. The safe call turns that into a null id, which
        // TextUtils.isEmpty treats like an empty id, so both cases go to UserInfoAtv.
        val meshInfo = MeshUtil.getInstance().connectRecord
        if (TextUtils.isEmpty(meshInfo?.id)) {
            ActivityUtils.startActivity(UserInfoAtv::class.java)
        } else {
            // With a stored mesh id, AppCommUtil.isHDVersions() chooses between HDMainActivity and
            // HomeAtv.
            ActivityUtils.startActivity(if (AppCommUtil.isHDVersions()) HDMainActivity::class.java else HomeAtv::class.java)
        }
        // The next screen is started first, then this one is finished with its animation, so back
        // does not return to the login form.
        ActivityUtils.finishActivity(this, true);
    }

    override fun onLoginError(error: String) {
        if (error != null) {
            showWrong(error)
        }
    }
}
