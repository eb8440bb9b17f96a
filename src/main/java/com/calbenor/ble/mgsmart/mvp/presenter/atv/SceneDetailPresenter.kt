/*
 * Drives a scene-editing screen: it loads a scene from the server, matches its stored groups and
 * devices against the locally cached floors and rooms, and shows them as a drill-down list of
 * rooms, then a group's devices or a device's loops. mData holds the selected rooms and is the one
 * source from which getShowListLv1 builds the first level and getList builds the save payload, so
 * removeDev and getSceneDetail both finish by rebuilding from it. Saving runs in a fixed order:
 * the server create or update, then deleting the scene from the mesh, a two-second wait, and
 * re-adding each device to the scene at a 60 ms pace. Colour-temperature changes are written into
 * cached unit state on a background thread and followed by a delayed adapter refresh; the Rx
 * chains observe on the main thread before touching the view.
 */
package com.calbenor.ble.mgsmart.mvp.presenter.atv

import android.text.TextUtils

import androidx.core.content.ContextCompat

import com.blankj.utilcode.util.LogUtils
import com.chad.library.adapter.base.entity.node.BaseNode
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BasePresenter
import com.calbenor.ble.mgsmart.entity.ResultBean
import com.calbenor.ble.mgsmart.entity.api.SceneGroupDevBean
import com.calbenor.ble.mgsmart.entity.app.CurtainOpenDir
import com.calbenor.ble.mgsmart.entity.app.DeviceType
import com.calbenor.ble.mgsmart.entity.app.FloorBean
import com.calbenor.ble.mgsmart.entity.app.GroupBean
import com.calbenor.ble.mgsmart.entity.app.IControl
import com.calbenor.ble.mgsmart.entity.app.LoopBean
import com.calbenor.ble.mgsmart.entity.app.MGDeviceBean
import com.calbenor.ble.mgsmart.entity.app.PlaceholderNode
import com.calbenor.ble.mgsmart.entity.app.RoomBean
import com.calbenor.ble.mgsmart.entity.app.SceneBean
import com.calbenor.ble.mgsmart.entity.app.SceneDevBean
import com.calbenor.ble.mgsmart.model.bc.RoomModel
import com.calbenor.ble.mgsmart.model.bc.SceneModel
import com.calbenor.ble.mgsmart.model.network.BaseRequestBack
import com.calbenor.ble.mgsmart.mvp.iv.atv.ISceneDetail
import com.calbenor.ble.mgsmart.utils.CacheData
import com.calbenor.ble.mgsmart.utils.ble.DeviceUtil
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList
import java.util.concurrent.TimeUnit

class SceneDetailPresenter : BasePresenter<ISceneDetail>() {
    private val roomModel: RoomModel = RoomModel()
    private val sceneModel: SceneModel = SceneModel()
    /**
     * Null until the first successful floor request; after that getAllFloorAndRoom hands this
     * cached list to the view without asking the server again.
     */
    private var allFloorRoomList: MutableList<FloorBean>? = null
    /**
     * 0 is the room list, 1 is the contents of one group or device, 2 is the loops of a device
     * opened from level 1; expandData raises it and backLevel lowers it.
     */
    private var mShowLevel = 0//目前展示的级别
    /**
     * Rooms that kept at least one entry under the current btnType filter; backLevel shows this
     * list again when returning to the top level.
     */
    private var mShowListLv1: MutableList<BaseNode> = ArrayList()

    // 展开后的第二、三级数据
    private var mDataLv2: IControl? = null
    /**
     * Set by expandData when level 2 is reached; holds the device whose loops are being shown.
     */
    private var mDataLv3: MGDeviceBean? = null
    /**
     * 1 keeps light groups plus light and panel devices, 2 keeps curtains with CurtainOpenDir.ver,
     * 3 keeps curtains with CurtainOpenDir.hor, and any other value shows no entries.
     */
    private var btnType = 1//按钮类型，决定第一级列表的过滤方式
    /**
     * Set by getSceneDetail; when it is 2, scene groups whose status is 2 are kept instead of
     * skipped.
     */
    private var changeMode = 0

    /**
     * 设置按钮类型
     */
    fun setBtnViewType(type:Int) {
        // Only stores the value; the first-level list changes on the next getShowListLv1 call.
        btnType = type
    }

