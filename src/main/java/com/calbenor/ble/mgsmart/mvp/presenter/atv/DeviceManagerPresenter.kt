/*
 * Handles adding BLE mesh devices and moving devices between rooms for the device manager view. An
 * add call starts provisioning through MeshUtil and arms a 5-second timeout in
 * addDeviceDisposable. A status callback or a single-device timeout cancels that timer and reuses
 * the same disposable for a delayed mesh reconnect. A move first sends a network request through
 * DeviceModel; on code 200 it assigns mesh groups device by device and then syncs one group name.
 * isMoveRoom and moveGroupDisposable together delay the success report by one second after the
 * group assignment starts.
 */
package com.calbenor.ble.mgsmart.mvp.presenter.atv

import com.blankj.utilcode.util.LogUtils
import com.calbenor.ble.mgsmart.base.BasePresenter
import com.calbenor.ble.mgsmart.entity.ResultBean
import com.calbenor.ble.mgsmart.entity.app.DeviceType
import com.calbenor.ble.mgsmart.entity.app.FloorBean
import com.calbenor.ble.mgsmart.entity.app.MGDeviceBean
import com.calbenor.ble.mgsmart.entity.app.RoomBean
import com.calbenor.ble.mgsmart.model.bc.DeviceModel
import com.calbenor.ble.mgsmart.model.bc.RoomModel
import com.calbenor.ble.mgsmart.model.network.BaseRequestBack
import com.calbenor.ble.mgsmart.mvp.iv.atv.IDeviceManager
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil
import com.calbenor.ble.mgsmart.utils.ble.ProductAttrUtil
import com.ralrirex.connectedmesh.lib.util.DeviceBean
import com.ralrirex.connectedmesh.lib.util.Util
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class DeviceManagerPresenter : BasePresenter<IDeviceManager>() {
    private val roomModel = RoomModel()
    private val deviceModel = DeviceModel()

    private var allFloorRoomList: List<FloorBean>? = null

    /**
     * Shared by the add timeouts and the reconnect delay, so at most one of them is pending; each
     * new start disposes whatever was there before.
     */
    private var addDeviceDisposable: Disposable? = null
    private var moveGroupDisposable: Disposable? = null
    /**
     * Set when mesh group assignment subscribes and cleared by the delayed success or by an error;
     * onMoveGroupChange arms its timer only while this is true.
     */
    private var isMoveRoom: Boolean = false

    /**
     * The previous timer is cancelled first so an older timeout cannot fire during this attempt;
     * if no status arrives within 5 seconds, a timeout toast is shown and the mesh is reconnected.
     */
    fun addSignDevice(device: MGDeviceBean) {
        addDeviceDisposable?.dispose()
        addDeviceDisposable = null
        mView.showProgress("设备正在入网..")
        MeshUtil.instance.addDeviceToMesh(device)
        addDeviceDisposable = Observable.just(0)
                .delay(5, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    mView.showToast("设备入网超时")
                    reConnectMesh()
                }
    }

    fun addSignDeviceStatus(status: Int) {
        LogUtils.e("addSignDeviceStatus>>")
        // Cancels the pending 5-second timeout so it does not fire as well; the mesh is
        // reconnected whether the result was success or failure.
        addDeviceDisposable?.dispose()
        addDeviceDisposable = null
        // Only Util.PL_OK counts as success; any other status value is reported as a failure.
        mView.showToast(if (status == Util.PL_OK) "设备入网成功" else "设备入网失败")
        reConnectMesh()
    }

    fun addAllDevice() {
        addDeviceDisposable?.dispose()
        addDeviceDisposable = null
        mView.showProgress("设备正在入网..")
        MeshUtil.instance.addDeviceToMesh(null)
        // Unlike the single-device timeout, this one hides the progress and notifies the view
        // through addAllTimeOut instead of reconnecting.
        addDeviceDisposable = Observable.just(0)
                .delay(5, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    mView.hintProgress()
                    mView.addAllTimeOut()
                }
    }

    fun moveToRoomOnNet(roomBean: RoomBean, isNewDevice: Boolean) {
        // Any device with a negative id blocks the whole move: the user is told to refresh and no
        // request is sent.
        var isNeedUpdata: MGDeviceBean? = mView.getMoveDeviceList().find {
            it.id < 0
        }
        if (isNeedUpdata != null) {
            mView.showErr("数据已更新，请先下拉刷新数据")
            return
        }
        // Progress stays visible after a code-200 reply because the mesh step continues from
        // there; a non-200 code or an error hides it here.
        deviceModel.moveDeviceToRoom(roomBean, mView.getMoveDeviceList(), mView.mContext(), object : BaseRequestBack<Any>() {
            override fun requestBefore(d: Disposable) {
                addDisposable(d)
                mView.showProgress("正在移动设备...")
            }

            override fun requestError(throwable: Throwable) {
                mView.showErr(throwable.message ?: "设备移动失败..")
                mView.hintProgress()
            }

            override fun requestSuccess(result: ResultBean<Any>) {
                if (result.code == 200) {
                    moveToRoomOnMesh(roomBean, isNewDevice)
                } else {
                    mView.showErr(result.msg)
                    mView.hintProgress()
                }
            }

            // Left empty so that progress is not hidden before the mesh group step has finished.
            override fun requestComplete() {

            }
        })
    }

    fun moveToRoomOnMesh(roomBean: RoomBean, isNewDevice: Boolean) {
        // Each device is paired with a 10 ms interval tick, so setGroup calls are spaced about 10
        // ms apart; for example, 5 devices take about 50 ms. The stream completes when the device
        // list runs out, and an empty list goes straight to onComplete.
        Observable.zip(Observable.fromIterable(mView.getMoveDeviceList()),
                Observable.interval(10, TimeUnit.MILLISECONDS), BiFunction<MGDeviceBean,Long,Boolean> { dev, _->
                    var groupList = mutableListOf<Int>()
                    // Each device gets its default groups and the room group, plus one group
                    // chosen by its device type.
                    groupList.addAll(dev.productAttr.defGroup)
                    groupList.add(roomBean.roomGroupId)
                    when (dev.productAttr.deviceType) {
                        DeviceType.light -> {
                            groupList.add(roomBean.lightGroupId)
                        }
                        DeviceType.panel -> {
                            // Only a panel with more than one unit joins the light group; for
                            // example, unitSize 2 adds it and unitSize 1 does not.
                            if (dev.productAttr.unitSize > 1) {
                                groupList.add(roomBean.lightGroupId)
                            }
                        }
                        DeviceType.curtain -> {
                            groupList.add(roomBean.curtainsGroupId)
                        }
                        else -> {
                        }
                    }
                    if (isNewDevice || dev.deviceBean == null) {//新设备只需要缺省组
                    } else {
                        //已有设备需要加上原有的分区组
                        var unitIndex = if (dev.deviceBean!!.unitInfoList.size <= dev.unitIndex ||
                                dev.unitIndex < 0) 0 else dev.unitIndex
                        // Keeps only the existing groups in 100..239 inclusive; for example, [5,
                        // 120, 240] keeps [120].
                        val groupArea = dev.deviceBean!!.unitInfoList[unitIndex].groupList.filter { it in 100..239 }
                        groupList.addAll(groupArea)
                    }
                    // Runs off the main thread, on whichever thread the zip emits from.
                    MeshUtil.instance.setGroup(dev, groupList)
                    true
                })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Boolean> {
                    // The flag is set and the one-second success timer is armed before any device
                    // is processed.
                    override fun onSubscribe(d: Disposable) {
                        addDisposable(d)
                        isMoveRoom = true
                        onMoveGroupChange()
                    }

                    override fun onNext(t: Boolean) {
                    }

                    // On error the flag is cleared and the pending success timer is cancelled, so
                    // no success is reported.
                    override fun onError(e: Throwable) {
                        isMoveRoom = false
                        moveGroupDisposable?.dispose()
                        mView.hintProgress()
                    }

                    // Success itself is reported by the timer from onMoveGroupChange, not here.
                    override fun onComplete() {
                        checkMeshGroupName(roomBean)
                    }

                })
    }

    /**
     * The else-if chain renames at most one group per call, checked in the order room, light,
     * curtains; if both the room and light names differ, only the room group is renamed.
     */
    fun checkMeshGroupName(roomBean: RoomBean) {
        if (roomBean.roomName != MeshUtil.instance.getGroupName(roomBean.roomGroupId))
            MeshUtil.instance.setGroupName(roomBean.roomGroupId, roomBean.roomName)
        else if (roomBean.roomName != MeshUtil.instance.getGroupName(roomBean.lightGroupId))
            MeshUtil.instance.setGroupName(roomBean.lightGroupId, roomBean.roomName)
        else if (roomBean.roomName != MeshUtil.instance.getGroupName(roomBean.curtainsGroupId))
            MeshUtil.instance.setGroupName(roomBean.curtainsGroupId, roomBean.roomName)
    }

    /**
     * Each call while isMoveRoom is true disposes and restarts the one-second timer, so success
     * fires one second after the last such call.
     */
    @Synchronized
    fun onMoveGroupChange() {
        if (isMoveRoom) {
            LogUtils.e("onMoveGroupChange>>","onMoveGroupChange=$isMoveRoom")
            moveGroupDisposable?.dispose()
            // With no subscribeOn, the delay runs on RxJava's default computation scheduler before
            // switching to the main thread.
            moveGroupDisposable = Observable.just(0)
                    .delay(1, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe {
                        isMoveRoom = false
                        mView.hintProgress()
                        mView.moveGroupSuccess()
                    }
        }
    }

    fun putDeviceToNet(devList: ArrayList<DeviceBean>) {
        // Devices whose product attributes resolve to DeviceType.unable are not uploaded; if none
        // remain, nothing is sent and the progress is left as it is.
        val mList = devList.filter { item ->
            val mAttr = ProductAttrUtil.instance.getProductAttr(item.productId, item.companyId)
            mAttr.deviceType != DeviceType.unable
        }
        if (mList.isEmpty())
            return
        deviceModel.putDevice(MeshUtil.instance.meshId, mList, mView.mContext(), object : BaseRequestBack<Any>() {
            override fun requestBefore(d: Disposable) {
                addDisposable(d)
            }

            override fun requestSuccess(result: ResultBean<Any>) {

            }

            override fun requestError(throwable: Throwable) {

            }

            // Success and error do nothing here; progress is hidden only in requestComplete.
            override fun requestComplete() {
                mView.hintProgress()
            }
        })
    }

    /**
     * Because this reuses addDeviceDisposable, a later add call cancels a reconnect that is still
     * pending.
     */
    fun reConnectMesh() {
        mView.showProgress("重连mesh网络...")
        MeshUtil.instance.stopAddDevice()
        addDeviceDisposable?.dispose()
        addDeviceDisposable = Observable.just(0)
                .delay(3, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    mView.hintProgress()
                    MeshUtil.instance.reConnectMesh()
                }
    }

    override fun detachView() {
        // Both timers are disposed before the base detach so their callbacks do not reach the view
        // afterwards.
        addDeviceDisposable?.dispose()
        moveGroupDisposable?.dispose()
        super.detachView()
    }
}
