package com.calbenor.ble.mgsmart.base

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * Holds the Disposables of running requests per tag, so a page can cancel its own requests.
 */
class BaseRxApiManager private constructor() {

    private val map = HashMap<Any, CompositeDisposable>()

    @Synchronized
    fun add(tag: Any, d: Disposable) {
        map.getOrPut(tag) { CompositeDisposable() }.add(d)
    }

    @Synchronized
    fun cancel(tag: Any) {
        map.remove(tag)?.dispose()
    }

    companion object {
        @JvmField
        val instance = BaseRxApiManager()

        fun getInstance() = instance
    }
}