    /**
     * The latest temperature job; resetTempK disposes it before starting another, so only the
     * newest selection is applied.
     */
    private var setTempKDisposable: Disposable? = null
    /**
     * Lets refreshMeshList skip starting a second delayed refresh while this one still reports not
     * disposed.
     */
    private var refreshDisposable: Disposable? = null
    // 总数据
    private var mData:ArrayList<BaseNode> = arrayListOf()
    private var mShowListLv3: MutableList<BaseNode> = ArrayList()

    /**
     * Replaces the selection with the given rooms and immediately rebuilds and shows the first
     * level.
     */
    fun parseSelList(data: MutableList<RoomBean>) {
        mData.clear()
        mData.addAll(data)
        getShowListLv1()
    }

    /**
     * 获取第一级展示列表
     */
    fun getShowListLv1() {
        // Always returns to level 0, because the rebuilt room list is the top level whatever was
        // shown before.
        mShowLevel = 0
        mShowListLv1.clear()
        var mIndex = 0
        for (node in mData) {
            if (node is RoomBean) {
                val mSaveList: MutableList<BaseNode> = ArrayList()
                val groupList: MutableList<GroupBean> = node.groupList
                // A curtain group is kept when at least one of its devices has the wanted opening
                // direction, so a group mixing both directions appears under type 2 and type 3.
                val filterList = groupList.filter {
                    when (btnType) {
                        1 -> {
                            it.groupType == DeviceType.light
                        }
                        2 -> {
                            if (it.groupType == DeviceType.curtain) {
                                val deviceList = it.deviceList
                                deviceList.firstOrNull { dev ->
                                    dev.productAttr.openDirection == CurtainOpenDir.ver
                                } != null
                            } else false
                        }
                        3 -> {
                            if (it.groupType == DeviceType.curtain) {
                                val deviceList = it.deviceList
                                deviceList.firstOrNull { dev ->
                                    dev.productAttr.openDirection == CurtainOpenDir.hor
                                } != null
                            } else false
                        }
                        else -> {
                            false
                        }
                    }
                }
                // Matching groups come first in each room, followed by matching devices.
                mSaveList.addAll(filterList)
                val deviceList = node.deviceList
                // Entries that are not MGDeviceBean are dropped whatever the type.
                val filterList1 = deviceList.filter {
                    when (btnType) {
                        1 -> {
                            if (it is MGDeviceBean)
                                it.productAttr.deviceType == DeviceType.light ||
                            it.productAttr.deviceType == DeviceType.panel
                            else false
                        }
                        2 -> {
                            if (it is MGDeviceBean) it.productAttr.deviceType == DeviceType.curtain &&
                            it.productAttr.openDirection == CurtainOpenDir.ver
                            else false
                        }
                        3 -> {
                            if (it is MGDeviceBean) it.productAttr.deviceType == DeviceType.curtain &&
                                    it.productAttr.openDirection == CurtainOpenDir.hor
                            else false
                        }
                        else -> {
                            false
                        }
                    }
                }
                mSaveList.addAll(filterList1)
                // Rooms with no matching entries are left out of the list entirely.
                if (mSaveList.isNotEmpty()) {
                    // mIndex counts only rooms that are shown, so colours alternate among visible
                    // rooms: with rooms A (no matches), B and C, B gets colour 1 and C gets colour
                    // 2.
                    val color = ContextCompat.getColor(
                        mView!!.mContext(),
                        if ((mIndex % 2) == 0) R.color.homeItemBgColor1 else R.color.homeItemBgColor2
                    )
                    node.homeItemBgColor = color
                    // The range 0..surplus is inclusive, so surplus + 1 placeholders are added: 4
                    // entries give surplus 1 and two placeholders (6 in total), while 3 entries
                    // give surplus 0 and one placeholder.
                    val surplus = mSaveList.size % 3
                    for (i in 0..surplus) {
                        val placeholderNode = PlaceholderNode()
                        mSaveList.add(placeholderNode)
                    }
                    // The room's children are replaced by the filtered list, and each child then
                    // gets the room's background colour so a room and its children share one
                    // shade.
                    node.setChildNoteList(mSaveList)
                    val childNode = node.childNode
                    childNode?.forEach {
                        when (it) {
                            is GroupBean -> {
                                it.homeItemBgColor = color
                            }
                            is MGDeviceBean -> {
                                it.homeItemBgColor = color
                            }
                            is PlaceholderNode -> {
                                it.homeItemBgColor = color
                            }
                            else -> {}
                        }
                    }
                    // Expanded so the adapter shows the children right away under the room header.
                    node.setExpanded(true)
                    mShowListLv1.add(node)
                    mIndex ++
                }
            }
        }
        // Uses a safe call, unlike the color lookup above, which already needed a non-null view.
        mView?.showList(mShowListLv1, mShowLevel)
    }

