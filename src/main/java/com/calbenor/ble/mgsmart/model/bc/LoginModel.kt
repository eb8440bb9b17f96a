/*
 * Wraps the account calls: token check, registration, login, profile edits, verification codes,
 * and password reset or change. Each method either passes the caller's map through or builds a
 * LinkedHashMap from its arguments, then hands it to BaseModel.request with the tag and callback.
 */
package com.calbenor.ble.mgsmart.model.bc

import com.calbenor.ble.mgsmart.base.BaseModel
import com.calbenor.ble.mgsmart.entity.app.UserBean
import com.calbenor.ble.mgsmart.model.network.BaseRequestBack
import com.calbenor.ble.mgsmart.utils.MySPUtils

class LoginModel : BaseModel() {

    /** 检察是否已登录 */
    fun checkToken(tag: Any, callBack: BaseRequestBack<Map<String, Any>>) {
        request(mApi.checkToken(), tag, callBack)
    }

    /** 注册账号 */
    fun registerAccount(
        phone: String, code: String, pwd: String, tag: Any,
        callBack: BaseRequestBack<Map<String, Any>>
    ) {
        val params = LinkedHashMap<String, Any>()
        // The verification code goes under "phoneCode" and the password under "password", the same
        // keys that resetPwd uses.
        params["phone"] = phone
        params["phoneCode"] = code
        params["password"] = pwd
        request(mApi.registerAccount(params), tag, callBack)
    }

    /** 普通用户登录 */
    fun userLogin(phone: String, pwd: String, tag: Any, callBack: BaseRequestBack<Map<String, Any>>) {
        val params = LinkedHashMap<String, Any>()
        params["phone"] = phone
        params["password"] = pwd
        request(mApi.userLogin(params), tag, callBack)
    }

    /** 修改用户名 */
    fun updateUserNameInfo(params: Map<String, Any>, tag: Any, callBack: BaseRequestBack<Map<String, Any>>) {
        // The map is passed through unchanged, so the caller chooses its keys.
        request(mApi.updateUserNameInfo(params), tag, callBack)
    }

    /** 修改头像 */
    fun updateUserHead(params: Map<String, Any>, tag: Any, callBack: BaseRequestBack<Map<String, UserBean>>) {
        request(mApi.updateUserHead(params), tag, callBack)
    }

    /** 获取手机验证码 */
    fun getPhoneCode(phone: String, tag: Any, callBack: BaseRequestBack<Map<String, Any>>) {
        val params = LinkedHashMap<String, Any>()
        params["phone"] = phone
        request(mApi.getPhoneCode(params), tag, callBack)
    }

    /** 重置密码 */
    fun resetPwd(phone: String, phoneCode: String, pwd: String, tag: Any, callBack: BaseRequestBack<Map<String, Any>>) {
        val params = LinkedHashMap<String, Any>()
        params["phone"] = phone
        params["phoneCode"] = phoneCode
        params["password"] = pwd
        request(mApi.resetPassword(params), tag, callBack)
    }

    /** 修改密码 */
    fun changePwd(oldPwd: String, pwd: String, tag: Any, callBack: BaseRequestBack<Map<String, Any>>) {
        val params = LinkedHashMap<String, Any>()
        // Falls back to id 0 when no user info is stored; the old password is sent as "pwd" and
        // the new one as "password".
        params["id"] = MySPUtils.getUserInfo()?.id ?: 0L
        params["pwd"] = oldPwd
        params["password"] = pwd
        request(mApi.changePassword(params), tag, callBack)
    }

    /** 查找用户 */
    fun findUserInfo(params: Map<String, Any>, tag: Any, callBack: BaseRequestBack<Map<String, UserBean>>) {
        // The request goes to the find-by-phone endpoint, and the caller's map supplies the lookup
        // keys.
        request(mApi.findUserFromPhone(params), tag, callBack)
    }
}
