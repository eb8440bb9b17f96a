/*
 * Lets a user change their password. The activity collects three password fields and toggles their
 * masking, while UpdatePwdPresenter does the change when the button is tapped. The IUpdatePwd
 * overrides expose the typed values, and changePwdSuccess clears the session and forces a fresh
 * login.
 */
package com.calbenor.ble.mgsmart.ui.atv.user

import android.os.Bundle
import android.text.TextUtils
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ClickUtils
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseBleActivity
import com.calbenor.ble.mgsmart.mvp.iv.atv.IUpdatePwd
import com.calbenor.ble.mgsmart.mvp.presenter.atv.UpdatePwdPresenter
import com.calbenor.ble.mgsmart.ui.atv.login.LoginAtv
import com.calbenor.ble.mgsmart.ui.custom.GradientTextView

class UpdatePwdAtv : BaseBleActivity<IUpdatePwd, UpdatePwdPresenter>(), IUpdatePwd {

    override fun initPresenter(): UpdatePwdPresenter {
        return UpdatePwdPresenter()
    }

    override fun initLayoutAfter(savedInstanceState: Bundle?) {
        findViewById<GradientTextView>(R.id.tvTitle).text = "修改密码"
        // Global debouncing shares one time window across all six views. After any tap, such as on
        // an eye icon, a quick tap on another view, even the change button, is ignored.
        ClickUtils.applyGlobalDebouncing(
            arrayOf(
                findViewById<Button>(R.id.btnBack),
                findViewById<ImageView>(R.id.tvBack),
                findViewById<Button>(R.id.btnChangePwd),
                findViewById<ImageView>(R.id.ivOldPsw),
                findViewById<ImageView>(R.id.ivPsw),
                findViewById<ImageView>(R.id.ivPswAgain)
            ), View.OnClickListener {
                when (it.id) {
                    R.id.btnBack, R.id.tvBack -> {
                        finish()
                    }
                    R.id.btnChangePwd -> {
                        // If the presenter is null, the tap does nothing.
                        mPresenter?.changePwd()
                    }
                    R.id.ivOldPsw -> {
                        pwdEditShowChange(findViewById(R.id.edtOldPwd),findViewById(R.id.ivOldPsw))
                    }
                    R.id.ivPsw -> {
                        pwdEditShowChange(findViewById(R.id.edtPwd),findViewById(R.id.ivPsw))
                    }
                    R.id.ivPswAgain -> {
                        pwdEditShowChange(findViewById(R.id.edtPwdAgain),findViewById(R.id.ivPswAgain))
                    }
                }
            })
    }

    /**
     * The icon's selected state tracks plain-text display. The icon starts unselected, so the
     * first tap reveals the text and the second masks it again.
     */
    private fun pwdEditShowChange(edit: EditText, iv: ImageView) {
        iv.isSelected = !iv.isSelected
        if (!iv.isSelected) {
            edit.transformationMethod = PasswordTransformationMethod.getInstance()
        } else {
            edit.transformationMethod = HideReturnsTransformationMethod.getInstance()
        }
        // Keeps the cursor at the end of the text after the display mode switches.
        edit.setSelection(edit.text.length)
    }

    override fun setLayoutId(): Int {
        return R.layout.atv_update_pwd
    }

    override fun changePwdSuccess() {
        // Follows the same order as logout in the settings screen: clear the session, start login,
        // then finish every activity.
        mPresenter?.clearUserInfo()
        showToast("密码修改成功，请重新登录！")
        ActivityUtils.startActivity(LoginAtv::class.java)
        ActivityUtils.finishAllActivities()
    }

    override fun getOldPwd(): String {
        // An empty or null field gives "", otherwise its text, so the caller always gets a
        // non-null string. The two getters below work the same way.
        return if (TextUtils.isEmpty(findViewById<EditText>(R.id.edtOldPwd).text)) "" else findViewById<EditText>(R.id.edtOldPwd).text.toString()
    }

    override fun getPwd(): String {
        return if (TextUtils.isEmpty(findViewById<EditText>(R.id.edtPwd).text)) "" else findViewById<EditText>(R.id.edtPwd).text.toString()
    }

    override fun getPwdAgain(): String {
        return if (TextUtils.isEmpty(findViewById<EditText>(R.id.edtPwdAgain).text)) "" else findViewById<EditText>(R.id.edtPwdAgain).text.toString()
    }


}
