/*
 * Drives the curtain control screen: it builds a room-grouped list of curtain groups and devices
 * matching one open direction from the cached mesh data, sends opening-level commands over the
 * mesh, logs final values and prepares selected items for the scene page. refreshDataList fills
 * mMeshAllData and mData and clears controlList. setLevel later rebuilds controlList from the
 * view's checked and unchecked lists and mMeshAllData, so it depends on a prior refreshDataList.
 * onCheckChange also clears controlList, so each selection change yields a fresh target list on
 * the next level change. getEnterSceneData reads the check flags on the nodes held in mData.
 */
package com.calbenor.ble.mgsmart.mvp.presenter.fgm

import android.text.TextUtils

import androidx.core.content.ContextCompat

import com.blankj.utilcode.util.LogUtils
import com.chad.library.adapter.base.entity.node.BaseNode
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.CommControlPresenter
import com.calbenor.ble.mgsmart.entity.ResultBean
import com.calbenor.ble.mgsmart.entity.app.CurtainOpenDir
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
import com.calbenor.ble.mgsmart.mvp.iv.fgm.ICurtainFgm
import com.calbenor.ble.mgsmart.utils.CacheData
import com.calbenor.ble.mgsmart.utils.ble.DeviceUtil
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil
import com.calbenor.ble.mgsmart.utils.ble.TempGroupUtil

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

/**
 * 窗帘调节界面的 presenter
 *
 */
class CurtainFgmPresenter : CommControlPresenter<ICurtainFgm>() {

    /**
     * Used only by sendLog to save the history entry.
     */
    private val deviceModel=DeviceModel()

    /**
     * 缓存的全部楼层数据
     */
    private var mMeshAllData: List<FloorBean> = ArrayList()
    /**
     * Holds the last list shown: RoomBean nodes when no room is selected, or one room's flat child
     * list when a room is selected; getEnterSceneData relies on that shape.
     */
    private val mData: MutableList<BaseNode> = ArrayList()
    /**
     * Tracks the pending delayed refresh so overlapping calls can be merged.
     */
    private var refreshDisposable: Disposable? = null

    /**
     * 刷新设备状态
     */
    fun refreshDevState() {
        // While an earlier delayed refresh is still pending, the call is dropped, so a burst of
        // calls within 500 ms produces a single notifyAdapter.
        if (refreshDisposable != null && !refreshDisposable?.isDisposed!!) return
        // The emitted value is ignored; only completion after the delay matters, and it triggers
        // the adapter update on the main thread.
        Observable.just(0)
                .delay(500, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Any> {
                    override fun onComplete() {
                        mView.notifyAdapter()
                    }

                    override fun onSubscribe(d: Disposable) {
                        // Handing the disposable to addDisposable lets the base presenter dispose
                        // it together with the others.
                        addDisposable(d)
                        refreshDisposable = d
                    }

                    override fun onNext(t: Any) {
                    }

                    override fun onError(e: Throwable) {
                    }

                })
    }

