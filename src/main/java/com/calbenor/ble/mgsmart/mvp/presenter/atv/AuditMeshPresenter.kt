/*
 * Loads the mesh handovers waiting for the current user and sends the user's accept or reject
 * decision for the entry selected in the view. After a successful decision the view is asked to
 * fetch the list again, so the handled entry can drop out of it.
 */
package com.calbenor.ble.mgsmart.mvp.presenter.atv

import com.calbenor.ble.mgsmart.base.BasePresenter
import com.calbenor.ble.mgsmart.entity.ResultBean
import com.calbenor.ble.mgsmart.entity.app.AuditMeshInfoBean
import com.calbenor.ble.mgsmart.model.bc.SystemMenuModel
import com.calbenor.ble.mgsmart.model.network.MyRequestBack
import com.calbenor.ble.mgsmart.mvp.iv.atv.IAuditMesh
import com.calbenor.ble.mgsmart.utils.MySPUtils

/**
 * 当前类注释：接收mesh的页面内容
 *
 */
class AuditMeshPresenter : BasePresenter<IAuditMesh>() {

    private val sysModel = SystemMenuModel()


    /**
     * 获取需要接收的 列表
     */
    fun getAuditMeshList() {
        val baseParams = getBaseParams()
        // handOverUserId is added only when stored user info exists. Otherwise the request goes
        // out with the base parameters alone.
        MySPUtils.getUserInfo()?.let {
            baseParams.put("handOverUserId", it.id)
        }

        sysModel.getAuditMesh(
            baseParams,
            mView.mContext(),
            object : MyRequestBack<Map<String, MutableList<AuditMeshInfoBean>>>() {
                override fun requestSuccess(result: ResultBean<Map<String, MutableList<AuditMeshInfoBean>>>) {
                    if (result.code == 200) {
                        val data = result.data
                        // A missing "meshHandoverList" or null data becomes an empty list, so on
                        // code 200 the view always receives a list. For other codes onLoadData is
                        // not called.
                        val list = data?.get("meshHandoverList") ?: mutableListOf()
                        mView.onLoadData(list)
                    }
                }

                // Both completion and error end the loading state, so the view's loading indicator
                // stops either way.
                override fun requestComplete() {
                    super.requestComplete()
                    mView.onFinishLoading()
                }

                override fun requestError(throwable: Throwable) {
                    super.requestError(throwable)
                    mView.onFinishLoading()

                }
            })

    }

    /**
     * 同意
     * 拒绝 接收当前选择mesh
     */
    fun auditHandOverMesh(status: Int, saveUserPms: Boolean) {
        // Without a selected entry no request is sent and only the failure toast is shown.
        val clickAuditMeshInfoBean = mView.getClickAuditMeshInfoBean()
        if (clickAuditMeshInfoBean != null) {
            val baseParams = getBaseParams()
            baseParams.put("id", clickAuditMeshInfoBean.id)
            baseParams.put("status", status)
            // Status 2 is treated as acceptance, as the success toast shows. Only then is
            // reserveRoleUser sent, carrying whether to keep user permissions.
            if (status == 2) {
                baseParams.put("reserveRoleUser", saveUserPms)
            }
            sysModel.auditMeshResult(
                baseParams,
                mView.mContext(),
                object : MyRequestBack<Any>() {
                    override fun requestSuccess(result: ResultBean<Any>) {
                        // The list is reloaded before the toast, and the toast text depends on
                        // whether status was 2.
                        if (result.code == 200) {
                            // 重新获取接收列表
                            mView.getAuditList()
                            mView.showToast(if (status == 2) "接收成功" else "已拒绝")
                        } else {
                            // Shows the server's message, or a fixed failure message when that
                            // message is blank.
                            mView.showToast(if (result.msg.isBlank()) "接收系统失败，请重试" else result.msg)
                        }
                    }

                })
        } else {
            mView.showToast("接收系统失败，请重试")
        }
    }
}