    /**
     * 展开数据
     */
    fun expandData(data: IControl) {
        // A group expands into its devices and a device into its loops; the level rises only on
        // these paths, so a refused expand leaves the current level as it is.
        val lv2List = mutableListOf<BaseNode>()
        var title = ""
        when(data) {
            is GroupBean -> {
                mShowLevel ++
                title = data.groupName
                lv2List.addAll(data.deviceList)
            }
            is MGDeviceBean -> {
                // A device with zero or one loop has nothing to drill into.
                if (data.loopList.size <= 1) {
                    mView?.showToast("不能再展开")
                    return
                }
                mShowLevel ++
                title = data.deviceName
                lv2List.addAll(data.loopList)
            }
            else -> {
                mView?.showToast("不能再展开")
                return
            }
        }
        // Remembers what was opened so backLevel can rebuild level 1 without the caller passing it
        // again.
        when(mShowLevel) {
            1 -> {
                mDataLv2 = data
            }
            2 -> {
                mDataLv3 = data as MGDeviceBean
            }
            else -> {}
        }
        mView?.showList(lv2List, mShowLevel)
        mView?.showList2Title(title, mShowLevel)
    }

    /**
     * 返回一级
     */
    fun backLevel() {
        // From level 2 the saved level-1 item is expanded again; from level 1 the kept room list
        // is shown.
        mShowLevel --
        if (mShowLevel == 1 && mDataLv2 != null) {
            val lv2List = mutableListOf<BaseNode>()
            // A GroupBean is shown again as its device list and an MGDeviceBean as its loop list,
            // matching what expandData showed for it.
            when(mDataLv2!!) {
                is GroupBean -> {
                    lv2List.addAll((mDataLv2 as GroupBean).deviceList)
                }
                is MGDeviceBean -> {
                    lv2List.addAll((mDataLv2 as MGDeviceBean).loopList)
                }
                else -> {}
            }
            mView?.showList(lv2List, mShowLevel)
        } else {
            mView?.showList(mShowListLv1, mShowLevel)
        }
    }

    /**
     * 移除设备或组后刷新列表
     */
    fun removeDev(delItem: BaseNode) {
        // Removes the item by equality from the first room that holds it and stops there, then
        // rebuilds the room list so empty rooms disappear.
        for (node in mData) {
            if (node is RoomBean) {
                if ((delItem is GroupBean && node.groupList.remove(delItem)) ||
                    (delItem is MGDeviceBean && node.deviceList.remove(delItem))) {
                    break
                }
            }
        }
        getShowListLv1()
    }

