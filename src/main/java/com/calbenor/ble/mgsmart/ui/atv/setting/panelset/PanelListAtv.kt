/*
 * Shows the list of panel devices and lets the user rename a panel, open its settings screen, or
 * start a find-device session for it. initLayoutAfter binds the adapter to panelList and asks the
 * presenter for devices, which it returns through setPanelList. A tap on a row's settings view
 * records currentDev. It then opens the find dialog if that panel's data is already in panelMap,
 * or otherwise asks the presenter to load it. The reply arrives in onVendorDataReceived, which
 * parses and caches it and then opens the dialog. Dismissing the dialog stops the find, and
 * onFindDevComplete dismisses it.
 */
package com.calbenor.ble.mgsmart.ui.atv.setting.panelset

import android.content.Intent
import android.os.Bundle
import android.view.View

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ClickUtils
import com.blankj.utilcode.util.LogUtils
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseBleActivity
import com.calbenor.ble.mgsmart.entity.app.MGDeviceBean
import com.calbenor.ble.mgsmart.entity.app.PanelDataBean
import com.calbenor.ble.mgsmart.mvp.iv.atv.IPanelList
import com.calbenor.ble.mgsmart.mvp.presenter.atv.PanelListPresenter
import com.calbenor.ble.mgsmart.ui.adapter.atv.PanelListAdapter
import com.calbenor.ble.mgsmart.ui.custom.EmptyView
import com.calbenor.ble.mgsmart.ui.dialog.FindDeviceDialog
import com.calbenor.ble.mgsmart.ui.dialog.InputNameDialog
import com.calbenor.ble.mgsmart.utils.NumUtils
import com.ralrirex.connectedmesh.lib.util.BleUtil
import com.ralrirex.connectedmesh.lib.util.Util
import kotlinx.android.synthetic.main.atv_panel_list.*

import java.io.Serializable

class PanelListAtv : BaseBleActivity<IPanelList, PanelListPresenter>(), IPanelList {
    private lateinit var inputNameDialog: InputNameDialog
    private lateinit var findDevDlg: FindDeviceDialog
    private val panelList = mutableListOf<MGDeviceBean>()
    private val adapter = PanelListAdapter()
    private var emptyView: EmptyView? = null

    override fun initPresenter(): PanelListPresenter {
        return PanelListPresenter()
    }

    override fun setLayoutId(): Int {
        return R.layout.atv_panel_list
    }

    override fun initLayoutAfter(savedInstanceState: Bundle?) {
        tvTitle.text = "面板设置"
        tvMenu.text = "编辑"
        mRecycler.adapter = adapter
        // The adapter takes this same list as its data, so setPanelList changes it in place and
        // then notifies the adapter rather than handing over a new list.
        adapter.setNewInstance(panelList)
        // The hint shown while loading is replaced with the no-devices hint once setPanelList
        // runs.
        emptyView = EmptyView(this)
            .setHint("获取面板设备中")
        emptyView?.apply {
            adapter.setEmptyView(this)
        }
        ClickUtils.applyGlobalDebouncing(arrayOf<View>(tvMenu, tvBack)) {
            when (it.id) {
                R.id.tvBack -> finish()
                R.id.tvMenu -> {
                    // editState toggles between 0 and 1. In state 1, llName opens the rename
                    // dialog and llPanel does nothing. In state 0, both open PanelSetAtv. Every
                    // row may render differently, so the whole list is refreshed.
                    adapter.editState = if (adapter.editState == 0) 1 else 0
                    adapter.notifyDataSetChanged()
                    tvMenu.text = if (adapter.editState == 0) "编辑" else "完成"
                }
            }
        }
        // The spinner started by a refresh is turned off in hintProgress.
        mSwipe.setOnRefreshListener { mPresenter.getAllPanelDev() }
        adapter.addChildClickViewIds(R.id.tvSetting, R.id.llName, R.id.llPanel, R.id.llLoop)
        adapter.setOnItemChildClickListener { _, view, i ->
            val bean = adapter.data[i]
            when (view.id) {
                R.id.llLoop -> {
                    // Only this row's check flag flips, so only this row is redrawn.
                    bean.check = !bean.check
                    adapter.notifyItemChanged(i)
                }
                R.id.llName -> {
                    // Outside edit mode, a name tap acts like a panel tap.
                    if (adapter.editState != 1) {
                        val intent = Intent(this@PanelListAtv, PanelSetAtv::class.java)
                        intent.putExtra("device", bean as Serializable)
                        ActivityUtils.startActivity(intent)
                        return@setOnItemChildClickListener
                    }
                    // A null deviceBean is treated as offline, and the rename is refused.
                    if (bean.deviceBean == null) {
                        showToast("设备已离线")
                        return@setOnItemChildClickListener
                    }
                    // The dialog is built once and reused. The setters run on every tap, so it
                    // shows this bean's name and the callback renames this bean.
                    if (!this::inputNameDialog.isInitialized) {
                        inputNameDialog = InputNameDialog(this@PanelListAtv)
                    }
                    inputNameDialog.setHint("请输入面板名称")
                        .setContent(bean.deviceName)
                        .setDialogTitle("修改面板名称")
                        .setCallBackName { mPresenter.updateDeviceName(bean, it) }
                        .show()
                }
                R.id.llPanel -> {
                    if (adapter.editState == 1) return@setOnItemChildClickListener
                    val intent = Intent(this@PanelListAtv, PanelSetAtv::class.java)
                    intent.putExtra("device", bean as Serializable)
                    ActivityUtils.startActivity(intent)
                }
                R.id.tvSetting -> {
                    if (bean.deviceBean == null) {
                        showToast("设备已离线")
                        return@setOnItemChildClickListener
                    }
                    // This must be set before loadPanelData, because the reply handler caches data
                    // under currentDev's address, and the presenter reads it through
                    // getCurrentDev.
                    currentDev = bean
                    // Cached data skips the device request and opens the dialog at once.
                    if (panelMap.containsKey(bean.address)) {
                        showFindDlg(bean)
                    } else {
                        mPresenter.loadPanelData()
                    }
                }
            }
        }
        // The spinner is shown for the first fetch the same way a pull-to-refresh would show it.
        mSwipe.isRefreshing = true
        mPresenter.getAllPanelDev()
    }

