/*
 * Adapts an RxJava Observer to a BaseRequestBack. Subscription, each result, an error and
 * completion are forwarded to the matching callback, and the Disposable is registered with
 * BaseRxApiManager under the tag.
 */
package com.calbenor.ble.mgsmart.model.network

import com.calbenor.ble.mgsmart.base.BaseRxApiManager
import com.calbenor.ble.mgsmart.entity.ResultBean

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/**
 * RxJava回调
 */
class MyObserver<T : Any>(private val tag: Any, private val requestBack: BaseRequestBack<T>) : Observer<ResultBean<T>> {

    override fun onSubscribe(d: Disposable) {
        requestBack.requestBefore(d)
        BaseRxApiManager.instance.add(tag, d)
    }

    override fun onNext(t: ResultBean<T>) {
        requestBack.requestSuccess(t)
    }


    /**
     * Under RxJava's contract, requestComplete is never called after an error.
     */
    override fun onError(e: Throwable) {
        requestBack.requestError(e)
    }

    override fun onComplete() {
        requestBack.requestComplete()
    }
}
