/*
 * Binds each MeshBean to a row showing its name and numeric id as text, with the undo button
 * visible only when role equals the string "-1".
 */
package com.calbenor.ble.mgsmart.ui.adapter.atv

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.entity.app.MeshBean

class HandOverMeshAdapter : BaseQuickAdapter<MeshBean, BaseViewHolder>(R.layout.item_hand_over_mesh) {

    override fun convert(holder: BaseViewHolder, item: MeshBean) {
        holder.setText(R.id.tvName,item.meshName)
        holder.setText(R.id.tvMeshId, item.id.toString())
        holder.setVisible(R.id.btnUndo,item.role == "-1")
    }
}
