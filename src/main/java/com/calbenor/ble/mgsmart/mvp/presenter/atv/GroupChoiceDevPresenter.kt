/*
 * Loads a mesh's floors, rooms and devices from the server, marks the devices already in a group,
 * and then creates or updates that group on the server and on the mesh devices. getAllDevice fills
 * mList and getDetail fills mOldDeviceList; both end in parseList, which does nothing until mList
 * has data, so either reply can arrive first. createGroup and updateGroup call the server first
 * and only on code 200 pass the selection to addDevGroup or updateDevGroup, which send the mesh
 * commands on a new thread and report back on the main thread. Progress shown before a server call
 * is hidden only when the mesh step completes or something fails.
 */
package com.calbenor.ble.mgsmart.mvp.presenter.atv

import android.os.SystemClock
import android.text.TextUtils

import com.blankj.utilcode.util.GsonUtils
import com.calbenor.ble.mgsmart.base.BasePresenter
import com.calbenor.ble.mgsmart.entity.ResultBean
import com.calbenor.ble.mgsmart.entity.app.FloorBean
import com.calbenor.ble.mgsmart.entity.app.GroupBean
import com.calbenor.ble.mgsmart.entity.app.MGDeviceBean
import com.calbenor.ble.mgsmart.entity.app.RoomBean
import com.calbenor.ble.mgsmart.model.bc.DeviceModel
import com.calbenor.ble.mgsmart.model.bc.GroupModel
import com.calbenor.ble.mgsmart.model.network.BaseRequestBack
import com.calbenor.ble.mgsmart.model.network.MyRequestBack
import com.calbenor.ble.mgsmart.mvp.iv.atv.IGroupChoiceDevice
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

class GroupChoiceDevPresenter: BasePresenter<IGroupChoiceDevice>() {

    private val deviceModel = DeviceModel()
    private val groupModel = GroupModel()

    /**
     * Floor tree from the server; parseList rewrites each room's device list in place and hands
     * this same list to the view.
     */
    private val mList: MutableList<FloorBean> = mutableListOf()
    /**
     * Devices already in the group, from getDetail; parseList uses them to pre-check entries, and
     * updateDevGroup uses them as the baseline for the add/remove diff.
     */
    private val mOldDeviceList: ArrayList<MGDeviceBean> = ArrayList()

    private var mMsg: String = ""

    fun getAllDevice(){
        deviceModel.getDeviceListInRoom(MeshUtil.getInstance().meshId, mView.getDeviceType(), mView.mContext(),
                object : BaseRequestBack<Any>(){
                    override fun requestSuccess(result: ResultBean<Any>) {
                        if (result.code == 200) {
                            // An empty floor list still reaches parseList after the message, but
                            // since mList is then empty it returns without calling setData.
                            val data = result.data as Map<String, Any?>?
                            if (data != null){
                                var list: MutableList<FloorBean>? = (data["floorList"]) as MutableList<FloorBean>?
                                if (list == null){
                                    list = ArrayList()
                                }
                                if (list.isEmpty()){
                                    mView.showErr("暂无楼层房间，请先添加楼层房间")
                                }
                                mList.clear()
                                mList.addAll(list)
                                parseList()
                            }
                        }else{
                            mView.showErr(result.msg)
                        }
                    }

                    override fun requestError(throwable: Throwable) {
                        mView.showErr(throwable.message ?: "设备信息获取失败")
                    }

                    // Only hides progress; requestBefore shows none here.
                    override fun requestComplete() = mView.hintProgress()

                    override fun requestBefore(d: Disposable) {}
                })
    }

