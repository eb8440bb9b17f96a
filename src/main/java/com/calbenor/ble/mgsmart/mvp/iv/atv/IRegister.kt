/*
 * Registration form: phone, code and password are read, and the presenter controls the get-code
 * button and reports success.
 */
package com.calbenor.ble.mgsmart.mvp.iv.atv

import com.calbenor.ble.mgsmart.base.BaseView

interface IRegister : BaseView {

    fun getPhone(): String

    fun getCode(): String

    fun getPwd(): String

    fun registerSuccess()

    fun btnGetCodeEnable(enable: Boolean)

    fun btnGetCodeTxt(str: CharSequence)

}
