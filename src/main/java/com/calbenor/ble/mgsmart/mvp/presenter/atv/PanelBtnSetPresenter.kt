/*
 * Configures one button of a panel device. It loads the mesh's floors, rooms and devices as
 * choices, saves the button's name and function to the server, and then writes the chosen function
 * to the panel over the mesh. getDataList rebuilds the shared dataList on a background thread and
 * hands it to the view on the main thread. save must succeed on the server before sendToMesh runs,
 * and the mesh command depends on whether the selected item is a scene, device, group or room.
 * Subscriptions are registered with addDisposable.
 */
package com.calbenor.ble.mgsmart.mvp.presenter.atv

import com.calbenor.ble.mgsmart.base.BasePresenter
import com.calbenor.ble.mgsmart.entity.ResultBean
import com.calbenor.ble.mgsmart.entity.app.DeviceType
import com.calbenor.ble.mgsmart.entity.app.FloorBean
import com.calbenor.ble.mgsmart.entity.app.GroupBean
import com.calbenor.ble.mgsmart.entity.app.MGDeviceBean
import com.calbenor.ble.mgsmart.entity.app.RoomBean
import com.calbenor.ble.mgsmart.entity.app.SceneBean
import com.calbenor.ble.mgsmart.model.bc.DeviceModel
import com.calbenor.ble.mgsmart.model.bc.PanelModel
import com.calbenor.ble.mgsmart.model.network.BaseRequestBack
import com.calbenor.ble.mgsmart.mvp.iv.atv.IPanelBtnSet
import com.calbenor.ble.mgsmart.utils.RolePmsUtils
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

class PanelBtnSetPresenter : BasePresenter<IPanelBtnSet>() {
    private var refreshDisposable: Disposable?=null
    private val deviceModel = DeviceModel()
    private val panelModel = PanelModel()
    /**
     * Holds the last loaded floors. It is replaced as a whole on each emission and passed to the
     * view by changeShowList.
     */
    private val dataList = mutableListOf<FloorBean>()

