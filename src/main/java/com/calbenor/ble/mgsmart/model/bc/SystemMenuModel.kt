/*
 * Thin wrappers that pass caller-built parameter maps to the version-check and mesh-handover API
 * calls. The tag and callback go through the inherited request helper unchanged.
 */
package com.calbenor.ble.mgsmart.model.bc

import com.calbenor.ble.mgsmart.base.BaseModel
import com.calbenor.ble.mgsmart.entity.app.AuditMeshInfoBean
import com.calbenor.ble.mgsmart.entity.app.VersionInfoBean
import com.calbenor.ble.mgsmart.model.network.BaseRequestBack

class SystemMenuModel : BaseModel() {
    /**
     * 获取版本信息
     */
    fun getVersionInfo(
        tag: Any, params: MutableMap<String, Any>,
        callBack: BaseRequestBack<Map<String, VersionInfoBean>>
    ) {
        // params is forwarded as given, with nothing added or checked here.
        request(mApi.getVersionInfo(params), tag, callBack)
    }

    /**
     * 检查版本
     */
    fun checkVersion(
        tag: Any, params: MutableMap<String, Any>,
        callBack: BaseRequestBack<Map<String, VersionInfoBean>>
    ) {
        request(mApi.checkVersion(params), tag, callBack)
    }

    /**
     * 获取移交
     */
    fun getAuditMesh(
        params: MutableMap<String, Any>, tag: Any,
        callBack: BaseRequestBack<Map<String, MutableList<AuditMeshInfoBean>>>
    ) {
        // Forwards to getHandOverMesh; auditMeshResult then sends the caller's accept or reject
        // map to auditMesh.
        request(mApi.getHandOverMesh(params), tag, callBack)
    }

    /**
     * 接受或拒绝
     */
    fun auditMeshResult(
        params: MutableMap<String, Any>, tag: Any,
        callBack: BaseRequestBack<Any>
    ) {
        request(mApi.auditMesh(params), tag, callBack)
    }
}