    /**
     * 刷新设备列表数据
     */
    fun refreshDataList(openDir:CurtainOpenDir) {
        // The old control targets may not match the rebuilt list, so they are dropped and setLevel
        // regenerates them.
        clearControlList()
        // Disposing the previous build stops an older, slower run from delivering a stale list
        // after this one.
        if (refreshDataDisposable != null) refreshDataDisposable?.dispose()
        Observable.create(ObservableOnSubscribe<MutableList<BaseNode>> { emitter ->

            val groupId: MutableList<Int> = ArrayList()
            val devId: MutableList<String> = ArrayList()

            // The current selection is captured as keys before the list is rebuilt, so check marks
            // can be restored on the nodes taken from the cache.
            for (bean in mView.checkList) {
                if (bean is GroupBean) {
                    groupId.add(bean.groupId)
                } else if (bean is MGDeviceBean) {
                    // Device key is address plus unit index, e.g. address 12 and unit 1 give
                    // "12_1", so units of one device stay distinct.
                    devId.add(bean.address.toString() + "_" + bean.unitIndex)
                }
            }

            val allData: MutableList<BaseNode> = mutableListOf()

            val meshData = CacheData.getInstance().serviceData
            // Kept for resetControlList, which needs the full mesh data.
            mMeshAllData = meshData
            // Counts only rooms that have matching items, so row colours alternate between visible
            // rooms.
            var index = 0
            for (floorBean in meshData) {
                for (roomBean in floorBean.roomList) {
                    // With a room selected, every other room is skipped.
                    if (mView.selRoom != null && mView.selRoom?.id != roomBean.id) {
                        continue
                    }
                    val childList: MutableList<BaseNode> = ArrayList()
                    //添加当前属性设备下的群组
                    childList.addAll(roomBean.groupList.filter { node -> node.groupType == DeviceType.curtain && node.deviceList.any { it.productAttr.openDirection == openDir} })
                    //添加当前属性的设备
                    childList.addAll(roomBean.deviceList.filter { bean -> bean.deviceBean != null && bean.productAttr.deviceType == DeviceType.curtain && bean.productAttr.openDirection == openDir})

                    if (childList.size > 0) {
                        val bgColor = ContextCompat.getColor(mView.mContext(), if (index++ % 2 == 0) R.color.homeItemBgColor1 else R.color.homeItemBgColor2)
                        roomBean.homeItemBgColor = bgColor
                        // Pads the grid with size % 3 + 1 placeholders: 4 items give 1, so 2 are
                        // added for 6; 3 items give 0, so 1 is added for 4.
                        val lastLineNum = childList.size % 3
                        for (i in 0..lastLineNum) childList.add(PlaceholderNode())
                        for (i in childList) {
                            if (i is MGDeviceBean) {
                                //设置背景颜色
                                i.homeItemBgColor = bgColor
                                //设备之前被选中，则重新选中设备
                                if (devId.contains(i.address.toString() + "_" + i.unitIndex)) {
                                    // Flags are only set here, never cleared; a node that is no
                                    // longer in the key list keeps any check it already has.
                                    i.check = true
                                }
                            } else if (i is GroupBean) {
                                //设置背景颜色
                                i.homeItemBgColor = bgColor
                                //群组之前被选中，则重新选中群组
                                if (groupId.contains(i.groupId)) {
                                    i.check = true
                                }
                            } else if (i is PlaceholderNode) {
                                //填充占位视图的颜色
                                i.homeItemBgColor = bgColor
                            }
                        }
                        roomBean.isExpanded=true
                        roomBean.childNoteList=childList
                        // Without a selected room, each room becomes one expanded node and the
                        // loop moves on. With a selected room, its children are emitted flat and
                        // the build ends, since only that room passes the filter above.
                        if (mView.selRoom == null) {
                            allData.add(roomBean)
                            continue
                        }else{
                            allData.addAll(childList)
                            emitter.onNext(allData)
                            emitter.onComplete()
                            return@ObservableOnSubscribe
                        }
                    }
                }
            }
            // Reached when no room is selected, or when the selected room had no matching items,
            // in which case an empty list is emitted.
            emitter.onNext(allData)
            emitter.onComplete()
        })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<MutableList<BaseNode>> {
                    override fun onComplete() {
                    }

                    override fun onSubscribe(d: Disposable) {
                        refreshDataDisposable = d
                        addDisposable(d)
                    }

                    override fun onNext(t: MutableList<BaseNode>) {
                        mData.clear()
                        mData.addAll(t)
                        mView.refreshDataList(t)
                    }

                    // Failures are ignored, so the view keeps its previous list.
                    override fun onError(e: Throwable) {
                    }
                })
    }

    /**
     * 窗帘开合度设置
     */
    fun setLevel(percent:Int,end:Boolean) {
        val checkList= mView.checkList
        // The converted value is what goes to the mesh; the raw percent is kept for the log.
        val openPercent = DeviceUtil.getLightnessOrTemperature(percent)
        if (checkList.isEmpty()) {
            // Calls with end false return silently, so only the final value of a drag triggers the
            // reset to 50 and the prompt.
            if (end){
                //没有选中设备要回到50%的进度
                mView.setOpenPercent(50)
                mView.showToast("请先选择设备")
            }
            return
        }
        //控制列表为空时重新生成
        if (controlList.isEmpty()) {
            // Built once per selection, so repeated drag updates reuse the same targets until a
            // refresh or check change clears them.
            resetControlList(checkList)
        }
        for (con in controlList) {
            // The temporary group gets startReplaceTempList called before its level is sent.
            if (con == TempGroupUtil.getInstance().tempGroup)
                TempGroupUtil.getInstance().startReplaceTempList()
            // The last argument is 2 for the final value and 0 for intermediate values.
            MeshUtil.getInstance().sendLevel(con, openPercent, false, if (end) 2.toByte() else 0.toByte())
        }
        // 保存最终数值时添加日志
        if(end){
            // The log records 100 - percent, e.g. percent 30 is logged as 70%.
            sendLog(controlList,3,100- percent)
        }
    }

    /**
     * 手动添加日志
     */
    fun sendLog(controlList: List<IControl>, functionType:Int,value: Int){
        // Builds the message text off the main thread, then posts it to the bus and saves it
        // through deviceModel.
        Observable.create(ObservableOnSubscribe<HistoryMsgBean> { emitter ->
            val historyMsgBean = HistoryMsgBean()
            historyMsgBean.targetType=1
            historyMsgBean.functionType=functionType
            val collect= ArrayList<String>()
            collect.joinToString(  "、")
            for (control in controlList) {
                // Group id 254 is labelled as the whole house instead of by name.
                if(control is GroupBean&&control.groupId==254){
                    collect.add("全屋")
                } else if (control is GroupBean && control == TempGroupUtil.getInstance().tempGroup) {
                    // The temporary group is expanded into the names of its member devices.
                    for ((_, value) in TempGroupUtil.getInstance().tempDevList) {
                        collect.add(value.deviceName)
                    }
                } else if (control is GroupBean){
                    //真实组
                    var groupName=MeshUtil.getInstance().getGroupNameInNet(control.groupId)
                    // When the mesh has no name for the group, the id plus "组" is used, e.g. "5组".
                    if(TextUtils.isEmpty(groupName))groupName=control.groupId.toString()+"组"
                    collect.add(groupName)
                }else if (control is MGDeviceBean) collect.add(control.deviceName)
            }
            // Names are joined with "、" and followed by ":"; only function type 3 appends the
            // curtain text.
            val text=StringBuffer(collect.joinToString("、")).append(":")
            if(functionType==3)text.append("窗帘开合调节为${value}%")
            LogUtils.e(text.toString())
            historyMsgBean.content=text.toString()
            emitter.onNext(historyMsgBean)
            emitter.onComplete()
        }).subscribeOn(Schedulers.newThread())
                .subscribe(object : Consumer<HistoryMsgBean> {
                    override fun accept(t: HistoryMsgBean?) {
                        // The message is broadcast first; the save callbacks are all empty, so a
                        // failed save is neither reported nor retried.
                        RxBus.get().post(BusBean(R.id.home_msg_event).setObj(t))
                        deviceModel.saveLog(t!!,mView.mContext(),object : BaseRequestBack<Any>(){
                            override fun requestBefore(d: Disposable) {}
                            override fun requestSuccess(result: ResultBean<Any>) {}
                            override fun requestError(throwable: Throwable) {}
                            override fun requestComplete() {}
                        })

                    }
                })
    }


    /**
     * Lets refreshDataList dispose a still-running build before starting another.
     */
    private var refreshDataDisposable: Disposable? = null



    /**
     * 重置controlList
     */
    private fun resetControlList(sendList: List<IControl>){
        controlList.clear()
        // The targets come from DeviceUtil.resetControlListHome, given the checked and unchecked
        // items, the curtain type, the selected room and the cached mesh data.
        controlList.addAll(DeviceUtil.resetControlListHome(sendList,mView.unCheckList,DeviceType.curtain, mView.selRoom,mMeshAllData))
    }

    /**
     * 组装场景页面需要的数据，传递用户选中的群组
     */
    fun getEnterSceneData():ArrayList<RoomBean> {
        val resultList= ArrayList<RoomBean>()
        // Matches the two shapes of mData: room nodes when no room is selected, flat items
        // otherwise.
        if(mView.selRoom==null){
            for (item in mData) {
                if(item is RoomBean){
                    if(item.childNode!=null){
                        //取出房间下的所有选中设备
                        val checkList= (item.childNode as MutableList<BaseNode>).filter { (it is MGDeviceBean&&it.check) || (it is GroupBean&&it.check) }
                        // Rooms with nothing checked are left out of the result.
                        if(checkList.isEmpty())continue
                        //克隆被选中的房间不污染原数据
                        val sendRoomBean=item.clone()
                        //创建房间下的子列表集合
                        sendRoomBean.deviceList=ArrayList()
                        sendRoomBean.groupList=ArrayList()
                        //遍历子列表将数据选中数据取出
                        checkList.forEach {
                            // Each checked item is sorted into the clone's group or device list by
                            // its type.
                            if(it is GroupBean)sendRoomBean.groupList.add(it)
                            else if(it is MGDeviceBean)sendRoomBean.deviceList.add(it)
                        }
                        //添加房间数据到发送数据
                        resultList.add(sendRoomBean)
                    }
                }
            }

        }else{
            //取出房间下的所有选中设备
            val checkList= mData.filter { (it is MGDeviceBean&&it.check) || (it is GroupBean&&it.check) }
            //克隆被选中的房间不污染原数据
            val sendRoomBean=mView.selRoom!!.clone()
            // Fresh lists on the clone keep the selected room's own lists unchanged.
            sendRoomBean.deviceList=ArrayList()
            sendRoomBean.groupList=ArrayList()
            checkList.forEach {
                if(it is GroupBean)sendRoomBean.groupList.add(it)
                else if(it is MGDeviceBean)sendRoomBean.deviceList.add(it)
            }
            // Only this branch also fills childNoteList with the checked items.
            sendRoomBean.childNoteList=checkList
            resultList.add(sendRoomBean)
        }
        return resultList
    }

    /**
     * 选中状态变化（全选，单选，反选）
     */
    fun onCheckChange() {
        val checkList = mView.checkList
        if(checkList.isNotEmpty()){
            //用于显示开合度的设备
            var showPercentDev:MGDeviceBean?=null
            // Only the first checked item decides the shown percent; for a group, its first member
            // device is used.
            if(checkList[0]is MGDeviceBean){
                //选中的是设备
                showPercentDev=checkList[0]as MGDeviceBean
            }else{
                //选中的是群，取群下的第一个设备获取开合度
                if((checkList[0]as GroupBean).deviceList.size>0)showPercentDev=(checkList[0]as GroupBean).deviceList[0]
            }
            var percent=0
            // If no device is found or it is off, the view shows 0.
            if(showPercentDev!=null&&showPercentDev.onOff){
                percent=DeviceUtil.getDevLightnessPercent(showPercentDev,showPercentDev.loopIndex)
            }
            mView.setOpenPercent(percent)
        }

        // Clearing here makes the next setLevel build its targets from the new selection.
        clearControlList()
        if (checkList.isEmpty()) {
            // Select-all state: nothing checked gives (false, true), nothing unchecked gives
            // (true, false), a mix gives (false, false).
            mView.allSelChange(false, true)
        } else {
            if (mView.unCheckList.isEmpty())
                mView.allSelChange(true, false)
            else
                mView.allSelChange(false, false)
        }
    }

}
