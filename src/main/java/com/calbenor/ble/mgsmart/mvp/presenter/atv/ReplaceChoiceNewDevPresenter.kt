/*
 * Fetches the devices of the current mesh that are not in a room, keeps those that match the
 * view's old device, and passes them to the view. It also offers a redraw request that waits 500
 * ms and skips calls while one is pending. Both subscriptions go through addDisposable. The old
 * device is read from the view during filtering, so the view must be able to supply it when the
 * response arrives.
 */
package com.calbenor.ble.mgsmart.mvp.presenter.atv

import com.calbenor.ble.mgsmart.base.BasePresenter
import com.calbenor.ble.mgsmart.entity.ResultBean
import com.calbenor.ble.mgsmart.entity.app.MGDeviceBean
import com.calbenor.ble.mgsmart.model.bc.DeviceModel
import com.calbenor.ble.mgsmart.model.network.BaseRequestBack
import com.calbenor.ble.mgsmart.mvp.iv.atv.IReplaceChoiceNewDev
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class ReplaceChoiceNewDevPresenter : BasePresenter<IReplaceChoiceNewDev>() {

    private val deviceModel = DeviceModel()
    private var refreshDisposable: Disposable? = null

    @Synchronized
    fun refreshDevState() {
        // Returns early while a refresh subscription is still undisposed, so repeated calls within
        // the delay produce only one notifyAdapter.
        if (refreshDisposable != null && !refreshDisposable!!.isDisposed) return
        Observable.just(0).delay(500, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread()).subscribe(object : Observer<Int> {
                override fun onNext(t: Int) {
                }

                override fun onError(e: Throwable) {
                }

                // Only completion triggers the redraw; an error in the timer is swallowed by the
                // empty handlers.
                override fun onComplete() {
                    mView.notifyAdapter()
                }

                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                    refreshDisposable = d
                }
            })
    }

    fun getNewDeviceList() {

        // The arguments are the mesh id from the MeshUtil singleton and the view's context.
        deviceModel.getDeviceListNoRoom(
            MeshUtil.getInstance().meshId, mView.mContext(),
            object : BaseRequestBack<Any>() {
                override fun requestBefore(d: Disposable) {
                    addDisposable(d)
                }

                override fun requestError(throwable: Throwable) {
                    // Uses a fixed fallback text when the throwable has no message.
                    mView.showErr(throwable.message?: "设备信息获取失败")
                }

                override fun requestComplete() {
                    mView.hintProgress()
                }

                override fun requestSuccess(result: ResultBean<Any>) {
                    // Any code other than 200 shows result.msg instead of data.
                    if (result.code == 200) {
                        val newList = ArrayList<MGDeviceBean>()
                        val map =     result.data as Map<*, *>?
                        val deviceList = map?.get("deviceList") as List<MGDeviceBean>? ?: arrayListOf<MGDeviceBean>()
                        // keep only devices of the replaced device's type that carry a device bean
                        deviceList.forEach {
                            // getOldDevice() is read once per element. Example: with an old type
                            // of A, a list [A with bean, A without bean, B] keeps only the first.
                            if(it.productAttr.deviceType == mView.getOldDevice().productAttr.deviceType){
                                if(it.deviceBean!=null ){
                                    newList.add(it)
                                }
                            }
                         }
                        // May be empty when nothing matches; the view receives it as is.
                        mView.onDataReceiver(newList)
                    } else {
                        mView.showErr(result.msg)
                    }
                }
            })
    }
}
