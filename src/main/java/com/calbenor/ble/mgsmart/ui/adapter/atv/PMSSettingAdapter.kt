/*
 * Builds a tree list for a role's permission settings, made of function menus, floors and their
 * rooms, each drawn by its own node provider keyed by view type. getItemType maps each node class
 * to that type, and any other node falls to -1 and is drawn by TitleProvider as a section header.
 * RoomProvider marks a room checked when its id is in roomIds, while a role whose roleLogo is 1
 * sees every room checked and disabled. Tapping a floor toggles its rooms.
 */
package com.calbenor.ble.mgsmart.ui.adapter.atv

import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseNodeAdapter
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.provider.BaseNodeProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.entity.app.FloorBean
import com.calbenor.ble.mgsmart.entity.app.FuncMenuBean
import com.calbenor.ble.mgsmart.entity.app.RoleBean
import com.calbenor.ble.mgsmart.entity.app.RoomBean

class PMSSettingAdapter(val roleBean: RoleBean) : BaseNodeAdapter() {

    val menuIds = mutableListOf<Long>()
    val roomIds = mutableListOf<Long>()

    init {
        // Each provider's type must match the number getItemType returns for its node class, or
        // nodes are bound by the wrong provider.
        addNodeProvider(TitleProvider(-1))
        addNodeProvider(FuncMenuProvider(0))
        addNodeProvider(FloorProvider( 1))
        addNodeProvider(RoomProvider(2))
    }

    override fun getItemType(data: List<BaseNode>, position: Int): Int {
        val node = data[position]
        return when(node){
            is FuncMenuBean -> 0
            is FloorBean -> 1
            is RoomBean -> 2
            else -> -1
        }
    }

    inner class TitleProvider(override val itemViewType: Int) : BaseNodeProvider(){

        override val layoutId = R.layout.item_adapter_title

        override fun convert(helper: BaseViewHolder, item: BaseNode) {
            // The cast assumes a RecyclerView parent. The margin is set in both branches because a
            // recycled header may still carry the other position's margin.
            val params = helper.itemView.layoutParams as RecyclerView.LayoutParams
            val text: String
            // Only the header at adapter position 0 becomes the function-type title with no top
            // margin. Every later header is titled as the space type and gets a px_40 top margin.
            if (helper.adapterPosition == 0) {
                params.topMargin = 0
                text = "功能类型"
            } else {
                params.topMargin = context.resources.getDimensionPixelSize(R.dimen.px_40)
                text = "空间类型"
            }
            helper.setText(R.id.tvTitle,text)
            helper.itemView.layoutParams = params
        }

    }

    inner class FuncMenuProvider(override val itemViewType: Int) : BaseNodeProvider(){

        override val layoutId = R.layout.item_function

        override fun convert(helper: BaseViewHolder, item: BaseNode) {
            val bean = item as FuncMenuBean
            helper.setText(R.id.tvName,bean.menuName)
            helper.setVisible(R.id.ivCheck,false)
            // Menu ids 1 to 6 each pick a fixed icon; any other id shows the unable icon.
            when (bean.id) {
                1L -> helper.setImageResource(R.id.ivIcon, R.mipmap.ic_space)
                2L -> helper.setImageResource(R.id.ivIcon, R.mipmap.ic_dev_manager)
                3L -> helper.setImageResource(R.id.ivIcon, R.mipmap.ic_group)
                4L -> helper.setImageResource(R.id.ivIcon, R.mipmap.ic_scene)
                5L -> helper.setImageResource(R.id.ivIcon, R.mipmap.ic_panel)
                6L -> helper.setImageResource(R.id.ivIcon, R.mipmap.ic_ai_lg)
                else -> helper.setImageResource(R.id.ivIcon, R.mipmap.ic_unable)
            }
        }
    }

    inner class FloorProvider(override val itemViewType: Int) : BaseNodeProvider(){
        override val layoutId = R.layout.item_adapter_floor_icon

        override fun onClick(helper: BaseViewHolder, view: View, data: BaseNode, position: Int) {
            super.onClick(helper, view, data, position)
            // expandOrCollapse toggles the floor's child rooms at this position. The arrow's
            // selected state follows isExpanded when the row is rebound.
            getAdapter()?.expandOrCollapse(position)
        }

        override fun convert(helper: BaseViewHolder, item: BaseNode) {
            val bean = item as FloorBean
            helper.setText(R.id.tvFName,bean.floorName)
            helper.getView<ImageView>(R.id.ivFExpand).isSelected = bean.isExpanded
        }
    }

    inner class RoomProvider(override val itemViewType: Int) : BaseNodeProvider(){

        override val layoutId = R.layout.item_ble_group2_icon

        override fun convert(helper: BaseViewHolder, item: BaseNode) {
            val bean = item as RoomBean
            helper.setGone(R.id.tvSHint, true);
            helper.setGone(R.id.ivEc, true);
            helper.setText(R.id.tvSName,bean.roomName)
            // roomIds.contains compares Long values, so a room shows as checked exactly when its
            // id has been added to roomIds.
            if (roleBean.roleLogo != 1){
                helper.getView<ImageView>(R.id.mSCheckBox).isSelected = roomIds.contains(bean.id)
            }else{
                helper.getView<ImageView>(R.id.mSCheckBox).isSelected = true
                helper.getView<ImageView>(R.id.mSCheckBox).isEnabled = false
            }
        }
    }
}
