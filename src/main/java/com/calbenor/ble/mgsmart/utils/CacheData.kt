package com.calbenor.ble.mgsmart.utils

import android.view.View
import com.blankj.utilcode.util.FileIOUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.PathUtils
import com.calbenor.ble.mgsmart.entity.app.FloorBean

/**
 * 数据缓存：服务器的楼层/房间/设备数据保存在内存中，并写入文件作为离线模式的数据
 */
class CacheData private constructor() {

    //首页AI(快捷场景)按钮的显示状态，权限确定前隐藏
    var fgmAIVisibility: Int = View.INVISIBLE

    @Volatile
    private var floors: List<FloorBean> = emptyList()

    //最近一次从服务器获取的数据（每次取得各自的楼层和房间副本），设置时同时保存为离线数据
    var serviceData: List<FloorBean>
        get() = floors.map { it.clone() }
        set(value) {
            floors = value
            runCatching { FileIOUtils.writeFileFromString(offlineFile(), GsonUtils.toJson(value)) }
                .onFailure { LogUtils.e("CacheData", "offline data not saved: $it") }
        }

    //离线数据：上次保存的服务器数据；内存中还没有数据时也作为内存数据
    val offlineData: List<FloorBean>
        get() {
            val json = FileIOUtils.readFile2String(offlineFile())
            val list = if (json.isNullOrBlank()) null else runCatching {
                GsonUtils.fromJson<List<FloorBean>>(json, GsonUtils.getListType(FloorBean::class.java))
            }.getOrNull()
            return (list ?: emptyList()).also { if (floors.isEmpty()) floors = it }
        }

    private fun offlineFile() = PathUtils.getInternalAppFilesPath() + "/offline_data.json"

    companion object {
        @JvmField
        val instance = CacheData()

        fun getInstance(): CacheData = instance
    }
}