    fun showFindDlg(dev: MGDeviceBean) {
        if (!this::findDevDlg.isInitialized) {
            findDevDlg = FindDeviceDialog(this)
        }
        // Whether the user closes the dialog or onFindDevComplete closes it, the find session is
        // stopped.
        findDevDlg.setOnDismissListener {
            mPresenter.stopFindDev()
        }
        findDevDlg.show()
        mPresenter.startFindDev()
    }

    override fun setPanelList(list: List<MGDeviceBean>) {
        panelList.clear()
        panelList.addAll(list)
        adapter.notifyDataSetChanged()
        emptyView?.setHint("暂无面板设备")
    }

    override fun updateNameSuccess(device: MGDeviceBean) {
        // indexOf relies on MGDeviceBean equality. If it returns -1 because the device is no
        // longer listed, no row is redrawn.
        val index = adapter.data.indexOf(device)
        if (index != -1) adapter.notifyItemChanged(index)
    }

    override fun onFindDevComplete() {
        if (this::findDevDlg.isInitialized) findDevDlg.dismiss()
    }

    private var currentDev: MGDeviceBean? = null

    override fun getCurrentDev(): MGDeviceBean? = currentDev
    private var panelMap = mutableMapOf<String, PanelDataBean>()

    /**
     * Returns null until a panel-data reply for the current device has been cached.
     */
    override fun getCurrentDevPanelData(): PanelDataBean? {
        return panelMap[currentDev?.address ?: ""]
    }

    override fun onVendorDataReceived(srcType: Byte, addr: ByteArray?, opcode: Short, data: ByteArray?) {
        super.onVendorDataReceived(srcType, addr, opcode, data)
        // While the find dialog is showing, incoming vendor messages are logged nowhere and not
        // parsed, so no caching happens during a find.
        if (this::findDevDlg.isInitialized && findDevDlg.isShowing) return
        LogUtils.e(">>>opcode=${NumUtils.shortToInt(opcode)} $opcode")
        LogUtils.e("onVendorDataReceived>>>" + BleUtil.bytesToHexString(data))
        when (opcode) {
            0x8005.toShort() -> {
                // Panel data reply: four unsigned shorts after the 0x0B type byte
                if (data!![0].toInt() == 0x0B) {
                    // The four values sit at offsets 1, 3, 5 and 7, so the data needs at least
                    // nine bytes. Masking with 0xffff reads each value as unsigned, so a raw short
                    // of -1 becomes 65535.
                    val sleepLevel = Util.byte2short(data, 1).toInt() and 0xffff
                    val wakeUpLevel = Util.byte2short(data, 3).toInt() and 0xffff
                    val keyLevel = Util.byte2short(data, 5).toInt() and 0xffff
                    val wakeUpTimer: Int = Util.byte2short(data, 7).toInt() and 0xffff
                    val panelDataBean = PanelDataBean()
                    panelDataBean.keyLevel = keyLevel
                    panelDataBean.sleepLevel = sleepLevel
                    panelDataBean.wakeUpLevel = wakeUpLevel
                    panelDataBean.wakeUpTimer = wakeUpTimer
                    currentDev?.let { dev ->
                        if (!panelMap.containsKey(dev.address)) {
                            panelMap[dev.address] = panelDataBean
                            // Dialogs must be shown on the main thread, so the call is posted
                            // there from this callback.
                            runOnUiThread { showFindDlg(dev) }
                        }
                    }
                }
            }
        }
    }

    override fun hintProgress() {
        super.hintProgress()
        // Whenever the presenter hides progress, the pull-to-refresh spinner also stops.
        mSwipe.isRefreshing = false
    }
}
