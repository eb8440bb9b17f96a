/*
 * Singleton that keeps the current user's role and permissions for the connected mesh and filters
 * floors and rooms by them. Starting or resuming begins a one-minute poll; each tick, while the
 * app is in the foreground, builds request params from the listener's presenter, the stored user
 * and the mesh id, then calls findUserPms. On main-thread results, the role is stored in roleBean,
 * reported to the listener, cached per user and mesh, and compared with the previous cache. A
 * listener must be set before ticks can send requests. Filter and role-check methods read
 * roleBean, falling back to the cache.
 */
package com.calbenor.ble.mgsmart.utils

import android.util.Log
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.GsonUtils
import com.calbenor.ble.mgsmart.base.BasePresenter
import com.calbenor.ble.mgsmart.entity.ResultBean
import com.calbenor.ble.mgsmart.entity.app.FloorBean
import com.calbenor.ble.mgsmart.entity.app.PmsBean
import com.calbenor.ble.mgsmart.entity.app.RoleBean
import com.calbenor.ble.mgsmart.entity.app.RoomBean
import com.calbenor.ble.mgsmart.model.network.API
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/**
 * Role permission utility.
 */
class RolePmsUtils private constructor() {
    //role and menu permissions of the current user
    private var roleBean: RoleBean? = null

    private var pmsListener: PmsRoleCallBackListener?=null

    /**
     * Holds the interval subscription; once assigned it stays initialized, so onStartUtil only
     * starts polling the first time.
     */
    private lateinit var timeDis: Disposable
    /**
     * Holds the in-flight findUserPms request so that a newer tick can cancel it.
     */
    private lateinit var roleDis: Disposable
    private val comDisposable by lazy { CompositeDisposable() }
    /**
     * One map reused by every request; initParams clears and refills it each time.
     */
    private val params: MutableMap<String, Any> = mutableMapOf()

    fun onStartUtil(){
        if (this::timeDis.isInitialized) return
        Log.e(TAG,"onStartUtil")
        startPolling()
    }

    fun onResumeUtil(){
        Log.e(TAG,"onResumeUtil")
        // CompositeDisposable.remove also disposes the old interval, so resuming leaves one poll
        // running, and its zero initial delay gives an immediate tick.
        if (this::timeDis.isInitialized) comDisposable.remove(timeDis)
        startPolling()
    }

    /**
     *  Stops the polling
     */
    fun onDestroyUtil() {
        Log.e(TAG, "\u9500\u6bc1\u8f6e\u8be2")
        // Disposes both the interval and any pending request, but keeps the container usable for
        // later adds.
        comDisposable.clear()
    }


    //lets callers set the listener
    fun setRolePmsListener(listener:PmsRoleCallBackListener) {
        pmsListener = listener
    }

    //lets a closing screen's presenter go, unless another has replaced it
    fun removeRolePmsListener(listener: PmsRoleCallBackListener) {
        if (pmsListener === listener) pmsListener = null
    }

    /**
     * Starts polling the role
     */
    private fun startPolling() {
        //no polling without a mesh record
        val record = MeshUtil.getInstance().connectRecord
        if (record == null) {
            Log.e(TAG, "\u6ca1\u6709mesh\u7f51\u4fe1\u606f\u8bb0\u5f55\uff0c\u65e0\u6cd5\u5f00\u542f\u8f6e\u8be2")
            return
        }
        // A role of "0" marks the user's own mesh; the listener gets master true with no bean, and
        // no poll is started.
        if (record.role=="0"){
            Log.e(TAG, "\u5f53\u524dmesh\u7f51\u662f\u81ea\u5df1\u7684\uff0c\u4e0d\u7528\u8f6e\u8be2")
            pmsListener?.initRoleBean(true,null)
            return
        }

        Observable.interval(0, REQUEST_INTERVAL_TIME, TimeUnit.MILLISECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                timeDis = it
                comDisposable.add(timeDis)
            }
            .doOnNext{
                Log.e(TAG, "\u8f6e\u8be2 $it \u5224\u65ad\u662f\u5426\u5728\u524d\u53f0: ${AppUtils.isAppForeground()}")
                // Ticks while in the background send nothing; the next foreground tick requests
                // again.
                if (AppUtils.isAppForeground()) { getRoleInfo() }
            }
            .subscribe()


    }

