/*
 * Drives the home screen: it builds the tag strip, remembers the chosen room, and runs a 2-second
 * timer that hides the message layout. It also loads the floor, room and device tree and sets the
 * settings button and quick-entry scene visibility from the user's role. getDataList reads the
 * offline cache when offline. Otherwise it also requests the whole-house scenes, reshapes each
 * room's device list, publishes a group-id-to-name map on MeshUtil and caches the result before
 * handing a role-filtered copy to the view. Each Rx subscription is registered through
 * addDisposable, and msgDisposable holds the one pending hide timer.
 */
package com.calbenor.ble.mgsmart.mvp.presenter.atv

import android.annotation.SuppressLint
import android.view.View
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BasePresenter
import com.calbenor.ble.mgsmart.entity.ResultBean
import com.calbenor.ble.mgsmart.entity.app.FloorBean
import com.calbenor.ble.mgsmart.entity.app.HomeTagBean
import com.calbenor.ble.mgsmart.entity.app.MGDeviceBean
import com.calbenor.ble.mgsmart.entity.app.RoleBean
import com.calbenor.ble.mgsmart.entity.app.RoomBean
import com.calbenor.ble.mgsmart.entity.app.SceneBean
import com.calbenor.ble.mgsmart.entity.bus.BusBean
import com.calbenor.ble.mgsmart.entity.bus.RxBus
import com.calbenor.ble.mgsmart.model.bc.DeviceModel
import com.calbenor.ble.mgsmart.model.bc.HomeModel
import com.calbenor.ble.mgsmart.model.bc.SceneModel
import com.calbenor.ble.mgsmart.model.network.BaseRequestBack
import com.calbenor.ble.mgsmart.mvp.iv.atv.IHome
import com.calbenor.ble.mgsmart.utils.AppCommUtil
import com.calbenor.ble.mgsmart.utils.CacheData
import com.calbenor.ble.mgsmart.utils.MySPUtils
import com.calbenor.ble.mgsmart.utils.RolePmsUtils
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class HomePresenter : BasePresenter<IHome>() {
    private val homeModel = HomeModel()
    private val deviceModel = DeviceModel()
    private val sceneModel = SceneModel()
    /**
     * Holds the pending hide-layout timer so that a new onMsgTimer call or stopMsgTimer can cancel
     * it.
     */
    private var msgDisposable: Disposable? = null

    /**
     * 初始化标签数据
     */
    fun initTagList() {
        // One unchecked tag is created per entry of the homeTagListName string array, in array
        // order.
        val list: MutableList<HomeTagBean> = ArrayList()
        for (roomName in mView.mContext().resources.getStringArray(R.array.homeTagListName)) {
            list.add(
                HomeTagBean(
                    roomName,
                    false
                )
            )
        }
        // The second tag starts selected, so the string array needs at least two entries or this
        // index throws.
        list[1].isCheck = true
        mView.initTagRecycler(list)
    }

    /**
     * 保存当前选择的房间
     */
    fun saveUseRoom(roomBean: RoomBean?) {
        homeModel.saveUseCacheRoom(roomBean)
    }

    fun getCacheRoom() {
        // Pushes whatever room the model has cached to the view, which may be null if none was
        // saved.
        mView.onRoomChange(homeModel.getUserCacheRoom())
    }

    /**
     * 启动信息计时器  时长：2秒    隐藏消息布局
     */
    fun onMsgTimer() {
        // Disposing first restarts the countdown, so repeated calls within 2 seconds push the hide
        // back. When showHistory is false, any running timer is cancelled and no new one starts.
        msgDisposable?.dispose()
        if (!MySPUtils.showHistory()) return
        // Emits once after a 2-second delay and switches to the main thread because the callback
        // touches the view.
        msgDisposable = Observable.just(0)
            .delay(2, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer { mView.isShowMsgLayout(false) })
    }

    /**
     * 停止信息计时器
     */
    fun stopMsgTimer() {
        msgDisposable?.dispose()
    }

    /**
     * 获取数据包集合  存到静态缓存中
     */
    @SuppressLint("CheckResult")
    fun getDataList() {
        // In offline mode the cached offline data is read on a new thread and passed through the
        // same role filter. No network or scene request is made.
        if (AppCommUtil.isOffline()) {
            Observable.create(ObservableOnSubscribe<List<FloorBean>?> {
                it.onNext(CacheData.getInstance().offlineData)
                it.onComplete()
            })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<List<FloorBean>?> {
                    override fun onSubscribe(d: Disposable) {
                        addDisposable(d)
                    }

                    override fun onNext(floorBeans: List<FloorBean>) {
                        mView.setFloorList(RolePmsUtils.getInstance().filterDataFromFloor(floorBeans.toMutableList()))
                    }

                    // Errors on the offline path are ignored, so the view keeps its previous
                    // floors.
                    override fun onError(e: Throwable) {}
                    override fun onComplete() {}
                })
            return
        }
        // The whole-house scene request runs independently of the floor request; neither waits for
        // the other.
        getFullySceneList()
        deviceModel.getAllData(MeshUtil.getInstance().meshId)
            .flatMap<List<FloorBean>> { serviceData: ResultBean<Map<String, List<FloorBean>>> ->
                var list: List<FloorBean> = emptyList()
                // Insertion-ordered map from group id to display name. Each room's room, light and
                // curtain group ids all map to the room name, and each group id maps to its group
                // name. A repeated id keeps whichever name was written last.
                val map: MutableMap<Int, String> = LinkedHashMap()
                if (serviceData.getCode() == 200) {
                    val data = serviceData.getData()
                    if (data != null) list = data["floorList"] ?: ArrayList()
                }
                for (floorBean in list) {
                    for (roomBean in floorBean.getRoomList()) {
                        map[roomBean.roomGroupId] = roomBean.roomName
                        map[roomBean.lightGroupId] = roomBean.roomName
                        map[roomBean.curtainsGroupId] = roomBean.roomName
                        val deviceList =
                            ArrayList<MGDeviceBean>()
                        // Unit-mode devices are replaced by their loops and other devices stay as
                        // they are. Every loop gets a back-reference to its parent. Example: a
                        // room with one unit-mode device of 3 loops and one plain device ends with
                        // 4 entries: the 3 loops, then the plain device.
                        for (mgDeviceBean in roomBean.deviceList) {
                            for (loopBean in mgDeviceBean.loopList) {
                                loopBean.device = mgDeviceBean
                                if (mgDeviceBean.isUnitMode) deviceList.add(loopBean)
                            }
                            if (!mgDeviceBean.isUnitMode) deviceList.add(mgDeviceBean)
                        }
                        // The room's existing list is refilled in place rather than swapped for a
                        // new list object.
                        roomBean.deviceList.clear()
                        roomBean.deviceList.addAll(deviceList)
                        // Group device lists are not flattened; only their loops get the parent
                        // reference.
                        for (groupBean in roomBean.groupList) {
                            map[groupBean.groupId] = groupBean.groupName
                            for (mgDeviceBean in groupBean.deviceList) {
                                for (loopBean in mgDeviceBean.loopList) {
                                    loopBean.device = mgDeviceBean
                                }
                            }
                        }
                    }
                }
                // The map is replaced even when the request failed, leaving it empty in that case.
                MeshUtil.getInstance().groupNamesMap = map
                // The static cache is updated only on a 200 response with data, so a failed
                // request leaves the previous cached tree in place.
                if (serviceData.getCode() == 200 && serviceData.getData() != null) CacheData.getInstance().serviceData = list
                Observable.just(list)
            }
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<List<FloorBean?>?> {
                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }

                override fun onNext(floorBeans: List<FloorBean?>) {
                    onComplete()
                    // The raw list is narrowed by RolePmsUtils before display, so the view only
                    // sees floors and rooms the current role allows.
                    mView.setFloorList(RolePmsUtils.getInstance().filterDataFromFloor(floorBeans.toMutableList() as MutableList<FloorBean>))
                }

                override fun onError(e: Throwable) {
                    onComplete()
                    // Falls back to a generic "request failed" text when the exception has no
                    // message.
                    mView.showErr(if (e.message != null) e.message!! else "请求失败")
                }

                override fun onComplete() {}
            })
    }

    /**
     * 获取全部显示的全屋场景
     */
    private fun getFullySceneList() {
        // The response data is an untyped map whose sceneList entry is passed to the view. A
        // non-200 result, a missing map or an error leaves the view untouched.
        sceneModel.getSceneList(mView.mContext(), object : BaseRequestBack<Any>() {
            override fun requestBefore(d: Disposable) {
                addDisposable(d)
            }

            override fun requestError(throwable: Throwable) {}
            override fun requestSuccess(result: ResultBean<Any>) {
                if (result.code == 200) {
                    val map = result.data as MutableMap<String, Any?>?
                    if (map != null) mView.onFullySceneListReceive(
                        (map["sceneList"] as MutableList<SceneBean>?) ?: ArrayList()
                    )
                }
            }

            override fun requestComplete() {}
        })
    }

    /**
     * 角色权限为全部权限时，详情不处理              其他，根据权限集合初始化设置按钮的状态
     */
    override fun initRoleBean(isMaster: Boolean, roleBean: RoleBean?) {
        // The master sees both controls. Their name falls back from userName to the user id, and
        // then to an empty string when no user info is stored.
        if (isMaster) {
            mView.showSettingBtn()
            quickEntrySceneVisibility(View.VISIBLE)
            val nameStr =
                MySPUtils.getUserInfo()?.userName ?: MySPUtils.getUserInfo()?.id?.toString()
            mView.initMasterName(nameStr ?: "")
        } else if (roleBean != null) {
            mView.initMasterName(roleBean.masterName)
            // roleLogo 0 to 2 show both controls and 3 hides both. Any other value is decided by
            // the role's permission list.
            when (roleBean.roleLogo) {
                0, 1, 2 -> {
                    mView.showSettingBtn()
                    quickEntrySceneVisibility(View.VISIBLE)
                }
                3 -> {
                    mView.hintSettingBtn()
                    quickEntrySceneVisibility(View.INVISIBLE)
                }
                else -> {
                    val pmsBeanList = roleBean.rolePermissionsList
                    // A null or empty permission list hides both controls and stops here.
                    if (pmsBeanList == null || pmsBeanList.isEmpty()) {
                        mView.hintSettingBtn()
                        quickEntrySceneVisibility(View.INVISIBLE)
                        return
                    }
                    // The settings button shows if any permission has permissionsType 1, and the
                    // quick-entry scene shows if any permission has menuId 4. The two checks are
                    // independent.
                    val settingPmsBean =
                        pmsBeanList.firstOrNull { it.permissionsType == 1 }
                    val sceneListBean =
                        pmsBeanList.firstOrNull { it.menuId == 4L }
                    if (settingPmsBean == null) mView.hintSettingBtn() else mView.showSettingBtn()
                    if (sceneListBean == null) quickEntrySceneVisibility(View.INVISIBLE) else
                        quickEntrySceneVisibility(View.VISIBLE)
                }
            }
        }
    }

    /**
     * 控制AI按钮显示或隐藏
     */
    private fun quickEntrySceneVisibility(visibility: Int) {
        // The value is kept in CacheData as well as posted on RxBus under the quick_entry_scene id
        // with the visibility as payload.
        CacheData.getInstance().fgmAIVisibility = visibility
        RxBus.get().post(
            BusBean(
                R.id.quick_entry_scene
            ).setObj(visibility)
        )
    }

    override fun losePms() {
        // Runs the base class handling first, then tells the view that permissions were lost.
        super.losePms()
        mView.pmsLose()
    }

}
