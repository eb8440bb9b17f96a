/*
 * Forwards role, role-membership, menu and permission requests to the API. Each method takes a
 * parameter map the caller has already built and passes it on unchanged, with the caller's tag and
 * callback, to the inherited request helper. The callers therefore set the keys each endpoint
 * expects. Only the menu-list call alters the stream.
 */
package com.calbenor.ble.mgsmart.model.bc

import com.calbenor.ble.mgsmart.base.BaseModel
import com.calbenor.ble.mgsmart.entity.app.FuncMenuBean
import com.calbenor.ble.mgsmart.entity.app.PmsBean
import com.calbenor.ble.mgsmart.entity.app.RoleBean
import com.calbenor.ble.mgsmart.entity.app.UserBean
import com.calbenor.ble.mgsmart.model.network.BaseRequestBack
import java.util.concurrent.TimeUnit

class RolePermissionsModel : BaseModel() {

    fun getRoleList(param: Map<String, Any>, tag: Any, callBack: BaseRequestBack<Map<String, List<RoleBean>>>){

        request(mApi.getRoleList(param),tag,callBack)
    }

    fun createRole(param: Map<String, Any>, tag: Any, callBack: BaseRequestBack<Map<String, RoleBean>>){

        request(mApi.createRole(param),tag,callBack)
    }
    fun updateRoleName(param: Map<String, Any>, tag: Any, callBack: BaseRequestBack<Any>){
        request(mApi.updateRoleName(param),tag,callBack)
    }

    fun roleInsertUser(param: Map<String, Any>, tag: Any, callBack: BaseRequestBack<Map<String, UserBean>>){
        request(mApi.roleInsertUser(param),tag,callBack)
    }

    fun delRoleInUser(param: Map<String, Any>, tag: Any, callBack: BaseRequestBack<Any>){
        request(mApi.delRoleInUser(param),tag,callBack)
    }
    fun delRole(param: Map<String, Any>, tag: Any, callBack: BaseRequestBack<Any>){
        request(mApi.delRole(param),tag,callBack)
    }

    fun getAppMenuList(param: Map<String, Any>, tag: Any, callBack: BaseRequestBack<Map<String, List<FuncMenuBean>>>){
        // delay holds back each emission of the response by one second on RxJava's computation
        // scheduler. With this overload, an error from the API is passed on without that delay.
        request(mApi.getAppMenuList(param).delay(1,TimeUnit.SECONDS),tag,callBack)
    }

    fun selectPms(param: Map<String, Any>, tag: Any, callBack: BaseRequestBack<Map<String, List<PmsBean>>>){
        request(mApi.selectPms(param),tag,callBack)
    }

    fun savePms(param: Map<String, Any>, tag: Any, callBack: BaseRequestBack<Any>){
        request(mApi.savePms(param),tag,callBack)
    }

}
