/*
 * Validates the change-password form that the IUpdatePwd view supplies, hashes the old and new
 * passwords with MD5 and sends both hashes to the server. Results are reported as a success
 * callback or an error message. clearUserInfo wipes the stored user data through MySPUtils.
 */
package com.calbenor.ble.mgsmart.mvp.presenter.atv

import android.text.TextUtils
import com.blankj.utilcode.util.EncryptUtils
import com.calbenor.ble.mgsmart.base.BasePresenter
import com.calbenor.ble.mgsmart.entity.ResultBean
import com.calbenor.ble.mgsmart.model.bc.LoginModel
import com.calbenor.ble.mgsmart.model.network.BaseRequestBack
import com.calbenor.ble.mgsmart.mvp.iv.atv.IUpdatePwd
import com.calbenor.ble.mgsmart.utils.MySPUtils
import io.reactivex.disposables.Disposable

class UpdatePwdPresenter : BasePresenter<IUpdatePwd>() {
    private val model = LoginModel()
    /**
     * Checks run in order: old password empty, new password empty, new password shorter than 8,
     * confirmation mismatch. The first one that fails shows a toast and returns, so no request is
     * sent.
     */
    fun changePwd() {
        if (TextUtils.isEmpty(mView.getOldPwd())) {
            mView.showToast("请输入原密码")
            return
        }
        if (TextUtils.isEmpty(mView.getPwd())) {
            mView.showToast("请输入新密码")
            return
        }
        // For example, "abc1234" has 7 characters and is rejected, while "abc12345" passes.
        if (mView.getPwd().length < 8) {
            mView.showToast("密码需8位数及以上")
            return
        }
        if (mView.getPwd() != mView.getPwdAgain()) {
            mView.showToast("两次密码不一致！")
            return
        }
        // Only the MD5 hex strings of the two passwords are passed to the model, never the typed
        // text.
        val oldPwdMd5 = EncryptUtils.encryptMD5ToString(mView.getOldPwd())
        val newPwdMd5 = EncryptUtils.encryptMD5ToString(mView.getPwd())
        model.changePwd(oldPwdMd5, newPwdMd5, mView.mContext(), object : BaseRequestBack<Map<String, Any>>() {
            override fun requestBefore(d: Disposable) {
                mView.showProgress("正在修改密码..")
            }

            override fun requestError(throwable: Throwable) {
                mView.showErr(throwable.message ?: "密码修改失败！")
            }

            override fun requestComplete() {
                mView.hintProgress()
            }

            override fun requestSuccess(result: ResultBean<Map<String, Any>>) {
                if (result.code == 200) {
                    mView.changePwdSuccess()
                } else {
                    mView.showErr(result.msg)
                }
            }
        })
    }

    /**
     * Clears the stored user info via MySPUtils.
     */
    fun clearUserInfo() {
       MySPUtils.clearUserInfo()
    }
}
