/*
 * Hosts a two-tab device-management screen where tab 0 shows `DMMyDeviceFgm` and tab 1 shows
 * `DMAddFgm` in `flContent`. It relays mesh callbacks from `BaseBleActivity` to whichever fragment
 * matches `currentTab`, and it sends add and move requests to `DeviceManagerPresenter`. Both
 * fragments and both dialogs are created lazily, so every use is guarded with `isInitialized`. One
 * `editState` flag is shared by both fragments and resets whenever the user switches tabs.
 */
package com.calbenor.ble.mgsmart.ui.atv.setting.device

import android.bluetooth.BluetoothDevice
import android.os.Bundle
import android.view.View
import com.blankj.utilcode.util.ClickUtils
import com.blankj.utilcode.util.LogUtils
import com.calbenor.ble.mghome.pad.R
import com.calbenor.ble.mgsmart.base.BaseBleActivity
import com.calbenor.ble.mgsmart.entity.app.MGDeviceBean
import com.calbenor.ble.mgsmart.mvp.iv.atv.IDeviceManager
import com.calbenor.ble.mgsmart.mvp.presenter.atv.DeviceManagerPresenter
import com.calbenor.ble.mgsmart.ui.dialog.AddDeviceDialog
import com.calbenor.ble.mgsmart.ui.dialog.HintDialog
import com.calbenor.ble.mgsmart.ui.dialog.MoveDeviceToRoomDialog
import com.calbenor.ble.mgsmart.ui.fgm.setting.DMAddFgm
import com.calbenor.ble.mgsmart.ui.fgm.setting.DMMyDeviceFgm
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil
import com.ralrirex.connectedmesh.lib.util.DeviceBean
import kotlinx.android.synthetic.main.atv_device_manager.*

class DeviceMangerAtv : BaseBleActivity<IDeviceManager, DeviceManagerPresenter>(), IDeviceManager {
    // 0 means the my-devices tab and 1 means the add tab; this picks the fragment that receives
    // callbacks, sets `meshConnectLoading`, and supplies the flag passed to `moveToRoomOnNet`.
    private var currentTab = 0
    // Set by `moveToRoom` and read back by the presenter through `getMoveDeviceList`; it stays
    // null until the first move.
    private var moveDeviceList: List<MGDeviceBean>? = null
    private lateinit var addFgm: DMAddFgm
    private lateinit var myFgm: DMMyDeviceFgm
    // Holds only 0 or 1 and is toggled solely by `changeFgmEditState`, which keeps both fragments
    // and the menu text in step.
    private var editState: Int = 0
    private lateinit var addDeviceDialog: AddDeviceDialog
    private lateinit var moveDeviceToRoomDlg: MoveDeviceToRoomDialog
    override fun initPresenter(): DeviceManagerPresenter = DeviceManagerPresenter()

    override fun initLayoutAfter(savedInstanceState: Bundle?) {
        tvTitle1.isSelected = true
        iv2.visibility = View.INVISIBLE
        tvMenu.text = "编辑"
        ClickUtils.applyGlobalDebouncing(arrayOf(tvBack, tvMenu, rlMine, rlAdd), {
            when (it.id) {
                R.id.tvBack -> finish()
                R.id.tvMenu -> {
                    changeFgmEditState()
                }
                R.id.rlMine -> {
                    currentTab = 0
                    tvTitle1.setNeedGradient(true)
                    tvTitle2.setNeedGradient(false)
                    iv1.visibility = View.VISIBLE
                    iv2.visibility = View.INVISIBLE
                    // Turns edit mode off before the switch, so the newly shown fragment and the
                    // menu text both start in the non-edit state.
                    if (editState == 1) changeFgmEditState()
                    showContentFgm(0)
                }
                R.id.rlAdd -> {
                    currentTab = 1
                    tvTitle1.setNeedGradient(false)
                    tvTitle2.setNeedGradient(true)
                    iv1.visibility = View.INVISIBLE
                    iv2.visibility = View.VISIBLE
                    if (editState == 1) changeFgmEditState()
                    showContentFgm(1)
                }
            }
        })
        // Tab 0 is the initial tab, which matches the default `currentTab` and the initial title
        // and icon states set above.
        showContentFgm(0)
        tvTitle2.setNeedGradient(false)
    }

