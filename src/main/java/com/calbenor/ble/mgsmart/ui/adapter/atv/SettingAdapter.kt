/*
 * Shows PmsBean menu entries as a two-column settings grid, mapping each menuId to an icon and,
 * outside HD builds, to a label. getItemType picks the provider: type 3 for HD builds, otherwise
 * type 0, or type 1 for a last entry left alone in an odd-sized list. Type 1 is registered as a
 * full-span provider, so that lone entry fills its row. Both providers inflate item_setting and
 * set the same position-based margins. They differ only in whether the name text is written.
 */
package com.calbenor.ble.mgsmart.ui.adapter.atv

import android.widget.LinearLayout

import androidx.recyclerview.widget.GridLayoutManager

import com.chad.library.adapter.base.BaseNodeAdapter
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.provider.BaseNodeProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.entity.app.PmsBean
import com.calbenor.ble.mgsmart.utils.APPUtils

class SettingAdapter : BaseNodeAdapter(null) {
    /**
     * Each provider is keyed by the itemViewType passed in, so these values must match what
     * getItemType returns: 3, 0 and 1.
     */
    init {
        addNodeProvider(NoteHDProvider(3))
        addNodeProvider(NoteProvider(0))
        addFullSpanNodeProvider(NoteProvider(1))
    }

    /**
     * With five entries outside HD, positions 0 to 3 return 0 and position 4 returns 1. With four
     * entries, every position returns 0.
     */
    override fun getItemType(data: List<BaseNode>, position: Int): Int {
        if (APPUtils.isHDVersions()) return 3
        val msgAmount = data.size
        return if (msgAmount % 2 != 0 && position + 1 == msgAmount) {
            1
        } else {
            0
        }
    }

    /**
     * Standard provider, registered for both type 0 and the full-span type 1.
     */
    private class NoteProvider(override val itemViewType: Int) : BaseNodeProvider() {

        override val layoutId = R.layout.item_setting

        override fun convert(helper: BaseViewHolder, item: BaseNode) {
            // Every node must be a PmsBean, otherwise this cast throws ClassCastException.
            val data = item as PmsBean
            // Menu ids 1 to 7 each get a label and an icon, and 6 and 7 reuse ic_space. Any other
            // id falls back to menu 1's label and icon.
            when (data.menuId) {
                1L -> {
                    helper.setText(R.id.tvName, "空间设计")
                    helper.setImageResource(R.id.imgIcon, R.mipmap.ic_space)
                }
                2L -> {
                    helper.setText(R.id.tvName, "设备管理")
                    helper.setImageResource(R.id.imgIcon, R.mipmap.ic_dev_manager)
                }
                3L -> {
                    helper.setText(R.id.tvName, "群组管理")
                    helper.setImageResource(R.id.imgIcon, R.mipmap.ic_group)
                }
                4L -> {
                    helper.setText(R.id.tvName, "情景模式")
                    helper.setImageResource(R.id.imgIcon, R.mipmap.ic_scene)
                }
                5L -> {
                    helper.setText(R.id.tvName, "面板设置")
                    helper.setImageResource(R.id.imgIcon, R.mipmap.ic_panel)
                }
                6L -> {
                    helper.setText(R.id.tvName, "自动化设置")
                    helper.setImageResource(R.id.imgIcon, R.mipmap.ic_space)
                }
                7L -> {
                    helper.setText(R.id.tvName, "系统恢复")
                    helper.setImageResource(R.id.imgIcon, R.mipmap.ic_space)
                }
                else -> {
                    helper.setText(R.id.tvName, "空间设计")
                    helper.setImageResource(R.id.imgIcon, R.mipmap.ic_space)
                }
            }
            val linearLayout = helper.getView<LinearLayout>(R.id.itemFloorRoom)
            // The cast assumes the RecyclerView uses a GridLayoutManager, and any other layout
            // manager makes it throw.
            val layoutParams = linearLayout.layoutParams as GridLayoutManager.LayoutParams
            // Even adapter positions get a px_3 right gap and odd positions a px_3 left gap, so
            // neighbouring cells are spaced evenly, and every cell gets a px_6 bottom gap. The
            // full-span last entry always sits at an even position, so it too gets only the right
            // gap. Both branches assign left and right, so recycled views keep no old margins.
            if (helper.adapterPosition % 2 == 0) {
                layoutParams.leftMargin = 0
                layoutParams.rightMargin = linearLayout.context.resources.getDimensionPixelOffset(R.dimen.px_3)
                layoutParams.bottomMargin = linearLayout.context.resources.getDimensionPixelOffset(R.dimen.px_6)
            } else {
                layoutParams.leftMargin = linearLayout.context.resources.getDimensionPixelOffset(R.dimen.px_3)
                layoutParams.rightMargin = 0
                layoutParams.bottomMargin = linearLayout.context.resources.getDimensionPixelOffset(R.dimen.px_6)
            }
            linearLayout.layoutParams = layoutParams
        }
    }

    /**
     * HD provider for type 3. It uses the same layout and margins but never writes tvName, so the
     * label is whatever the layout holds.
     */
    private class NoteHDProvider(override val itemViewType: Int) : BaseNodeProvider() {

        override val layoutId = R.layout.item_setting

        override fun convert(helper: BaseViewHolder, item: BaseNode) {
            val data = item as PmsBean
            // Ids 1 to 5 use HD drawables, and 6, 7 and any other id fall back to ic_space.
            when (data.menuId) {
                1L -> helper.setImageResource(R.id.imgIcon, R.drawable.set_icon_space)
                2L -> helper.setImageResource(R.id.imgIcon, R.drawable.set_icon_dev_m)
                3L -> helper.setImageResource(R.id.imgIcon, R.drawable.set_icon_group)
                4L -> helper.setImageResource(R.id.imgIcon, R.drawable.set_icon_scene)
                5L -> helper.setImageResource(R.id.imgIcon, R.drawable.set_icon_panel)
                6L -> helper.setImageResource(R.id.imgIcon, R.mipmap.ic_space)
                7L -> helper.setImageResource(R.id.imgIcon, R.mipmap.ic_space)
                else -> helper.setImageResource(R.id.imgIcon, R.mipmap.ic_space)
            }
            val linearLayout = helper.getView<LinearLayout>(R.id.itemFloorRoom)
            val layoutParams = linearLayout.layoutParams as GridLayoutManager.LayoutParams
            // Same column spacing rule as NoteProvider, keyed on adapterPosition parity.
            if (helper.adapterPosition % 2 == 0) {
                layoutParams.leftMargin = 0
                layoutParams.rightMargin = linearLayout.context.resources.getDimensionPixelOffset(R.dimen.px_3)
                layoutParams.bottomMargin = linearLayout.context.resources.getDimensionPixelOffset(R.dimen.px_6)
            } else {
                layoutParams.leftMargin = linearLayout.context.resources.getDimensionPixelOffset(R.dimen.px_3)
                layoutParams.rightMargin = 0
                layoutParams.bottomMargin = linearLayout.context.resources.getDimensionPixelOffset(R.dimen.px_6)
            }
            linearLayout.layoutParams = layoutParams
        }
    }
}
