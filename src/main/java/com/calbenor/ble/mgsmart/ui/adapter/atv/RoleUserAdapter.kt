/*
 * Shows a tree of roles, with each role as an expandable full-span header whose children are user
 * rows and an add row. All three providers read the shared editModel flag at bind time.
 * setEditModel changes that flag and rebinds every row, which toggles the delete buttons, the edit
 * icon, name clicks and the add row together.
 */
package com.calbenor.ble.mgsmart.ui.adapter.atv

import android.widget.ImageView
import android.widget.LinearLayout

import com.blankj.utilcode.util.ClickUtils
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.provider.BaseNodeProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.entity.adapter.AddTypeBean
import com.calbenor.ble.mgsmart.entity.adapter.RoleTypeBean
import com.calbenor.ble.mgsmart.entity.adapter.UserTypeBean
import com.calbenor.ble.mgsmart.utils.GlideUtils
import com.calbenor.ble.mgsmart.utils.MyBaseNodeAdapter

class RoleUserAdapter : MyBaseNodeAdapter() {

    private var editModel: Boolean = false

    init {
        this.addFullSpanNodeProvider(RoleTypeHolder())
        this.addNodeProvider(UserTypeHolder())
        this.addNodeProvider(AddTypeHolder())
    }

    /**
     * A full rebind is needed because every provider reads editModel only while binding, so rows
     * already on screen would otherwise keep their old state.
     */
    fun setEditModel(isEdit: Boolean) {
        this.editModel = isEdit
        notifyDataSetChanged()
    }

    inner class RoleTypeHolder : BaseNodeProvider() {

        override val layoutId: Int = R.layout.item_role_type
        override val itemViewType: Int = 0

        override fun convert(helper: BaseViewHolder, item: BaseNode) {
            val roleTypeBean = item as RoleTypeBean
            // The role delete button appears only in edit mode, and only for roles whose roleLogo
            // is 10.
            helper.setVisible(R.id.btnDel, if (editModel) (roleTypeBean.role.roleLogo == 10) else false)
            helper.setVisible(R.id.ivEdit, editModel)
            // The expand arrow's selected state follows whether the role node is currently
            // expanded.
            helper.getView<ImageView>(R.id.ivEc).isSelected = roleTypeBean.isExpanded
            helper.getView<LinearLayout>(R.id.llRoleName).isClickable = editModel
            if (roleTypeBean.role.roleName.isNullOrBlank()) {
                helper.setText(R.id.tvRoleName, "角色--")
            } else {
                helper.setText(R.id.tvRoleName, roleTypeBean.role.roleName)
            }
            // A null child list shows "暂无成员". Otherwise the count is the list size minus one, so 4
            // children show "成员(3人)" and an empty list shows -1.
            helper.setText(R.id.tvCount, if (item.childNode == null) "暂无成员" else "成员(${item.childNode?.let { it.size-1 }}人)")
            helper.setText(R.id.tvManager, "权限范围")
        }
    }

    inner class UserTypeHolder : BaseNodeProvider() {

        override val itemViewType: Int = 1
        override val layoutId: Int = R.layout.item_user_type

        override fun convert(helper: BaseViewHolder, item: BaseNode) {
            val userBean = (item as UserTypeBean).userBean
            // The per-user delete button follows edit mode directly.
            helper.setVisible(R.id.btnUseDel, editModel)
            helper.setText(R.id.tvName, userBean.userName)
            GlideUtils.loadImageCornersFromName(context, helper.getView(R.id.ivHead), userBean.headPortrait, R.drawable.icon_def_img_max)
            // Pressing the row shrinks it by a scale delta of -0.1 and dims its alpha, and the
            // next line adds the alpha effect.
            ClickUtils.applyPressedViewScale(helper.getView(R.id.llContent), -0.1f)
            ClickUtils.applyPressedViewAlpha(helper.getView(R.id.llContent))
        }
    }

    inner class AddTypeHolder : BaseNodeProvider() {

        override val itemViewType: Int = 2
        override val layoutId: Int = R.layout.item_add_type

        override fun convert(helper: BaseViewHolder, item: BaseNode) {
            // The add entry is the opposite of the delete buttons: it is visible only outside edit
            // mode.
            helper.setVisible(R.id.llAdd, !editModel)
            ClickUtils.applyPressedViewScale(helper.getView(R.id.llAdd), -0.1f)
            ClickUtils.applyPressedViewAlpha(helper.getView(R.id.llAdd))
        }
    }

    /**
     * Unknown nodes get -1, which none of the three providers registered in init handles.
     */
    override fun getItemType(data: List<BaseNode>, position: Int): Int {
        val node = data[position]
        return when{
            node is RoleTypeBean -> 0
            node is UserTypeBean -> 1
            node is AddTypeBean -> 2
            else -> -1
        }
    }
}