    // Flips 0 to 1 or 1 to 0 and pushes the new value to every fragment created so far; a fragment
    // created later starts without it until the next toggle.
    private fun changeFgmEditState() {
        editState = if (editState == 0) 1 else 0
        tvMenu.text = if (editState == 0) "编辑" else "完成"
        if (this::addFgm.isInitialized) addFgm.changeEditState(editState)
        if (this::myFgm.isInitialized) myFgm.changeEditState(editState)
    }

    // Reuses the same fragment instance on every switch, so its state survives tab changes; any
    // type other than 0 or 1 does nothing.
    private fun showContentFgm(type: Int) {
        when (type) {
            0 -> {
                if (!this::myFgm.isInitialized) myFgm = DMMyDeviceFgm()
                showFragment(myFgm, R.id.flContent, "my_fgm")
            }
            1 -> {
                if (!this::addFgm.isInitialized) addFgm = DMAddFgm()
                showFragment(addFgm, R.id.flContent, "add_fgm")
            }
        }
    }

    // The first call builds the dialog and its dismiss listener, and later calls only `reset()`
    // it. Scanning starts before `show()`. On dismiss, scanning stops and the mesh reconnects
    // unless `isAdd()` is true. Both callbacks are reattached on every call.
    fun showAddDeviceDialog() {
        if (!this::addDeviceDialog.isInitialized) {
            addDeviceDialog = AddDeviceDialog(this).apply {
                setOnDismissListener {
                    MeshUtil.getInstance().stopScanDevice()
                    if (!isAdd()) {
                        MeshUtil.getInstance().reConnectMesh()
                    }
                }
            }
        } else addDeviceDialog.reset()
        MeshUtil.getInstance().startScanDevice()
        addDeviceDialog.show()
        addDeviceDialog.setCallbackSign {
            mPresenter.addSignDevice(it)
        }
        addDeviceDialog.setCallbackAll {
            mPresenter.addAllDevice()
        }
    }

    override fun onOnoffStatus(srcType: Byte, addr: ByteArray?, unitIndex: Byte, onoff: Byte) {
        super.onOnoffStatus(srcType, addr, unitIndex, onoff)
        // Hops to the UI thread because the fragments update views; only the fragment of the
        // current tab is notified.
        runOnUiThread {
            when {
                currentTab == 1 && this::addFgm.isInitialized -> addFgm.onOnoffStatus(srcType, addr, unitIndex, onoff)
                currentTab == 0 && this::myFgm.isInitialized -> myFgm.onOnoffStatus(srcType, addr, unitIndex, onoff)
            }
        }
    }

    override fun onDiscoverableDeviceFound(dev: BluetoothDevice?, rssi: Int, cidPid: Int, level: Int, apperance: Int) {
        super.onDiscoverableDeviceFound(dev, rssi, cidPid, level, apperance)
        // Results are dropped until the dialog has been created once; a null device yields a bean
        // with a null address.
        if (this::addDeviceDialog.isInitialized) addDeviceDialog.addDevice(MGDeviceBean(dev?.address, rssi))
    }

    override fun onHomeidDeviceFound(device: String?, rssi: Int) {
        super.onHomeidDeviceFound(device, rssi)
    }

    override fun onDeviceAddStatus(device: String?, status: Int) {
        super.onDeviceAddStatus(device, status)
        runOnUiThread {
            // A null device name is looked up as an empty string; if no bean is found, only the
            // status reaches the presenter.
            val bean = MeshUtil.getInstance().findDevice(device ?: "")
            if (bean != null) mPresenter.putDeviceToNet(arrayListOf(bean))
            mPresenter.addSignDeviceStatus(status)
        }
    }

