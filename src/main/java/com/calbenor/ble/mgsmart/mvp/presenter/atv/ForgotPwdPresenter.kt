/*
 * Drives the forgot-password screen. It validates the phone number, asks LoginModel to send an SMS
 * code, and then resets the password by sending the MD5 hex digest of the new password. Every
 * validation failure shows a toast and returns before any request is made. A 200 reply to the code
 * request starts a countdown held in codeTimer, which disables the get-code button and relabels it
 * each second, then restores it. Any previous countdown is disposed before a new one starts.
 */
package com.calbenor.ble.mgsmart.mvp.presenter.atv

import android.text.TextUtils
import com.blankj.utilcode.util.EncryptUtils
import com.blankj.utilcode.util.RegexUtils
import com.calbenor.ble.mgsmart.base.BasePresenter
import com.calbenor.ble.mgsmart.entity.ResultBean
import com.calbenor.ble.mgsmart.model.bc.LoginModel
import com.calbenor.ble.mgsmart.model.network.BaseRequestBack
import com.calbenor.ble.mgsmart.mvp.iv.atv.IForgotPwd
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class ForgotPwdPresenter : BasePresenter<IForgotPwd>() {

    private val model = LoginModel()

    /**
     * This stays unassigned until a code request first succeeds, so every access must check
     * isInitialized.
     */
    internal lateinit var codeTimer: Disposable
    /**
     * This is the countdown length in seconds and also the number of ticks the timer emits.
     */
    private val maxTime = 60L

    //获取验证码
    fun getCode() {
        if (!checkPhone()) return
        model.getPhoneCode(mView.getPhone(), mView.mContext(), object : BaseRequestBack<Map<String, Any>>() {
            override fun requestError(throwable: Throwable) {
                mView.showErr(throwable.message ?: "获取验证码失败")
            }

            override fun requestComplete() {
                mView.hintProgress()
            }

            override fun requestSuccess(result: ResultBean<Map<String, Any>>) {
                if (result.code == 200) {
                    mView.showToast("验证码已发送至手机，请查收")
                    startGetCodeTimer()
                } else mView.showErr(result.msg)
            }

            override fun requestBefore(d: Disposable) {
                mView.showProgress("正在获取验证码....")
            }
        })
    }

    //重置密码
    fun restPwd() {
        if (!checkPhone()) return
        // The code is only checked for being non-empty; the server judges whether it is correct.
        if (TextUtils.isEmpty(mView.getCode())) {
            mView.showToast("请输入验证码")
            return
        }
        if (TextUtils.isEmpty(mView.getPwd())) {
            mView.showToast("请输入新密码")
            return
        } else if (mView.getPwd().length < 8) {
            mView.showToast("密码需8位数及以上")
            return
        } else if (mView.getPwd() != mView.getPwdAgain()) {
            mView.showToast("两次密码不一致！")
            return
        }
        // The phone number and code are sent as entered. Only the MD5 hex digest of the password
        // leaves the device.
        model.resetPwd(mView.getPhone(), mView.getCode(), EncryptUtils.encryptMD5ToString(mView.getPwd()), mView.mContext(),
                object : BaseRequestBack<Map<String, Any>>() {
                    override fun requestBefore(d: Disposable) {
                        mView.showProgress("正在重置密码...")
                    }

                    override fun requestError(throwable: Throwable) {
                        mView.showErr(throwable.message ?: "密码重置失败!")
                    }

                    override fun requestComplete() {
                        mView.hintProgress()
                    }

                    override fun requestSuccess(result: ResultBean<Map<String, Any>>) {
                        if (result.code == 200) {
                            mView.resetPwdSuccess()
                        } else {
                            mView.showErr(result.msg)
                        }
                    }

                })
    }

    /**
     * 启动验证码倒计时
     */
    private fun startGetCodeTimer() {
        // Disposing first keeps two countdowns from writing to the same button when the user
        // requests a code again.
        stopMsgCodeTime()
        // intervalRange(1, 60, 0, 1s) emits 1 through 60, the first immediately and then one per
        // second. The label runs "59s" down to "0s", and the completion that follows the 60th
        // value restores the text and the enabled state.
        codeTimer = Flowable.intervalRange(1, maxTime, 0, 1, TimeUnit.SECONDS, Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { mView.btnGetCodeEnable(false) }.doOnNext {
                    mView.btnGetCodeTxt("${(maxTime - it)}s")
                }
                .doOnComplete {
                    mView.btnGetCodeTxt("获取验证码")
                    mView.btnGetCodeEnable(true)
                }.subscribe()
    }

    /**
     * 关闭计时器
     */
    private fun stopMsgCodeTime() {
        // The isInitialized check avoids an UninitializedPropertyAccessException when no countdown
        // has ever started.
        if (::codeTimer.isInitialized && !codeTimer.isDisposed) {
            codeTimer.dispose()
        }
    }

    /**
     * Returns true only for a non-blank number that RegexUtils accepts as a mobile number. It is
     * shared by both the code and reset paths.
     */
    private fun checkPhone(): Boolean {
        val phone = mView.getPhone()
        if (phone.isBlank()) {
            mView.showToast("请输入手机号码")
            return false
        } else if (!RegexUtils.isMobileExact(phone)) {
            mView.showToast("请输入有效的手机号码")
            return false
        }
        return true
    }

}
