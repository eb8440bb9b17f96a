/*
 * Lets the user pick groups, devices and device loops for a scene from a floor/room tree and
 * returns the picks to whoever opened the screen. The presenter loads floors into setList, which
 * restores check marks from mSelMap, picks a room to expand and fills the left (floor/room) and
 * right (room contents) adapters. Every check change goes through onCheck and changeCheck, which
 * keep each node's check flag and mSelMap in step. On save, the checked nodes are gathered per
 * room and posted on RxBus before the activity finishes.
 */
package com.calbenor.ble.mgsmart.ui.atv.setting.scene

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.blankj.utilcode.util.ClickUtils
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseBleActivity
import com.calbenor.ble.mgsmart.entity.app.DeviceType
import com.calbenor.ble.mgsmart.entity.app.FloorBean
import com.calbenor.ble.mgsmart.entity.app.GroupBean
import com.calbenor.ble.mgsmart.entity.app.LoopBean
import com.calbenor.ble.mgsmart.entity.app.MGDeviceBean
import com.calbenor.ble.mgsmart.entity.app.RoomBean
import com.calbenor.ble.mgsmart.entity.bus.BusBean
import com.calbenor.ble.mgsmart.entity.bus.RxBus
import com.calbenor.ble.mgsmart.mvp.iv.fgm.IChoiceDevice
import com.calbenor.ble.mgsmart.mvp.presenter.atv.ChoiceDevPresenter
import com.calbenor.ble.mgsmart.ui.adapter.atv.DevLeftCheckAdapter
import com.calbenor.ble.mgsmart.ui.adapter.atv.DevRightCheckAdapter
import com.calbenor.ble.mgsmart.ui.custom.EmptyView
import com.calbenor.ble.mgsmart.ui.custom.GradientTextView
import com.calbenor.ble.mgsmart.utils.AppCommUtil
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil
import java.util.ArrayList
import java.util.concurrent.ConcurrentHashMap

/**
 * Acts as both the view interface and the host of the presenter; most of the work is the check
 * bookkeeping between the two adapters and mSelMap.
 */
class ChoiceDeviceAtv: BaseBleActivity<IChoiceDevice, ChoiceDevPresenter>(), IChoiceDevice {

    /**
     * Read from the launching intent and handed back through getDeviceType.
     */
    private var deviceType: DeviceType? = null
    private var leftAdapter = DevLeftCheckAdapter()
    private var rightAdapter = DevRightCheckAdapter()
    private var emptyView: EmptyView? = null
    /**
     * Room whose children fill the right list; it is kept by id across reloads in setList.
     */
    private var mExpandRoom: RoomBean? = null
    /**
     * Backing list of the left adapter; setList replaces its contents, and saving walks it to
     * collect the selection.
     */
    private val floorList = arrayListOf<BaseNode>()
    /**
     * Reused as the right adapter's data: it is cleared and refilled rather than replaced whenever
     * the shown room changes.
     */
    private val rightList = arrayListOf<BaseNode>()
    /**
     * Selection keyed by getKey, so it survives list reloads where node objects are recreated;
     * resetCheck copies it back onto fresh nodes.
     */
    private val mSelMap = ConcurrentHashMap<String, BaseNode>()

