/*
 * Binds SceneBean rows into item_scene, showing the scene name and switching controls by the
 * adapter-wide editState.
 */
package com.calbenor.ble.mgsmart.uipad.adapter

import android.widget.ImageView
import android.widget.RelativeLayout
import com.blankj.utilcode.util.ClickUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.entity.app.SceneBean

class SceneAdapter : BaseQuickAdapter<SceneBean, BaseViewHolder>(R.layout.item_scene) {
    /**
     * 编辑状态
     */
    var editState = 0

    override fun convert(holder: BaseViewHolder, item: SceneBean) {
        holder.setText(R.id.tvSceneName, item.sceneName)
        //编辑状态
        holder.setGone(com.calbenor.ble.mghome.pad.R.id.btnDel, editState == 0)
        holder.setGone(R.id.llMenu, editState == 0)
        holder.setGone(R.id.ivState, editState == 1)
        holder.getView<ImageView>(R.id.ivState).isSelected = item.check//选中
        ClickUtils.applyPressedViewScale(holder.getView<RelativeLayout>(R.id.llScene), -0.05f)
    }
}
