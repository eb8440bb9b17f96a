/*
 * Shows a confirmation dialog with a user's avatar, nickname and phone number, configured through
 * chainable setters. The setters only store values. show calls initData after super.show to write
 * them into the views and load the avatar through GlideUtils with a default drawable, so values
 * set after show appear only on the next show. Confirm runs the stored callback and dismisses;
 * cancel just dismisses.
 */
package com.calbenor.ble.mgsmart.ui.dialog

import android.content.Context
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.blankj.utilcode.util.ClickUtils
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseDialog
import com.calbenor.ble.mgsmart.utils.GlideUtils

class UserInfoDialog(context: Context) : BaseDialog(context, R.style.BaseDialogNoBgStyle) {
    private lateinit var clickBack: () -> Unit
    private var imgPath = ""
    private var nickName = ""
    private var phoneNumber = ""
    private var btnPositiveStr = "我已确定信息，添加用户"

    fun setClickBack(clickBack: () -> Unit): UserInfoDialog {
        this.clickBack = clickBack
        return this
    }

    fun setImagePath(path: String): UserInfoDialog {
        this.imgPath = path
        return this
    }

    fun setNickName(name: String): UserInfoDialog {
        this.nickName = name
        return this
    }

    fun setPhone(phone: String): UserInfoDialog {
        this.phoneNumber = phone
        return this
    }

    fun setBtnPositiveStr(str: String): UserInfoDialog {
        this.btnPositiveStr = str
        return this
    }

    override fun initAfter() {
        ClickUtils.applySingleDebouncing(
            findViewById<Button>(R.id.btnSure)
        ) {
            // If no click callback was set, pressing confirm does nothing and the dialog stays
            // open.
            if (::clickBack.isInitialized) {
                clickBack.invoke()
                dismiss()
            }
        }
        ClickUtils.applySingleDebouncing(
            findViewById<Button>(R.id.btnCancel)
        ) {
            dismiss()
        }
    }

    private fun initData() {
        findViewById<TextView>(R.id.tvNickname).apply {
            text = nickName
        }
        findViewById<TextView>(R.id.tvPhone).apply {
            text = phoneNumber
        }
        findViewById<Button>(R.id.btnSure).apply {
            text = btnPositiveStr
        }
        GlideUtils.loadImageCornersFromName(
            context,
            findViewById<ImageView>(R.id.ivHead),
            imgPath,
            R.drawable.icon_def_img_max
        )
    }

    override fun show() {
        super.show()
        // Runs on every show, so each display reflects the current field values.
        initData()
    }

    override fun initLayout(): Int {
        return R.layout.dialog_user_info
    }
}
