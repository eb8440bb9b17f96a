/*
 * Shows the device list that the presenter delivers through showNoRoomList, and lets the user
 * check, rename, delete or move those devices to a room. deviceList is handed to the adapter by
 * setNewInstance, so the presenter callbacks edit that shared list (or call adapter.remove) and
 * then notify the adapter. Refreshes go through refreshList, which is skipped while the presenter
 * is loading and deferred while the adapter is in edit mode (editState 1); changeEditState(0)
 * later runs the deferred refresh. Deletion runs in steps: the presenter deletes the device from
 * the network, onDelInNetSuccess removes the row and asks the presenter to delete it from the
 * mesh, and onDeviceDelStatus hides the progress when the mesh reports the same address.
 */
package com.calbenor.ble.mgsmart.ui.fgm.setting

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ClickUtils
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseFragment
import com.calbenor.ble.mgsmart.entity.app.LoopBean
import com.calbenor.ble.mgsmart.entity.app.MGDeviceBean
import com.calbenor.ble.mgsmart.mvp.iv.fgm.IDMAdd
import com.calbenor.ble.mgsmart.mvp.presenter.fgm.DMAddPresenter
import com.calbenor.ble.mgsmart.ui.adapter.fgm.DMDeviceAdapter
import com.calbenor.ble.mgsmart.ui.atv.setting.device.DeviceMangerAtv
import com.calbenor.ble.mgsmart.ui.custom.BottomAddView
import com.calbenor.ble.mgsmart.ui.custom.EmptyView
import com.calbenor.ble.mgsmart.ui.custom.GradientTextView
import com.calbenor.ble.mgsmart.ui.custom.MGRefreshLayout
import com.calbenor.ble.mgsmart.ui.dialog.EditDeviceDialog
import com.calbenor.ble.mgsmart.ui.dialog.HintDialog
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil
import com.calbenor.ble.mgsmart.utils.view.HideAnimationUtils
import com.ralrirex.connectedmesh.lib.util.DeviceBean

class DMAddFgm : BaseFragment<IDMAdd, DMAddPresenter>(), IDMAdd {

    /**
     * The adapter also keeps selectList, a list of addresses of checked rows that must stay in
     * step with each item's check flag.
     */
    private val adapter = DMDeviceAdapter()
    private var emptyView: EmptyView? = null


    /**
     * This is the same list object the adapter shows, so deviceList.clear() followed by a notify
     * empties the screen.
     */
    override val deviceList = mutableListOf<MGDeviceBean>()
    /**
     * Filled only by onExitMacList and read only to choose the toast when an unsynced row is
     * checked.
     */
    private val exitMacList = mutableListOf<String>()
    /**
     * Set when a refresh is asked for during edit mode and cleared when changeEditState(0)
     * consumes it.
     */
    private var needRefresh = false

    /**
     * 编辑设备(重命名)对话框
     */
    private lateinit var editDevDlg: EditDeviceDialog

    /**
     * The last device removed by onDelInNetSuccess; onDeviceDelStatus compares its address with
     * the mesh report.
     */
    private var delBean: MGDeviceBean? = null

    override fun initPresenter(): DMAddPresenter {
        return DMAddPresenter()
    }

    override fun setLayoutId(): Int {
        return R.layout.fg_dm_new
    }

