/*
 * Login form contract: account and password go in, and success or an error message comes out.
 */
package com.calbenor.ble.mgsmart.mvp.iv.atv

import com.calbenor.ble.mgsmart.base.BaseView

interface ILogin : BaseView {

    fun getAccount(): String
    fun getPassword(): String

    fun onLoginSuccess()
    fun onLoginError(error: String)

}
