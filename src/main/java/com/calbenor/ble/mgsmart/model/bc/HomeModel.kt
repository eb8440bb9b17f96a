/*
 * Stores and reads the last used room for each user and mesh as JSON in SharedPreferences, under a
 * key built from the user id and the mesh id.
 */
package com.calbenor.ble.mgsmart.model.bc

import android.text.TextUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.SPUtils
import com.calbenor.ble.mgsmart.base.BaseModel
import com.calbenor.ble.mgsmart.entity.app.RoomBean
import com.calbenor.ble.mgsmart.utils.MySPUtils
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil

class HomeModel : BaseModel() {

    fun saveUseCacheRoom(room: RoomBean?) {
        // Saving null stores an empty string, which getUserCacheRoom reads back as no room; when
        // no user is stored, the key contains "null".
        val value = if (room == null) "" else GsonUtils.toJson(room)
        SPUtils.getInstance().put("${MySPUtils.getUserInfo()?.id}_${MeshUtil.instance.meshId}_room", value)
    }

    fun getUserCacheRoom(): RoomBean? {
        val value = SPUtils.getInstance().getString("${MySPUtils.getUserInfo()?.id}_${MeshUtil.instance.meshId}_room")
        // Returns null when nothing is stored or when the stored JSON fails to parse.
        if (!TextUtils.isEmpty(value)) {
            try {
                return GsonUtils.fromJson(value, RoomBean::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return null
    }
}
