/*
 * Loads the current mesh's floors and rebuilds each room's child list for a node-tree view, then
 * hands the floors to the view. getAllDevice fetches through DeviceModel with the mesh id from
 * MeshUtil. Inside flatMap, every room gets a LinkedHashMap keyed by address and unit index, so
 * each light control is a single object shared by the room's device list and by every group that
 * contains it. The work runs on a new thread, the results arrive on the main thread, and the
 * subscription is registered with addDisposable.
 */
package com.calbenor.ble.mgsmart.mvp.presenter.atv

import com.chad.library.adapter.base.entity.node.BaseNode
import com.calbenor.ble.mgsmart.base.BasePresenter
import com.calbenor.ble.mgsmart.entity.app.FloorBean
import com.calbenor.ble.mgsmart.entity.app.LoopBean
import com.calbenor.ble.mgsmart.entity.app.MGDeviceBean
import com.calbenor.ble.mgsmart.entity.app.PlaceholderNode
import com.calbenor.ble.mgsmart.model.bc.DeviceModel
import com.calbenor.ble.mgsmart.mvp.iv.fgm.IChoiceDevice
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class ChoiceDevPresenter : BasePresenter<IChoiceDevice>() {
    private val deviceModel = DeviceModel()

    fun getAllDevice() {
        deviceModel.getAllData(MeshUtil.getInstance().meshId)
            .flatMap { serviceData ->
                var floorList: List<FloorBean> =
                    if (serviceData.code == 200) serviceData.data?.let { it["floorList"] ?: ArrayList() }
                        ?: emptyList() else emptyList()
                floorList.forEach {
                    val roomList = it.roomList
                    roomList.forEach { roomBean ->
                        val list = ArrayList<BaseNode>()
                        //一台设备存在一个设备对象，多个灯控和分组信息
                        //在遍历中需要改变值的对象，存放于map中，方便查找
                        val listMap: MutableMap<String, MGDeviceBean> = LinkedHashMap()

                        //遍历所有设备，按地址和位置信息存放位置
                        roomBean.deviceList.forEach { deviceBean ->
                            if (deviceBean.productAttr.canSplitLoop()) {
                                // Devices whose productAttr can split loops are stored as one
                                // entry per loop, and each loop is linked back to its parent
                                // device; other devices are stored whole.
                                deviceBean.loopList.forEach { loopBean ->
                                    loopBean.device = deviceBean
                                    // A repeated key replaces the stored value but keeps its first
                                    // position, because LinkedHashMap keeps insertion order on
                                    // overwrite.
                                    listMap[getKey(loopBean)] = loopBean
                                }
                            } else {
                                listMap[getKey(deviceBean)] = deviceBean
                            }
                        }

                        //遍历所有分组，从所有设备中找出存在的分组并拼接，不存在则新建
                        roomBean.groupList.forEach { groupBean ->
                            val deviceList = ArrayList<MGDeviceBean>()
                            groupBean.deviceList.forEach { deviceBean ->
                                if (deviceBean.productAttr.canSplitLoop()) {
                                    deviceBean.loopList.forEach { loopBean ->
                                        loopBean.device = deviceBean
                                        val key = getKey(loopBean)
                                        // A known key gets the group attached to the stored
                                        // instance, and the group lists that same instance. An
                                        // unseen loop is added to the map, so it also appears in
                                        // the room's device list.
                                        if (listMap.containsKey(key)) {
                                            listMap[key]?.apply {
                                                addGroup(groupBean)
                                                deviceList.add(this)
                                            }
                                        } else {
                                            loopBean.device = deviceBean
                                            listMap[getKey(loopBean)] = loopBean
                                            deviceList.add(loopBean)
                                            loopBean.addGroup(groupBean)
                                        }
                                    }
                                } else {
                                    val key = getKey(deviceBean)
                                    if (listMap.containsKey(key)) {
                                        listMap[key]?.apply {
                                            addGroup(groupBean)
                                            deviceList.add(this)
                                        }
                                    } else {
                                        listMap[getKey(deviceBean)] = deviceBean
                                        deviceList.add(deviceBean)
                                        deviceBean.addGroup(groupBean)
                                    }
                                }
                            }
                            // The group's members are replaced with the shared map instances, so
                            // group rows and device rows point to the same objects.
                            groupBean.deviceList = deviceList
                        }

                        val deviceList = ArrayList<MGDeviceBean>()
                        for (value in listMap.values) {
                            // Loop entries go in as they are. Whole devices first have their loops
                            // linked back to them.
                            if (value is LoopBean) {
                                deviceList.add(value)
                            } else {
                                //将单灯添加到设备中
                                value.loopList.forEach {
                                    it.device = value
                                }

                                // Only a device with two or more loops gets children; a
                                // single-loop device shows as a plain item.
                                if (value.loopList.size > 1) {
                                    //当设备有多个回路时，将回路信息配置到子项中去
                                    value.childNote = value.loopList
                                }
                                deviceList.add(value)
                            }
                        }
                        //对列表进行排序
                        deviceList.sortWith(Comparator { p0, p1 ->
                            (p0.deviceBean == null).compareTo(p1.deviceBean == null)
                        })

                        // The stable sort above puts entries with a non-null deviceBean first,
                        // because false sorts before true. Each header is added only when its
                        // section has items, so a room with no groups or devices gets an empty
                        // child list.
                        if (!roomBean.groupList.isNullOrEmpty()) {
                            list.add(PlaceholderNode().apply { name = "设备群组" })
                            list.addAll(roomBean.groupList)
                        }
                        if (deviceList.isNotEmpty()) {
                            list.add(PlaceholderNode().apply { name = "设备" })
                            list.addAll(deviceList)
                        }

                        roomBean.childNoteList = list
                    }
                }
                // The same floor objects, now changed in place, are emitted as the single result.
                Observable.just(floorList)
            }
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<List<FloorBean>> {
                override fun onSubscribe(d: Disposable) {
                    // Registering the subscription lets BasePresenter dispose it.
                    addDisposable(d)
                }

                override fun onNext(t: List<FloorBean>) {
                    onComplete()
                    // The view gets the floors first and then hides its progress indicator.
                    mView.setList(t)
                    mView.hintProgress()
                }

                override fun onError(e: Throwable) {
                    onComplete()
                    // A null message falls back to the fixed failure text.
                    mView.showErr(e.message ?: "请求失败")
                }

                override fun onComplete() {

                }
            })
    }

    /**
     * For example, address "A1" with unit index 2 gives "A1_2"; beans sharing both values become
     * one map entry.
     */
    private fun getKey(dev: MGDeviceBean) = dev.address + "_" + dev.unitIndex
}