    /**
     * 重设色温
     */
    @Synchronized
    fun resetTempK(selList: List<MGDeviceBean>, percent:Int) {
        // Synchronized on the presenter together with refreshMeshList; the earlier job is
        // cancelled first so two percentages are not written at once.
        setTempKDisposable?.dispose()
        Observable.create<Long> {
            // The percent is converted once and the same value is written to every selected
            // device.
            val value = DeviceUtil.getLightnessOrTemperature(percent)
            selList.forEach {
                // Devices whose product attributes do not allow temperature are skipped.
                if (it.productAttr.isCanTemp) {
                    // A negative loopIndex is treated as the whole device, so unit 0 is used.
                    val unitIndex = if (it.loopIndex >= 0) it.loopIndex else 0
                    val deviceBean = it.deviceBean
                    // Devices without a deviceBean or without enough units are skipped instead of
                    // indexing past the unit list.
                    if (deviceBean != null && deviceBean.unitInfoList.size > unitIndex) {
                        // Only the cached control state is changed here; the list is redrawn from
                        // it after completion.
                        val ctl = deviceBean.unitInfoList[unitIndex].ctl
                        ctl.temperature = value
                    }
                }
            }
            // No item is emitted; completion alone triggers the refresh below.
            it.onComplete()
        }.observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.newThread())
            .subscribe(object : Observer<Long> {
                override fun onSubscribe(d: Disposable) {
                    setTempKDisposable = d
                    addDisposable(d)
                }

                override fun onNext(t: Long) {
                }

                override fun onError(e: Throwable) {

                }

                override fun onComplete() {
                    // Runs on the main thread after all cached values are written.
                    refreshMeshList()
                }

            })
    }

    /**
     * 刷新列表
     */
    @Synchronized
    fun refreshMeshList() {
        // While an earlier refresh disposable exists and is not disposed, the call only writes a
        // log line, so bursts of calls share one redraw.
        if (refreshDisposable != null && !refreshDisposable!!.isDisposed) {
            LogUtils.e("refreshList 已调用 ${refreshDisposable != null} ${refreshDisposable!!.isDisposed}")
        } else {
            LogUtils.e("refreshList 启动")
            // The 500 ms delay groups rapid changes before the adapter is notified.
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
                        // Redraws from the data already held by the adapter; no list is rebuilt
                        // here.
                        mView?.notifyAdapter()
                    }
                })
        }
    }

    /**
     * 获取场景详情
     */
    fun getSceneDetail(sceneId: Long, mode:Int) {
        // Stored before the request because the mapping below reads it to decide which scene
        // groups to keep.
        changeMode = mode
        mView?.showProgress("正在获取场景详情...")
        sceneModel.getSceneDetail(sceneId)
            .flatMap {
                // A missing payload becomes an empty SceneBean, so the chain finishes with no
                // rooms instead of failing.
                val data = it.data ?: SceneBean()
                // Keyed by room id and insertion-ordered, so rooms appear in the order they are
                // first matched; each value is a clone with emptied lists, leaving the cached
                // rooms unchanged.
                val map = LinkedHashMap<Long, RoomBean>()
                val serviceData = CacheData.getInstance().serviceData
                val sceneDevs: MutableList<SceneDevBean> = ArrayList()
                sceneDevs.addAll(data.sceneDeviceList)
                val groupList = ArrayList<MGDeviceBean>()
                val devList = ArrayList<GroupBean>()

                // 获取所有本地的组和设备
                serviceData.forEach { floors ->
                    floors.roomList.forEach { room->
                        room.groupList.forEach { group->
                            group.roomBean = room
                            // Devices are kept once per address and unitIndex pair; the first room
                            // that lists a pair becomes its roomBean, and group devices are
                            // checked before each room's loose devices.
                            group.deviceList.forEach { dev->
                                val tt = groupList.firstOrNull {
                                    it.address == dev.address && dev.unitIndex == it.unitIndex
                                }
                                if (tt == null) {
                                    dev.roomBean = room
                                    groupList.add(dev)
                                }
                            }
                            // Every group is collected and tagged with its room so a scene group
                            // can later be placed by id.
                            devList.add(group)
                        }
                        // Loose room devices follow the same one-entry-per-address-and-unit rule
                        // as group devices.
                        room.deviceList.forEach { dev->
                            val dev2 = groupList.firstOrNull {
                                it.address == dev.address && dev.unitIndex == it.unitIndex
                            }
                            if (dev2 == null) {
                                dev.roomBean = room
                                groupList.add(dev)
                            }
                        }
                    }
                }
                val sceneGroupDevs: MutableList<SceneGroupDevBean> = ArrayList()

                // Each scene group is matched to a local group by id; on a match its room clone is
                // fetched or created and the group takes the scene group's status.
                data.sceneGroupList.forEach { sceneGroup ->
                    var room: RoomBean? = null
                    // 查找场景组对应的本地组
                    val group = devList.firstOrNull {group ->
                        if (group.id == sceneGroup.groupId) {
                            room = if (map.containsKey(group.roomBean.id)) {
                                map[group.roomBean.id]!!
                            } else {
                                // The clone is emptied so that only scene members are added to it
                                // below.
                                val new = group.roomBean.clone()
                                new.groupList.clear()
                                new.deviceList.clear()
                                map[new.id] = new
                                new
                            }
                            group.status = sceneGroup.status
                            true
                        } else false
                    }
                    // 如果查找到组则设置属于那个房间
                    if (group != null && (group.status != 2 || changeMode == 2)) {
                        // Reached only when a local group matched and its status is not 2, unless
                        // changeMode is 2; room is then the clone chosen in the lookup.
                        room?.let {
                            it.groupList?.add(group)
                        }
                        // 从场景设备中移除组内的设备
                        sceneGroup.devList.forEach { dev ->
                            val remDevs = sceneDevs.filter {
                                it.deviceId == dev.deviceId
                            }
                            remDevs.forEach { remDev ->
                                when (dev.unitIndex) {
                                    -1 -> {
                                        sceneDevs.remove(remDev)
                                    }
                                    remDev.unitIndex -> {
                                        sceneDevs.remove(remDev)
                                    }
                                    else -> {
                                        LogUtils.d("回路不匹配...")
                                    }
                                }
                            }
                        }
                    }
                }

                // Each remaining scene device is placed as a whole device or as one of its loops
                // inside the clone of the local room that holds it.
                sceneDevs.forEach { dev->
                    // 如果是组设备则直接跳过
                    val groupDev = sceneGroupDevs.firstOrNull { sceneGroupDev ->
                        sceneGroupDev.deviceId == dev.deviceId &&
                            dev.unitIndex == sceneGroupDev.unitIndex
                    }
                    if (groupDev == null) {
                        // Address must match; for products that can split loops the unitIndex must
                        // match too, otherwise the first device with that address is taken.
                        val roomDev = groupList.firstOrNull { roomDev ->
                            if (dev.address == roomDev.address) {
                                if (roomDev.productAttr.canSplitLoop()) {
                                    if (dev.unitIndex == roomDev.unitIndex) {
                                        true
                                    } else false
                                } else true
                            } else false
                        }
                        // Scene devices with no local match are dropped.
                        if (roomDev != null) {
                            val room = roomDev.roomBean
                            // Reuses the room clone created for a group or an earlier device so
                            // each room appears once.
                            val filterRoom = if (map.containsKey(room.id)) {
                                map[room.id]!!
                            } else {
                                val clRoom = room.clone()
                                clRoom.deviceList?.clear()
                                clRoom.groupList?.clear()
                                map[room.id] = clRoom
                                clRoom
                            }
                            when {
                                // Single-unit products and LoopBean entries are added as they are.
                                roomDev.productAttr.unitSize == 1 || roomDev is LoopBean -> {
                                    filterRoom.deviceList?.add(roomDev)
                                }
                                // For splittable products only the first loop is checked, and it
                                // is added only if its unitIndex matches the scene entry.
                                roomDev.productAttr.canSplitLoop() -> {
                                    if (roomDev.loopList.size > 0) {
                                        val loop0 = roomDev.loopList[0]
                                        if (loop0.unitIndex == dev.unitIndex) {
                                            filterRoom.deviceList?.add(roomDev.loopList[0])
                                        }
                                    }
                                }
                                // -1 stands for the whole device, so the device itself is added.
                                dev.unitIndex == -1 -> {
                                    filterRoom.deviceList?.add(roomDev)
                                }
                                else -> {
                                    // Counts scene entries sharing this address: for a 3-unit
                                    // device with entries for units 0 and 2, the count 2 differs
                                    // from 3, so loops 0 and 2 are added one by one; with all
                                    // three entries the device is added once, the address check
                                    // stopping a second copy.
                                    val filter = sceneDevs.filter {
                                        it.address == dev.address
                                    }
                                    if (filter.size == roomDev.productAttr.unitSize) {
                                        var find: MGDeviceBean? = null
                                        filterRoom.deviceList.forEach {
                                            if (it.address == dev.address) {
                                                find = it
                                                return@forEach
                                            }
                                        }
                                        if (find == null) {
                                            filterRoom.deviceList?.add(roomDev)
                                        }
                                    } else {
                                        // dev.unitIndex is used directly as a position in
                                        // loopList.
                                        filterRoom.deviceList?.add(roomDev.loopList[dev.unitIndex])
                                    }
                                }
                            }
                        }
                    }
                }
                // Rooms are attached in the map's insertion order.
                map.forEach { (key, value) -> data.noteList.add(value) }
                Observable.just(data)
            }
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<SceneBean> {
                override fun onSubscribe(d: Disposable) {}

                // The requested id is written back onto the scene before it reaches the view, then
                // the rooms become the new selection.
                override fun onNext(data: SceneBean) {
                    data.id = sceneId
                    mView?.setSceneData(data)
                    parseSelList(data.noteList)
                }

                // Falls back to a fixed message when the error has none; progress is hidden on
                // both error and completion.
                override fun onError(e: Throwable) {
                    mView?.hintProgress()
                    mView?.showWrong(e.message?:"获取详情异常，请稍候再试")
                }

                override fun onComplete() {
                    mView?.hintProgress()
                }
            })

    }

    /**
     * 保存场景
     */
    fun saveScene(selectRoom: List<RoomBean>) {
        // The name is checked first, then that at least one room is selected; each failure shows a
        // message and stops.
        val name = mView!!.getName()
        if (TextUtils.isEmpty(name)) {
            mView!!.showErr("请输入情景名称")
            return
        }
        if (mData.isEmpty()) {
            mView!!.showErr("请选择设备")
            return
        }
        // A scene already held by the view means an update; none means a new scene.
        if (mView!!.getSceneBean() == null) {
            createScene(name, selectRoom)
        } else {
            val sceneId = mView!!.getSceneBean()?.id
            updateScene(sceneId!!, name, selectRoom)
        }
    }

    /**
     * 创建新场景
     */
    private fun createScene(name: String, selectRoom: List<RoomBean>) {
        // The first argument false marks an insert, and the room payload comes from mData through
        // getList rather than from selectRoom alone.
        sceneModel.updateOrInsertScene(
            false,
            MeshUtil.getInstance().meshId,
            0,
            name,
            selectRoom,
            getList(),
            mView!!.mContext(),
            object : BaseRequestBack<Map<String, SceneBean>?>() {
                override fun requestBefore(d: Disposable) {
                    mView!!.showProgress("正在保存情景...")
                }

                // Left empty so the progress stays up through the mesh steps; it is hidden on
                // error paths or when the mesh write finishes.
                override fun requestComplete() {}
                override fun requestError(throwable: Throwable) {
                    mView!!.showErr(throwable.message?:"保存失败")
                    mView!!.hintProgress()
                }

                // A new scene id is read from the "scene" entry of the returned map; a non-200
                // code, null data or a missing entry shows result.msg and hides progress.
                override fun requestSuccess(result: ResultBean<Map<String, SceneBean>?>) {
                    if (result.code == 200) {
                        val data = result.data
                        val sceneBean: SceneBean?
                        if (data != null) {
                            sceneBean = data["scene"]
                            if (sceneBean != null) {
                                val sceneId = sceneBean.sceneId
                                updateSceneInMesh(sceneId)
                            } else {
                                mView!!.showErr(result.msg)
                                mView!!.hintProgress()
                            }
                        } else {
                            mView!!.showErr(result.msg)
                            mView!!.hintProgress()
                        }
                    } else {
                        mView!!.showErr(result.msg)
                        mView!!.hintProgress()
                    }
                }
            })
    }

    /**
     * 修改场景
     */
    private fun updateScene(sceneId: Long, name: String, selectRoom: List<RoomBean>) {
        // Same call as createScene with true and the existing id, so the server updates the scene
        // in place.
        sceneModel.updateOrInsertScene(
            true,
            MeshUtil.getInstance().meshId,
            sceneId,
            name,
            selectRoom,
            getList(),
            mView!!.mContext(),
            object : BaseRequestBack<Map<String, SceneBean>?>() {
                override fun requestBefore(d: Disposable) {
                    mView!!.showProgress("正在保存情景...")
                }

                override fun requestComplete() {}
                override fun requestError(throwable: Throwable) {
                    mView!!.showErr(throwable.message?:"保存失败")
                    mView!!.hintProgress()
                }

                // On success the id comes from the scene the view holds, not from the response.
                override fun requestSuccess(result: ResultBean<Map<String, SceneBean>?>) {
                    if (result.code == 200) {
                        val sceneBean: SceneBean? = mView!!.getSceneBean()
                        if (sceneBean != null) {
                            updateSceneInMesh(sceneBean.sceneId)
                        }
                    } else {
                        mView!!.showErr(result.msg)
                        mView!!.hintProgress()
                    }
                }
            })
    }

    /**
     * 在mesh网络中修改场景
     */
    private fun updateSceneInMesh(sceneId: Int) {
        // The old mesh scene is deleted first, then after two seconds all current devices are
        // written again, so devices removed from the selection do not keep the scene.
        mView!!.showProgress("正在更新情景数据")
        MeshUtil.getInstance().delScene(sceneId)
        val disposable = Observable.just(0)
            .delay(2, TimeUnit.SECONDS)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { saveSceneInMesh(sceneId, getList()) }
        // Registered so the delayed write is cancelled with the presenter's other subscriptions.
        addDisposable(disposable)
    }

    /**
     * 在mesh网络中修改场景信息
     */
    private fun saveSceneInMesh(sceneId: Int, allList: List<RoomBean>) {
        // Flattens rooms into one device list: each room's loose devices, then every device of
        // each of its groups.
        mView!!.showProgress("正在将场景信息写入mesh网络中")
        val list = ArrayList<MGDeviceBean>()
        for (floorBean in allList) {
            list.addAll(floorBean.deviceList)
            for (groupBean in floorBean.groupList) {
                list.addAll(groupBean.deviceList)
            }
        }
        val observable1 = Observable.fromIterable(list)
        // Zip pairs each device with one 60 ms tick, so addScene calls are spaced out: 10 devices
        // take about 600 ms, and the stream ends when the list runs out.
        val observable2 = Observable.interval(60, TimeUnit.MILLISECONDS)
        Observable.zip(observable1, observable2) { dev: IControl, _: Long ->
            MeshUtil.getInstance().addScene(sceneId, dev)
            true
        }.subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<Boolean> {
                override fun onSubscribe(d: Disposable) {addDisposable(d)}

                override fun onNext(t: Boolean) {}

                // Reported as saved only after every device has been written; an empty list
                // completes at once and reports success.
                override fun onComplete() {
                    mView!!.hintProgress()
                    mView!!.saveSuccess()
                }

                // On error only the progress is hidden; no message or success is reported.
                override fun onError(e: Throwable) {
                    mView!!.hintProgress()
                }
            })
    }

    /**
     * 获取所有楼层和房间
     */
    fun getAllFloorAndRoom() {
        // Answers from the cache when a previous request succeeded.
        if (allFloorRoomList != null) {
            mView!!.setFloorList(if (allFloorRoomList == null) ArrayList() else allFloorRoomList!!)
            return
        }
        roomModel.getAllFloorAndRoom(
            MeshUtil.getInstance().meshId,
            mView!!.mContext(),
            object : BaseRequestBack<Any?>() {
                override fun requestBefore(d: Disposable) {
                    mView!!.showProgress("正在获取楼层列表...")
                }

                override fun requestComplete() {
                    mView!!.hintProgress()
                }

                override fun requestError(throwable: Throwable) {
                    mView!!.showErr(throwable.message?:"楼层数据获取失败")
                }

                override fun requestSuccess(result: ResultBean<Any?>) {
                    if (result.code == 200) {
                        // The payload is cast to a map and its "floorList" entry to a mutable
                        // floor list; a null map leaves the cache empty so the next call asks
                        // again.
                        val data = result.data as Map<String, List<FloorBean>?>?
                        if (data != null) {
                            allFloorRoomList = data["floorList"] as MutableList<FloorBean>?
                            mView!!.setFloorList(if (allFloorRoomList == null) ArrayList() else allFloorRoomList!!)
                        }
                    } else {
                        mView!!.showErr(result.msg)
                    }
                }
            })
    }

    /**
     * 获取房间列表
     */
    fun getList(): ArrayList<RoomBean> {
        // Returns a new list holding the RoomBeans of mData, so edits from removeDev are included.
        val list: ArrayList<RoomBean> = ArrayList()
        mData.forEach {
            if (it is RoomBean) list.add(it)
        }
        return list
    }
}
