/*
 * Reads and writes app settings and cached session data in the default SPUtils store, and converts
 * UserBean and RoleBean objects to and from JSON with GsonUtils. Each getter pairs with a saver
 * that uses the same key. Role permissions and the curtain tab are keyed by user id and mesh id,
 * and clearing the user info also removes the token.
 */
package com.calbenor.ble.mgsmart.utils

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.SPUtils
import com.calbenor.ble.mgsmart.entity.app.RoleBean
import com.calbenor.ble.mgsmart.entity.app.UserBean

class MySPUtils {

    companion object {

        //获取访问服务器的Token
        fun getToken(): String {
            // Falls back to an empty default when no token has been saved, or after clearToken.
            return SPUtils.getInstance().getString("m_token", "")
        }

        fun saveToken(token: String) {
            SPUtils.getInstance().put("m_token", token)
        }

        fun clearToken() {
            SPUtils.getInstance().remove("m_token")
        }

        //通信密码
        fun getMasterName(): String {
            return SPUtils.getInstance().getString("mesh_master_name", "")
        }

        fun saveMasterName(masterName: String) {
            SPUtils.getInstance().put("mesh_master_name", masterName)
        }

        //用户信息缓存
        fun saveUserBean(user: UserBean) {
            val str = GsonUtils.toJson(user)
            SPUtils.getInstance().put("user_info", str)
        }

        fun getUserInfo(): UserBean? {
            val info = SPUtils.getInstance().getString("user_info")
            // A missing or blank entry yields null instead of being passed to the JSON parser.
            return if (info.isNullOrBlank()) null else GsonUtils.fromJson(info, UserBean::class.java)
        }

        fun clearUserInfo() {
            SPUtils.getInstance().remove("user_info")
            // Removing the user info also removes the token, so the two are cleared together.
            clearToken()
        }
        /**
         * 状态历史
         */
        //保存状态历史显示
        fun saveShowHistory(show: Boolean) {
            SPUtils.getInstance().put("is_show_history_message", show)
        }

        /**
         * Defaults to true, so history is shown until saveShowHistory(false) is stored.
         */
        fun showHistory() = SPUtils.getInstance().getBoolean("is_show_history_message", true)

        //是否开启振动开关
        fun isOpenVibration() = SPUtils.getInstance().getBoolean("is_open_vibration", true)

        fun saveOpenVibration(open: Boolean) {
            SPUtils.getInstance().put("is_open_vibration", open)
        }

        /**
         * 协议
         */
        //保存是否查看过协议
        fun isLookProtocol(): Boolean {
            // Defaults to false until saveLookProtocol(true) is stored.
            return SPUtils.getInstance().getBoolean("is_look_protocol", false)
        }

        fun saveLookProtocol(isLook: Boolean) {
            SPUtils.getInstance().put("is_look_protocol", isLook)
        }

        /**
         * 保存是否预设别名
         */
        fun isSetAlias(user: UserBean): Boolean {
            // Kept per user: a user with id 12 reads the key Alias_12, which defaults to false.
            return SPUtils.getInstance().getBoolean("Alias_" + user.id, false)
        }

        fun saveSetAlias(save: Boolean, user: UserBean) {
            SPUtils.getInstance().put("Alias_" + user.id, save)
        }


        /**
         * 保存Mesh用户角色权限 key: role_pms_用户Id_MeshId，value: 用户角色权限
         */
        fun onSaveRolePms(userId:Long, meshId:String, rolePms: RoleBean) {
            // For userId 7 and meshId abc the key is role_pms_7_abc, so each user has separate
            // permissions for each mesh.
            val rolePmsName = "role_pms" + "_" + "${userId}" + "_" + "$meshId"
            SPUtils.getInstance().put(rolePmsName, GsonUtils.toJson(rolePms))
        }

        /**
         * This must build the same key as onSaveRolePms to read back what it stored. The stored
         * JSON is parsed without the blank check that getUserInfo makes.
         */
        fun getRolePms(userId:Long, meshId:String) =
            GsonUtils.fromJson(
                SPUtils.getInstance().getString("role_pms" + "_" + "$userId" + "_" + "$meshId"),
                RoleBean::class.java
            )

        //保存窗帘主页TABLIST第几个个被选中
        fun getCurtainTab(userId:Long , meshId:String)
            = SPUtils.getInstance().getInt("curtain_tab" + "_" + userId + "_" + meshId , 0)

        /**
         * Uses the same per-user, per-mesh key shape as getCurtainTab, for example
         * curtain_tab_7_abc. A pair with no saved value reads as tab 0.
         */
        fun saveCurtainTab(tab:Int , userId:Long , meshId:String) {
            SPUtils.getInstance().put("curtain_tab" + "_" + userId + "_" + meshId , tab)
        }
    }
}
