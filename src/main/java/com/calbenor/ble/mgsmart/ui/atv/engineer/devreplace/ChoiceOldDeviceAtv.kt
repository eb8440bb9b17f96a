/*
 * Lets the user pick the device to be replaced from a floor-and-room tree, then opens
 * ReplaceDevAct with that device. The presenter loads all floors, with their rooms and devices,
 * into onDataReceiver. The left adapter shows the tree and the right adapter shows the devices of
 * one room. Tapping a room swaps the right list to that room's devices, tapping a floor expands or
 * collapses it, and tapping a device's check box asks for confirmation before moving on. On/off
 * status reports ask the presenter to refresh device states, and notifyAdapter then redraws the
 * right list.
 */
package com.calbenor.ble.mgsmart.ui.atv.engineer.devreplace

import android.content.Intent
import android.os.Bundle
import android.view.View

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ClickUtils
import com.chad.library.adapter.base.entity.node.BaseNode
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseBleActivity
import com.calbenor.ble.mgsmart.entity.app.FloorBean
import com.calbenor.ble.mgsmart.entity.app.IControl
import com.calbenor.ble.mgsmart.entity.app.RoomBean
import com.calbenor.ble.mgsmart.mvp.iv.atv.IReplaceChoiceDev
import com.calbenor.ble.mgsmart.mvp.presenter.atv.ReplaceChoiceDevPresenter
import com.calbenor.ble.mgsmart.ui.adapter.atv.GroupChoiceDevLeftAdapter
import com.calbenor.ble.mgsmart.ui.adapter.atv.ReplaceChoiceDevRightAdapter
import com.calbenor.ble.mgsmart.ui.custom.EmptyView
import com.calbenor.ble.mgsmart.ui.custom.ItemDeviceView
import com.calbenor.ble.mgsmart.ui.dialog.HintDialog
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil

import java.util.ArrayList

import kotlinx.android.synthetic.main.atv_replace_choice_dev.*

class ChoiceOldDeviceAtv : BaseBleActivity<IReplaceChoiceDev, ReplaceChoiceDevPresenter>(),
    IReplaceChoiceDev {


    override fun initPresenter(): ReplaceChoiceDevPresenter {
        return ReplaceChoiceDevPresenter()
    }

    private val leftAdapter = GroupChoiceDevLeftAdapter()
    val rightAdapter = ReplaceChoiceDevRightAdapter()
    private var emptyView: EmptyView? = null
    // Backing list of the left adapter; onDataReceiver clears and refills this same instance
    // before handing it back to the adapter.
    private var floorList: ArrayList<BaseNode> = arrayListOf()

    override fun setLayoutId() = R.layout.atv_replace_choice_dev

    override fun initLayoutAfter(savedInstanceState: Bundle?) {
        tvTitle.text = "选择需要替换的设备"
        ClickUtils.applyGlobalDebouncing(
            arrayOf(tvBack, tvMenu)
        ) {
            when (it.id) {
                R.id.tvBack -> {
                    finish()
                }
            }
        }
        mSwipe.setOnRefreshListener {
            mPresenter.getAllDeviceInRoom()
        }
        // The refresh gesture is turned off, so the listener above runs only if the swipe is
        // enabled again; hintProgress still clears any spinner.
        mSwipe.isEnabled = false
        mRecyclerRoom.adapter = leftAdapter
        leftAdapter.setNewInstance(floorList)
        leftAdapter.addChildClickViewIds(R.id.llMenu)
        leftAdapter.setOnItemClickListener { adapter, view, i ->
            val baseNode = leftAdapter.data[i]
            if (baseNode is RoomBean) {
                leftAdapter.selectRoom = baseNode
                // A room whose device list is null gets a fresh empty list, so the right side
                // shows the empty view instead of stale devices.
                rightAdapter.setNewInstance(baseNode.deviceList ?: arrayListOf())
                // The whole tree is redrawn so that the rows reflect the newly set selectRoom.
                leftAdapter.notifyDataSetChanged()
            } else if (baseNode is FloorBean) {
                leftAdapter.expandOrCollapse(i)
            }
        }

        rightAdapter.callback = object : ItemDeviceView.OnItemViewClickCallBack {
            override fun onViewClick(view: View, position: Int, bean: IControl?) {
                val item = rightAdapter.data[position]
                when (view.id) {
                    R.id.mTCheckBox -> {
                        HintDialog(mContext())
                            .setMessage("是否需要替换该设备:${item.deviceName}")
                            .setIconState(HintDialog.State.Wrong)
                            .setLeftBtnText("返回")
                            .setRightBtnText("确定")
                            .setSureCallback {
                                val intent = Intent(mContext(), ReplaceDevAct::class.java)
                                intent.putExtra("device", item)
                                // Only the confirm button starts the next screen, and this screen
                                // is not finished, so going back from it returns here.
                                ActivityUtils.startActivity(intent)
                            }
                            .show()
                    }
                }

            }
        }
        mRecyclerRight.adapter = rightAdapter
        emptyView = EmptyView(this)
            .setHint("暂无设备")
        emptyView?.let {
            rightAdapter.setEmptyView(it)
        }

        // Without a mesh connection nothing is loaded, and the right list shows its empty view.
        if (!MeshUtil.getInstance().isConnect) {
            showErr("请先连接Mesh网！")
            return
        }
        mPresenter.getAllDeviceInRoom()
    }

    override fun onOnoffStatus(srcType: Byte, addr: ByteArray?, unitIndex: Byte, onoff: Byte) {
        super.onOnoffStatus(srcType, addr, unitIndex, onoff)
        mPresenter.refreshDevState()
    }

    override fun hintProgress() {
        super.hintProgress()
        mSwipe.isRefreshing = false
    }

    override fun onDataReceiver(list: List<FloorBean>) {
        // Show the devices of the first room that has any and expand its floor
        loop@ for (floorBean in list) {
            for (roomBean in floorBean.roomList) {
                if (roomBean.deviceList.size > 0) {
                    // For example, if every room on floor 1 is empty and the first room on floor 2
                    // has 3 devices, the right list shows those 3 and floor 2 starts expanded. If
                    // no room has devices, the right list keeps whatever it held before.
                    rightAdapter.setNewInstance(roomBean.deviceList)
                    floorBean.isExpanded = true
                    break@loop
                }
            }
        }
        floorList.clear()
        floorList.addAll(list)
        // The expansion flag is set on the beans before they reach the adapter, so the tree first
        // appears with that floor already open.
        leftAdapter.setNewInstance(floorList)
    }

    override fun notifyAdapter() {
        rightAdapter.notifyDataSetChanged()
    }
}
