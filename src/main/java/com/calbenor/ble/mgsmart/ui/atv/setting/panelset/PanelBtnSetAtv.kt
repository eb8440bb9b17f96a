/*
 * Lets the user pick what one panel button controls and saves that choice. The panel, its switch
 * configuration and the panel id come from the launching intent. The left tree lists floors and
 * rooms from the presenter, and the right list shows the selected room's devices and groups,
 * room-wide targets, or scenes, depending on btnType. Picking a right-hand item records it in
 * selItem and copies its target into switchConfig. A function dialog or a scene confirmation then
 * calls the presenter's save, which reads this state back through the IPanelBtnSet getters.
 */
package com.calbenor.ble.mgsmart.ui.atv.setting.panelset

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.blankj.utilcode.util.ClickUtils
import com.chad.library.adapter.base.entity.node.BaseNode
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseBleActivity
import com.calbenor.ble.mgsmart.entity.app.DeviceType
import com.calbenor.ble.mgsmart.entity.app.FloorBean
import com.calbenor.ble.mgsmart.entity.app.GroupBean
import com.calbenor.ble.mgsmart.entity.app.MGDeviceBean
import com.calbenor.ble.mgsmart.entity.app.PanelBtnFuncBean
import com.calbenor.ble.mgsmart.entity.app.PanelSwitchConfigBean
import com.calbenor.ble.mgsmart.entity.app.RoomBean
import com.calbenor.ble.mgsmart.entity.app.SceneBean
import com.calbenor.ble.mgsmart.mvp.iv.atv.IPanelBtnSet
import com.calbenor.ble.mgsmart.mvp.presenter.atv.PanelBtnSetPresenter
import com.calbenor.ble.mgsmart.ui.adapter.atv.PanelSelDevLeftAdapter
import com.calbenor.ble.mgsmart.ui.adapter.atv.PanelSelDevRightAdapter
import com.calbenor.ble.mgsmart.ui.custom.GradientTextView
import com.calbenor.ble.mgsmart.ui.dialog.HintDialog
import com.calbenor.ble.mgsmart.ui.dialog.InputNameDialog
import com.calbenor.ble.mgsmart.ui.dialog.PanelBtnFuncDlg
import com.calbenor.ble.mgsmart.ui.pop.PopPanelSwitchType
import com.calbenor.ble.mgsmart.utils.AppCommUtil
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil

class PanelBtnSetAtv : BaseBleActivity<IPanelBtnSet, PanelBtnSetPresenter>(), IPanelBtnSet {
    private val leftAdapter = PanelSelDevLeftAdapter()
    private val rightAdapter = PanelSelDevRightAdapter()
    /**
     * Tree data for the left adapter; the adapter holds this same list instance, so setDataList
     * refills it in place.
     */
    private val dataList = mutableListOf<BaseNode>()
    /**
     * Reused for every right-hand rebuild; it is cleared and refilled rather than replaced.
     */
    private val rightList = mutableListOf<BaseNode>()
    /**
     * Stays -1 when the intent has no "panelId" extra.
     */
    private var panelId = 0L
    /**
     * Target kind chosen in the type popup: 0, 1 and 2 pick the branches in rightListChange and
     * are handed to both adapters and to PanelBtnFuncDlg.
     */
    private var btnType = 0
    /**
     * The single selected right-hand node. Its check flag is set on selection and cleared by
     * removeSelected, so at most one item shows as checked.
     */
    private var selItem: BaseNode? = null
    private lateinit var panelDevice: MGDeviceBean

    private lateinit var switchConfig: PanelSwitchConfigBean

    override fun initPresenter(): PanelBtnSetPresenter {
        return PanelBtnSetPresenter()
    }

    override fun setLayoutId(): Int {
        return R.layout.atv_panel_btn_set
    }

    override fun initLayoutAfter(savedInstanceState: Bundle?) {
        val tvTitle: GradientTextView = findViewById(R.id.tvTitle)
        tvTitle.text = "按钮设置"
        // The non-null casts throw if "swConfig" or "panelDev" is missing, so the caller must
        // supply both before this activity starts.
        switchConfig = intent.getSerializableExtra("swConfig") as PanelSwitchConfigBean
        panelDevice = intent.getSerializableExtra("panelDev") as MGDeviceBean
        panelId = intent.getLongExtra("panelId", -1)
        findViewById<TextView>(R.id.tvName).text = switchConfig.btnName
        ClickUtils.applyGlobalDebouncing(
            arrayOf(
                findViewById<TextView>(R.id.btType),
                findViewById<TextView>(R.id.tvMenu),
                findViewById<TextView>(R.id.tvName),
                findViewById<ImageView>(R.id.tvBack)
            ),
            object : View.OnClickListener {
                override fun onClick(v: View) {
                    when (v.id) {
                        R.id.btType -> {
                            showPop()
                        }

                        R.id.tvName -> {
                            showReNameDlg()
                        }

                        R.id.tvBack -> {
                            finish()
                        }
                    }
                }
            })
        // The adapters are bound before data is requested, so setDataList only has to fill the
        // shared lists.
        initRecyclerView()
        mPresenter.getDataList()
    }

