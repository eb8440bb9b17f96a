/*
 * Drives phone-number registration. It validates the number, requests an SMS code, shows a
 * 60-second countdown on the code button, then validates the code and password and sends the
 * password as an MD5 hash. The countdown is a single codeTimer subscription that startCodeTimer
 * replaces and stopMsgCodeTime cancels. The countdown starts only after the server confirms that
 * the code was sent.
 */
package com.calbenor.ble.mgsmart.mvp.presenter.atv

import android.annotation.SuppressLint
import com.blankj.utilcode.util.EncryptUtils
import com.blankj.utilcode.util.RegexUtils
import com.calbenor.ble.mgsmart.base.BasePresenter
import com.calbenor.ble.mgsmart.entity.ResultBean
import com.calbenor.ble.mgsmart.model.bc.LoginModel
import com.calbenor.ble.mgsmart.model.network.BaseRequestBack
import com.calbenor.ble.mgsmart.mvp.iv.atv.IRegister
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class RegisterPresenter : BasePresenter<IRegister>() {
    /**
     * Assigned only by startCodeTimer and never added to the presenter's disposables, so only
     * stopMsgCodeTime cancels it.
     */
    private lateinit var codeTimer: Disposable
    private val model = LoginModel()
    private val maxTime = 60L

    fun stopMsgCodeTime() {
        // The isInitialized check lets this be called before any countdown has started without
        // throwing UninitializedPropertyAccessException.
        if (this::codeTimer.isInitialized) {
            if (!codeTimer.isDisposed) {
                codeTimer.dispose()
            }
        }
    }

    @SuppressLint("CheckResult")
    fun startCodeTimer() {
        // Stopping first means a repeat request restarts the countdown from the full 60 seconds.
        stopMsgCodeTime()
        // intervalRange(1, 60, 0, 1 s) emits 1 to 60, the first value immediately. The label reads
        // 60 - l, so it shows 59s, 58s and so on down to 0s at about 59 s, and then completes.
        codeTimer = Flowable.intervalRange(1, maxTime, 0, 1, TimeUnit.SECONDS, Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread()).doOnSubscribe {
                mView.btnGetCodeEnable(false)
            }.doOnNext { l ->
                mView.btnGetCodeTxt("" + (maxTime - l) + "s")
            }.doOnComplete {
                // Completion restores the label and re-enables the button; a disposed timer skips
                // this step.
                mView.btnGetCodeTxt("获取验证码")
                mView.btnGetCodeEnable(true)
            }.subscribe()
    }


    @SuppressLint("CheckResult")
    fun getMsgCode() {
        // Invalid numbers are reported by checkPhone itself, so no request is sent.
        if (!checkPhone()) {
            return
        }

        model.getPhoneCode(mView.getPhone(), mView.mContext(), object : BaseRequestBack<Map<String, Any>>() {
            override fun requestBefore(d: Disposable) {
                mView.showProgress("正在获取验证码....")
            }

            override fun requestError(throwable: Throwable) {
                mView.showErr(throwable.message ?: "获取验证码失败")
            }

            override fun requestComplete() {
                mView.hintProgress()
            }

            override fun requestSuccess(result: ResultBean<Map<String, Any>>) {
                if (result.code == 200) {
                    mView.showToast("验证码已发送至手机，请查收")
                    startCodeTimer()
                } else {
                    mView.showErr(result.msg)
                }
            }
        })
    }

    /**
     *  判断电话号码是否符合要求
     */
    private fun checkPhone(): Boolean {
        val phone = mView.getPhone()
        if (phone.isBlank()) {
            mView.showWrong("请输入手机号码")
            return false
        }
        //匹配手机号码
        if (!RegexUtils.isMobileExact(phone)) {
            mView.showWrong("请输入有效的手机号码")
            return false
        }
        return true
    }

    fun registerAccount() {
        if (!checkPhone()) {
            return
        }
        //检查验证码
        val msgCode = mView.getCode()
        if (msgCode.isBlank()) {
            mView.showWrong("请输入验证码")
            return
        }

        val pwd = mView.getPwd()
        if (pwd.isBlank()) {
            mView.showWrong("请输入密码")
            return
        }
        // A password of exactly 8 characters passes; 7 or fewer are rejected.
        if (pwd.length < 8) {
            mView.showWrong("密码需8位数及以上")
            return
        }
        // Only the hex MD5 digest of the password is passed to the model.
        val md5Pwd = EncryptUtils.encryptMD5ToString(pwd)
        model.registerAccount(mView.getPhone(), msgCode, md5Pwd, mView.mContext(), object : BaseRequestBack<Map<String, Any>>() {
            override fun requestBefore(d: Disposable) {
                mView.showProgress("正在注册....")
            }

            override fun requestError(throwable: Throwable) {
                mView.showErr(throwable.message ?: "注册失败")
            }

            override fun requestComplete() {
                mView.hintProgress()
            }

            override fun requestSuccess(result: ResultBean<Map<String, Any>>) {
                if (result.code == 200) {
                    mView.registerSuccess()
                }
                // The server's message is shown for both success and failure codes.
                mView.showToast(result.msg)
            }
        })
    }


}
