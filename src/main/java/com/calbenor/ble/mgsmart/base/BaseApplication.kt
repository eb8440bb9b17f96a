/*
 * Initialises app-wide services when the process starts and releases the database and role
 * utilities on termination. The companion holds mutable flags that are shared across the app.
 */
package com.calbenor.ble.mgsmart.base

import android.app.Application
import android.util.Log
import android.view.Gravity

import androidx.multidex.MultiDex

import cn.jpush.android.api.JPushInterface

import com.blankj.utilcode.util.ToastUtils
import com.calbenor.ble.mgsmart.model.db.GreenDaoManager
import com.calbenor.ble.mgsmart.utils.RolePmsUtils

class BaseApplication : Application() {

    companion object {
        /**
         * Set only in onCreate, so reading it before then throws
         * UninitializedPropertyAccessException.
         */
        lateinit var instance: BaseApplication
            private set

        var MESH_NAME: String = "" //mesh name,全局保存
        var needReJoin: Boolean = false //创建完网络是否执行入网操作
        var isUpdateMeshName: Boolean = false //是全局变更名称
        var isAddDeviceMode: Boolean = false //添加设备模式
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        //分包
        MultiDex.install(this)
        //Toast展示在屏幕中间
        ToastUtils.getDefaultMaker().setGravity(Gravity.CENTER, 0, 0)
        //JPush
        JPushInterface.setDebugMode(false)
        JPushInterface.init(this)
    }

    override fun onTerminate() {
        // Android calls onTerminate only in emulated processes, so this cleanup does not run on
        // real devices.
        GreenDaoManager.getInstance().closeDao()
        RolePmsUtils.getInstance().onDestroyUtil()
        Log.e("BaseApplication ==>> ", "onTerminate")
        super.onTerminate()
    }
}
