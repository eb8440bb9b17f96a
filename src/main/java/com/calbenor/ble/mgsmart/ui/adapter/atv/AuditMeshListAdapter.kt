/*
 * Binds each AuditMeshInfoBean to an item_audit_mesh row, showing the mesh name, the mesh id as
 * text, and a handover line that joins the user name with the formatted createTime.
 */
package com.calbenor.ble.mgsmart.ui.adapter.atv

import com.blankj.utilcode.util.ClickUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.entity.app.AuditMeshInfoBean
import com.calbenor.ble.mgsmart.utils.APPUtils

/**
 *  描述：审核网络表
 */
class AuditMeshListAdapter : BaseQuickAdapter<AuditMeshInfoBean, BaseViewHolder>(
    R.layout.item_audit_mesh, null
){
    override fun convert(holder: BaseViewHolder, item: AuditMeshInfoBean) {
        // Runs on every bind, so recycled rows also get the press-scale effect.
        ClickUtils.applyPressedViewScale(holder.itemView)
        with(holder) {
            setText(com.calbenor.ble.mghome.pad.R.id.tvName, item.meshName)
            setText(com.calbenor.ble.mghome.pad.R.id.tvMeshId, item.meshId.toString())
            // When APPUtils.isHDVersions() is true, the spaces plus a newline put the time on its
            // own line. Otherwise spaces alone keep the name and time on one line.
            setText(
                R.id.tvHandInfo,
                "移交人：${item.userName}${if (APPUtils.isHDVersions()) "      \n" else "       "}" + HistoryListAdapter.getTimeDate(item.createTime)
                )
        }
    }
}
