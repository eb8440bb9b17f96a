/*
 * Lets the user pick devices for a device group, all from a single room, and saves the group
 * through the presenter. On layout it reads the type, name, optional groupId and deviceGroupId
 * extras and asks the presenter for all devices, plus the group detail when editing. setData then
 * fills the left floor/room tree and the right device list. Tapping a room shows its devices, and
 * ticking a device's checkbox flips its check flag and adds it to or removes it from
 * selectDevList, which the presenter reads back through getSelectList and the other getters. Save
 * calls createGroup when no groupId was passed and updateGroup otherwise, and onSaveSuccess closes
 * the screen.
 */
package com.calbenor.ble.mgsmart.ui.atv.setting.group

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.blankj.utilcode.util.ClickUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseBleActivity
import com.calbenor.ble.mgsmart.entity.app.DeviceType
import com.calbenor.ble.mgsmart.entity.app.FloorBean
import com.calbenor.ble.mgsmart.entity.app.MGDeviceBean
import com.calbenor.ble.mgsmart.entity.app.RoomBean
import com.calbenor.ble.mgsmart.mvp.iv.atv.IGroupChoiceDevice
import com.calbenor.ble.mgsmart.mvp.presenter.atv.GroupChoiceDevPresenter
import com.calbenor.ble.mgsmart.ui.adapter.atv.GroupChoiceDevLeftAdapter
import com.calbenor.ble.mgsmart.ui.adapter.atv.GroupChoiceDevRightAdapter
import com.calbenor.ble.mgsmart.ui.custom.EmptyView
import com.calbenor.ble.mgsmart.ui.custom.GradientTextView
import com.calbenor.ble.mgsmart.ui.dialog.HintDialog
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil

/**
 * 选择设备
 */
