/*
 * Binds each SceneBean into a grid of scene tiles, showing its name and switching the delete
 * button, menu and state icon by editState. When isHomePage is set, each tile also gets a fixed
 * background colour and a side margin and padding chosen by its position, and entries with id -1
 * are made invisible. Both flags are read only in convert, so a change shows after the adapter
 * rebinds.
 */
package com.calbenor.ble.mgsmart.ui.adapter.atv

import android.graphics.Color
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.recyclerview.widget.GridLayoutManager

import com.blankj.utilcode.util.ClickUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.entity.app.SceneBean

class SceneAdapter : BaseQuickAdapter<SceneBean, BaseViewHolder>(R.layout.item_scene, null) {
    var isHomePage = false
    var editState = 0

    override fun convert(holder: BaseViewHolder, item: SceneBean) {
        holder.setText(R.id.tvSceneName, item.sceneName)
        // editState 0 hides the delete button and menu, 1 hides the state icon instead, and any
        // other value leaves all three shown.
        holder.setGone(R.id.btnDel, editState == 0)
        holder.setGone(R.id.llMenu, editState == 0)

        holder.setGone(R.id.ivState, editState == 1)
        holder.getView<ImageView>(R.id.ivState).isSelected = item.check

        if (isHomePage) {
            val rlScenePart = holder.getView<RelativeLayout>(R.id.rlScenePart)
            val around = rlScenePart.context.resources.getDimensionPixelOffset(R.dimen.px_30)
            val padding = rlScenePart.context.resources.getDimensionPixelOffset(R.dimen.px_14)
            rlScenePart.setBackgroundColor(Color.parseColor("#1AFFFFFF"))
            val layoutParams = rlScenePart.layoutParams as GridLayoutManager.LayoutParams
            // Positions 2, 4, 6 and so on get their margin and padding on the right, while
            // position 0 and every odd position get them on the left. Each branch sets all four
            // sides, so a recycled view keeps no spacing from an earlier position.
            if (holder.layoutPosition % 2 == 0 && holder.layoutPosition != 0) {
                layoutParams.setMargins(0, 0, around, 0)
                rlScenePart.setPadding(0, 0, padding, 0)
            } else {
                layoutParams.setMargins(around, 0, 0, 0)
                rlScenePart.setPadding(padding, 0, 0, 0)
            }
            layoutParams.let {
                rlScenePart.layoutParams = layoutParams
            }
            if (item.id == -1L) {
                holder.setVisible(R.id.llScene, false)
            } else {
                holder.setVisible(R.id.llScene, true)
            }
        }
        ClickUtils.applyPressedViewScale(holder.getView<RelativeLayout>(R.id.llScene), -0.05f)
    }
}
