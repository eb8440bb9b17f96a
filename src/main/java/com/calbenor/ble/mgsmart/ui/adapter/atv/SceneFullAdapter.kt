/*
 * Binds SceneBean items for a full scene list. Each row shows the name, the edit controls only
 * when editState is non-zero, an error mark only for status 2, and a state icon selected for the
 * scene whose id equals selSceneId. Entries with id -1 are made invisible, and the fixed
 * background colour is applied only outside HD builds.
 */
package com.calbenor.ble.mgsmart.ui.adapter.atv

import android.graphics.Color
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.entity.app.SceneBean
import com.calbenor.ble.mgsmart.utils.AppCommUtil

class SceneFullAdapter : BaseQuickAdapter<SceneBean, BaseViewHolder>(R.layout.item_scene_full, null) {
    var selSceneId: Long? = null
    var editState = 0

    override fun convert(holder: BaseViewHolder, item: SceneBean) {
        // The name row accepts clicks only in editState 1.
        holder.getView<LinearLayout>(R.id.llName).isClickable = editState == 1
        holder.setText(R.id.tvSceneName, item.sceneName)
        holder.setGone(R.id.btnDel, editState == 0)
        holder.setGone(R.id.tvRename, editState == 0)
        holder.setGone(R.id.tvRename, editState == 0)
        holder.setGone(R.id.tvDetails, editState == 0)

        holder.setGone(R.id.ivError, item.status != 2)
        // A null selSceneId leaves every state icon unselected.
        holder.getView<ImageView>(R.id.ivState).isSelected = selSceneId != null && selSceneId == item.id

        val rlScenePart = holder.getView<RelativeLayout>(R.id.rlScenePart)
        if (!AppCommUtil.isHDVersions()) {
            rlScenePart.setBackgroundColor(Color.parseColor("#1AFFFFFF"))
        }
        if (item.id == -1L) {
            holder.setVisible(R.id.llScene, false)
        } else {
            holder.setVisible(R.id.llScene, true)
        }
    }

}
