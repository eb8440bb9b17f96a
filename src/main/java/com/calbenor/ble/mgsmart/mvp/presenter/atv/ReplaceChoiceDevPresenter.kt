/*
 * Loads the floor list of the current mesh from DeviceModel and hands it to the view, and offers a
 * delayed, deduplicated request for the view to redraw its adapter. Both paths register their
 * subscriptions with addDisposable, so they share the presenter's cleanup. The view answers each
 * fetch through showErr or onDataReceiver, and then hintProgress.
 */
package com.calbenor.ble.mgsmart.mvp.presenter.atv

import com.calbenor.ble.mgsmart.base.BasePresenter
import com.calbenor.ble.mgsmart.entity.ResultBean
import com.calbenor.ble.mgsmart.entity.app.FloorBean
import com.calbenor.ble.mgsmart.model.bc.DeviceModel
import com.calbenor.ble.mgsmart.model.network.BaseRequestBack
import com.calbenor.ble.mgsmart.mvp.iv.atv.IReplaceChoiceDev
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class ReplaceChoiceDevPresenter : BasePresenter<IReplaceChoiceDev>() {

    private val deviceModel = DeviceModel()
    private var refreshDisposable: Disposable? = null

    @Synchronized
    fun refreshDevState() {
        // While the last refresh subscription reports not disposed, a call returns at once, so a
        // burst of calls collapses into one pending redraw.
        if (refreshDisposable != null && !refreshDisposable!!.isDisposed) return
        // One value, delayed 500 ms on a new thread and observed on the main thread, so
        // notifyAdapter runs on the UI thread.
        Observable.just(0).delay(500, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread()).subscribe(object : Observer<Int> {
                override fun onNext(t: Int) {
                }

                override fun onError(e: Throwable) {
                }

                // Only completion redraws; onNext and onError are empty, so an error gives no
                // redraw.
                override fun onComplete() {
                    mView.notifyAdapter()
                }

                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                    // Kept so the guard above can test the pending refresh.
                    refreshDisposable = d
                }
            })
    }

    /**
     * 获取当前房间下所有设备
     */
    fun getAllDeviceInRoom(){
        // The null second argument is passed as shown; the mesh id comes from the MeshUtil
        // singleton.
        deviceModel.getDeviceListInRoom(
            MeshUtil.getInstance().meshId, null, mView.mContext(),
            object : BaseRequestBack<Any>() {
                override fun requestBefore(d: Disposable) {
                    addDisposable(d)
                }

                override fun requestError(throwable: Throwable) {
                    mView.showErr(throwable.message?:"设备信息获取失败")
                }

                override fun requestSuccess(result: ResultBean<Any>) {
                    // Only code 200 counts as success; any other code shows result.msg.
                    if(result.code == 200){
                        // Null data, or a missing or null "floorList", yields an empty list; the
                        // cast to List<FloorBean> is unchecked.
                        val map = result.data as Map<*, *>?
                        val roomList = map?.get("floorList") as List<FloorBean>? ?: arrayListOf()
                        mView.onDataReceiver(roomList)
                    }else{
                        mView.showErr(result.msg)
                    }
                }

                override fun requestComplete() {
                    // Runs in the completion callback, so the progress indicator is hidden there.
                    mView.hintProgress()
                }
            })
    }
}
