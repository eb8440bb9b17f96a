/*
 * Shows a two-pane device manager. The left list holds floors and rooms, and the right list holds
 * the devices of the selected room. The presenter loads data through getAllDeviceInRoom and hands
 * it back in setList, which rebuilds floorList and devList and passes them to the two adapters. A
 * reload runs on resume, on being shown again, on swipe and on the refresh bus event. When
 * rightAdapter.editState is 1, renaming, long-press drag sorting and the bottom move bar are
 * enabled. Checked devices are collected across every floor and passed to the host DeviceMangerAtv
 * to move.
 */
package com.calbenor.ble.mgsmart.ui.fgm.setting

import android.os.Bundle
import android.view.View
import androidx.core.view.isVisible
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ClickUtils
import com.chad.library.adapter.base.entity.node.BaseExpandNode
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseFragment
import com.calbenor.ble.mgsmart.entity.app.FloorBean
import com.calbenor.ble.mgsmart.entity.app.IControl
import com.calbenor.ble.mgsmart.entity.app.LoopBean
import com.calbenor.ble.mgsmart.entity.app.MGDeviceBean
import com.calbenor.ble.mgsmart.entity.app.RoomBean
import com.calbenor.ble.mgsmart.entity.bus.BusBean
import com.calbenor.ble.mgsmart.mvp.iv.fgm.IDMMyDevice
import com.calbenor.ble.mgsmart.mvp.presenter.fgm.DMMyDevicePresenter
import com.calbenor.ble.mgsmart.ui.adapter.fgm.DevLeftAdapter
import com.calbenor.ble.mgsmart.ui.adapter.fgm.MyDevRightAdapter
import com.calbenor.ble.mgsmart.ui.atv.setting.device.DeviceMangerAtv
import com.calbenor.ble.mgsmart.ui.dialog.HintDialog
import com.calbenor.ble.mgsmart.ui.dialog.InputNameDialog
import com.calbenor.ble.mgsmart.utils.AppCommUtil
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil
import com.calbenor.ble.mgsmart.utils.view.HideAnimationUtils
import com.calbenor.ble.mgsmart.utils.view.ItemDragTouchCallback
import kotlinx.android.synthetic.main.fg_dm_my_device.*

class DMMyDeviceFgm : BaseFragment<IDMMyDevice, DMMyDevicePresenter>(), IDMMyDevice {

    // Left-pane data: the FloorBean list from the last setList, cleared and refilled in place and
    // then handed to leftAdapter.setNewInstance.
    private val floorList = mutableListOf<BaseNode>()
    // Right-pane data: the deviceList of the selected room, refilled on a room click and in
    // setList before being handed to rightAdapter.
    private val devList = mutableListOf<BaseNode>()
    private val leftAdapter = DevLeftAdapter()
    private val rightAdapter = MyDevRightAdapter()
    // Set to true when a drag starts with no expanded loops and back to false when a drag
    // completes; nothing shown here reads it.
    private var isDrag = false
    override fun setLayoutId() = R.layout.fg_dm_my_device

    override fun initPresenter() = DMMyDevicePresenter()

    override fun initLayoutAfter(savedInstanceState: Bundle?) {
        mSwipe.setOnRefreshListener {
            refreshList()
        }
        tvMove.text = "移动到其它房间"
        initRecyclerView()
        // Debounced move button. It collects the checked devices from all floors and stops on an
        // empty selection or on any device with a null deviceBean, which the message treats as
        // offline. Otherwise it passes the list to the host activity, so this cast requires the
        // fragment to live inside DeviceMangerAtv.
        ClickUtils.applyGlobalDebouncing(arrayOf(rlBtn)) {
            if (it.id == R.id.rlBtn) {
                val checkList = getCheckList()
                if (checkList.isEmpty()) {
                    showToast("请选择需要移动的设备")
                    return@applyGlobalDebouncing
                }
                // One device with a null deviceBean is enough to block the whole move.
                var noNetDev = checkList.find {
                    it.deviceBean == null
                }
                if (noNetDev != null) {
                    showWrong("所选设备中存在离线设备，请先取消选中！")
                    return@applyGlobalDebouncing
                }
                (activity as DeviceMangerAtv).moveToRoom(checkList)
            }
        }
    }

    // Created on the first rename and then reused for both device and loop renames, so every use
    // checks isInitialized first.
    private lateinit var inputNameDialog: InputNameDialog
    override fun onBusEvent(bus: BusBean) {
        super.onBusEvent(bus)
        // Only the refresh bus id triggers a reload; other bus events go to the base class only.
        if (bus.busId == R.id.refresh_my_device_list) {
            refreshList()
        }
    }