    fun getDetail(groupId: Long) {
        groupModel.getGroupDetail(groupId, mView.mContext(), object: MyRequestBack<Map<String, Any>>(){
            override fun requestSuccess(result: ResultBean<Map<String, Any>>) {
                if (result.code == 200 && result.data != null){
                    // A non-empty message is shown as a warning, but the device list is still
                    // loaded.
                    if (!TextUtils.isEmpty(result.msg)){
                        mView.showWrong(result.msg)
                        mMsg = result.msg
                    }
                    // The data is an untyped map, so deviceList is serialized and parsed again
                    // with a list type to get real MGDeviceBean objects.
                    val tmp = GsonUtils.toJson(result.data!!["deviceList"])
                    mOldDeviceList.clear()
                    mOldDeviceList.addAll(GsonUtils.fromJson(tmp, GsonUtils.getListType(MGDeviceBean::class.java)))
                    parseList()
                }


            }

        })
    }

    private fun parseList(){
        if (mList.isEmpty()){
            return
        }
        // Starts as the first room that has any devices, then is overwritten by each room holding
        // a group member, so it ends as the last such room; e.g. rooms R1(devices), R2(member)
        // gives R2, and no members at all gives R1.
        var roomBean: RoomBean? = null
        val oldList: MutableList<MGDeviceBean> = mutableListOf()
                mList.forEach { floor ->
                    var isExpand = false
                    floor.roomList.forEach { room ->
                        if (room.deviceList.isNotEmpty()) {
                            if (roomBean == null) {
                                roomBean = room
                            }
                        }
                        val list: MutableList<MGDeviceBean> = arrayListOf()
                        room.deviceList.forEach { genDev ->
                            if (genDev.isUnitMode) {
                                genDev.loopList.forEach { loopBean ->
                                    loopBean.device = genDev
                                    val loop: MGDeviceBean? = mOldDeviceList.firstOrNull {
                                        it.address == genDev.address && it.unitIndex == loopBean.unitIndex
                                    }
                                    if (loop != null) {
                                        loopBean.check = true
                                        oldList.add(loopBean)
                                        roomBean = room
                                        isExpand = true
                                    }
                                    list.add(loopBean)
                                }
                            }else{
                                // Plain devices are matched on address alone.
                                if (mOldDeviceList.isNotEmpty()){
                                    mOldDeviceList.firstOrNull { it.address == genDev.address }?.let {
                                        genDev.check = true
                                        oldList.add(genDev)
                                        roomBean = room
                                        isExpand = true
                                    }
                                }
                                list.add(genDev)
                            }
                        }
                        room.deviceList.clear()
                        // false sorts before true, so entries whose deviceBean is non-null come
                        // first; the sort is stable, so [x(null), y(set), z(null)] becomes [y, x,
                        // z].
                        list.sortWith( Comparator{ o1, o2 -> return@Comparator (o1.deviceBean == null).compareTo(o2.deviceBean == null) })
                        room.deviceList.addAll(list)
                    }
                    // A floor opens only if one of its rooms holds a pre-selected device.
                    floor.expanded = isExpand
                }

        mView.setData(mList, oldList, roomBean)
    }

    fun createGroup(){
        // An empty selection stops here, so addDevGroup never receives an empty list from this
        // path.
        if (mView.getSelectList().isEmpty()){
            mView.showWrong("请先选择设备")
            return
        }
        groupModel.createGroup(MeshUtil.getInstance().meshId, mView.getGroupName(), mView.getDeviceType(), mView.getRoomId(), mView.getSelectList(),
                mView.mContext(), object : BaseRequestBack<Map<String, GroupBean>>(){
            override fun requestBefore(d: Disposable) { mView.showProgress("正在创建组...") }

            override fun requestSuccess(result: ResultBean<Map<String, GroupBean>>) {
                if (result.code == 200){
                    // Progress stays up on success; addDevGroup hides it once all mesh commands
                    // finish.
                    result.data?.let { resp -> resp["group"]?.let { addDevGroup(it) } }
                }else{
                    mView.showErr(result.msg)
                    mView.hintProgress()
                }
            }

            override fun requestError(throwable: Throwable) {
                mView.showErr(throwable.message ?: "创建失败")
                mView.hintProgress()
            }

            // Left empty so progress is not closed before the mesh step runs.
            override fun requestComplete() {}
        })
    }

