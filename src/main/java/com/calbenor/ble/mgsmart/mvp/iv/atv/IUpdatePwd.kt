/*
 * Change-password form: the old, new and repeated passwords go in, and success comes out.
 */
package com.calbenor.ble.mgsmart.mvp.iv.atv

import com.calbenor.ble.mgsmart.base.BaseView

interface IUpdatePwd : BaseView {

    fun getOldPwd(): String
    fun getPwd(): String
    fun getPwdAgain(): String

    fun changePwdSuccess()

}