    private fun initRecyclerView() {
        mRecyclerLeft.adapter = leftAdapter
        // Starts on the empty floorList; setList fills it later.
        leftAdapter.setNewInstance(floorList)
        leftAdapter.addChildClickViewIds(R.id.llMenu)
        // A RoomBean row becomes the selected room and the right pane switches to its devices. Any
        // other row is expanded or collapsed in place.
        leftAdapter.setOnItemClickListener { _, _, position ->
            val item = leftAdapter.data[position]
            if (item is RoomBean) {
                leftAdapter.selectRoom = item
                // A full redraw, so the row of the previously selected room is rebound as well as
                // the new one.
                leftAdapter.notifyDataSetChanged()
                devList.clear()
                devList.addAll(item.deviceList)
                rightAdapter.setNewInstance(devList)
            } else {
                leftAdapter.expandOrCollapse(position)
            }
        }
        mRecyclerRight.adapter = rightAdapter
        rightAdapter.setNewInstance(devList)
        rightAdapter.addChildClickViewIds(
            R.id.ivLoopSwitch,
            R.id.btnDel,
            R.id.llDevName,
            R.id.mTCheckBox,
            R.id.llLoopName,
            R.id.ivError
        )
        // Right-pane child clicks are dispatched by the id of the view that was tapped.
        rightAdapter.setOnItemChildClickListener { _, view, position ->
            val item = rightAdapter.data[position]
            when (view.id) {
                // Flips the check flag and keeps selectList, which holds addresses, in step with
                // it. The counter shows the total checked across all rooms: with two already
                // checked elsewhere, checking this one shows 3.
                R.id.mTCheckBox -> {
                    if (item is MGDeviceBean) {
                        item.check = !item.check
                        if (item.check) {
                            rightAdapter.selectList.add(item.address)
                        } else {
                            rightAdapter.selectList.remove(item.address)
                        }
                        tvMove.text = String.format("移动到其它楼层(%s)", getCheckList().size)
                        rightAdapter.notifyDataSetChanged()
                    }
                }
                // A device with a null deviceBean offers forced deletion from the network, and any
                // other device offers removal from the room. In both cases the presenter runs only
                // after the user confirms.
                R.id.btnDel -> {
                    if (item is MGDeviceBean) {
                        if (item.deviceBean == null) {
                            context?.apply {
                                HintDialog(this).setMessage("当前设备已离线，是否将其强制从网络中删除？")
                                    .setIconState(HintDialog.State.Error)
                                    .setLeftBtnText("取消")
                                    .setRightBtnText("强制删除")
                                    .setSureCallback {
                                        mPresenter.forceDelete(item)
                                    }.show()
                            }
                        } else {
                            context?.apply {
                                HintDialog(this)
                                    .setMessage("你确定将该设备移除房间？")
                                    .setIconState(HintDialog.State.Wrong)
                                    .setLeftBtnText("取消")
                                    .setRightBtnText("移除")
                                    .setSureCallback {
                                        mPresenter.removeFormRoom(item)
                                    }.show()
                            }
                        }
                    }
                }
                // Loops with a null deviceBean are refused. Otherwise the phone vibrates and
                // MeshUtil is asked to switch the loop, passed as IControl, with the argument
                // 0x02.
                R.id.ivLoopSwitch -> {
                    if (item is LoopBean) {
                        if (item.deviceBean == null) {
                            showToast("设备已离线")
                            return@setOnItemChildClickListener
                        }
                        AppCommUtil.vibrate()
                        MeshUtil.getInstance().switchOnOff(item as IControl, 0x02)
                    }
                }
                // Renaming only works in edit state 1 and for devices with a deviceBean. The
                // dialog is pre-filled with showName for a LoopBean and with deviceName otherwise.
                R.id.llDevName -> {
                    if (item is MGDeviceBean && rightAdapter.editState == 1) {
                        if (item.deviceBean == null) {
                            showToast("设备已离线")
                            return@setOnItemChildClickListener
                        }
                        if (!::inputNameDialog.isInitialized) {
                            // With no context the click is dropped and the dialog stays
                            // uninitialized, so the next click tries to create it again.
                            inputNameDialog = context?.let { InputNameDialog(it) } ?: return@setOnItemChildClickListener
                        }
                        val content = if (item is LoopBean) item.showName else item.deviceName
                        inputNameDialog.setHint("请输入设备名称").setContent(content).setDialogTitle("修改设备名称")
                            .setCallBackName {
                                mPresenter.updateDevName(item, it)
                            }.show()
                    }
                }
                // Loop renaming does nothing, with no toast, unless the loop has a deviceBean and
                // edit state is 1.
                R.id.llLoopName -> {
                    val item = item as LoopBean
                    if (item.deviceBean != null && rightAdapter.editState == 1) {
                        if (!::inputNameDialog.isInitialized) {
                            inputNameDialog = context?.let { InputNameDialog(it) } ?: return@setOnItemChildClickListener
                        }
                        inputNameDialog.setHint("请输入设备回路名称").setContent(item.unitName).setDialogTitle("修改设备回路名称")
                            .setCallBackName {
                                mPresenter.updateLoopName(item, it)
                            }.show()
                    }
                }
                // On confirmation, the device's groupIdsInService are written to it through
                // MeshUtil.setGroup and only that row is redrawn.
                R.id.ivError -> {
                    if (item is MGDeviceBean) {
                        context?.apply {
                            HintDialog(this).setMessage("数据不同步，是否需要进行同步处理？")
                                .setIconState(HintDialog.State.Wrong)
                                .setLeftBtnText("不处理")
                                .setRightBtnText("同步")
                                .setSureCallback {
                                    val groupIdsInService = item.groupIdsInService
                                    MeshUtil.getInstance().setGroup(item,groupIdsInService)
                                    rightAdapter.notifyItemChanged(position)
                                }
                                .show()
                        }
                    }
                }
            }
        }
        // Drag support for the right list. When a drag finishes, the presenter is given the moved
        // and replaced items to re-sort, and the bottom bar comes back.
        val dragTouchCallback = object : ItemDragTouchCallback<BaseNode, BaseViewHolder>(rightAdapter) {
            override fun onTouchComplete(fromItem: BaseNode, replaceItem: BaseNode) {
                isDrag = false
                mPresenter.dragToSort(fromItem as MGDeviceBean, replaceItem as MGDeviceBean)
                changeMoveRoom(true)
            }

            override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
                super.onSelectedChanged(viewHolder, actionState)
                // Any state other than 0 (idle) means a drag has just started.
                if (actionState != 0) {
                    // flag becomes true if any expandable node in devList has children and is
                    // expanded.
                    var flag = false
                    devList.forEach {
                        if (it is BaseExpandNode) {
                            if (!it.childNode.isNullOrEmpty() && it.isExpanded) {
                                flag = true
                            }
                        }
                    }
                    if (flag) {
                        adapter.setNewInstance(devList)
                        // Dragging is not started while loops are expanded. The user is instead
                        // offered to collapse them all, after which the list is reloaded from
                        // devList.
                        HintDialog(mContext()).setMessage("移动前需要收起所有回路，是否收起？")
                            .setRightBtnText("收起").setLeftBtnText("取消")
                            .setIconState(HintDialog.State.Wrong)
                            .setSureCallback {
                                // Only expanded nodes that have children are collapsed; other
                                // nodes keep their state.
                                devList.forEach {node ->
                                    if (node is BaseExpandNode) {
                                        if (!node.childNode.isNullOrEmpty() && node.isExpanded) {
                                            node.isExpanded = false
                                        }
                                    }
                                }
                                adapter?.setNewInstance(devList)
                            }.show()
                    } else {
                        // No expanded loops: the bottom bar is hidden for the length of the drag.
                        changeMoveRoom(false)
                        isDrag = true
                    }
                }
            }

            // Long-press drag needs edit state 1 and at least two rows; a room with a single
            // device cannot be dragged.
            override fun isLongPressDragEnabled(): Boolean {
                return rightAdapter.editState == 1 && rightAdapter.data.size > 1
            }
        }
        ItemTouchHelper(dragTouchCallback).attachToRecyclerView(mRecyclerRight)
    }

    // Walks every room of every FloorBean, so checks in rooms not currently shown still count;
    // nodes that are not FloorBean are skipped. Returns an empty list when nothing is checked.
    private fun getCheckList(): MutableList<MGDeviceBean> {
        val list = mutableListOf<MGDeviceBean>()
        floorList.forEach {
            if (it is FloorBean) {
                it.roomList.forEach { room ->
                    room.deviceList.forEach { devItem ->
                        if (devItem.check) {
                            list.add(devItem)
                        }
                    }
                }
            }
        }
        return list
    }

    // Group-status callback: only asks the presenter to refresh device state.
    fun onGroupStatus() {
        mPresenter.refreshDevState()
    }

    // Its parameters are ignored; any on/off report leads to the same full state refresh.
    fun onOnoffStatus(srcType: Byte, addr: ByteArray?, unitIndex: Byte, onoff: Byte) {
        mPresenter.refreshDevState()
    }

    override fun onResume() {
        super.onResume()
        refreshList()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Reloads only when the fragment becomes visible, not when it is hidden.
        if (hidden)
            return
        refreshList()
    }

    override fun sortError() {
    }

    fun refreshList() {
        mPresenter.getAllDeviceInRoom()
    }

    // Applies the edit state to the right adapter and redraws it. The bottom bar is shown only for
    // state 1, and the counter is recomputed in that state.
    fun changeEditState(state: Int) {
        rightAdapter.editState = state
        rightAdapter.notifyDataSetChanged()
        changeMoveRoom(state == 1)
        if (rightAdapter.editState == 1) {
            tvMove.text = String.format("移动到其它房间(%s)", getCheckList().size)
        }
    }

    // Runs the hide/show animation helper and also sets visibility directly, so the bar ends up in
    // the requested state. The button cannot be clicked while the bar is hidden.
    private fun changeMoveRoom(isShow: Boolean) {
        HideAnimationUtils(isShow, llBottomLayout)
        llBottomLayout.isVisible = isShow
        rlBtn.isClickable = isShow
    }

    override fun hintProgress() {
        super.hintProgress()
        // The swipe view may already be gone when progress ends, so it is checked before the
        // spinner is stopped.
        if (mSwipe != null) {
            mSwipe?.isRefreshing = false
        }
    }

    // Rebuilds both panes from fresh data. All three lists are cleared first, so earlier address
    // selections are dropped.
    override fun setList(list: List<FloorBean>) {
        mRecyclerLeft.visibility = View.VISIBLE
        rightAdapter.selectList.clear()
        devList.clear()
        floorList.clear()
        if (leftAdapter.selectRoom != null) {
            // A previously selected room is matched by id in the new data. The new room object
            // replaces the old one, and its floor is expanded so the selection is visible.
            floors@ for (floor in list) {
                for (room in floor.roomList) {
                    if (room.id == leftAdapter.selectRoom?.id) {
                        leftAdapter.selectRoom = room
                        floor.isExpanded = true
                        devList.addAll(room.deviceList)
                        break@floors
                    }
                }
            }
        }
        // Runs only when no room was selected before. It picks the first room with devices in
        // floor order: with floor 1 holding an empty room A and a room B of 3 devices, B is
        // selected and floor 1 is expanded.
        if (leftAdapter.selectRoom == null) {
            floors@ for (floor in list) {
                for (room in floor.roomList) {
                    if (room.deviceList.isNotEmpty()) {
                        leftAdapter.selectRoom = room
                        floor.isExpanded = true
                        devList.addAll(room.deviceList)
                        break@floors
                    }
                }
            }
        }
        // Floors are added after the loops above, so the isExpanded flags set there are carried
        // into the adapter.
        floorList.addAll(list)
        leftAdapter.setNewInstance(floorList)
        rightAdapter.setNewInstance(devList)
    }

    // Drops the device's address from selectList and removes its row. Its child nodes are removed
    // only when the parent row itself was found.
    override fun removeFromRoomSuccess(mgDevice: MGDeviceBean) {
        rightAdapter.selectList.remove(mgDevice.address)
        var indexOf = rightAdapter.data.indexOf(mgDevice)
        if (indexOf != -1) {
            rightAdapter.data.removeAt(indexOf)
            mgDevice.childNode?.forEach {
                var findIndex = rightAdapter.data.indexOf(it)
                if (findIndex != -1) {
                    rightAdapter.data.removeAt(findIndex)
                }
            }
        }
        // The counter is reset to 0 whatever was checked before.
        tvMove.text = String.format("移动到其它房间(%s)", 0)
        rightAdapter.notifyDataSetChanged()
    }

    override fun notifyAdapter() {
        rightAdapter.notifyDataSetChanged()
    }

    // Redraws only the renamed row; a device not in the list is ignored, and any exception from
    // the redraw is printed and swallowed.
    override fun updateNameSuccess(dev: MGDeviceBean) {
        val findIndex = rightAdapter.data.indexOf(dev)
        if (findIndex != -1) {
            try {
                rightAdapter.notifyItemChanged(findIndex)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    // Clears every selection and removes the row if it is present.
    override fun dropDevSuccess(dev: MGDeviceBean) {
        val indexOf = rightAdapter.data.indexOf(dev)
        rightAdapter.selectList.clear()
        if (indexOf != -1) {
            rightAdapter.removeAt(indexOf)
        }
        tvMove.text = String.format("移动到其它房间(%s)", 0)
        // For products whose productAttr reports canSplitLoop, the whole list is reloaded from the
        // presenter rather than patched locally.
        if (dev.productAttr.canSplitLoop()) {
            mPresenter.getAllDeviceInRoom()
        }
    }
}