    override fun initLayoutAfter(savedInstanceState: Bundle?) {
        view!!.findViewById<RecyclerView>(R.id.mRecycler).adapter = adapter
        view!!.findViewById<BottomAddView>(R.id.btnAdd).bindRecyclerView(view!!.findViewById(R.id.mRecycler))
        // The hint is replaced by showNoRoomList once a list arrives and set back by
        // onGetListBefore.
        emptyView = EmptyView(activity).setHint("正在查询设备...")
        adapter.setEmptyView(emptyView!!)
        adapter.setNewInstance(deviceList)
        view!!.findViewById<GradientTextView>(R.id.tvMove).text = "移动到其它房间"
        // Debouncing guards against repeated taps opening the add dialog or starting a room move
        // twice.
        ClickUtils.applyGlobalDebouncing(
            arrayOf<View>(view!!.findViewById<BottomAddView>(R.id.btnAdd), view!!.findViewById<RelativeLayout>(R.id.rlBtn))
        ) {
            when (it.id) {
                R.id.btnAdd -> (activity as DeviceMangerAtv).showAddDeviceDialog()
                R.id.rlBtn -> {
                    //移动设备至某个房间
                    val moveList = deviceList.filter { item -> item.check }
                    if (moveList.isEmpty()) {
                        showToast("请选择需要移动的设备")
                    } else {
                        (activity as DeviceMangerAtv).moveToRoom(moveList)
                    }
                }
            }
        }
        adapter.addChildClickViewIds(R.id.btnDel, R.id.ivEditName, R.id.mTCheckBox)
        adapter.setOnItemChildClickListener { _, view, position ->
            if (deviceList.size <= position) return@setOnItemChildClickListener
            val item = deviceList[position]
            when (view.id) {
                R.id.btnDel -> {
                    // A null device bean is treated as offline, so forceDelete is offered instead
                    // of the normal delDevice.
                    if (item.getDeviceBean() == null) {
                        //离线设备强制删除
                        HintDialog(context ?: return@setOnItemChildClickListener)
                            .setMessage("当前设备已离线，是否将其强制从网络中删除？")
                            .setIconState(HintDialog.State.Error)
                            .setLeftBtnText("取消")
                            .setRightBtnText("强制删除")
                            .setSureCallback { mPresenter.forceDelete(item) }
                            .show()
                    } else {
                        HintDialog(context ?: return@setOnItemChildClickListener)
                            .setMessage("你确认删除当前设备？")
                            .setIconState(HintDialog.State.Wrong)
                            .setLeftBtnText("取消")
                            .setRightBtnText("删除")
                            .setSureCallback { mPresenter.delDevice(item) }
                            .show()
                    }
                }
                R.id.ivEditName -> {
                    if (item.getDeviceBean() == null) {
                        showToast("设备已离线")
                        return@setOnItemChildClickListener
                    }
                    // The dialog is created on the first rename and reused afterwards.
                    if (!::editDevDlg.isInitialized) {
                        editDevDlg = EditDeviceDialog(context ?: return@setOnItemChildClickListener)
                    }
                    editDevDlg.setHint("请输入设备名称")
                        .setContent(
                            if (item is LoopBean) {
                                item.getShowName()
                            } else {
                                item.getDeviceName()
                            }
                        )
                        .setCallBackName { name, room ->
                            mPresenter.updateDevice(item, room, name)
                        }
                        .show()
                }
                R.id.mTCheckBox -> {
                    // A negative id marks a device that has not been synced, and it cannot be
                    // checked. If its address is in exitMacList the user is sent to the room;
                    // otherwise the user is asked to refresh.
                    if (item.getId() < 0L) {
                        if (exitMacList.contains(item.getAddress())) {
                            showToast("该设备已存在房间下，请到房间内进行同步")
                        } else {
                            showToast("该设备暂未同步，请先刷新数据")
                        }
                        return@setOnItemChildClickListener
                    } else {
                        // The flag and selectList change together so that the adapter's selection
                        // stays keyed by address.
                        item.check = !item.check
                        //跟新勾选列表
                        if (item.check) adapter.selectList.add(item.getAddress())
                        else adapter.selectList.remove(item.getAddress())
                    }
                }
            }
            // Runs for every branch that does not return early, so the whole list is redrawn after
            // a click.
            adapter.notifyDataSetChanged()
        }
        view!!.findViewById<MGRefreshLayout>(R.id.mSwipe).setOnRefreshListener {
            // In edit mode refreshList stops the spinner and defers the work, and the toast then
            // explains why nothing changed.
            refreshList(false)
            if (adapter.editState == 1) {
                showToast("请先退出编辑模式再刷新")
            }
        }

    }

    @Synchronized
    fun onHomeidDeviceFound(macArr: String?, rssi: Int) {

    }

    fun refreshList(needClear: Boolean) {
        // While editing, reloading the list would drop the user's checks, so the refresh is only
        // recorded and the spinner is stopped.
        if (adapter.editState == 1) {
            needRefresh = true
            view!!.findViewById<MGRefreshLayout>(R.id.mSwipe).isRefreshing = false
            return
        }
        // A call during a load is dropped rather than queued.
        if (mPresenter.isLoading) return
        // With needClear the old rows vanish at once, before the new list arrives.
        if (needClear) {
            deviceList.clear()
            adapter.notifyDataSetChanged()
        }
        mPresenter.getNetList()
    }

    fun clearList() {
        deviceList.clear()
        adapter.notifyDataSetChanged()
    }