    private fun initRecyclerView() {
        val mSwipe: SwipeRefreshLayout = findViewById(R.id.mSwipe)
        // The layout has a refresh container, but pull-to-refresh is turned off here.
        mSwipe.isEnabled = false
        val mRecyclerLeft: RecyclerView = findViewById(R.id.mRecyclerLeft)
        mRecyclerLeft.adapter = leftAdapter
        leftAdapter.setNewInstance(dataList)
        // Tapping a room makes it the selected room and rebuilds the right list for the current
        // btnType. Tapping any other node only toggles its expansion.
        leftAdapter.setOnItemClickListener { adapter, view, position ->
            val item = leftAdapter.data[position]
            if (item is RoomBean) {
                leftAdapter.selectRoom = item
                leftAdapter.notifyDataSetChanged()
                rightListChange()
            } else {
                leftAdapter.expandOrCollapse(position)
            }
        }
        val mRecyclerRight: RecyclerView = findViewById(R.id.mRecyclerRight)
        mRecyclerRight.adapter = rightAdapter
        rightAdapter.setNewInstance(rightList)
        rightAdapter.addChildClickViewIds(
            R.id.mGroupCheckbox,
            com.calbenor.ble.mghome.pad.R.id.mTCheckBox,
            R.id.mSceneCheckBox,
            R.id.ivSceneSwitch
        )
        rightAdapter.setOnItemChildClickListener { adapter, view, position ->
            val item = rightAdapter.data[position]
            when (view.id) {
                // Both branches select the group and open the function dialog. Only the dialog
                // title differs: in room mode it names the selected room.
                R.id.mGroupCheckbox -> {
                    removeSelected()
                    val group = item as GroupBean
                    group.check = true
                    if (btnType == 1) {
                        selItem = item
                        setSwitchConfig()
                        showFuncDlg("房间：${leftAdapter.selectRoom?.roomName}")
                        rightAdapter.notifyDataSetChanged()
                    }else{
                        selItem = item
                        setSwitchConfig()
                        showFuncDlg("群组")
                        rightAdapter.notifyDataSetChanged()
                    }
                }

                com.calbenor.ble.mghome.pad.R.id.mTCheckBox -> {
                    removeSelected()
                    var name = ""
                    if (item is MGDeviceBean) {
                        // A device without deviceBean is reported as offline. The previous
                        // selection has already been cleared, so nothing stays selected.
                        if (item.deviceBean == null) {
                            showToast("设备已离线")
                            return@setOnItemChildClickListener
                        }
                        item.check = true
                        name = "设备：${item.deviceName}"
                    }
                    // A non-device item is still selected, but it gets an empty title and no check
                    // mark.
                    selItem = item
                    setSwitchConfig()
                    showFuncDlg(name)
                    rightAdapter.notifyDataSetChanged()
                }

                R.id.mSceneCheckBox -> {
                    removeSelected()

                    var sceneName = ""
                    if (item is SceneBean) {
                        item.check = true
                        sceneName = item.sceneName
                    }
                    selItem = item
                    setSwitchConfig()
                    rightAdapter.notifyDataSetChanged()
                    // Save happens only on confirmation. The dialog has no cancel callback, so
                    // backing out leaves the scene checked.
                    showSureScene(sceneName)
                }

                // Runs the scene over the mesh right away as a test and does not change the
                // selection.
                R.id.ivSceneSwitch -> {
                    if (item is SceneBean) {
                        AppCommUtil.vibrate()
                        MeshUtil.getInstance().sendScene(item.sceneId)
                    }
                }
            }
        }
    }