class GroupChoiceDeviceAtv : BaseBleActivity<IGroupChoiceDevice, GroupChoiceDevPresenter>(),
    IGroupChoiceDevice {
    private lateinit var type: DeviceType
    private lateinit var name: String
    /**
     * This stays null for a new group and is set only when the intent carries "groupId", which
     * then makes save update the group instead of creating one.
     */
    private var groupId: Long? = null
    private var deviceGroupId: Int = 0
    private val leftAdapter: GroupChoiceDevLeftAdapter = GroupChoiceDevLeftAdapter()
    /**
     * This is the backing list of FloorBean nodes for the left tree. setData replaces its contents
     * and checkSameRoom walks it.
     */
    private val floorList: MutableList<BaseNode> = mutableListOf()
    private val rightAdapter: GroupChoiceDevRightAdapter = GroupChoiceDevRightAdapter()
    /**
     * This holds the currently ticked devices. setData preloads it with the group's existing
     * selection, and the presenter reads it on save.
     */
    private val selectDevList: MutableList<MGDeviceBean> = mutableListOf()
    private var emptyView: EmptyView? = null
    override fun initPresenter(): GroupChoiceDevPresenter {
        return GroupChoiceDevPresenter()
    }

    override fun setLayoutId(): Int {
        return R.layout.atv_group_choice_dev
    }

    override fun initLayoutAfter(savedInstanceState: Bundle?) {
        val tvTitle: GradientTextView = findViewById(R.id.tvTitle)
        tvTitle.text = "选择设备"
        val tvMenu: TextView = findViewById(R.id.tvMenu)
        tvMenu.text = "保存"
        ClickUtils.applyGlobalDebouncing(arrayOf<View>(findViewById<ImageView>(R.id.tvBack), findViewById<TextView>(R.id.tvMenu)),
            object : View.OnClickListener {
                override fun onClick(v: View?) {
                    when (v!!.id) {
                        com.calbenor.ble.mghome.pad.R.id.tvBack -> finish()
                        com.calbenor.ble.mghome.pad.R.id.tvMenu -> {
                            // Save is refused with an error message while nothing is selected,
                            // before any dialog appears.
                            if (getSelectList().isEmpty()) {
                                showWrong("请先选择设备")
                                return
                            }
                            HintDialog(this@GroupChoiceDeviceAtv)
                                .setIconState(HintDialog.State.Wrong)
                                .setMessage("是否保存群组")
                                .setLeftBtnText("取消")
                                .setRightBtnText("保存")
                                .setSureCallback {
                                    if (groupId == null) {
                                        mPresenter.createGroup()
                                    } else {
                                        mPresenter.updateGroup()
                                    }
                                }
                                .show()
                        }

                    }
                }

            })
        // The "type" and "name" extras are read with non-null casts, so the caller must supply
        // both; they back getDeviceType and getGroupName.
        type = intent.getSerializableExtra("type") as DeviceType
        name = intent.getStringExtra("name")
        if (intent.hasExtra("groupId")) {
            // Having a groupId also triggers getDetail, so an edit screen loads the existing group
            // alongside the getAllDevice call at the end of this method.
            groupId = intent.getLongExtra("groupId", -1)
            if (groupId != null) {
                mPresenter.getDetail(groupId!!)
            }
        }
        deviceGroupId = intent.getIntExtra("deviceGroupId", 0)
        val mSwipe: SwipeRefreshLayout = findViewById(R.id.mSwipe)
        // Pull-to-refresh only stops the spinner and reloads nothing.
        mSwipe.setOnRefreshListener { mSwipe.isRefreshing = false }


        val mRecyclerRoom: RecyclerView = findViewById(R.id.mRecyclerRoom)
        mRecyclerRoom.adapter = leftAdapter
        leftAdapter.setNewInstance(floorList)
        leftAdapter.addChildClickViewIds(R.id.llMenu)
        leftAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {

                val node: BaseNode = leftAdapter.data[position]
                // A room row becomes the selected room and shows its deviceList on the right, or
                // an empty list when that is null; a floor row only expands or collapses.
                // notifyDataSetChanged redraws the whole tree so the room selection updates.
                if (node is RoomBean) {
                    leftAdapter.selectRoom = node
                    rightAdapter.setNewInstance(node.deviceList ?: ArrayList())
                    leftAdapter.notifyDataSetChanged()
                } else if (node is FloorBean) {
                    leftAdapter.expandOrCollapse(position)
                }


            }
        })
        val mRecyclerRight: RecyclerView = findViewById(R.id.mRecyclerRight)
        mRecyclerRight.adapter = rightAdapter
        emptyView = EmptyView(this).setHint("暂无设备")
        emptyView?.let { rightAdapter.setEmptyView(emptyView!!) }
        rightAdapter.addChildClickViewIds(com.calbenor.ble.mghome.pad.R.id.mTCheckBox)
        rightAdapter.setOnItemChildClickListener(object : OnItemChildClickListener {
            override fun onItemChildClick(
                adapter: BaseQuickAdapter<*, *>,
                view: View,
                position: Int
            ) {

                val bean: MGDeviceBean = rightAdapter.data[position]
                if (view.id == com.calbenor.ble.mghome.pad.R.id.mTCheckBox) {
                    // The flag is flipped first so that checkSameRoom sees the new state. For
                    // example, a device in room A is ticked and then one in room B: the walk finds
                    // rooms {A, B}, size 2, so the new tick is undone and an error is shown.
                    // Unticking never adds a room, so it passes whenever the earlier state did.
                    bean.check = !bean.check
                    if (checkSameRoom()) {
                        if (bean.check) {
                            // A ticked device with no deviceBean counts as offline, so its tick is
                            // undone and it is not added to the selection.
                            if (bean.deviceBean == null) {
                                showToast("设备已离线")
                                bean.check = false
                                return
                            }
                            selectDevList.add(bean)
                        } else {
                            selectDevList.remove(bean)
                        }
                    } else {
                        bean.check = false
                        showErr("不能跨房间选择设备")
                    }

                    rightAdapter.notifyItemChanged(position)
                    leftAdapter.notifyDataSetChanged()
                }
            }
        })
        mPresenter.getAllDevice()
    }

    /**
     * Collects the ids of every room holding at least one checked device across all floors, and
     * returns true when at most one such room exists. It assumes every entry of floorList is a
     * FloorBean. With nothing checked the map is empty, so the result is true.
     */
    private fun checkSameRoom(): Boolean {
        val result = mutableMapOf<Long, RoomBean>()
        for (it in floorList) {
            (it as FloorBean).roomList.forEach {
                it.deviceList.forEach { bean ->
                    if (bean.check) {
                        result[it.id] = it
                    }
                }
            }
        }
        return result.size < 2
    }

    /**
     * Replaces the tree and the selection with the presenter's data, treating null lists as empty.
     * When roomBean is given, the floor containing it is expanded before the tree is set and that
     * room's devices are shown on the right; when it is null, the right list is left unchanged.
     */
    override fun setData(list: List<FloorBean>?, selectList: List<MGDeviceBean>?, roomBean: RoomBean?) {
        floorList.clear()
        floorList.addAll(list.orEmpty())
        leftAdapter.selectRoom = roomBean
        selectDevList.clear()
        selectDevList.addAll(selectList.orEmpty())
        roomBean?.let {
            val floor = list?.find { it.roomList.contains(roomBean) }
            floor?.isExpanded = true
        }
        leftAdapter.setNewInstance(floorList)
        if (roomBean != null) {
            rightAdapter.setNewInstance(roomBean.deviceList)
        }
    }

    override fun getDeviceType(): DeviceType = type

    override fun getGroupName(): String = name

    override fun getSelectList(): MutableList<MGDeviceBean> = selectDevList

    /**
     * Returns -1 when no room is selected.
     */
    override fun getRoomId(): Long = leftAdapter.selectRoom?.id ?: -1

    override fun onSaveSuccess() {
        showToast("保存成功！")
        finish()
    }

    override fun getGroupId(): Long? = groupId

    override fun getDeviceGroupId(): Int = deviceGroupId

    /**
     * Runs the base handling, then resolves the reporting address to a device bean through
     * MeshUtil. If one is found, it redraws on the UI thread each right-list row whose address
     * equals that bean's btAddrStr, so its on/off state refreshes. A null addr or an unknown
     * device changes nothing.
     */
    override fun onOnoffStatus(srcType: Byte, addr: ByteArray?, unitIndex: Byte, onoff: Byte) {
        super.onOnoffStatus(srcType, addr, unitIndex, onoff)
        val bean = if (addr != null) MeshUtil.getInstance().getDeviceBean(srcType, addr) else null
        bean?.let {
            runOnUiThread(Runnable {
                rightAdapter.data.forEachIndexed { index, it ->
                    if (it.address == bean.btAddrStr) {
                        rightAdapter.notifyItemChanged(index)
                    }
                }
            })
        }
    }
}
