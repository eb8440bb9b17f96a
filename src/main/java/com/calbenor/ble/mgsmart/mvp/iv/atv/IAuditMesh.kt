/*
 * Audit list contract: rows arrive through onLoadData, the end of loading is signalled separately,
 * and the clicked item may be null.
 */
package com.calbenor.ble.mgsmart.mvp.iv.atv

import com.calbenor.ble.mgsmart.base.BaseView
import com.calbenor.ble.mgsmart.entity.app.AuditMeshInfoBean

interface IAuditMesh:BaseView {
    fun getAuditList()
    fun onFinishLoading()
    fun onLoadData(list: List<AuditMeshInfoBean>)
    fun getClickAuditMeshInfoBean():AuditMeshInfoBean?
}
