/*
 * Password reset form: the presenter reads the phone, code and both password entries, and sets the
 * get-code button's text and enabled state.
 */
package com.calbenor.ble.mgsmart.mvp.iv.atv

import com.calbenor.ble.mgsmart.base.BaseView

interface IForgotPwd : BaseView {

    fun getPhone(): String
    fun getCode(): String
    fun getPwd(): String
    fun getPwdAgain(): String

    fun resetPwdSuccess()

    fun btnGetCodeTxt(str: CharSequence)

    fun btnGetCodeEnable(enable: Boolean)


}
