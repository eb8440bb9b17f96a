/*
 * Callbacks a presenter uses to reach its screen: a Context for dialogs, plus message and progress
 * display.
 */
package com.calbenor.ble.mgsmart.base

import android.content.Context

interface BaseView {

    fun mContext(): Context

    fun showToast(msg: String?)

    fun showErr(msg: String?)

    fun showWrong(wrong: String?)

    fun showSuccess(str: String?)

    fun showInfo(msg: String?)

    fun showProgress(msg: String?)

    fun showProgressWithoutBg(msg: String?)

    fun hintProgress()

}
