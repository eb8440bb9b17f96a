/*
 * Backs a screen of devices that have no room yet: it loads that list from the server, compares
 * the server's device records with the devices the mesh reports, and shows or uploads the
 * difference. It also renames a device or moves it into a room with new mesh groups, and deletes
 * devices from the server and from the mesh. getNetList first starts getAllDevice, which may in
 * turn call putDeviceToNet, while it fetches the no-room list itself. Separate Disposable fields
 * let a new call cancel or skip the previous delayed or pending work, and detachView disposes two
 * of them.
 */
package com.calbenor.ble.mgsmart.mvp.presenter.fgm

import com.blankj.utilcode.util.LogUtils
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.entity.ResultBean
import com.calbenor.ble.mgsmart.entity.app.DeviceType
import com.calbenor.ble.mgsmart.entity.app.LoopBean
import com.calbenor.ble.mgsmart.entity.app.MGDeviceBean
import com.calbenor.ble.mgsmart.entity.app.RoomBean
import com.calbenor.ble.mgsmart.entity.bus.BusBean
import com.calbenor.ble.mgsmart.entity.bus.RxBus
import com.calbenor.ble.mgsmart.model.network.BaseRequestBack
import com.calbenor.ble.mgsmart.model.network.MyRequestBack
import com.calbenor.ble.mgsmart.mvp.iv.fgm.IDMAdd
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil
import com.calbenor.ble.mgsmart.utils.ble.ProductAttrUtil
import com.ralrirex.connectedmesh.lib.util.DeviceBean
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class DMAddPresenter : CommonDevPresenter<IDMAdd>() {
    /**
     * Holds the pending delayed refresh; while it is not disposed, refreshDevState returns early,
     * so repeated calls within the 500 ms window produce one notifyAdapter.
     */
    private var refreshDisposable: Disposable? = null
    /**
     * Set at the start of getNetList and cleared only in its requestComplete; a second call while
     * the request is in flight returns without doing anything.
     */
    var isLoading = false
        private set
    /**
     * getAllDevice disposes the previous query before starting a new one, so only the latest reply
     * is acted on.
     */
    private var checkDeviceDisposable: Disposable? = null
    /**
     * Timer that hides the progress after a mesh delete; a new delete cancels the previous timer.
     */
    private var delDisposable: Disposable? = null

    /**
     * 刷新设备状态
     */
    @Synchronized
    fun refreshDevState() {
        // onSubscribe runs inside subscribe, so the field is set before this synchronized method
        // returns and a concurrent caller sees it.
        if (refreshDisposable != null && !refreshDisposable!!.isDisposed) return

        // Emits one value after 500 ms, delivered on the main thread; only onComplete acts, and
        // errors are ignored.
        Observable.just(0)
                .delay(500, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Int> {
                    override fun onSubscribe(d: Disposable) {
                        addDisposable(d)
                        refreshDisposable = d
                    }

                    override fun onNext(t: Int) {

                    }

                    override fun onError(e: Throwable) {

                    }

                    override fun onComplete() {
                        mView.notifyAdapter()
                    }
                })

    }

    /**
     * 获取不在房间内的设备列表
     */
    fun getNetList() {
        if (isLoading) return
        isLoading = true

        // Runs the mesh-versus-server check alongside the no-room request; its result reaches the
        // view only through putDeviceToNet callbacks.
        getAllDevice()

        deviceModel.getDeviceListNoRoom(MeshUtil.getInstance().meshId, mView.mContext(), object : BaseRequestBack<Any>() {
            override fun requestBefore(d: Disposable) {
                addDisposable(d)
                mView.onGetListBefore()
            }

            override fun requestSuccess(result: ResultBean<Any>) {
                if (result.code == 200) {
                    val data = result.data
                    data?.let {
                        val listResult = ArrayList<MGDeviceBean>()
                        // The reply data is read as a map whose "deviceList" entry is cast
                        // unchecked to a list of MGDeviceBean; a missing key gives null and no
                        // entries.
                        val it = it as Map<*, *>
                        val sourceList = it["deviceList"] as List<MGDeviceBean>?
                        sourceList?.forEach { i ->
                            if (i.isUnitMode) {
                                // A unit-mode device is replaced by its loops, each pointing back
                                // to it; a device with two loops adds two entries and not itself.
                                i.loopList.forEach { l ->
                                    l.device = i
                                    listResult.add(l)
                                }
                            } else {
                                listResult.add(i)
                            }
                        }
                        // Sorts by sortKey; empty and single-item lists are left as they are.
                        if (listResult.size > 1) {
                            listResult.sortWith(Comparator { o1, o2 -> compareValues(o1.sortKey, o2.sortKey) })
                        }
                        // With a non-200 code or null data the view gets no list, but
                        // requestComplete still hides progress and clears isLoading.
                        mView.showNoRoomList(listResult)
                    }
                }
            }

            override fun requestError(throwable: Throwable) {

            }

            override fun requestComplete() {
                mView.hintProgress()
                // Cleared here so the next getNetList call can run.
                isLoading = false
            }
        })
    }

    /**
     * 查询设备
     */
    fun getAllDevice() {
        checkDeviceDisposable?.dispose()
        deviceModel.getAllDevice(MeshUtil.getInstance().meshId, mView.mContext(), object : BaseRequestBack<Map<String, ArrayList<MGDeviceBean>>>() {
            override fun requestBefore(d: Disposable) {
                checkDeviceDisposable = d
            }

            override fun requestSuccess(result: ResultBean<Map<String, ArrayList<MGDeviceBean>>>) {
                val result1 = ArrayList<DeviceBean>()
                // Bails out when the code is not 200 or there is no data; only a 200 reply that
                // carries data goes on to the mesh comparison.
                if (result.code != 200 || result.data == null) return
                // A reply without "deviceList" is treated as an empty server list.
                val resultList = result.data?.get("deviceList") ?: ArrayList()
                // The comparison runs only when isPingAllSuccess is true; otherwise nothing is
                // uploaded.
                if (!MeshUtil.getInstance().isPingAllSuccess) return
                val pairList = MeshUtil.getInstance().allDevInMesh
                val iterator = pairList.iterator()
                while (iterator.hasNext()) {
                    val bean = iterator.next()
                    // Each mesh device is matched to a server record by address; e.g. mesh [A, B,
                    // C] and server [A, C] leaves B, which gets its default group and is queued
                    // for upload.
                    val temp = resultList.firstOrNull { it.address == bean.btAddrStr }
                    if (null == temp) {
                        //设置默认组
                        ProductAttrUtil.getInstance().getProductAttr(bean.productId, bean.companyId)
                                .defGroup.let {
                                    MeshUtil.getInstance().setGroup(bean, it)
                                }
                        result1.add(bean)
                    } else {
                        // Removing the matched record means a second mesh device with the same
                        // address finds no match and is queued too.
                        resultList.remove(temp)
                    }
                }
                if (result1.isNotEmpty()) {
                    // putDeviceToNet filters the list again by device type before sending.
                    putDeviceToNet(result1)
                }
            }

            override fun requestError(throwable: Throwable) {
            }

            override fun requestComplete() {

            }
        })
    }

    /**
     * 同步设备列表
     */
    @Synchronized
    fun syncDeviceList(netList: List<MGDeviceBean>) {
        val netArr = ArrayList<MGDeviceBean>()
        // Copied so the caller's list is not modified.
        netArr.addAll(netList)//未分配房间的设备列表
        val allPairList = ArrayList<DeviceBean>()
        val result = ArrayList<MGDeviceBean>()
        val allDevInMesh = MeshUtil.getInstance().noRoomList
        //将未分配房间的设备列表中与mesh网络一致的设备扣除，就是不存在的
        allPairList.addAll(allDevInMesh)
        // Any mesh device whose address appears in the server list is dropped from the copy; e.g.
        // server [A] and mesh [A, B] leaves B to be appended.
        netArr.forEach { d ->
            val temp = allPairList.firstOrNull { it.btAddrStr == d.address }
            temp?.let {
                allPairList.remove(it)
            }
        }
        result.addAll(netArr)

        if (allPairList.size > 0) {
            allPairList.forEach {
                val productAttr = ProductAttrUtil.getInstance().getProductAttr(it.productId, it.companyId)
                // A device that can split loops is shown as two LoopBean entries with loopIndex 0
                // and 1, each name suffixed with its load number.
                if (productAttr.canSplitLoop()) {
                    //可分路的设备拆成两路
                    val device1 = LoopBean(it)
                    device1.loopIndex = 0
                    device1.deviceName = device1.deviceName + "#负载1"
                    val device2 = LoopBean(it)
                    device2.loopIndex = 1
                    device2.deviceName = device2.deviceName + "#负载2"
                    result.add(device1)
                    result.add(device2)
                } else {
                    val device = MGDeviceBean(it)
                    result.add(device)
                }
            }
        }
        if (result.size > 1) {
            // Server and mesh entries are sorted together by sortKey.
            result.sortWith(Comparator { o1, o2 -> compareValues(o1.sortKey, o2.sortKey) })
        }
        mView.showNoRoomList(result)
    }

    /**
     * 修改设备房间
     */
    fun updateDevice(deviceBean: MGDeviceBean, room: RoomBean?, newName: String) {
        deviceModel.updateDevice(deviceBean, newName, room, mView.mContext(), object : MyRequestBack<Any>() {
            override fun requestBefore(d: Disposable) {
                super.requestBefore(d)
                addDisposable(d)
                mView.showProgress("正在修改设备...")
            }

            override fun requestSuccess(result: ResultBean<Any>) {
                if (result.code == 200) {
                    // On success the local name and the name held by the mesh are both updated
                    // before the view is told.
                    deviceBean.deviceName = newName
                    deviceBean.getDeviceBean()?.let { bleDevice ->
                        MeshUtil.getInstance().changeDeviceName(bleDevice, newName)
                    }
                    // A null room means a rename only; with a room the device leaves this no-room
                    // list.
                    if (room == null) {
                        mView.updateNameSuccess(deviceBean)
                    } else {
                        mView.removeDevInList(deviceBean)
                    }
                    if (room != null) {
                        // New groups are the product's default groups plus the room group, plus
                        // one type group: light adds lightGroupId, curtain adds curtainsGroupId, a
                        // split-capable panel adds lightGroupId. E.g. a light with defaults [g]
                        // gets [g, roomGroupId, lightGroupId].
                        val newGroup = ArrayList<Int>()
                        newGroup.addAll(deviceBean.getProductAttr().defGroup)
                        newGroup.add(room.roomGroupId)
                        if (deviceBean.getProductAttr()?.deviceType == DeviceType.light) {
                            newGroup.add(room.lightGroupId)
                        } else if (deviceBean.getProductAttr()?.deviceType == DeviceType.curtain) {
                            //窗帘
                            newGroup.add(room.curtainsGroupId)
                        } else if (deviceBean.getProductAttr()?.deviceType == DeviceType.panel
                                && deviceBean.productAttr.canSplitLoop()) {
                            newGroup.add(room.lightGroupId)
                        }
                        MeshUtil.getInstance().setGroup(deviceBean, newGroup)
                        // Posts a bus event with the refresh_my_device_list id and object 0.
                        RxBus.get().post(BusBean(R.id.refresh_my_device_list).setObj(0))
                    }
                } else {
                    mView.showErr(result.msg)
                }
            }

            override fun requestComplete() {
                super.requestComplete()
                // Progress is hidden here whether the update succeeded or not.
                mView.hintProgress()
            }
        })
    }

    /**
     * 从服务端删除一个设备
     */
    fun delDevice(deviceBean: MGDeviceBean) {
        deviceModel.delDevice(MeshUtil.getInstance().meshId, deviceBean, mView.mContext(), object : BaseRequestBack<Any>() {
            override fun requestBefore(d: Disposable) {
                mView.showProgress("正在删除设备...")
            }

            override fun requestSuccess(result: ResultBean<Any>) {
                // A 400 reply is handled the same as 200 and reported as a successful delete.
                if (result.code == 200 || result.code == 400) {
                    mView.onDelInNetSuccess(deviceBean)
                } else {
                    mView.showErr(result.msg)
                    // The failure paths hide progress themselves because requestComplete does
                    // nothing; on success the progress stays shown and is left to the view.
                    mView.hintProgress()
                }
            }

            override fun requestError(throwable: Throwable) {
                mView.showErr(throwable.message ?: "删除失败")
                mView.hintProgress()
            }

            override fun requestComplete() {

            }
        })
    }

    /**
     * 删除一个设备（从Mesh网络中）
     */
    fun delDeviceInMesh(deviceBean: MGDeviceBean) {
        // Cancels a pending hide timer from an earlier delete.
        delDisposable?.dispose()
        LogUtils.e("设备数量(删除前)>" + MeshUtil.getInstance().allDevInMesh.size + " 是否需要重连>>" + MeshUtil.getInstance().needReConnect())
        mView.showProgress("从Mesh网络中移除设备...")
        // The mesh delete result is not observed; the progress is hidden after a fixed 3 seconds
        // whatever happens.
        MeshUtil.getInstance().delDevice(deviceBean)
        //延迟3000毫秒隐藏进度条
        Observable.just(deviceBean)
                .delay(3, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<MGDeviceBean> {
                    override fun onSubscribe(d: Disposable) {
                        delDisposable = d
                    }

                    override fun onNext(t: MGDeviceBean) {

                    }

                    override fun onError(e: Throwable) {

                    }

                    override fun onComplete() {
                        // The count logged here can be compared with the one logged before the
                        // delete.
                        mView.hintProgress()
                        LogUtils.e("设备数量(删除后)>" + MeshUtil.getInstance().allDevInMesh.size)
                    }
                })
    }

    /**
     * 将设备列表提交到服务端
     */
    fun putDeviceToNet(devList: List<DeviceBean>) {
        val list = ArrayList<DeviceBean>()
        devList.forEach {
            val productAttr = ProductAttrUtil.getInstance().getProductAttr(it.productId, it.companyId)
            // Devices whose product type is unable are never uploaded; if none remain, no request
            // is made.
            if (productAttr.deviceType != DeviceType.unable) {
                list.add(it)
            }
        }
        if (list.isEmpty()) {
            return
        }
        deviceModel.putDevice(MeshUtil.getInstance().meshId, list, mView.mContext(), object : BaseRequestBack<Any>() {
            override fun requestBefore(d: Disposable) {

            }

            override fun requestSuccess(result: ResultBean<Any>) {
                if (result.code == 200) {
                    mView.onSaveDeviceSuccess()
                } else if (result.code == 202) {
                    result.data?.let {
                        val map = it as Map<*, *>
                        val macList = map["macList"] as MutableList<String>?
                        macList?.let { map ->
                            mView.onExitMacList(map)
                        }
                    }
                }
            }

            override fun requestError(throwable: Throwable) {

            }

            override fun requestComplete() {
                // Hides progress for every outcome, including errors, which requestError ignores.
                mView.hintProgress()
            }
        })
    }

    override fun detachView() {
        super.detachView()
        // Disposes the delete timer and the device query; refreshDisposable was passed to
        // addDisposable and is not disposed here.
        delDisposable?.dispose()
        checkDeviceDisposable?.dispose()
    }
}
