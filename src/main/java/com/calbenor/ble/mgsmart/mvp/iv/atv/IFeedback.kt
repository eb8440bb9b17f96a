/*
 * Hands the feedback form fields to the presenter as strings and receives a save confirmation.
 */
package com.calbenor.ble.mgsmart.mvp.iv.atv

import com.calbenor.ble.mgsmart.base.BaseView

interface IFeedback : BaseView {

    fun getEmail(): String
    fun getPhone(): String
    fun getName(): String
    fun getContent(): String
    fun getThemeName(): String

    fun onSaveSuccess()

}