    /**
     * 按当前类型和所选房间刷新右侧列表
     */
    private fun rightListChange() {
        // With no room selected, the right list keeps its previous contents.
        val room = leftAdapter.selectRoom ?: return
        rightList.clear()
        when (btnType) {
            // Device mode shows the room's groups first, then its devices.
            0 -> {
                rightList.addAll(room.getGroupList())
                rightList.addAll(room.getDeviceList())
            }

            // Room mode builds three synthetic groups from the room's group ids: all devices,
            // light devices and curtain devices. Every loose device and every member of each room
            // group goes into the first one; lights and curtains also go into their own. For
            // example, two loose lights and a curtain group with one member give three, two and
            // one entries.
            1 -> {
                // 房间
                val select = GroupBean(
                    room.roomGroupId,
                    "房间内的所有设备",
                    DeviceType.unable
                )
                val selectLight = GroupBean(
                    room.lightGroupId,
                    "房间内的灯光设备",
                    DeviceType.light
                )
                val selectCurtain = GroupBean(
                    room.curtainsGroupId,
                    "房间内的窗帘设备",
                    DeviceType.curtain
                )
                room.getDeviceList().forEach {
                    select.getDeviceList().add(it)
                    if (it.productAttr.isLightDev) {
                        selectLight.getDeviceList().add(it)
                    } else if (it.productAttr.deviceType == DeviceType.curtain) {
                        selectCurtain.getDeviceList().add(it)
                    }
                }
                room.getGroupList().forEach {
                    select.getDeviceList().addAll(it.deviceList)
                    if (it.groupType == DeviceType.light) {
                        selectLight.getDeviceList().addAll(it.deviceList)
                    } else if (it.groupType == DeviceType.curtain) {
                        selectCurtain.getDeviceList().addAll(it.deviceList)
                    }
                }
                rightList.add(select)
                rightList.add(selectLight)
                rightList.add(selectCurtain)
            }

            2 -> {
                rightList.addAll(room.getSceneList())
            }
        }

        // The same list instance is set again, which refreshes the adapter after the in-place
        // rebuild.
        rightAdapter.setNewInstance(rightList)
    }

    /**
     * 清除当前选择
     */
    private fun removeSelected() {
        // The check flag lives on separate node classes, so each type is cleared on its own
        // branch.
        selItem?.let {
            when (it) {
                is RoomBean -> {
                    it.check = false
                }

                is GroupBean -> {
                    it.check = false
                }

                is MGDeviceBean -> {
                    it.check = false
                }

                is SceneBean -> {
                    it.check = false
                }
            }
        }
        selItem = null
    }

    /**
     * 确认场景
     */
    private fun showSureScene(msg: String) {
        // Confirming saves with the scene target that setSwitchConfig has already written.
        HintDialog(this).setMessage("确定按键执行场景:${msg}").setIconState(HintDialog.State.Wrong)
            .setLeftBtnText("返回")
            .setRightBtnText("确定").setSureCallback {
                mPresenter.save()
            }.show()
    }

    private lateinit var funcDlg: PanelBtnFuncDlg

    /**
     * 功能选择
     */
    private fun showFuncDlg(dlgTitle: String) {
        // Created once and reused; the callbacks below are set again on every call, so they
        // capture the current selection.
        if (!this::funcDlg.isInitialized) {
            funcDlg = PanelBtnFuncDlg(this)
        }
        // Nothing is shown when selItem is null.
        selItem?.let {
            funcDlg.setData(btnType, it)
            funcDlg.setTitle(dlgTitle)
            // Runs after setSwitchConfig, so a device type returned by the dialog replaces the one
            // taken from the target.
            funcDlg.setSureCallback {
                funData = it
                funData.devType?.let {
                    switchConfig.deviceType = it.key
                }
                switchConfig.funType = funData.func
                switchConfig.para = funData.para
                mPresenter.save()
            }
            // Cancelling clears the check mark and selection so the list matches the saved state.
            funcDlg.setCancelCallback {
                removeSelected()
                rightAdapter.notifyDataSetChanged()
            }
            funcDlg.show()
        }

    }

    /**
     * Assigned only inside the function dialog's confirm callback.
     */
    private lateinit var funData: PanelBtnFuncBean

    private var functionCode = -1