    fun getDataList(){
        deviceModel.getAllData(MeshUtil.getInstance().meshId)
            .flatMap {
                // A failed code or missing data yields an empty list rather than an error, so the
                // view is still refreshed, only with no floors. The "floorList" entry is filtered
                // by RolePmsUtils before the rebuild.
                val list = if (it.code == 200 && it.data!=null){
                    //处理获得的数据--添加设备/排序等
                    RolePmsUtils.getInstance().filterDataFromFloor(it.data!!["floorList"]?.toMutableList() ?: arrayListOf())
                }else{
                    emptyList<FloorBean>()
                }
                // Each room's device list is rebuilt. Every loop gets a back-reference to its
                // device and is listed only when that device is in unit mode, and the device
                // itself is listed unless it is a panel. For example, a non-panel unit-mode device
                // with two loops yields three entries, its two loops followed by the device.
                list.forEach { floor->
                    floor.setExpanded(false)
                    floor.roomList.forEach { room->
                        val list2 = arrayListOf<MGDeviceBean>()
                        room.deviceList.forEach { dev->
                            dev.loopList.forEach { loo->
                                loo.device = dev
                                if (dev.isUnitMode){
                                    list2.add(loo)
                                }
                            }
                            if (dev.productAttr.deviceType!= DeviceType.panel){//去除面板
                                list2.add(dev)
                            }
                        }
                        room.deviceList.clear()
                        // Entries with a non-null deviceBean sort before those with a null one,
                        // because false compares below true. sortWith is stable, so the order
                        // within each group is kept.
                        list2.sortWith(Comparator { o1, o2 ->
                            (o1.deviceBean == null).compareTo(o2.deviceBean == null)
                        })
                        room.deviceList.addAll(list2)
                    }
                }
                Observable.just(list)
            }
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<List<FloorBean>>{
                override fun onComplete() {
                    mView.hintProgress()
                    changeShowList()
                }

                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }

                override fun onNext(t: List<FloorBean>) {
                    dataList.clear()
                    dataList.addAll(t)
                    // onNext calls onComplete itself, so hintProgress and changeShowList run after
                    // the emission and again when the stream completes.
                    onComplete()
                }

                override fun onError(e: Throwable) {
                    // On error the current dataList, possibly from an earlier load, is shown again
                    // before the error message.
                    onComplete()
                    mView.showErr(e.message?:"请求失败")
                }

            })
    }


    fun changeShowList(){
        mView.setDataList(dataList)
    }

    //更新按键名字
    fun updateSwitchName(name:String){
        // The button config supplies the record id and the button index. Only a non-200 code or an
        // error is reported; a successful rename changes nothing on the view here.
        val btnMsg = mView.getPanelSwitchConfig()
        panelModel.updatePanelName(mView.getPanelId(),btnMsg.id,name,btnMsg.btnIndex,mView.mContext(),object :
            BaseRequestBack<Any>(){
            override fun requestBefore(d: Disposable) {
                addDisposable(d)
                mView.showProgress("正在修改过按键名字..")
            }

            override fun requestSuccess(result: ResultBean<Any>) {
                if (result.code != 200){
                    mView.showErr(result.msg)
                }
            }

            override fun requestError(throwable: Throwable) {
                mView.showErr(throwable.message?:"修改失败")
            }

            override fun requestComplete() {
                mView.hintProgress()
            }
        })
    }

    fun save(){
        // Progress is hidden in the failure branches or by sendToMesh rather than in
        // requestComplete, so it stays visible until the mesh write is issued.
        panelModel.savePanelSwitchConfig(mView.getPanelId(),mView.getPanelSwitchConfig(),mView.mContext(),object :
            BaseRequestBack<Any>(){
            override fun requestBefore(d: Disposable) {
                addDisposable(d)
                mView.showProgress("正在设置面板按键..")
            }

            override fun requestSuccess(result: ResultBean<Any>) {
                if (result.code == 200){
                    sendToMesh()
                }else{
                    mView.hintProgress()
                    mView.showErr(result.msg)
                }
            }

            override fun requestError(throwable: Throwable) {
                mView.hintProgress()
                mView.showErr(throwable.message?:"设置失败")
            }

            override fun requestComplete() {

            }
        })
    }

    private fun sendToMesh() {
        val dev = mView.getPanelDev()
        val btnMsg = mView.getPanelSwitchConfig()
        val item = mView.getSelItem()
        // With no selected item nothing is sent to the mesh, yet the save is still reported as
        // successful.
        if (item!=null){
            if (item is SceneBean){
                MeshUtil.getInstance().sendPanelBtnFunScene(dev,btnMsg.btnIndex,item.sceneId)
            }else if (item is MGDeviceBean){
                MeshUtil.getInstance().sendPanelBtnFuncDev(dev,btnMsg.btnIndex,item,btnMsg.funType)
            }else if (item is GroupBean){
                MeshUtil.getInstance().sendPanelBtnFuncGroup(dev,btnMsg.btnIndex,item.groupId,btnMsg.funType)
            }else if (item is RoomBean){
                // A room defaults to its room group. A light or curtain deviceType on the button
                // switches to the room's light or curtain group, and any other or null type keeps
                // the room group.
                var groupId = item.roomGroupId
                if (btnMsg.deviceType!=null){
                    if (DeviceType.light.key == btnMsg.deviceType){
                        groupId = item.lightGroupId
                    }else if (DeviceType.curtain.key == btnMsg.deviceType){
                        groupId = item.curtainsGroupId
                    }
                }
                MeshUtil.getInstance().sendPanelBtnFuncGroup(dev,btnMsg.btnIndex,groupId,btnMsg.funType)
            }
        }
        mView.hintProgress()
        mView.onSaveSuccess()
    }

    fun refreshDevState() {
        // Only one delayed refresh is pending at a time, and calls made while it waits are
        // dropped. A burst of calls therefore gives one notifyAdapter, about 500 ms after the
        // first call.
        if (refreshDisposable == null || refreshDisposable!!.isDisposed) {
            Observable.just(0)
                    .delay(500, TimeUnit.MILLISECONDS)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Observer<Int> {
                        override fun onComplete() {
                            mView.notifyAdapter()
                        }

                        override fun onSubscribe(d: Disposable) {
                            addDisposable(d)
                            refreshDisposable = d
                        }

                        // The emitted value is ignored; only completion triggers the refresh.
                        override fun onNext(t: Int) {

                        }

                        override fun onError(e: Throwable) {
                        }

                    })
        }
    }
}
