/*
 * Handles the login screen: it checks that the account and password are non-empty, MD5-hashes the
 * password and sends the login request. On a 200 response with data it stores the token and user,
 * sets the JPush alias and fetches the device type list. Login success is reported to the view
 * only from that second request's completion callback. A progress indicator is shown before the
 * login request and hidden on error, on a rejected response, on empty data or on completion.
 */
package com.calbenor.ble.mgsmart.mvp.presenter.atv

import android.text.TextUtils
import com.blankj.utilcode.util.EncryptUtils
import com.blankj.utilcode.util.GsonUtils
import com.calbenor.ble.mgsmart.base.BasePresenter
import com.calbenor.ble.mgsmart.entity.ResultBean
import com.calbenor.ble.mgsmart.entity.app.TypeBean
import com.calbenor.ble.mgsmart.entity.app.UserBean
import com.calbenor.ble.mgsmart.model.bc.DeviceModel
import com.calbenor.ble.mgsmart.model.bc.LoginModel
import com.calbenor.ble.mgsmart.model.network.BaseRequestBack
import com.calbenor.ble.mgsmart.model.network.NetErrorUtils
import com.calbenor.ble.mgsmart.mvp.iv.atv.ILogin
import com.calbenor.ble.mgsmart.utils.JPushUtils
import com.calbenor.ble.mgsmart.utils.MySPUtils
import com.calbenor.ble.mgsmart.utils.ble.ProductAttrUtil
import io.reactivex.disposables.Disposable

/**
 * 描述:登录页面
 */
class LoginPresenter : BasePresenter<ILogin>() {
    private val model = LoginModel()
    private val deviceModel = DeviceModel()

    fun onClickLogin() {
        // Each empty field stops the flow with its own message before any request is made.
        val account = mView.getAccount()
        if (TextUtils.isEmpty(account)) {
            mView.showErr("请输入账号")
            return
        }
        val pws = mView.getPassword()
        if (TextUtils.isEmpty(pws)) {
            mView.showErr("请输入密码")
            return
        }
        // Only the MD5 hex digest of the password is sent, never the plain text.
        val pwd = EncryptUtils.encryptMD5ToString(
            pws
        )
        model.userLogin(account, pwd, mView.mContext(), object :
            BaseRequestBack<Map<String, Any>>() {
            override fun requestBefore(d: Disposable) {
                mView.showProgress("正在登录...")
            }

            override fun requestError(throwable: Throwable) {
                NetErrorUtils.showError(throwable)
                mView.hintProgress()
            }

            override fun requestSuccess(result: ResultBean<Map<String, Any>>) {
                if (result.code == 200) {
                    val data = result.data
                    if (data != null) {
                        // The response data is a generic map, so the user entry is turned back
                        // into JSON and parsed as a UserBean. The token is stored through toString
                        // of its map value.
                        MySPUtils.saveToken(data["token"].toString())
                        val userBean = GsonUtils.fromJson(
                            GsonUtils.toJson(data["user"]),
                            UserBean::class.java
                        )
                        MySPUtils.saveUserBean(userBean)
                        // The device type request starts before the alias is set. Success is not
                        // signalled here but by getDeviceTypeList.
                        getDeviceTypeList()
                        //JPush设置别名
                        JPushUtils.setAlias(userBean.userId, mView.mContext())
                    }
                    // With a 200 response but no data, only the progress is hidden and no success
                    // follows.
                    if (result.data == null) mView.hintProgress()
                } else {
                    // A non-200 login shows the server's message through showWrong rather than
                    // showErr.
                    mView.showWrong(result.msg)
                    mView.hintProgress()
                }
            }

            override fun requestComplete() {
                mView.hintProgress()
            }
        })
    }

    fun getDeviceTypeList() {
        // A 200 response fills ProductAttrUtil with the deviceTypeList entries. Errors and other
        // codes leave its attribute map unchanged.
        deviceModel.getDeviceTypeList(mView.mContext(), object : BaseRequestBack<Any?>() {
            override fun requestBefore(d: Disposable) {}
            override fun requestSuccess(result: ResultBean<Any?>) {
                if (result.code == 200) {
                    val map = result.data as MutableMap<String?, Any?>?
                    if (map != null) (map["deviceTypeList"] as MutableList<TypeBean>?)?.let {
                        ProductAttrUtil.getInstance().setAttrMap(it)
                    }
                }
            }

            override fun requestError(throwable: Throwable) {}
            // onLoginSuccess sits in the completion callback, not in requestSuccess, so a non-200
            // type-list result does not by itself stop the login from finishing.
            override fun requestComplete() {
                mView.onLoginSuccess()
            }
        })
    }
}