    override fun onResume() {
        super.onResume()
        refreshList(false)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            refreshList(false)
        }
    }

    fun onOnoffStatus(srcType: Byte, addr: ByteArray?, unitIndex: Byte, onoff: Byte) {
        // A null address or an address that MeshUtil cannot resolve ends the call quietly.
        val deviceBean = MeshUtil.getInstance().getDeviceBean(srcType, addr ?: return) ?: return
        // State is reloaded only when the reporting device is a row in this list; matching is by
        // Bluetooth address string.
        val find = adapter.data.find { item ->
            deviceBean.btAddrStr == item.getAddress()
        }
        if (find != null) {
            mPresenter.refreshDevState()
        }
    }

    fun onGroupStatus(
        srcType: Byte,
        addr: ByteArray?,
        status: Byte,
        groupId: Byte,
        deviceBean: DeviceBean?
    ) {

    }

    fun moveGroupSuccess(moveList: List<MGDeviceBean>) {
        // Each moved device leaves both the selection and the list.
        moveList.forEach { item ->
            adapter.selectList.remove(item.getAddress())
            adapter.remove(item)
        }
    }

    fun changeEditState(state: Int) {
        // State 1 means edit mode; the bottom button and the move bar follow it.
        adapter.editState = state
        adapter.notifyDataSetChanged()
        view!!.findViewById<BottomAddView>(R.id.btnAdd).setEditState(state == 1)
        changeMoveRoom(state == 1)
        //退出延迟刷新数据
        if (state == 0 && needRefresh) {
            needRefresh = false
            refreshList(false)
        }
    }

    fun onDeviceDelStatus(bean: DeviceBean) {
        if (bean.btAddrStr == delBean?.getAddress()) {
            hintProgress()
        }
    }

    fun onAddDeviceSuccess() {
        mPresenter.getAllDevice()
    }

    private fun changeMoveRoom(isShow: Boolean) {
        // After the animation helper, visibility and clickability are set directly, so the bar
        // cannot be tapped while hidden.
        HideAnimationUtils(
            isShow,
            view!!.findViewById<LinearLayout>(R.id.llBottomLayout)
        )
        view!!.findViewById<LinearLayout>(R.id.llBottomLayout).isVisible = isShow
        view!!.findViewById<RelativeLayout>(R.id.rlBtn).isClickable = isShow
    }

    override fun showNoRoomList(list: List<MGDeviceBean>) {
        deviceList.clear()
        deviceList.addAll(list)
        // Checks belonged to the previous list, so the selection is reset with it.
        adapter.selectList.clear()
        adapter.notifyDataSetChanged()
        emptyView?.setHint("暂无新增设备")
    }

    override fun onGetListBefore() {
        emptyView?.setHint("正在查询设备...")
    }

    /**
     * 删除当前网络的设备是成功(移除当前设备列表中的当前设备)
     */
    override fun onDelInNetSuccess(delBean: MGDeviceBean) {
        // Kept so that the later mesh status callback can be matched to this device.
        this.delBean = delBean
        adapter.remove(delBean)
        adapter.selectList.clear()
        // The row is removed from the list before the mesh deletion is requested.
        mPresenter.delDeviceInMesh(delBean)
        //删除复合设备
        if (delBean.getProductAttr().canSplitLoop()) {
            val tempList = mutableListOf<MGDeviceBean>().apply {
                addAll(adapter.data)
            }
            tempList.find { item ->
                item is LoopBean && item.getAddress() == delBean.getAddress()
            }?.apply {
                val loc = adapter.data.indexOf(this)
                if (loc != -1) {
                    adapter.removeAt(loc)
                }
            }
        }
    }

    /**
     * The spinner is stopped here as well, so an ended operation also ends a pull-to-refresh.
     */
    override fun hintProgress() {
        super.hintProgress()
        view!!.findViewById<MGRefreshLayout>(R.id.mSwipe).isRefreshing = false
    }

    override fun removeDevInList(device: MGDeviceBean) {
        // The address is dropped from the selection even if the device is no longer in the list.
        adapter.selectList.find {
            it == device.getAddress()
        }?.apply {
            adapter.selectList.remove(this)
        }
        val loc = adapter.data.indexOf(device)
        if (loc != -1) {
            adapter.removeAt(loc)
        }
    }

    override fun updateNameSuccess(dev: MGDeviceBean) {
        // indexOf relies on the bean's equality; a device that is not found is ignored.
        val loc = adapter.data.indexOf(dev)
        if (loc != -1) {
            adapter.notifyItemChanged(loc)
        }
    }

    override fun dropDevSuccess(dev: MGDeviceBean) {
        // Unlike removeDevInList, all selections are cleared here, not only this device's.
        adapter.selectList.clear()
        val loc = adapter.data.indexOf(dev)
        if (loc != -1) {
            adapter.removeAt(loc)
        }
        //删除复合设备
        if (dev.getProductAttr().canSplitLoop()) {
            val tempList = mutableListOf<MGDeviceBean>().apply {
                addAll(adapter.data)
            }
            tempList.find { item ->
                item is LoopBean && item.getAddress() == dev.getAddress()
            }?.apply {
                val loc2 = adapter.data.indexOf(this)
                if (loc2 != -1) {
                    adapter.removeAt(loc2)
                }
            }
        }
    }

    override fun notifyAdapter() {
        adapter.notifyDataSetChanged()
    }

    override fun onExitMacList(macList: MutableList<String>) {
        // Replaces the whole list rather than merging with the old one.
        exitMacList.clear()
        exitMacList.addAll(macList)
    }

    override fun onSaveDeviceSuccess() {
        // refreshList still honours edit mode and an ongoing load, so the refresh may be deferred
        // or skipped.
        refreshList(false)
    }
}
