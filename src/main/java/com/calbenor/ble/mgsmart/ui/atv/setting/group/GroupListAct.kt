/*
 * Shows the user's device groups, backed by GroupListPresenter, which loads, deletes, renames and
 * reorders groups and reports back through the IGroupList methods. The adapter is handed groupList
 * itself through setNewInstance, so presenter results are copied into that list in place and the
 * adapter is then notified. Tapping tvMenu toggles edit mode, which turns on renaming, drag
 * sorting and the add button's edit look. When a drag starts, the list is copied into tempList so
 * that sortError can restore the old order. Each onResume and each swipe refresh asks the
 * presenter to reload the list.
 */
package com.calbenor.ble.mgsmart.ui.atv.setting.group

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ClickUtils
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.calbenor.ble.mghome.pad.R
import com.calbenor.ble.mgsmart.base.BaseBleActivity
import com.calbenor.ble.mgsmart.entity.app.GroupBean
import com.calbenor.ble.mgsmart.mvp.iv.atv.IGroupList
import com.calbenor.ble.mgsmart.mvp.presenter.atv.GroupListPresenter
import com.calbenor.ble.mgsmart.ui.adapter.atv.GroupAdapter
import com.calbenor.ble.mgsmart.ui.custom.EmptyView
import com.calbenor.ble.mgsmart.ui.dialog.CreateGroupDialog
import com.calbenor.ble.mgsmart.ui.dialog.HintDialog
import com.calbenor.ble.mgsmart.ui.dialog.InputNameDialog
import com.calbenor.ble.mgsmart.utils.view.ItemDragTouchCallback

import kotlinx.android.synthetic.main.atv_group_list.*

class GroupListAct : BaseBleActivity<IGroupList, GroupListPresenter>(), IGroupList {

    val adapter = GroupAdapter()
    private var emptyView: EmptyView? = null
    // Edit mode flag: 0 is normal and 1 is editing; it is copied into the adapter and the add
    // button whenever it changes.
    private var editState = 0
    // The adapter holds this same instance, so it must only be cleared and refilled, never
    // reassigned.
    private val groupList = mutableListOf<GroupBean>()
    // Snapshot of the list taken when a drag starts, restored if sorting fails
    private var tempList = mutableListOf<GroupBean>()
    override fun setLayoutId(): Int {
        return com.calbenor.ble.mgsmart.R.layout.atv_group_list
    }

    override fun initPresenter(): GroupListPresenter {
        return GroupListPresenter()
    }

