/*
 * Callback contract for one request: requestBefore on subscribe, requestSuccess for each result,
 * then either requestError or requestComplete.
 */
package com.calbenor.ble.mgsmart.model.network

import com.calbenor.ble.mgsmart.entity.ResultBean

import io.reactivex.disposables.Disposable

/**
 * 网络请求的回调
 */
abstract class BaseRequestBack<in T> {

    abstract fun requestBefore(d: Disposable)

    abstract fun requestSuccess(result: ResultBean<@UnsafeVariance T>)

    abstract fun requestError(throwable: Throwable)

    abstract fun requestComplete()
}