    override fun initLayoutAfter(savedInstanceState: Bundle?) {
        findViewById<GradientTextView>(R.id.tvTitle).text = "选择设备"
        findViewById<TextView>(R.id.tvMenu).text = "保存"

        // The extra is optional; without it deviceType stays null.
        if (intent.hasExtra("deviceType")) {
            deviceType = intent.getSerializableExtra("deviceType") as DeviceType?
        }
        // Seeds mSelMap from an earlier selection so reopening the screen shows the same picks
        // once setList runs resetCheck.
        if (intent.hasExtra("selectList")) {
            val selList = intent.getSerializableExtra("selectList") as ArrayList<RoomBean>
            selList.forEach { roomBean ->
                roomBean.groupList.forEach { group ->
                    mSelMap[getKey(group)] = group
                    // A device under a group with more than one unit is recorded only by its
                    // loops, while a single-unit device or a loop is recorded by its own key.
                    group.deviceList.forEach { device ->
                        if (device !is LoopBean) {
                            if (device.productAttr.unitSize > 1) {
                                device.loopList.forEach { loop ->
                                    mSelMap[getKey(loop)] = loop
                                }
                            } else {
                                mSelMap[getKey(device)] = device
                            }
                        } else {
                            mSelMap[getKey(device)] = device
                        }
                    }
                }
                // Devices directly under the room are recorded by their own key; a device with
                // more than one unit also records each of its loops.
                roomBean.deviceList.forEach { device ->
                    if (device is LoopBean) {
                        mSelMap[getKey(device)] = device
                    } else {
                        if (device.productAttr.unitSize > 1) {
                            mSelMap[getKey(device)] = device
                            device.loopList.forEach { loop ->
                                mSelMap[getKey(loop)] = loop
                            }
                        } else {
                            mSelMap[getKey(device)] = device
                        }
                    }
                }
            }
        }

        val onClick = object : View.OnClickListener {
            override fun onClick(v: View?) {
                when(v?.id) {
                    R.id.tvBack -> finish()
                    R.id.tvMenu -> {
                        // Saving with nothing selected only shows a toast and keeps the screen
                        // open.
                        if (mSelMap.size < 1) {
                            ToastUtils.showShort("请选择设备")
                            return
                        }
                        // Rebuilds the result from the nodes' check flags, not from mSelMap, so
                        // only nodes currently shown in floorList can be returned.
                        val selList = arrayListOf<RoomBean>()
                        //选定的存放到里面
                        floorList.forEach {
                            if (it is FloorBean) {
                                it.roomList.forEach { room->
                                    val groupList = arrayListOf<BaseNode>()
                                    val deviceList = arrayListOf<BaseNode>()

                                    // Child order matters: a checked device is skipped only if one
                                    // of its groups was already added to groupList by an earlier
                                    // child.
                                    room.childNode?.forEach { node ->
                                        if (node is GroupBean && node.check) {
                                            groupList.add(node)
                                        } else if (node is MGDeviceBean) {
                                            if (node.check) {
                                                if (!node.groupList.any { group ->
                                                        groupList.any { (it as GroupBean).id == group.id }
                                                    }) {
                                                    deviceList.add(node)
                                                }
                                            } else if (node.loopList.size > 1){
                                                deviceList.addAll(node.loopList.filter { it.check })
                                            }
                                        }
                                    }
                                    // Rooms with nothing selected are left out; for the others the
                                    // room's own groupList and deviceList are overwritten with the
                                    // selected subsets.
                                    if (groupList.isNotEmpty() || deviceList.isNotEmpty()) {
                                        room.groupList = groupList as List<GroupBean>
                                        room.deviceList = deviceList as List<MGDeviceBean>
                                        selList.add(room)
                                    }
                                }
                            }
                        }
                        // The result goes out on RxBus under the select_dev_list id rather than
                        // through an activity result.
                        RxBus.get().post(BusBean(R.id.select_dev_list).setObj(selList))
                        finish()
                    }
                }
            }
        }
        // Back and save share one listener with global debouncing, so quick repeated taps do not
        // run save twice.
        ClickUtils.applyGlobalDebouncing(
            arrayOf(findViewById<ImageView>(R.id.tvBack), findViewById<TextView>(R.id.tvMenu)), onClick)

        // First load; the presenter answers through setList and hintProgress.
        mPresenter.getAllDevice()
        val refreshLayout = findViewById<SwipeRefreshLayout>(R.id.mSwipe)
        refreshLayout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // Resets the empty-view hint before reloading so an empty right list shows the
                // loading text during the refresh.
                emptyView?.setHint("正在获取设备列表...")
                mPresenter.getAllDevice()
            }
        })
        initRecyclerView()
    }

    private fun initRecyclerView() {
        // The empty view only belongs to the right adapter, shown when the selected room has no
        // children.
        emptyView = EmptyView(this).setHint("正在获取设备列表...")
        rightAdapter.setEmptyView(emptyView!!)

        var rvFloor = findViewById<RecyclerView>(R.id.mRecyclerLeft)
        rvFloor.setAdapter(leftAdapter)
        // The adapter is given floorList itself, so later changes to floorList show up after a
        // notify.
        leftAdapter.setNewInstance(floorList)
        leftAdapter.addChildClickViewIds(R.id.mFCheckBox, R.id.tvBleCount)
        leftAdapter.setOnItemChildClickListener(object : OnItemChildClickListener {
            override fun onItemChildClick(
                adapter: BaseQuickAdapter<*, *>,
                view: View,
                position: Int
            ) {
                when (view.id) {
                    R.id.mFCheckBox -> {
                        // The floor checkbox row holds a FloorBean and the count view is on a
                        // RoomBean row; the cast depends on each view id appearing only on that
                        // row type.
                        val floorBean = leftAdapter.data[position] as FloorBean
                        onCheck(floorBean)
                        leftAdapter.notifyDataSetChanged()
                        rightAdapter.notifyDataSetChanged()
                    }
                    R.id.tvBleCount -> {
                        // Both adapters are refreshed because a room toggle changes flags shown on
                        // the left and the right.
                        val roomBean = leftAdapter.data[position] as RoomBean
                        onCheck(roomBean)
                        leftAdapter.notifyDataSetChanged()
                        rightAdapter.notifyDataSetChanged()
                    }
                }
            }
        })
        leftAdapter.setOnItemClickListener(object: OnItemClickListener {
            override fun onItemClick(
                adapter: BaseQuickAdapter<*, *>,
                view: View,
                position: Int
            ) {
                // Tapping a room shows its children on the right and marks it selected; tapping
                // any other row (a floor) expands or collapses it.
                val baseNode = leftAdapter.data[position]
                if (baseNode is RoomBean) {
                    mExpandRoom = baseNode
                    leftAdapter.selectRoom = baseNode
                    leftAdapter.notifyDataSetChanged()

                    rightList.clear()
                    rightList.addAll(baseNode.childNode ?: arrayListOf())
                    rightAdapter.setNewInstance(rightList)
                } else {
                    leftAdapter.expandOrCollapse(position)
                }
            }
        })
        var rvDevice = findViewById<RecyclerView>(R.id.mRecyclerRight)
        rvDevice.setAdapter(rightAdapter)
        rightAdapter.setNewInstance(rightList)
        rightAdapter.addChildClickViewIds(
            R.id.ivLoopSwitch,
            R.id.btnDel,
            R.id.mTCheckBox,
            R.id.mLoopCheckBox,
            R.id.mGroupCheckbox
        )
        rightAdapter.setOnItemChildClickListener(object : OnItemChildClickListener {
            override fun onItemChildClick(
                adapter: BaseQuickAdapter<*, *>,
                view: View,
                position: Int
            ) {
                val node = rightAdapter.data[position]
                when(view.id) {
                    // Device and loop checkboxes refuse offline nodes, i.e. those whose deviceBean
                    // is null, before onCheck runs.
                    R.id.mTCheckBox, R.id.mLoopCheckBox -> {
                        if (node is MGDeviceBean) {
                            if (node.deviceBean == null) {
                                showToast("设备已离线")
                                return
                            }
                            onCheck(node)
                            leftAdapter.notifyDataSetChanged()
                            rightAdapter.notifyDataSetChanged()
                        }
                    }
                    // Group checks skip the offline test here; onCheck does its own check for
                    // groups.
                    R.id.mGroupCheckbox -> {
                        onCheck(node)
                        leftAdapter.notifyDataSetChanged()
                        rightAdapter.notifyDataSetChanged()
                    }
                    // Sends an on/off command for a single online loop; it does not change the
                    // selection.
                    R.id.ivLoopSwitch -> {
                        if (node is LoopBean) {
                            if (node.deviceBean == null) {
                                showToast("设备已离线")
                                return
                            }
                            AppCommUtil.vibrate()
                            MeshUtil.getInstance().switchOnOff(node, 2.toByte())
                        }
                    }
                }
            }
        })
    }

    /**
     * Toggles a node and cascades the change: a floor or room checks everything if nothing in it
     * is checked and clears everything otherwise; a group carries its state to its devices and
     * loops; a loop or device updates its parent and groups. LoopBean is tested before
     * MGDeviceBean, so a loop always takes the loop branch.
     */
    private fun onCheck(baseNode: BaseNode) {
        if (baseNode is FloorBean) {
            // For example, a floor where one room has one checked loop counts as partly checked,
            // so the tap clears every room on that floor instead of selecting them all.
            val isCheck = !baseNode.roomList.any { room->
                (room.childNode ?: arrayListOf()).any {
                    (it is GroupBean && it.check) || (it is MGDeviceBean && it.check) || (it is MGDeviceBean && it !is LoopBean && it.loopList.size > 1 && it.loopList.any { loop -> loop.check })
                }
            }
            baseNode.roomList.forEach {
                roomCheck(it, isCheck)
            }
        }
        else if (baseNode is RoomBean) {
            // A room with no children has nothing to check, so it is treated as partly checked and
            // roomCheck clears it.
            val isCheck = if (baseNode.childNode == null) {
                false
            } else {
                val containsCheck = baseNode.childNode!!.any { node ->
                    if (node is GroupBean) {
                        node.check
                    } else if (node is MGDeviceBean) {
                        node.check || (node !is LoopBean && node.loopList.size > 1 && node.loopList.any { loop -> loop.check })
                    } else {
                        false
                    }
                }
                !containsCheck
            }
            roomCheck(baseNode, isCheck)
        }
        else if (baseNode is GroupBean) {
            //检测设备是否全部在线
            val isCheck = baseNode.check
            // Only checking a group needs every device online; unchecking always goes ahead.
            if (!isCheck) {
                if (baseNode.deviceList.any { it.deviceBean == null }) {
                    showToast("当前群组下有些设备已离线")
                    return
                }
            }
            changeCheck(baseNode, !isCheck)
            baseNode.deviceList.forEach { device ->
                if (isCheck) {
                    if (device.groupList.any { it.id != baseNode.id && it.check }) {//选择了
                        return@forEach
                    }
                }
                changeCheck(device, !isCheck)
                device.loopList.forEach {
                    changeCheck(it, !isCheck)
                }
            }
        }
        else if (baseNode is LoopBean) {
            if (baseNode.deviceBean == null) {
                showToast("设备已离线")
                return
            }
            changeCheck(baseNode, !baseNode.check)
            // Loops that can be split are toggled on their own; the parent device's check is left
            // unchanged.
            if (baseNode.productAttr.canSplitLoop()) {
                //回路取消选择时，群组也取消
                if (!baseNode.check) {
                    baseNode.groupList.forEach {
                        changeCheck(it, false)
                    }
                }
                return
            }
            var allCheck = true
            var mDevice: MGDeviceBean? = null
            // Unchecking a loop of a non-split device clears the parent and all of the parent's
            // groups, because the whole device is no longer selected.
            if (!baseNode.check) {
                val device = baseNode.parent
                if (device != null) {
                    changeCheck(device, false)
                    device.groupList?.forEach { group ->
                        changeCheck(group, false)
                    }
                }
                return
            } else {
                // For example, a parent with 2 loops where loop 1 is already checked: checking
                // loop 2 makes allCheck stay true, so the parent is checked too; otherwise the
                // parent is set unchecked.
                mDevice = baseNode.parent
                if (mDevice != null) {
                    mDevice.loopList.any { loop ->
                        if (!loop.check) {
                            allCheck = false
                            return@any true
                        }
                        return@any false
                    }
                    changeCheck(mDevice, allCheck)
                }
            }
        } else if (baseNode is MGDeviceBean) {
            // Offline devices cannot be toggled; the row handler checks this too, but group and
            // room paths can reach devices directly.
            if (baseNode.deviceBean == null) {
                showToast("设备已离线")
                return
            }
            val isCheck = baseNode.check
            changeCheck(baseNode, !isCheck)
            //选择了设备，子设备都选择
            baseNode.loopList.forEach {
                it.check = !isCheck
                changeCheck(it, !isCheck)
            }
            //取消选择时，群组也取消
            if (!baseNode.check) {
                baseNode.groupList.forEach { group ->
                    changeCheck(group, false)
                }
            }
        }
    }

    /**
     * Sets or clears everything in a room. Clearing walks childNode, which is what is displayed,
     * while setting walks the room's groupList and deviceList.
     */
    private fun roomCheck(room: RoomBean, isCheck: Boolean) {
        //房间下面群组和设备全部选中或取消
        if (!isCheck) {
            room.childNode?.forEach {
                if (it is GroupBean) {
                    changeCheck(it, false)
                } else if (it is MGDeviceBean) {
                    changeCheck(it, false)
                    it.loopList.forEach { loop ->
                        changeCheck(loop, false)
                    }
                }
            }
        } else {
            // Online devices of a group are checked, but the group is checked only if none of its
            // devices is offline. For example, 3 devices with 1 offline: 2 devices are checked and
            // the group stays unchecked.
            room.groupList.forEach { group ->
                var isOnline = true
                group.deviceList.forEach { device ->
                    if (device.deviceBean == null) {
                        isOnline = false
                    } else {
                        changeCheck(device, true)
                        device.loopList.forEach { loop ->
                            changeCheck(loop, true)
                        }
                    }
                }
                if (isOnline) {
                    changeCheck(group, true)
                }
            }
            // Offline devices directly under the room are skipped and stay unchecked.
            room.deviceList.forEach { device ->
                if (device.deviceBean != null) {
                    changeCheck(device, true)
                    device.loopList.forEach { loop ->
                        changeCheck(loop, true)
                    }
                }
            }
        }
    }

    /**
     * Single point that sets a node's check flag and adds or removes its mSelMap entry under
     * getKey.
     */
    private fun changeCheck(note: BaseNode, isCheck: Boolean) {
        if (note is GroupBean) {
            note.check = isCheck
        } else if (note is MGDeviceBean) {
            note.check = isCheck
        }
        // Nodes of any other type still get an entry here, stored under the empty key that getKey
        // returns for them.
        if (isCheck) {
            mSelMap[getKey(note)] = note
        } else {
            mSelMap.remove(getKey(note))
        }
    }

    /**
     * Copies mSelMap back onto freshly loaded nodes. With an empty map it returns at once and
     * leaves the flags as the new nodes have them.
     */
    private fun resetCheck() {
        if (mSelMap.isEmpty()) {
            return
        }
        floorList.forEach {
            if (it is FloorBean) {
                it.roomList.forEach { room ->
                    room.childNode?.forEach { node ->
                        if (node is GroupBean) {
                            node.check = mSelMap.containsKey(getKey(node))
                        } else if (node is LoopBean) {
                            node.check = mSelMap.containsKey(getKey(node))
                        } else if (node is MGDeviceBean) {
                            // A device with more than one unit is checked only if every one of its
                            // loops is in mSelMap. For example, 2 of 3 loops stored leaves those
                            // two loops checked and the device unchecked.
                            if (node.productAttr.unitSize > 1) {
                                var allCheck = true
                                node.loopList.forEach { loop ->
                                    loop.check = mSelMap.containsKey(getKey(loop))
                                    if (!loop.check) {
                                        allCheck = false
                                    }
                                }
                                node.check = allCheck
                            } else {
                                node.check = mSelMap.containsKey(getKey(node))
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Refreshes the right-list rows affected by an incoming on/off status so their switch state
     * can redraw.
     */
    override fun onOnoffStatus(srcType: Byte, addr: ByteArray?, unitId: Byte, onoff: Byte) {
        super.onOnoffStatus(srcType, addr, unitId, onoff)
        val meshUtil = MeshUtil.getInstance()
        if (addr == null) {
            return
        }
        // Statuses from devices that MeshUtil cannot resolve are ignored.
        val device = meshUtil.getDeviceBean(srcType, addr)
        if (device != null) {
            runOnUiThread {
                rightAdapter.data.forEachIndexed { index, node ->
                    if (node is MGDeviceBean && node.address == device.btAddrStr) {
                        rightAdapter.notifyItemChanged(index)
                    } else if (node is LoopBean && node.address == device.btAddrStr && node.loopIndex.toInt() == unitId.toInt()) {
                        rightAdapter.notifyItemChanged(index)
                    }
                }
            }
        }
    }

    /**
     * Also stops the pull-to-refresh spinner once loading ends.
     */
    override fun hintProgress() {
        super.hintProgress()
        findViewById<SwipeRefreshLayout>(R.id.mSwipe).isRefreshing = false
    }

    /**
     * Called by the presenter with the loaded tree. resetCheck must run after floorList is
     * refilled, because it reads floorList.
     */
    override fun setList(list: List<FloorBean>) {
        floorList.clear()
        floorList.addAll(list)
        resetCheck()
        // Keeps the previously shown room by id and swaps in its new instance; if the room is
        // gone, nothing is shown on the right.
        if (mExpandRoom != null) {
            var expandFloor: FloorBean? = null
            for (floor in list) {
                val room = floor.roomList.find { it.id == mExpandRoom?.id }
                if (room != null) {
                    mExpandRoom = room
                    expandFloor = floor
                    break
                }
            }
            if (expandFloor == null) mExpandRoom = null
            expandFloor?.isExpanded = true
        } else {
            // With no remembered room, it shows the first room of the first floor that has any
            // rooms.
            var expandFloor: FloorBean? = null
            for (floor in list) {
                if (floor.roomList.isNotEmpty()) {
                    expandFloor = floor
                    mExpandRoom = floor.roomList[0]
                    break
                }
            }
            expandFloor?.isExpanded = true
        }
        // Right list is refilled from the chosen room, or left empty if no room was found.
        rightList.clear()
        rightList.addAll(mExpandRoom?.childNode ?: arrayListOf())
        rightAdapter.setNewInstance(rightList)

        // selectRoom is set before setNewInstance so the first redraw highlights the right room.
        leftAdapter.selectRoom = mExpandRoom
        leftAdapter.setNewInstance(floorList)
    }

    override fun initPresenter(): ChoiceDevPresenter {
        return ChoiceDevPresenter()
    }

    /**
     * Builds the selection key. A group with id 5 gives "G_5"; a device with address A and
     * unitIndex 0 gives "D_A_0". Any other node gives an empty string.
     */
    private fun getKey(item: BaseNode): String {
        var tag = ""
        if (item is GroupBean) {
            tag = "G_${item.id}"
        } else if (item is MGDeviceBean) {
            // Loops of the same device share its address and differ only by unitIndex, so each
            // loop gets its own key.
            tag = "D_${item.address}_${item.unitIndex}"
        }
        return tag
    }

    override fun setLayoutId(): Int = R.layout.atv_choice_device
    override fun getDeviceType(): DeviceType? = deviceType
}
