/*
 * Asks the user to confirm handing over a mesh system: it shows the system's id and name, takes a
 * password, and runs a caller-supplied callback when confirmed. Callers chain setMeshBean and
 * setMoveSureCallBack, then call show. Each show call refills the labels from the stored MeshBean
 * and clears the password field. The confirm button is enabled only while the password field holds
 * non-blank text.
 */
package com.calbenor.ble.mgsmart.ui.dialog

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import com.blankj.utilcode.util.ClickUtils
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseDialog
import com.calbenor.ble.mgsmart.entity.app.MeshBean
import kotlinx.android.synthetic.main.dialog_ask_hand_over_mesh.view.*

/**
 * 询问是否移交系统小窗
 */
class AskHandOverMeshDialog(context: Context) :
        BaseDialog(context, R.style.BaseDialogNoBgStyle) {
    // Null until setMeshBean is called; in that case initData leaves the labels showing only their
    // prefixes.
    private var meshBean: MeshBean? = null

    private var callBack: (() -> Unit)? = null

    override fun initLayout(): Int = R.layout.dialog_ask_hand_over_mesh

    override fun initAfter() {
        ClickUtils.applySingleDebouncing(mView.btnCancel) {
            dismiss()
        }
        // The dialog is dismissed before the callback runs; with no callback set, confirming just
        // closes it.
        ClickUtils.applySingleDebouncing(mView.btnSure) {
            dismiss()
            callBack?.invoke()
        }
        mView.edtPassword.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val txt = mView.edtPassword.text
                // Whitespace-only input counts as empty, so "   " keeps the button disabled.
                if (txt.isNullOrBlank()) {
                    //禁用按钮
                    mView.btnSure.setBackgroundResource(R.drawable.btn_def)
                    mView.btnSure.isEnabled = false
                } else {
                    //启用按钮
                    mView.btnSure.setBackgroundResource(R.drawable.btn_login)
                    mView.btnSure.isEnabled = true
                }
            }

            override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
            ) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
    }


    fun setMoveSureCallBack(callBack: () -> Unit): AskHandOverMeshDialog {
        this.callBack = callBack
        return this
    }

    fun setMeshBean(meshBean: MeshBean): AskHandOverMeshDialog {
        this.meshBean = meshBean
        // While the dialog is hidden the labels are filled now; show fills them again anyway.
        if (!isShowing) initData()
        return this
    }

    private fun initData() {
        // Labels are reset to bare prefixes first, so a null meshBean leaves no text from an
        // earlier system.
        mView.tvMeshId.text = "系统Id："
        mView.tvMeshName.text = "系统名称："
        mView.edtPassword.text.clear()
        meshBean?.let {
            mView.tvMeshId.text = "系统Id：${it.id}"
            mView.tvMeshName.text = "系统名称：${it.meshName}"
        }
    }

    override fun show() {
        if (isShowing) {
            initData()
        } else {
            super.show()
            initData()
        }
    }
}