    private fun getRoleInfo() {
        // With no listener, presenter, stored user or mesh id, this tick is dropped without a
        // request.
        if (!initParams()){
            Log.e(TAG, "\u6761\u4ef6\u4e0d\u6ee1\u8db3\uff0c\u820d\u5f03")
            return
        }
        // Removing disposes an unfinished earlier request, so a slow response cannot overwrite a
        // newer one.
        if (this::roleDis.isInitialized && !roleDis.isDisposed){
            Log.e(TAG, "\u53d6\u6d88\u4e0a\u6b21\u8bf7\u6c42")
            comDisposable.remove(roleDis)
        }
        API.instance
            .getAPIServer()
            .findUserPms(params)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object :Observer<ResultBean<MutableMap<String, RoleBean>?>>{
                override fun onSubscribe(d: Disposable) {
                    roleDis = d
                    comDisposable.add(roleDis)
                }

                override fun onNext(result: ResultBean<MutableMap<String, RoleBean>?>) {
                    Log.e(TAG, "\u89d2\u8272\u6743\u9650\u56de\u8c03 code:${result.code}")
                    when {
                        result.code == 200 -> {
                            // A 200 with no "role" entry leaves roleBean unchanged and calls no
                            // listener method.
                            val bean: RoleBean = result.data?.get("role") ?: return
                            roleBean = bean
                            //roleLogo 0 is the administrator
                            pmsListener?.initRoleBean(bean.roleLogo == 0,bean)
                            // Must run after roleBean is assigned, because rolePmsIsChange saves
                            // roleBean to the cache after reading the old copy.
                            if (rolePmsIsChange()) {
                                Log.e(TAG, "\u89d2\u8272\u6743\u9650\u6709\u6539\u53d8")
                                pmsListener?.roleBeanChange(bean)
                            }
                        }
                        // Codes other than 200 and 201 are ignored.
                        result.code == 201->{//no permission any more
                            pmsListener?.losePms()
                        }
                    }
                }

                override fun onComplete() {
                }

                // Failed requests are dropped silently; the interval is a separate subscription
                // and keeps ticking.
                override fun onError(e: Throwable) {
                }
            })
    }


    private fun initParams():Boolean{
        // Local copy gives a stable non-null reference for the rest of the method.
        val pmsListener = pmsListener ?: return false
        val presenter = pmsListener.getCurrentPresenter() ?: return false
        params.clear()
        params.putAll(presenter.baseParams)
        val loginBean = MySPUtils.getUserInfo() ?: return false
        params["userId"] = loginBean.id
        val meshId = MeshUtil.getInstance().getMeshId()
        if (meshId.isBlank()) {
            return false
        }
        params.put("meshId", meshId)
        return true
    }

    companion object {
        private const val TAG = "PmsService ==>"
        /**
         * 1 * 60 * 1000 = 60000 ms, one minute between polls.
         */
        private const val REQUEST_INTERVAL_TIME: Long = 1 * 60 * 1000
        fun getInstance(): RolePmsUtils = instance
        /**
         * Java callers see this getter as instanceValue, which avoids clashing with getInstance().
         */
        @get:JvmName("instanceValue")
        val instance: RolePmsUtils
            get() = PmsServiceHolder.pmsInstance
    }

    /**
     * The holder object is initialized on first access to pmsInstance, so the single instance is
     * created lazily.
     */
    private object PmsServiceHolder {
        val pmsInstance = RolePmsUtils()
    }


    /**
     * Keeps only the floors that hold rooms the current role may access
     */
    fun filterDataFromFloor(list: List<FloorBean>): List<FloorBean> {
        if (list.isEmpty()) return mutableListOf()
        //the current mesh is the user's own
        val role = MeshUtil.getInstance().connectRecord?.role
        if (role=="0"){
            Log.e(TAG, "\u5f53\u524dmesh\u7f51\u662f\u81ea\u5df1\u7684\uff0c\u4e0d\u7528\u8fc7\u6ee4")
            return list
        }


        // With no role in memory or cache, nothing is shown.
        val roleBean = getCurrentUserRoleInfo() ?: return mutableListOf()
        val result = mutableListOf<FloorBean>()
        when (roleBean.roleLogo) {
            // Logos 0 and 1 see every floor.
            0, 1 -> return list
            else -> {
                list.forEach { floor ->
                    val filterDataFromRoom = filterDataFromRoom(floor.roomList)
                    if (filterDataFromRoom.isNotEmpty()){
                        // Replaces roomList on the caller's floor objects. Example: valid ids [5];
                        // a floor with rooms 5 and 7 is kept with only room 5, and a floor with
                        // only room 7 is dropped.
                        floor.roomList = filterDataFromRoom
                        result.add(floor)
                    }
                }
                return result
            }
        }
    }


    /**
     * Keeps only the rooms the current role may access
     */
    fun filterDataFromRoom(list: List<RoomBean>): List<RoomBean> {
        if (list.isEmpty()) return mutableListOf()
        //the current mesh is the user's own
        val role = MeshUtil.getInstance().connectRecord?.role
        if (role=="0"){
            Log.e(TAG, "\u5f53\u524dmesh\u7f51\u662f\u81ea\u5df1\u7684\uff0c\u4e0d\u7528\u8fc7\u6ee4")
            return list
        }

        val roleBean = getCurrentUserRoleInfo() ?: return mutableListOf()
        when (roleBean.roleLogo) {
            // Returns a copy, so callers may change it without touching the input list.
            0, 1 -> return list.toMutableList()
            else -> {
                val fiterIds = getValidRoomIds()
                // Matches each room id against the type 2 permission entries from getValidRoomIds.
                return list.filter { fiterIds.contains(it.id) }.toMutableList()
            }
        }
    }

    /**
     * Room ids the current user has permission for
     */
    fun getValidRoomIds(): MutableList<Long> {
        val ids = mutableListOf<Long>()
        val bean = getCurrentUserRoleInfo()
        // No role or no permission list gives an empty list, which filters out every room.
        bean?.rolePermissionsList?.forEach { pms ->
            if(pms.permissionsType==2) ids.add(pms.roomId)
        }
        return ids
    }


    /**
     * Whether the user has the administrator role
     */
    fun isMasterRole(): Boolean {
        //role "0": the mesh is the user's own
        val role = MeshUtil.getInstance().connectRecord?.role

        // On the user's own mesh this holds even when no role has been fetched.
        if (role=="0") return true
        val currentUserRoleInfo = getCurrentUserRoleInfo()
        return currentUserRoleInfo != null && currentUserRoleInfo.roleLogo == 0
    }

    /**
     * Returns false when no role is loaded; the same holds for the checks of logos 2 and 3 below.
     */
    fun isFirstPms(): Boolean {
        val currentUserRoleInfo = getCurrentUserRoleInfo()
        return currentUserRoleInfo != null && currentUserRoleInfo.roleLogo == 1
    }

    fun isSecondPms(): Boolean {
        val currentUserRoleInfo = getCurrentUserRoleInfo()
        return currentUserRoleInfo != null && currentUserRoleInfo.roleLogo == 2
    }

    fun isThirdPms(): Boolean {
        val currentUserRoleInfo = getCurrentUserRoleInfo()
        return currentUserRoleInfo != null && currentUserRoleInfo.roleLogo == 3
    }

    fun getCurrentUserRoleInfo():RoleBean?{
        // Loads the cached role only when memory is empty; after that the in-memory role is used
        // until a poll replaces it.
        if (roleBean==null){
            val rolePms = getCacheRoleBean() ?: return null
            roleBean = rolePms
        }
        return roleBean
    }

    /**
     * Menu permissions of the current role, sorted by menu id
     */
    fun getMenuPmsList(): MutableList<PmsBean> {
        if (roleBean==null){
            val rolePms = getCacheRoleBean()
            if (rolePms==null) return mutableListOf()
            else roleBean = rolePms
        }
        roleBean?.apply {
            // Keeps only type 1 entries; a null permission list gives an empty list.
            val pmsList = rolePermissionsList?.filter { pmsBean ->
                pmsBean.permissionsType == 1
            }?.toMutableList()
            pmsList?.apply {
                // Sorts in place by menuId, ascending.
                if (pmsList.size>1) pmsList.sortBy { pmsBean -> pmsBean.menuId }
            }

            return pmsList ?: arrayListOf()
        }
        return mutableListOf()
    }



    /**
     * Compares the serialized permissions with the cached ones, then caches the current role
     */
    fun rolePmsIsChange(): Boolean {
        // With no stored user nothing is saved, and the role counts as changed.
        val userInfo = MySPUtils.getUserInfo()
        if (userInfo==null) return true
        val userId = userInfo.id
        val connectMeshId = MeshUtil.getInstance().getMeshId()

        // Read before saving, so the comparison below is against the previous role.
        val cacheRoleBean = getCacheRoleBean()
        if (connectMeshId.isBlank()) {
        } else roleBean?.apply {
            MySPUtils.onSaveRolePms(userId, connectMeshId, roleBean!!)
        }
        if (cacheRoleBean == null) {
            return true
        }
        val oldJson = GsonUtils.toJson(cacheRoleBean.rolePermissionsList)
        val newJson = GsonUtils.toJson(roleBean?.rolePermissionsList)
        // Compares the permission lists as JSON text, so any change in content or order counts;
        // equal text gives false.
        return oldJson !=newJson
    }

    /**
     * Cached role of the current user in the current mesh
     */
    private fun getCacheRoleBean(): RoleBean? {
        // Returns a cached role only when both a stored user and a non-blank mesh id exist.
        val userInfo = MySPUtils.getUserInfo()
        userInfo?.apply {
            val meshId = MeshUtil.getInstance().getMeshId()
            if (meshId.isBlank()) null
            else MySPUtils.getRolePms(this.id, meshId)?.apply { return this }
        }
        return null
    }

    /**
     * Results arrive on the main thread: initRoleBean on every successful poll, roleBeanChange
     * only when the permission JSON differs, and losePms on code 201.
     */
    interface PmsRoleCallBackListener{
        //the role has changed
        fun roleBeanChange(roleBean: RoleBean)

        //the permission was lost
        fun losePms()

        //reports the requested role
        fun initRoleBean(isMaster:Boolean,roleBean:RoleBean?)


        //presenter supplying the base request params
        fun getCurrentPresenter():BasePresenter<*>?
    }


}
