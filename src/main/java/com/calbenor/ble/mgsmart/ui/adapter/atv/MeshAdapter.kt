/*
 * Renders each MeshBean as a mesh row whose status comes from the MeshUtil singleton. The row
 * whose id matches the current meshId shows connected or connecting, and every other row shows in
 * range or out of range. editState, set through setEditState, makes the name area clickable. For
 * rows whose role is "0", it also shows the edit icon, enables the name and shows the delete
 * button. Role "0" also picks the own-role icon and shows the manager label.
 */
package com.calbenor.ble.mgsmart.ui.adapter.atv

import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.entity.app.MeshBean
import com.calbenor.ble.mgsmart.ui.custom.GradientTextView
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil

class MeshAdapter : BaseQuickAdapter<MeshBean, BaseViewHolder>(R.layout.item_mesh) {
    /**
     * Only the value 1 means edit mode. The adapter doesn't rebind on change, so rows show a new
     * value only when they are bound again.
     */
    private var editState = 0

    fun setEditState(state: Int) {
        editState = state
    }

    override fun convert(holder: BaseViewHolder, item: MeshBean) {
        holder.setImageResource(R.id.ivRole, if (item.role == "0") R.mipmap.mesh_role_own else R.mipmap.mesh_role_join)
        // An empty meshName falls back to the id alone; otherwise the text is the name plus the id
        // in parentheses, e.g. "Home(12)".
        holder.getView<TextView>(R.id.tvName).text = if (TextUtils.isEmpty(item.meshName)) item.id else item.meshName + "(" + item.id + ")"
        holder.getView<LinearLayout>(R.id.llName).isClickable = editState == 1
        val tvStatus = holder.getView<TextView>(R.id.tvStatus)
        val progress = holder.getView<ProgressBar>(R.id.progress)
        val tvMeshName = holder.getView<GradientTextView>(R.id.tvName)
        val ivIcon = holder.getView<TextView>(R.id.tvManager)
        ivIcon.visibility = if (item.role == "0") View.VISIBLE else View.GONE
        if (item.id == MeshUtil.getInstance().meshId) {
            //当前连接
            if (MeshUtil.getInstance().isConnect) {
                tvStatus.text = "已连接"
                progress.visibility = View.GONE
            } else {
                tvStatus.text = "连接中"
                progress.visibility = View.VISIBLE
            }
            tvMeshName.setNeedGradient(true)
            // -0x1 is the ARGB int for opaque white.
            tvMeshName.setTextColor(-0x1)
            tvStatus.setTextColor(-0x1)
        } else {
            // A mesh with zero devices counts as connectable even when signalStatus is not 1.
            if (item.signalStatus == 1 || item.deviceCount == 0) {
                //如果当前可连接
                progress.visibility = View.GONE
                tvStatus.text = "可连接范围内，点击进行连接"
                tvMeshName.setNeedGradient(false)
                tvMeshName.setTextColor(-0x1)
                tvStatus.setTextColor(-0x1)
            } else {
                progress.visibility = View.GONE
                tvStatus.text = "不在连接范围内"
                tvMeshName.setNeedGradient(false)
                tvMeshName.setTextColor(ContextCompat.getColor(context,R.color.txtGray))
                tvStatus.setTextColor(ContextCompat.getColor(context,R.color.txtGray))
            }
        }
        holder.setVisible(R.id.ivEditName, editState == 1 && item.role == "0")
        holder.setEnabled(R.id.tvName, editState == 1 && item.role == "0")
        holder.setGone(R.id.ivDelete, !(editState == 1 && item.role == "0"))

    }
}