    override fun initLayoutAfter(savedInstanceState: Bundle?) {
        tvTitle.text = "群组管理"
        tvMenu.text = "编辑"
        btnAdd.bindRecyclerView(mRecycler)
        // The loading hint stays until the first setGroupList call replaces it with the no-groups
        // text.
        emptyView = EmptyView(this).setHint("正在获取设备列表...")
        adapter.setEmptyView(emptyView!!)
        mRecycler.adapter = adapter
        adapter.setNewInstance(groupList)
        mSwipe.setOnRefreshListener { mPresenter.getGroupList() }
        ClickUtils.applyGlobalDebouncing(
            arrayOf(tvBack, btnAdd, tvMenu), View.OnClickListener { view ->
                when (view.id) {
                    R.id.tvBack -> {
                        finish()
                    }
                    R.id.btnAdd -> {
                        showCreateDlg()
                    }
                    R.id.tvMenu -> {
                        // Flips between 0 and 1; for example, from 0 a tap gives 1, the menu reads
                        // "完成", and every row is redrawn with the adapter's new edit state.
                        editState = if (editState == 0) 1 else 0
                        btnAdd.setEditState(editState == 1)
                        tvMenu.text = if (editState == 0) "编辑" else "完成"
                        adapter.editState = editState
                        adapter.notifyDataSetChanged()
                    }
                }
            }
        )
        adapter.addChildClickViewIds(
            R.id.btnDel,
            com.calbenor.ble.mgsmart.R.id.llName,
            com.calbenor.ble.mgsmart.R.id.llBind
        )
        adapter.setOnItemChildClickListener { _, view, position ->
            val group = adapter.data[position]
            when (view.id) {
                R.id.btnDel -> {
                    // A device without a device bean is treated as offline
                    val device = group.deviceList.firstOrNull { it.deviceBean == null }
                    val hint = if (device != null) "设备'${device.deviceName}'已离线，是否继续删除该群组？"
                    else "设备群组删除后，会影响相关情景，是否继续？"
                    // The group is deleted only after the user confirms; the presenter reports
                    // success through delGroupSuccess.
                    HintDialog(this).setMessage(hint)
                        .setIconState(HintDialog.State.Wrong)
                        .setLeftBtnText("取消")
                        .setRightBtnText("删除")
                        .setSureCallback {
                            mPresenter.delGroup(group)
                        }.show()
                }
                com.calbenor.ble.mgsmart.R.id.llName -> {
                    // Renaming is only allowed in edit mode; taps on the name are ignored
                    // otherwise.
                    if (editState != 1) return@setOnItemChildClickListener
                    showReNameDlg(group)
                }
                com.calbenor.ble.mgsmart.R.id.llBind -> {
                    // An existing group passes its id and groupId along with its name and type,
                    // while the create flow in showCreateDlg passes only the name and type.
                    val intent = Intent(this, GroupChoiceDeviceAtv::class.java).apply {
                        putExtra("name", group.groupName)
                        putExtra("type", group.groupType)
                        putExtra("groupId", group.id)
                        putExtra("deviceGroupId", group.groupId)
                    }
                    ActivityUtils.startActivity(intent)
                }
            }
        }
        ItemTouchHelper(object :
            ItemDragTouchCallback<GroupBean, BaseViewHolder>(adapter) {
            override fun isLongPressDragEnabled(): Boolean {
                // Dragging needs edit mode and at least two groups, since a single row has nowhere
                // to move.
                return editState == 1 && groupList.size > 1
            }

            override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
                super.onSelectedChanged(viewHolder, actionState)
                // A state of 0 is ItemTouchHelper's idle state, reported when a drag ends; the
                // snapshot is taken only when a drag begins, so tempList keeps the order from
                // before the move.
                if (actionState == 0) return
                tempList.clear()
                tempList.addAll(adapter.data)
            }

            override fun onTouchComplete(fromItem: GroupBean, replaceItem: GroupBean) {
                // The presenter stores the new order and calls sortError if that fails.
                mPresenter.dragToSort(fromItem, replaceItem)
            }
        }).attachToRecyclerView(mRecycler)
    }

    override fun onResume() {
        super.onResume()
        // The spinner is shown here and cleared in hintProgress.
        mSwipe.isRefreshing = true
        mPresenter.getGroupList()
    }

    override fun onOnoffStatus(srcType: Byte, addr: ByteArray?, unitIndex: Byte, onoff: Byte) {
        super.onOnoffStatus(srcType, addr, unitIndex, onoff)
        // Any on/off status report from the mesh makes the presenter refresh the device states
        // shown in the rows.
        mPresenter.refreshDevState()
    }

    lateinit var reNameDlg: InputNameDialog
    lateinit var createDlg: CreateGroupDialog

    private fun showCreateDlg() {
        // The dialog is built once and then reused, but its callback is set again before each
        // show.
        if (!::createDlg.isInitialized) createDlg = CreateGroupDialog(this)
        createDlg.setCallback { name, type ->
            val intent = Intent(this, GroupChoiceDeviceAtv::class.java).apply {
                putExtra("name", name)
                putExtra("type", type)
            }
            ActivityUtils.startActivity(intent)
        }
        createDlg.show()
    }

    fun showReNameDlg(group: GroupBean) {
        if (!::reNameDlg.isInitialized)
            reNameDlg = InputNameDialog(this)
                .setDialogTitle("群组名称")
                .setHint("请输入群组名字")
        // The callback is replaced on every call, so the new name goes to the group tapped this
        // time and not to an earlier one.
        reNameDlg.setCallBackName { name ->
            mPresenter.updateGroupName(group, name)
        }
        reNameDlg.setContent(group.groupName).show()
    }

    override fun setGroupList(list: List<GroupBean>) {
        emptyView?.setHint("暂无群组信息..")
        groupList.clear()
        groupList.addAll(list)
        adapter.notifyDataSetChanged()
    }

    override fun delGroupSuccess(group: GroupBean) {
        showToast("群组删除成功！")
        // The row is removed at once, then the whole list is reloaded to match the stored data.
        adapter.remove(group)
        mPresenter.getGroupList()
    }

    override fun notifyAdapter() {
        adapter.notifyDataSetChanged()
    }

    override fun sortError() {
        // Puts back the order captured in onSelectedChanged, which undoes the drag shown on
        // screen.
        groupList.clear()
        groupList.addAll(tempList)
        adapter.notifyDataSetChanged()
    }

    override fun hintProgress() {
        super.hintProgress()
        // Hiding progress also stops the swipe-refresh spinner, whether it was started by onResume
        // or by a pull.
        mSwipe.isRefreshing = false
    }
}