    override fun onMeshStatusChanged(status: Int, addr: String?) {
        super.onMeshStatusChanged(status, addr)
        runOnUiThread {
            when (status) {
                // Status 4 clears the add list only while the add tab is showing, 5 clears it
                // regardless of tab, 8 only logs the mesh init flag, and any other status is
                // ignored.
                4 -> {
                    if (currentTab == 1 && this::addFgm.isInitialized && this::addFgm.isInitialized) addFgm.clearList()
                }
                5 -> {
                    if (this::addFgm.isInitialized) addFgm.clearList()
                }
                8 -> {
                    LogUtils.e("MeshStatusMeshChanged>>${MeshUtil.getInstance().isMeshInitSuccess}")
                }
                else -> {}
            }
        }
    }

    override fun onGroupStatus(srcType: Byte, addr: ByteArray?, status: Byte, groupId: Byte, deviceBean: DeviceBean?) {
        super.onGroupStatus(srcType, addr, status, groupId, deviceBean)

        // The presenter is told first in every case; the my-devices refresh is skipped when that
        // fragment was never created or while the loading dialog is showing.
        mPresenter.onMoveGroupChange()
        if (!this::myFgm.isInitialized) return
        if (loadingDialog?.isShowing == true) return
        myFgm.onGroupStatus()
    }

    override fun meshConnectLoading(): Boolean {
        // Returns true only on the add tab.
        return currentTab == 1
    }

    override fun onConnectComplete() {
        super.onConnectComplete()
        if (this::addFgm.isInitialized) addFgm.refreshList(false)
    }

    override fun addAllTimeOut() {
        // Asks the user to confirm the devices' state after an add-all timeout: the sure callback
        // reconnects the mesh, and the cancel callback retries `addAllDevice`.
        HintDialog(this).setMessage("所有设备是否已停止闪烁")
            .setIconState(HintDialog.State.Wrong)
            .setLeftBtnText("闪烁中")
            .setRightBtnText("已停止闪烁")
            .setSureCallback {
                mPresenter.reConnectMesh()
            }
            .setCancelCallback {
                mPresenter.addAllDevice()
            }
            .show()
    }

    fun moveToRoom(deviceList: List<MGDeviceBean>) {
        // Stores the list so that `getMoveDeviceList` can hand it to the presenter when the room
        // is chosen.
        this.moveDeviceList = deviceList
        if (!this::moveDeviceToRoomDlg.isInitialized) moveDeviceToRoomDlg = MoveDeviceToRoomDialog(this)
        moveDeviceToRoomDlg.setCallBack { room ->
            mPresenter.moveToRoomOnNet(room, currentTab == 1)
        }
        moveDeviceToRoomDlg.show()
    }

    override fun onDeviceDeleted(srcType: Byte, addr: ByteArray?, status: Byte) {
        super.onDeviceDeleted(srcType, addr, status)
        // Deletions are handled only on the add tab; an address with no matching bean from
        // `getDeviceBean` is ignored.
        if (addr != null) {
            val bd = MeshUtil.getInstance().getDeviceBean(srcType, addr)
            if (bd != null) {
                if (currentTab == 1 && this::addFgm.isInitialized) addFgm.onDeviceDelStatus(bd)
            }
        }
    }

    override fun getMoveDeviceList(): MutableList<MGDeviceBean> {
        // Returns a new mutable list on every call, or an empty list before any move, so callers
        // never get null.
        return moveDeviceList?.toMutableList() ?: ArrayList()
    }

    override fun addDeviceSuccess() {
        if (currentTab == 1 && this::addFgm.isInitialized) addFgm.onAddDeviceSuccess()
    }

    // On the add tab, the fragment receives the moved devices; on the my-devices tab, the list is
    // reloaded instead.
    override fun moveGroupSuccess() {
        if (currentTab == 1 && this::addFgm.isInitialized) {
            addFgm.moveGroupSuccess(getMoveDeviceList())
        } else if (currentTab == 0 && this::myFgm.isInitialized) myFgm.refreshList()
    }

    // The layout comes from the `com.calbenor.ble.mgsmart` R class, while the view ids come from
    // the imported `com.calbenor.ble.mghome.pad.R`.
    override fun setLayoutId(): Int = com.calbenor.ble.mgsmart.R.layout.atv_device_manager
}