    fun updateGroup(){
        // Requires getGroupId() to be non-null; otherwise the !! throws before any request is
        // made.
        groupModel.updateGroupDev(mView.getGroupId()!!, mView.getDeviceGroupId(), mView.getRoomId(),
                mView.getSelectList(), mView.mContext(), object : BaseRequestBack<Any>(){
            override fun requestBefore(d: Disposable) {
                mView.showProgress("正在更新群组设备..")
            }

            override fun requestError(throwable: Throwable) {
                mView.hintProgress()
                mView.showErr(throwable.message ?: "更新失败！")
            }

            override fun requestSuccess(result: ResultBean<Any>) {
                if (result.code == 200) {
                    // On success the local mesh membership is brought in line with the new
                    // selection.
                    updateDevGroup()
                }else{
                    mView.showErr(result.msg)
                    mView.hintProgress()
                }
            }

            override fun requestComplete() {}
        })
    }

    /**
     * zip pairs each selected device with one interval tick, so commands go out about 20 ms apart:
     * with three devices at roughly 20, 40 and 60 ms. The stream completes once the device list
     * runs out.
     */
    fun addDevGroup(group: GroupBean){
        // One group command per selected device, paced by a 20 ms interval
        Observable.zip(Observable.fromIterable(mView.getSelectList()), Observable.interval(20, TimeUnit.MILLISECONDS),
                BiFunction<MGDeviceBean, Long, Boolean> {
                    t1, t2 ->  MeshUtil.getInstance().addGroup(t1, group.groupId)
                    return@BiFunction true
                }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : Observer<Boolean> {
            override fun onNext(t: Boolean) {
            }

            override fun onComplete() {
                // The group name is set only after every device has been sent its add command.
                MeshUtil.getInstance().setGroupName(group.groupId, group.groupName)
                mView.hintProgress()
                mView.onSaveSuccess()
            }

            override fun onSubscribe(d: Disposable) { addDisposable(d) }

            // On error, progress is hidden but onSaveSuccess is not called.
            override fun onError(e: Throwable) { mView.hintProgress() }

        })
    }

    /**
     * Works on a copy so mOldDeviceList keeps the state loaded by getDetail; e.g. with old {A, B}
     * and selection {B, C}, C is added, B is struck from the copy and A is removed from the group.
     */
    fun updateDevGroup(){
        val oldMacList: MutableList<MGDeviceBean> = ArrayList<MGDeviceBean>()
        oldMacList.addAll(mOldDeviceList)
        Observable.create(ObservableOnSubscribe<Boolean>{
            // Add newly selected devices to the group; whatever remains in oldMacList was deselected
            mView.getSelectList().forEach { selectBean ->
                if (selectBean.deviceBean != null) {
                    // Adds only entries that have a deviceBean and are not already in the group,
                    // then pauses 30 ms on this worker thread between commands.
                    if (!selectBean.groupIdsInMesh.contains(mView.getDeviceGroupId())) {
                        MeshUtil.getInstance().addGroup(selectBean, mView.getDeviceGroupId())
                        SystemClock.sleep(30)
                    }
                }
                // Any selected entry that was already a member is dropped from the copy, so the
                // entries that remain are the ones deselected.
                val old: MGDeviceBean? = oldMacList.firstOrNull { it.address == selectBean.address && it.unitIndex==selectBean.unitIndex }
                if (old != null){
                    oldMacList.remove(old)
                }
            }
            if (oldMacList.size > 0){
                oldMacList.forEach {
                    MeshUtil.getInstance().delGroupByDev(it, mView.getDeviceGroupId())
                    SystemClock.sleep(30)
                }
            }
            // Completes without emitting any items; only onComplete matters to the observer.
            it.onComplete()
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : Observer<Boolean>{
            override fun onNext(t: Boolean) {
            }

            override fun onComplete() {
                mView.hintProgress()
                mView.onSaveSuccess()
            }

            override fun onSubscribe(d: Disposable) {
                addDisposable(d)
            }

            // An error shows a toast.
            override fun onError(e: Throwable) {
                mView.showToast(e.message ?: " ")
            }

        })
    }
}
