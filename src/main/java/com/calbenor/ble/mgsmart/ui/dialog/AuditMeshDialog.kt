/*
 * Shows a request to join a mesh system to an approver: the system id and name, the applicant's
 * nickname, phone, request time and avatar, plus a check toggle. setInfoBean only stores the bean,
 * and the views are filled when show is called; calling show on a visible dialog refills them.
 * Confirm dismisses the dialog and passes the toggle state to the sure callback. Cancel dismisses
 * it and runs the refuse callback.
 */
package com.calbenor.ble.mgsmart.ui.dialog

import android.content.Context
import android.graphics.Paint
import com.blankj.utilcode.util.ClickUtils
import com.blankj.utilcode.util.PhoneUtils
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseDialog
import com.calbenor.ble.mgsmart.constant.IPConstant
import com.calbenor.ble.mgsmart.entity.app.AuditMeshInfoBean
import com.calbenor.ble.mgsmart.ui.adapter.atv.HistoryListAdapter
import com.calbenor.ble.mgsmart.utils.GlideUtils
import kotlinx.android.synthetic.main.dialog_audit_mesh.*

class AuditMeshDialog(context: Context) :
        BaseDialog(context, R.style.BaseDialogNoBgStyle) {
    private var sureBack: ((storePms: Boolean) -> Unit)? = null
    private var refuseBack: (() -> Unit)? = null
    private lateinit var auditInfo: AuditMeshInfoBean
    // Starts true and is not reset by initData, so a toggle made during one showing carries over
    // when the same instance is shown again.
    private var saveUserPms: Boolean = true
    override fun initLayout(): Int = R.layout.dialog_audit_mesh

    override fun initAfter() {
        ClickUtils.applySingleDebouncing(tvPhone) {
            // Tapping the phone number before any info bean is set does nothing.
            if (this::auditInfo.isInitialized) PhoneUtils.dial(auditInfo.phone)
        }
        ClickUtils.applySingleDebouncing(ivCheck) {
            saveUserPms = !saveUserPms
            ivCheck.isSelected = saveUserPms
        }
        ClickUtils.applySingleDebouncing(btnSure) {
            dismiss()
            sureBack?.invoke(saveUserPms)
        }
        ClickUtils.applySingleDebouncing(btnCancel) {
            dismiss()
            refuseBack?.invoke()
        }
    }

    fun setInfoBean(bean: AuditMeshInfoBean): AuditMeshDialog {
        this.auditInfo = bean
        return this
    }

    fun addSureClickListener(callBack: (storePassword: Boolean) -> Unit): AuditMeshDialog {
        this.sureBack = callBack
        return this
    }

    fun addRefuseClickListener(callBack: () -> Unit): AuditMeshDialog {
        this.refuseBack = callBack
        return this
    }

    override fun show() {
        if (isShowing) {
            initData()
        } else {
            super.show()
            initData()
        }
    }

    private fun initData() {
        // Without an info bean the views keep whatever content they had before.
        if (!this::auditInfo.isInitialized) return
        tvMeshId.text = "系统Id：${auditInfo.meshId}"
        tvMeshName.text = "系统名称：${auditInfo.meshName}"
        tvNickname.text = auditInfo.userName
        tvPhone.text = auditInfo.phone
        // Assigning flags replaces every paint flag, including anti-aliasing, so the next line
        // switches it back on.
        tvPhone.paint.flags = Paint.UNDERLINE_TEXT_FLAG
        tvPhone.paint.isAntiAlias = true
        tvTime.text = HistoryListAdapter.getTimeDate(auditInfo.createTime)
        GlideUtils.loadCorners(
            context, ivHead, IPConstant.instance.getImagePath(auditInfo.headPortrait)
        )
        ivCheck.isSelected = saveUserPms
    }
}
