package com.calbenor.ble.mgsmart.base

import com.calbenor.ble.mgsmart.entity.ResultBean
import com.calbenor.ble.mgsmart.model.network.API
import com.calbenor.ble.mgsmart.model.network.APIServer
import com.calbenor.ble.mgsmart.model.network.BaseRequestBack
import com.calbenor.ble.mgsmart.model.network.MyObserver
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

open class BaseModel {

    /** Read on each use, so a changed server address applies to the next request. */
    protected val mApi: APIServer
        get() = API.instance.getAPIServer()

    /** Runs the request on io and hands its reply to callBack on the main thread. */
    @Suppress("UNCHECKED_CAST")
    fun <T> request(observable: Observable<out ResultBean<*>>, tag: Any, callBack: BaseRequestBack<T>) {
        (observable as Observable<ResultBean<Any>>)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(MyObserver(tag, callBack as BaseRequestBack<Any>))
    }
}
