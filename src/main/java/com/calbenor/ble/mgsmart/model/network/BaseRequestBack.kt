package com.calbenor.ble.mgsmart.model.network

import com.calbenor.ble.mgsmart.entity.ResultBean

import io.reactivex.disposables.Disposable

/**
 * 网络请求的回调
 */
interface BaseRequestBack<T> {

    /**
     * Gets the request's Disposable before any result arrives, so the caller can cancel.
     */
    fun requestBefore(d: Disposable)

    fun requestSuccess(result: ResultBean<T>)

    fun requestError(throwable: Throwable)

    fun requestComplete()
}
