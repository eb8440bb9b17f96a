/*
 * Decides at startup whether the stored login token still works. With a connection, checkToken
 * leads to getDeviceTypeList and then tokenValid. When the check fails, onNetError probes the
 * network and calls either tokenInvalid or onNotNet(false). Without any connection, onNotNet(true)
 * is called at once. startOffline skips the network entirely.
 */
package com.calbenor.ble.mgsmart.mvp.presenter.atv

import com.blankj.utilcode.util.NetworkUtils
import com.calbenor.ble.mgsmart.base.BasePresenter
import com.calbenor.ble.mgsmart.entity.ResultBean
import com.calbenor.ble.mgsmart.model.bc.DeviceModel
import com.calbenor.ble.mgsmart.model.bc.LoginModel
import com.calbenor.ble.mgsmart.model.network.BaseRequestBack
import com.calbenor.ble.mgsmart.mvp.iv.atv.ISplash
import com.calbenor.ble.mgsmart.utils.AppCommUtil
import com.calbenor.ble.mgsmart.utils.MySPUtils
import com.calbenor.ble.mgsmart.utils.ble.ProductAttrUtil
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class SplashPresenter : BasePresenter<ISplash>() {
    private val model = LoginModel()
    private val deviceModel = DeviceModel()

    /**
     * Code 200 means the token is valid. Code 201 means the server returned a new token, which is
     * saved before continuing. Any other code, or a request error, goes to onNetError.
     */
    fun checkToken() {
        if (NetworkUtils.isConnected()) {
            model.checkToken(mView.mContext(), object : BaseRequestBack<Map<String, Any>>() {
                override fun requestBefore(d: Disposable) {
                }

                override fun requestError(throwable: Throwable) {
                    onNetError()
                }

                override fun requestComplete() {
                }

                override fun requestSuccess(result: ResultBean<Map<String, Any>>) {
                    when (result.code) {
                        200 -> {
                            getDeviceTypeList()
                        }
                        201 -> {
                            result.data?.let {
                                // If the map lacks "token", toString() gives the text "null", and
                                // that text is saved.
                                val token = it["token"].toString()
                                MySPUtils.saveToken(token)
                            }
                            getDeviceTypeList()
                        }
                        else -> {
                            onNetError()
                        }
                    }
                }
            })
        } else {
            mView.onNotNet(true)
        }
    }

    /**
     * Probes availability on a new thread and handles the result on the main thread. If the
     * network is reachable, the failed check is treated as an invalid token; otherwise
     * onNotNet(false) is called, unlike the true passed when there is no connection at all.
     */
    private fun onNetError() {
        val disposable = Observable.create<Boolean> { emitter ->
            if (NetworkUtils.isAvailable()) {
                emitter.onNext(true)
            } else {
                emitter.onNext(false)
            }
        }.observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.newThread())
            .subscribe(object : Consumer<Boolean> {
                override fun accept(isAvail: Boolean?) {
                    // The emitter only ever sends true or false, so the non-null assertion holds.
                    if (isAvail!!) {
                        mView.tokenInvalid()
                    } else {
                        mView.onNotNet(false)
                    }
                }
            })
        addDisposable(disposable)
    }

    /**
     * Marks the app offline and continues as if the token were valid.
     */
    fun startOffline() {
        AppCommUtil.setOffline(true)
        mView.tokenValid()
    }

    /**
     * Loads the device type list into ProductAttrUtil. Every path, including an error, ends in
     * tokenValid, so a failed load never blocks startup.
     */
    fun getDeviceTypeList() {
        deviceModel.getDeviceTypeList(mView.mContext(), object : BaseRequestBack<Any>() {
            override fun requestBefore(d: Disposable) {
            }

            override fun requestError(throwable: Throwable) {
                mView.tokenValid()
            }

            override fun requestComplete() {
            }

            override fun requestSuccess(result: ResultBean<Any>) {
                if (result.code == 200) {
                    val data = result.data as Map<String, Any>?
                    data?.let {
                        (it["deviceTypeList"] as List<*>?)?.let { it1 ->
                            ProductAttrUtil.getInstance().attrMap = it1
                        }
                    }
                }
                // Called whatever the result code is, after any attribute update.
                mView.tokenValid()
            }
        })
    }
}