    /**
     * 设置开关配置
     */
    private fun setSwitchConfig() {
        // Maps the selection onto switchConfig. Its btnType codes differ from the activity's: 1 is
        // a device, 2 a group, 3 a scene and 4 a room target. Only device targets keep a real
        // unitIndex; every other target uses -1.
        selItem?.let {
            when (it) {
                is SceneBean -> {
                    switchConfig.deviceType = ""
                    switchConfig.allId = it.id
                    switchConfig.btnType = 3
                    switchConfig.deviceType = ""
                    switchConfig.unitIndex = -1
                }

                is GroupBean -> {
                    // In room mode, allId is the selected room's id (-1 if none), not the
                    // synthetic group's id, and deviceType comes from that group.
                    if (btnType == 1) {
                        //房间
                        val selectRoom = leftAdapter.selectRoom
                        switchConfig.allId = selectRoom?.id ?: -1L
                        switchConfig.btnType = 4
                        switchConfig.deviceType = it.groupType.key
                        switchConfig.unitIndex = -1
                    } else {
                        //群组
                        switchConfig.allId = it.id
                        switchConfig.btnType = 2
                        switchConfig.deviceType = it.groupType.key
                        switchConfig.unitIndex = -1
                    }

                }

                is MGDeviceBean -> {
                    switchConfig.allId = it.id
                    switchConfig.btnType = 1
                    switchConfig.deviceType = it.productAttr.deviceType.key
                    switchConfig.unitIndex = it.unitIndex
                }
            }

        }
    }

    private lateinit var inputNameDlg: InputNameDialog

    /**
     * 显示重命名弹窗
     */
    private fun showReNameDlg() {
        // Built once. The callback updates the label, the config and the presenter in that order.
        if (!this::inputNameDlg.isInitialized) {
            inputNameDlg = InputNameDialog(this).setDialogTitle("面板按键名字")
                .setHint("请输入面板按键名字").setCallBackName {
                    findViewById<TextView>(R.id.tvName).text = it
                    switchConfig.btnName = it
                    mPresenter.updateSwitchName(it)
                }
        }
        // The current label text is loaded into the dialog each time it opens.
        inputNameDlg.setContent(findViewById<TextView>(R.id.tvName).text.toString()).show()
    }

    private lateinit var popType: PopPanelSwitchType

    /**
     * 显示类型选择弹窗
     */
    private fun showPop() {
        if (!this::popType.isInitialized) {
            popType = PopPanelSwitchType(this)
        }
        // The callback is set again each time the popup opens. It updates the type label, hands
        // btnType to both adapters and redraws the left tree.
        popType.setCallback {
            btnType = it
            when (btnType) {
                0 -> {
                    findViewById<TextView>(R.id.btType).text = "设备"
                    functionCode = -1
                }

                1 -> {
                    // 房间
                    findViewById<TextView>(R.id.btType).text = "房间"
                    functionCode = -1
                }

                2 -> {
                    findViewById<TextView>(R.id.btType).text = "场景模式"
                    functionCode = 6
                }
            }
            rightAdapter.btnType = btnType
            leftAdapter.btnType = btnType
            leftAdapter.notifyDataSetChanged()
            // The selection is cleared before the rebuild, because the old item may not appear in
            // the new list.
            removeSelected()
            rightListChange()
        }

        // This stops a second drop-down from opening while one is already showing.
        if (!popType.isShowing) {
            popType.showAsDropDown(findViewById<TextView>(R.id.btType))
        }
    }

    /**
     * Any on/off report from the mesh asks the presenter to refresh device states. The presenter
     * can then call notifyAdapter.
     */
    override fun onOnoffStatus(srcType: Byte, addr: ByteArray?, unitIndex: Byte, onoff: Byte) {
        super.onOnoffStatus(srcType, addr, unitIndex, onoff)
        mPresenter.refreshDevState()
    }

    /**
     * The first floor that has rooms is expanded, and its first room is selected and shown on the
     * right. If no floor has rooms, no room is selected and the right list is left unchanged.
     */
    override fun setDataList(list: List<FloorBean>) {
        dataList.clear()
        dataList.addAll(list)
        val first = list.firstOrNull { floor ->
            floor.roomList.isNotEmpty()
        }
        first?.let {
            first.isExpanded = true
            rightList.clear()
            if (first.roomList.size > 0) {
                leftAdapter.selectRoom = first.roomList[0]
                rightListChange()
            }
        }
        // Setting the data after expanding lets the tree draw the expanded floor.
        leftAdapter.setNewInstance(dataList)
    }

    /**
     * These getters let the presenter read the screen's current state when it saves or refreshes.
     */
    override fun getPanelId(): Long {
        return panelId
    }

    override fun getBtnType(): Int {
        return btnType
    }

    override fun getSelItem(): BaseNode? {
        return selItem
    }

    override fun getPanelDev(): MGDeviceBean {
        return panelDevice
    }

    override fun getPanelSwitchConfig(): PanelSwitchConfigBean {
        return switchConfig
    }

    /**
     * After a successful save, a toast is shown and the screen closes, so the caller gets the
     * updated configuration back on its next load.
     */
    override fun onSaveSuccess() {
        showToast("设置成功")
        finish()
    }

    override fun notifyAdapter() {
        rightAdapter.notifyDataSetChanged()
    }
}
