/*
 * Supplies default callbacks so subclasses implement only requestSuccess; errors go to
 * NetErrorUtils.showError, and the other callbacks do nothing.
 */
package com.calbenor.ble.mgsmart.model.network

import io.reactivex.disposables.Disposable

/**
 * 需要自己重写的方法
 */
abstract class MyRequestBack<T> : BaseRequestBack<T>() {

    override fun requestBefore(d: Disposable) {}

    override fun requestError(throwable: Throwable) {
        NetErrorUtils.showError(throwable)
    }

    override fun requestComplete() {}

}
