/*
 * Drives the lighting tab of the home screen: it builds the room/device tree that the view shows,
 * applies on/off, lightness and colour-temperature commands to the checked items, and records each
 * final command as a history message. The tree is rebuilt by refreshDataList from CacheData on a
 * worker thread, and the result is kept in mData so getEnterSceneData can later read the check
 * flags. Commands go through controlList, inherited from CommControlPresenter, which is filled
 * lazily by resetControlList on the first command after a selection change. onCheckChange and
 * refreshDataList clear it, so the next command rebuilds it. Slider handlers send a command on
 * every move but log and cache values only when end is true.
 */
package com.calbenor.ble.mgsmart.mvp.presenter.fgm

import android.text.TextUtils
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.LogUtils
import com.chad.library.adapter.base.entity.node.BaseNode
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.CommControlPresenter
import com.calbenor.ble.mgsmart.entity.ResultBean
import com.calbenor.ble.mgsmart.entity.app.DeviceType
import com.calbenor.ble.mgsmart.entity.app.FloorBean
import com.calbenor.ble.mgsmart.entity.app.GroupBean
import com.calbenor.ble.mgsmart.entity.app.HistoryMsgBean
import com.calbenor.ble.mgsmart.entity.app.IControl
import com.calbenor.ble.mgsmart.entity.app.MGDeviceBean
import com.calbenor.ble.mgsmart.entity.app.PlaceholderNode
import com.calbenor.ble.mgsmart.entity.app.RoomBean
import com.calbenor.ble.mgsmart.entity.bus.BusBean
import com.calbenor.ble.mgsmart.entity.bus.RxBus
import com.calbenor.ble.mgsmart.model.bc.DeviceModel
import com.calbenor.ble.mgsmart.model.network.BaseRequestBack
import com.calbenor.ble.mgsmart.mvp.iv.fgm.ILightFgm
import com.calbenor.ble.mgsmart.utils.AppCommUtil
import com.calbenor.ble.mgsmart.utils.CacheData
import com.calbenor.ble.mgsmart.utils.ble.DeviceUtil
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil
import com.calbenor.ble.mgsmart.utils.ble.TempGroupUtil
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class LightFgmPresenter : CommControlPresenter<ILightFgm>() {
    /**
     * Used only by sendLog to persist history entries.
     */
    protected var deviceModel : DeviceModel = DeviceModel()
    /**
     * The last node list handed to the view. It holds RoomBean nodes when no room is selected, and
     * the flattened children of the selected room otherwise.
     */
    private val mData: MutableList<BaseNode> = arrayListOf()

    /**
     * Kept so that a new rebuild can dispose of one still running.
     */
    private var refreshDataDisposable: Disposable? = null
    /**
     * A pending delayed adapter refresh. While it is set and not disposed, refreshDevState does
     * nothing, so repeated calls collapse into one notifyAdapter.
     */
    private var refreshDisposable: Disposable? = null
    private var setTempKDisposable: Disposable? = null
    /**
     * Snapshot of CacheData.serviceData taken during the last rebuild. resetControlList passes it
     * on, so it stays empty until refreshDataList has run at least once.
     */
    private var mMeshAllData: List<FloorBean> = emptyList()

    /**
     * Writes the chosen temperature into the cached unit state of every temperature-capable device
     * in selList, on a new thread, then schedules an adapter refresh. Devices inside a checked
     * GroupBean are updated one by one, and only those whose productAttr allows temperature.
     * Disposing the previous run first means rapid calls leave only the latest one to finish.
     */
    @Synchronized
    fun resetTempK(selList: List<IControl>, percent: Int) {
        setTempKDisposable?.dispose()
        Observable.create<Long> {
            // The same conversion is used for lightness and temperature, so the cached value
            // matches what lightTemperature sent to the mesh.
            var value = DeviceUtil.getLightnessOrTemperature(percent)
            for (iControl in selList) {
                if ((iControl is MGDeviceBean && iControl.productAttr.isCanTemp)
                ) {
                    iControl.deviceBean?.let { deviceBean ->
                        deviceBean.unitInfoList.forEach {
                            it.ctl.temperature = value
                        }
                    }
                } else if (iControl is GroupBean) {
                    iControl.deviceList.forEach { dev->
                        if (dev.productAttr.isCanTemp) {
                            dev.deviceBean?.let { deviceBean ->
                                deviceBean.unitInfoList.forEach {
                                    it.ctl.temperature = value
                                }
                            }
                        }
                    }
                }
            }
            // No item is emitted, so only onComplete reaches the observer.
            it.onComplete()
        }.observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.newThread())
            .subscribe(object : Observer<Any> {
                override fun onSubscribe(d: Disposable) {
                    setTempKDisposable = d
                    addDisposable(d)
                }

                override fun onNext(t: Any) {}

                override fun onError(e: Throwable) {}

                override fun onComplete() {
                    // Called on the main thread because of observeOn, so the view can redraw from
                    // the updated cache.
                    refreshDevState()
                }
            })
    }

    /**
     * Waits 500 ms and then asks the view to redraw. It is synchronized so that two callers cannot
     * both pass the pending-refresh check.
     */
    @Synchronized
    fun refreshDevState() {
        if (refreshDisposable != null && !refreshDisposable!!.isDisposed) {
            return
        }
        Observable.just(0)
            .delay(500, TimeUnit.MILLISECONDS)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<Any> {
                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                    refreshDisposable = d
                }

                override fun onNext(t: Any) {}

                override fun onError(e: Throwable) {}

                override fun onComplete() {
                    mView.notifyAdapter()
                }
            })
    }

    /**
     * Builds a history entry whose content is the target names joined by "、", then ":", then the
     * action text. It then posts the entry on RxBus under home_msg_event and saves it through
     * deviceModel. functionType 0 to 5 selects the action text; any other value leaves only the
     * names and the colon. There is no observeOn, so the post and the save run on the new thread.
     */
    fun sendLog(controlList: List<IControl>, functionType: Int, value: Int) {
        Observable.create<HistoryMsgBean> {
            val hisMsgBean = HistoryMsgBean()
            hisMsgBean.targetType = 0
            hisMsgBean.functionType = functionType

            val devNames = arrayListOf<String>()
            devNames.joinToString("、")
            for (any in controlList) {
                // Group ids 255 and 254 both map to the same whole-house label.
                if (any is GroupBean && any.groupId == 255) {
                    devNames.add("全屋")
                } else if (any is GroupBean && any.groupId == 254) {
                    devNames.add("全屋")
                } else if (any is GroupBean && any == TempGroupUtil.getInstance().tempGroup) {
                    TempGroupUtil.getInstance().tempDevList.forEach{ entry ->
                        val mgDeviceBean = entry.value
                        devNames.add(mgDeviceBean.deviceName)
                    }
                } else if (any is GroupBean) {
                    var groupName = MeshUtil.getInstance().getGroupNameInNet(any.groupId)
                    if (TextUtils.isEmpty(groupName)) {
                        // If the mesh has no name for the group, the label falls back to its id
                        // followed by the group suffix.
                        groupName = "${any.groupId}组"
                    }
                    devNames.add(groupName)
                } else if (any is MGDeviceBean) {
                    devNames.add(any.deviceName)
                }
            }

            val sbuffer = StringBuffer(devNames.joinToString("、"))
            sbuffer.append(":")
            when (functionType) {
                0 -> sbuffer.append("灯光关闭操作")
                1 -> sbuffer.append("灯光开启操作")
                2 -> sbuffer.append("灯光开关操作")
                3 -> sbuffer.append("灯光亮度调节为${value}%")
                // value here is the slider percent, which getTemperatureK turns into the Kelvin
                // figure shown in the text.
                4 -> sbuffer.append("灯光色温调节为${MeshUtil.getInstance().getTemperatureK(value)}K")
                5 -> sbuffer.append("灯光颜色调节为$value")
            }
            LogUtils.e(sbuffer.toString())
            hisMsgBean.content = sbuffer.toString()
            it.onNext(hisMsgBean)
            it.onComplete()
        }.subscribeOn(Schedulers.newThread())
        .subscribe {
            RxBus.get().post(BusBean(R.id.home_msg_event).setObj(it))
            deviceModel.saveLog(it,mView.mContext(), object : BaseRequestBack<Any>(){
                override fun requestBefore(d: Disposable) {
                }
                override fun requestComplete() {
                }
                override fun requestSuccess(result: ResultBean<Any>) {
                }
                override fun requestError(throwable: Throwable) {
                }
            })
        }
    }

    /**
     * Rebuilds the light list from the cached mesh data. It keeps the current check state by
     * recording checked group ids and "address_unitIndex" keys before the nodes are rebuilt.
     */
    fun refreshDataList() {
        clearControlList()
        refreshDataDisposable?.dispose()
        Observable.create<MutableList<BaseNode>> {
            val groupIds = arrayListOf<Int>()
            val devAddress = arrayListOf<String>()
            mView.checkList.forEach {
                if (it is GroupBean) {
                    groupIds.add(it.groupId)
                } else if (it is MGDeviceBean) {
                    devAddress.add("${it.address}_${it.unitIndex}")
                }
            }
            val netData = arrayListOf<BaseNode>()
            mMeshAllData = CacheData.getInstance().serviceData
            var index = 0
            // The label lets a selected room end both loops as soon as its children are collected.
            jumpOut@for(fl in mMeshAllData){
                for (rm in fl.roomList) {
                    // With a room selected, every other room is skipped.
                    if (mView.selRoom != null && mView.selRoom?.id != rm.id) {
                        continue
                    }
                    val childList = arrayListOf<BaseNode>()
                    childList.addAll(rm.groupList.filter{
                        it.groupType ==DeviceType.light
                    })
                    childList.addAll(rm.deviceList.filter {
                        // Devices without a deviceBean are left out. Panels are listed only when
                        // they have more than one unit.
                        it.deviceBean!=null &&(it.productAttr.deviceType == DeviceType.light || (it.productAttr.deviceType == DeviceType.panel && it.productAttr.unitSize > 1))
                    })
                    // Empty rooms get no colour and do not advance index, so the colours alternate
                    // only across rooms that are shown.
                    if (childList.size > 0) {
                        val color = ContextCompat.getColor(mView.mContext(),
                            if (index % 2 == 0) R.color.homeItemBgColor1 else R.color.homeItemBgColor2)
                        index ++
                        rm.homeItemBgColor = color
                        // Adds size % 3 + 1 placeholders. For example, 4 children give 4 % 3 = 1,
                        // so the range 0..1 adds 2 placeholders and makes 6; 3 children add 1 and
                        // make 4.
                        for (i in 0..(childList.size % 3)) {
                            childList.add(PlaceholderNode())
                        }
                        childList.forEach{
                            if (it is MGDeviceBean) {
                                it.homeItemBgColor = color
                                // The key must match the "address_unitIndex" format used in the
                                // collection above.
                                if (devAddress.contains("${it.address}_${it.unitIndex}")) {
                                    it.check = true
                                }
                            } else if (it is GroupBean) {
                                it.homeItemBgColor = color
                                if (groupIds.contains(it.groupId)) {
                                    it.check = true
                                }
                            } else if (it is PlaceholderNode) {
                                it.homeItemBgColor = color
                            }
                        }
                        rm.isExpanded = true
                        rm.setChildNoteList(childList)
                        // With no room selected, the view gets room nodes with nested children.
                        // Otherwise it gets only the selected room's children as a flat list.
                        if (mView.selRoom ==null) {
                            netData.add(rm)
                        } else {
                            netData.addAll(childList)
                            break@jumpOut
                        }
                    }
                }
            }
            it.onNext(netData)
            it.onComplete()
        }.subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<MutableList<BaseNode>> {
                override fun onSubscribe(d: Disposable) {
                    refreshDataDisposable = d
                    addDisposable(d)
                }

                // mData is replaced only here, on the main thread, so getEnterSceneData reads the
                // list the view is showing.
                override fun onNext(t: MutableList<BaseNode>) {
                    mData.clear()
                    mData.addAll(t)
                    mView.refreshDataList(mData)
                }

                override fun onError(e: Throwable) {
                    mView.showErr(e.message ?: "")
                }

                override fun onComplete() {}
            })
    }

    /**
     * Toggles the check flag of a device or group. Unchecking a device also removes it from the
     * temporary group.
     */
    fun onItemClick(item: BaseNode) {
        AppCommUtil.vibrate()
        if (item is MGDeviceBean) {
            item.check = !item.check
            if (!item.check) {
                TempGroupUtil.getInstance().delDev(item)
            }
        } else if (item is GroupBean) {
            item.check = !item.check

        }
    }


    /**
     * Toggles the checked lights. If none of them is on, all are switched on; otherwise all are
     * switched off. status (1 on, 0 off) also serves as the log function type and value.
     */
    fun lightOnOff() {
        val list = mView.checkList
        if (list.isEmpty()) {
            mView.setLightness(0)
            mView.showToast("请先选择设备")
            return
        } else {
            val isOn = list.find { it.onOff } == null
            val status = if (isOn) 1 else 0
            if (controlList.isEmpty()) {
                resetControlList(list)
            }
            controlList.forEach{
                if (it == TempGroupUtil.getInstance().tempGroup) {
                    // Called before each send to the temporary group, whichever command is being
                    // sent.
                    TempGroupUtil.getInstance().startReplaceTempList()
                }
                MeshUtil.getInstance().onOffSet(it, isOn, 2.toByte())
            }
            // After switching on, the sliders show the first checked item's stored values. For a
            // group, the first member with a deviceBean is used.
            if (isOn){
                val control = list[0]
                if (control is MGDeviceBean) {
                    var brightness = DeviceUtil.getDevLightnessPercent(control, control.loopIndex)
                     // A stored lightness of 0 would show an on light at 0, so the slider shows
                     // 100 instead.
                     if (brightness == 0) brightness = 100
                    mView.setLightness(brightness)
                    var temperature = DeviceUtil.getDevColorTemperature(control, control.loopIndex)
                    mView.setTemperature(temperature)
                } else if (control is GroupBean) {
                    control.deviceList.find { it.deviceBean != null }?.let {
                        var brightness = DeviceUtil.getDevLightnessPercent(it, it.loopIndex)
                        mView.setLightness(brightness)
                        var temperature = DeviceUtil.getDevColorTemperature(it, it.loopIndex)
                        mView.setTemperature(temperature)
                    }
                }
            } else {
                mView.setLightness(0)
            }
            sendLog(controlList,status,status)
        }
    }

    /**
     * Sends lightness for every slider move. grade is 0 while dragging and 2 on the final value,
     * and only the final value is logged as function type 3.
     */
    fun lightLevel(percent: Int, end: Boolean) {
        val level = DeviceUtil.getLightnessOrTemperature(percent)
        val list = mView.checkList
        // Without a selection, the prompt and slider reset happen only on the final event, so a
        // drag shows one toast rather than many.
        if (list.isEmpty()) {
            if (end) {
                mView.setLightness(0)
                mView.showToast("请先选择设备")
            }
            return
        }
        if (controlList.isEmpty()) {
            resetControlList(list)
        }
        controlList.forEach{
            if (it == TempGroupUtil.getInstance().tempGroup) {
                TempGroupUtil.getInstance().startReplaceTempList()
            }
            val grade = if (end) {
                2.toByte()
            } else 0.toByte()
            MeshUtil.getInstance().sendLevel(it, level, grade)
        }

        //发记录
        if (end) {
            sendLog(controlList,3,percent)
        }
    }

    /**
     * Same flow as lightLevel for colour temperature. The final value is logged as type 4, and
     * resetTempK then updates the cached temperatures of the checked items.
     */
    fun lightTemperature(percent: Int,end: Boolean) {
        val kelvin = DeviceUtil.getLightnessOrTemperature(percent)
        val list = mView.checkList
        if (list.isEmpty()) {
            if (end) {
                mView.setLightness(0)
                mView.showToast("请先选择设备")
            }
            return
        }
        if (controlList.isEmpty()) {
            resetControlList(list)
        }
        controlList.forEach {
            if (it == TempGroupUtil.getInstance().tempGroup) {
                TempGroupUtil.getInstance().startReplaceTempList()
            }
            val grade = when {
                end -> 2.toByte()
                else -> 0.toByte()
            }
            MeshUtil.getInstance().sendTemperature(it, kelvin, grade)
        }
        if (end) {
            sendLog(controlList,4,percent)
        }
        if(end){
            // Passes the checked list, not controlList, so the cache is updated per checked device
            // or group.
            resetTempK(list, percent)
        }
    }

    /**
     * Called after the selection changes. It syncs the sliders with the first checked item that is
     * on, updates the all-select state, and clears controlList so the next command rebuilds it.
     */
    fun onCheckChange() {
        val selectList = mView.checkList
        val sel = selectList.find { it.onOff }
        if (sel == null) {
            mView.setLightness(0)
        } else if (sel is MGDeviceBean) {
            mView.setLightness(DeviceUtil.getDevLightnessPercent(sel, sel.loopIndex))
            mView.setTemperature(DeviceUtil.getDevColorTemperature(sel, sel.loopIndex))
        } else if (sel is GroupBean) {
            (sel.deviceList.find { it.deviceBean != null } ?: return).let {
                mView.setLightness(DeviceUtil.getDevLightnessPercent(it, it.loopIndex))
                mView.setTemperature(DeviceUtil.getDevColorTemperature(it, it.loopIndex))
            }
        }
        // With nothing checked, the second flag is true. With nothing unchecked, the first flag is
        // true. A partial selection passes false for both.
        if (selectList.isEmpty()) {
            mView.allSelChange(false, true)
        } else if (mView.unCheckList.isEmpty()) {
            mView.allSelChange(true, false)
        } else {
            mView.allSelChange(false, false)
        }
        clearControlList()
    }

    /**
     * Replaces controlList with whatever DeviceUtil derives from the checked and unchecked items,
     * the light type, the selected room and the last mesh snapshot.
     */
    fun resetControlList(sendList: List<IControl>) {
        controlList.clear()
        controlList.addAll(DeviceUtil.resetControlListHome(sendList, mView.unCheckList, DeviceType.light,mView.selRoom,mMeshAllData))
    }

    /**
     * Collects the checked devices and groups for a scene, grouped into cloned rooms whose device
     * and group lists hold only the checked items.
     */
    fun getEnterSceneData(): ArrayList<RoomBean> {
        val room = mView.selRoom
        var retData = arrayListOf<RoomBean>()
        if (room == null) {
            // Without a selected room, mData holds RoomBean nodes, so checked items are read from
            // each room's children. Rooms with nothing checked are left out.
            for (entity in mData) {
                if (entity !is RoomBean) continue
                entity.childNode?.let { list ->
                    val selData = list.filter {
                        (it is MGDeviceBean && it.check)
                                || (it is GroupBean && it.check)
                    }
                    if (selData.isEmpty()) return@let
                    val saveRoom = entity.clone()
                    saveRoom.deviceList = ArrayList()
                    saveRoom.groupList = ArrayList()
                    selData.forEach {
                        if (it is GroupBean) {
                            saveRoom.groupList.add(it)
                        } else if (it is MGDeviceBean) {
                            saveRoom.deviceList.add(it)
                        }
                    }
                    retData.add(saveRoom)
                }
            }
        } else {
            // With a room selected, mData already holds that room's children, so they are filtered
            // directly. The room is returned even when nothing is checked, with empty lists. If
            // clone returns null, the result is an empty list.
            val saveRoom = room.clone() ?: return arrayListOf()
            val selData = mData.filter {
                (it is MGDeviceBean && it.check)
                        || (it is GroupBean && it.check)
            }
            saveRoom.deviceList = ArrayList()
            saveRoom.groupList = ArrayList()
            selData.forEach {
                if (it is GroupBean) {
                    saveRoom.groupList.add(it)
                } else if (it is MGDeviceBean) {
                    saveRoom.deviceList.add(it)
                }
            }
            // Only this branch also sets the clone's child nodes to the checked items.
            saveRoom.setChildNoteList(selData)
            retData.add(saveRoom)
        }
        return retData
    }
}
