/*
 * Loads the floor, room and device tree for the current mesh, reshapes each room's device list for
 * display and hands the result to the view. It also removes a device from a room, then rewrites
 * that device's mesh groups, and saves drag-to-sort moves, calling sortError on failure. Each
 * request registers its Disposable through addDisposable, and the three requests that show
 * progress hide it in requestComplete. refreshDevState merges bursts of refresh calls into one
 * delayed notifyAdapter on the main thread.
 */
package com.calbenor.ble.mgsmart.mvp.presenter.fgm

import com.calbenor.ble.mgsmart.entity.ResultBean
import com.calbenor.ble.mgsmart.entity.app.FloorBean
import com.calbenor.ble.mgsmart.entity.app.MGDeviceBean
import com.calbenor.ble.mgsmart.model.network.BaseRequestBack
import com.calbenor.ble.mgsmart.mvp.iv.fgm.IDMMyDevice
import com.calbenor.ble.mgsmart.utils.RolePmsUtils
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class DMMyDevicePresenter : CommonDevPresenter<IDMMyDevice>() {

    //用于降低刷新频率
    private var refreshDisposable: Disposable? = null

    //增加此方法避免重复刷新
    @Synchronized
    fun refreshDevState() {
        // A refresh is still waiting, so this call is dropped. Several calls within the 500 ms
        // window lead to a single notifyAdapter.
        refreshDisposable?.run {
            if (!isDisposed) return
        }
        // Emits one item after 500 ms. The adapter is notified in onComplete, which runs on the
        // main thread.
        Observable.just(0).delay(500, TimeUnit.MILLISECONDS)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<Int> {
                override fun onComplete() {
                    mView.notifyAdapter()
                }

                override fun onError(e: Throwable) {

                }

                override fun onNext(integer: Int) {

                }

                // Stored in the presenter's container so it can be cancelled with the presenter,
                // and in refreshDisposable for the pending-refresh check above.
                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                    refreshDisposable = d
                }
            })
    }

    //获取房间内的设备
    fun getAllDeviceInRoom() {
        deviceModel.getDeviceListInRoom(
            MeshUtil.getInstance().meshId,
            null,
            mView.mContext(),
            object :
                BaseRequestBack<Any>() {
                override fun requestBefore(d: Disposable) {
                    addDisposable(d)
                }

                override fun requestError(throwable: Throwable) {
                    mView.showErr(throwable.message?:"设备信息获取失败")
                }

                override fun requestComplete() {
                    mView.hintProgress()
                }

                override fun requestSuccess(result: ResultBean<Any>) {
                    // Only code 200 counts as success. Any other code shows result.msg.
                    if (result.code == 200) {
                        // If data is not a map, the cast gives null, the block is skipped, and the
                        // view receives neither a list nor an error.
                        val map: Map<String, Any?>? = result.data as? Map<String, Any?>
                        map?.run {
                            val devList = arrayListOf<MGDeviceBean>()
                            val roleFilter = RolePmsUtils.getInstance()
                            //当前apk获取到的数据
                            val floors = if ((get("floorList") as List<FloorBean>?) == null) {
                                arrayListOf()
                            } else {
                                (get("floorList") as List<FloorBean>).toMutableList()
                            }
                            // Role filtering runs before reshaping. Only the floors it returns are
                            // reshaped and passed to setList.
                            val newFloors = roleFilter.filterDataFromFloor(floors)
                            newFloors.forEach { floorBean ->
                                floorBean.setExpanded(false)
                                floorBean.roomList.forEach { roomBean ->
                                    if (roomBean.deviceList.isNotEmpty()) {
                                        val realList = arrayListOf<MGDeviceBean>()
                                        roomBean.deviceList.forEach {
                                            devList.add(it)
                                            // A unit-mode device is replaced by its loops. Each
                                            // loop gets a device back-reference and becomes its
                                            // own entry, so a device with 3 loops yields 3
                                            // entries.
                                            if (it.isUnitMode) {
                                                for (loopBean in it.loopList) {
                                                    loopBean.device = it
                                                    realList.add(loopBean)
                                                }
                                            } else {
                                                // A device that is not in unit mode stays one entry.
                                                // With more than one loop, its loops are attached as
                                                // childNote, and each loop points back through
                                                // deviceInfo.
                                                if (it.loopList.size > 1) {
                                                    it.loopList.forEach { loop ->
                                                        loop.deviceInfo = it
                                                    }
                                                    it.childNote = it.loopList
                                                    realList.add(it)
                                                } else {
                                                    realList.add(it)
                                                }
                                            }

                                        }

                                        // The room's list is replaced in place, so the floor
                                        // objects passed to setList carry the reshaped lists.
                                        roomBean.deviceList.clear()
                                        // Entries with a non-null deviceBean sort before entries
                                        // with a null one. sortedWith is stable, so the order
                                        // inside each group is kept.
                                        roomBean.deviceList.addAll(realList.sortedWith { bean1, bean2 ->
                                            when {
                                                (bean1.deviceBean == null) == (bean2.deviceBean == null) -> 0
                                                bean2.deviceBean == null -> -1
                                                else -> 1
                                            }
                                        })

                                    }
                                }
                            }
                            mView.setList(newFloors)
                        }
                    } else {
                        mView.showErr(result.msg)
                    }
                }
            })
    }

    fun removeFormRoom(mgDevice: MGDeviceBean) {
        deviceModel.removeFormRoom(mgDevice, mView.mContext(), object : BaseRequestBack<Any>() {
            override fun requestBefore(d: Disposable) {
                addDisposable(d)
                mView.showProgress("正在将设备移出房间...")
            }

            override fun requestError(throwable: Throwable) {
                mView.showErr(throwable.message?:"移除失败")
            }

            override fun requestComplete() {
                mView.hintProgress()
            }

            override fun requestSuccess(result: ResultBean<Any>) {
                if (result.code == 200) {
                    //清除分组
                    mgDevice.deviceBean?.run {
                        // Uses the group list of the first unit info when there is one, otherwise
                        // the product's default groups.
                        val oldGroups = if (unitInfoList.size > 0) {
                            unitInfoList[0].groupList
                        } else {
                            mgDevice.productAttr.defGroup
                        }
                        val realGroups = arrayListOf<Int>()
                        // Keeps only group ids outside 1..100 and writes them back through
                        // setGroup. For example, [3, 150, 0] becomes [150, 0]. If deviceBean is
                        // null, the group rewrite is skipped but success is still reported.
                        oldGroups.forEach { i ->
                            if (i !in (1..100)) {
                                realGroups.add(i)
                            }
                        }
                        MeshUtil.getInstance().setGroup( mgDevice, realGroups)
                    }
                    mView.removeFromRoomSuccess(mgDevice)
                } else {
                    mView.showErr(result.msg)
                }
            }
        })
    }

    //拖拽排序
    fun dragToSort(dev: MGDeviceBean, replaceItem: MGDeviceBean) {
        // On a request error or a non-200 code, sortError is called after the message. A 200
        // result only hides the progress.
        deviceModel.updateDeviceSort(dev, replaceItem, mView.mContext(), object :
            BaseRequestBack<Any>() {
            override fun requestBefore(d: Disposable) {
                addDisposable(d)
                mView.showProgressWithoutBg("")
            }

            override fun requestError(throwable: Throwable) {
                mView.showErr(throwable.message?:"移动失败")
                mView.sortError()
            }

            override fun requestComplete() {
                mView.hintProgress()
            }

            override fun requestSuccess(result: ResultBean<Any>) {
                if (result.code != 200) {
                    mView.showErr(result.msg)
                    mView.sortError()
                }
            }

        })
    }
}
