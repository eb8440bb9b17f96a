/*
 * Drives the screen for creating or editing a lighting or curtain scene, with a presenter doing
 * the data work and this activity doing the views. Devices and groups appear in up to three
 * drill-down lists: long-pressing a controllable item asks the presenter to expand it, and the
 * presenter pushes the children back through showList at the next level. Whichever list container
 * is visible decides which adapter supplies the checked items for the control panel. Commands
 * built from that selection are cached in controlList until the selection or panel type changes.
 * Saving asks the presenter for floors and rooms first, then saves with the rooms picked in the
 * dialog.
 */
package com.calbenor.ble.mgsmart.ui.atv.setting.scene

import android.animation.Animator
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.ViewStub
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ClickUtils
import com.chad.library.adapter.base.entity.node.BaseNode
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseBleActivity
import com.calbenor.ble.mgsmart.entity.app.CurtainOpenDir
import com.calbenor.ble.mgsmart.entity.app.DeviceType
import com.calbenor.ble.mgsmart.entity.app.FloorBean
import com.calbenor.ble.mgsmart.entity.app.GroupBean
import com.calbenor.ble.mgsmart.entity.app.IControl
import com.calbenor.ble.mgsmart.entity.app.MGDeviceBean
import com.calbenor.ble.mgsmart.entity.app.RoomBean
import com.calbenor.ble.mgsmart.entity.app.SceneBean
import com.calbenor.ble.mgsmart.entity.bus.BusBean
import com.calbenor.ble.mgsmart.entity.bus.RxBus
import com.calbenor.ble.mgsmart.mvp.iv.atv.ISceneDetail
import com.calbenor.ble.mgsmart.mvp.presenter.atv.SceneDetailPresenter
import com.calbenor.ble.mgsmart.ui.adapter.fgm.HomeDevAdapter
import com.calbenor.ble.mgsmart.ui.custom.CurtainHorizontalBtn
import com.calbenor.ble.mgsmart.ui.custom.CurtainVerBtn
import com.calbenor.ble.mgsmart.ui.custom.GradientTextView
import com.calbenor.ble.mgsmart.ui.custom.LayoutCurtainHor
import com.calbenor.ble.mgsmart.ui.custom.LayoutCurtainVer
import com.calbenor.ble.mgsmart.ui.custom.LayoutLight
import com.calbenor.ble.mgsmart.ui.custom.LightBtn
import com.calbenor.ble.mgsmart.ui.dialog.HintDialog
import com.calbenor.ble.mgsmart.ui.dialog.InputNameDialog
import com.calbenor.ble.mgsmart.ui.dialog.RoomMultiSelectDialog
import com.calbenor.ble.mgsmart.ui.pop.PopSelBtnType
import com.calbenor.ble.mgsmart.utils.AppCommUtil
import com.calbenor.ble.mgsmart.utils.MyAnimUtils
import com.calbenor.ble.mgsmart.utils.ble.DeviceUtil
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil
import com.calbenor.ble.mgsmart.utils.ble.TempGroupUtil
import java.io.Serializable

/**
desc   : 新增/编辑场景界面
 */
class SceneDetailAtv : BaseBleActivity<ISceneDetail, SceneDetailPresenter>(), ISceneDetail {
    /**
     * Top-level list inside mRecycler, the only one of the three that holds both groups and
     * devices and shows a delete button per row.
     */
    private val adapter: HomeDevAdapter = HomeDevAdapter()
    /**
     * Second-level list inside the rvList2 container; it holds only the children of an item
     * expanded from the top level.
     */
    private val mAdapter2: HomeDevAdapter = HomeDevAdapter()
    /**
     * Third-level list inside rvList3; its rows can be toggled but not expanded further.
     */
    private val mAdapter3: HomeDevAdapter = HomeDevAdapter()
    /**
     * Active panel type: 1 light, 2 roller curtain, 3 open-close curtain, matching the cases in
     * changeBtnType; onCheckChange and resetControlList branch on it.
     */
    var btnType = 1
    /**
     * Built on the first delete tap and reused afterwards; its confirm callback is replaced on
     * every tap so it removes the row just tapped.
     */
    lateinit var delDlg: HintDialog
    lateinit var roomListDlg: RoomMultiSelectDialog
    lateinit var reNameDlg: InputNameDialog
    private var mLevel2List: MutableList<BaseNode> = ArrayList()

    private var llLightBtn: LayoutLight? = null //灯光面板
    private var llCurtainBtnHor: LayoutCurtainHor? = null //开合帘面板
    private var llCurtainBtnVer: LayoutCurtainVer? = null //卷帘面板
    /**
     * Stays null when the screen opens without a sceneData extra, which is how the rest of the
     * class tells a new scene from an edited one.
     */
    private var sceneData: SceneBean? = null // 当前编辑的场景数据

    //弹出选择按钮类型选择
    lateinit var popSelBtnType: PopSelBtnType

    override fun setLayoutId(): Int {
        return R.layout.atv_scene_detail
    }

    override fun initPresenter(): SceneDetailPresenter {
        return SceneDetailPresenter()
    }

    /**
     * Startup order matters: the three lists and click handlers are wired before the panel type is
     * chosen from the extras, and preselected devices from devList are parsed last so the
     * presenter already knows the button type.
     */
    override fun initLayoutAfter(savedInstanceState: Bundle?) {
        if (intent.hasExtra("sceneData")) { //编辑场景
            // For an existing scene the scene is also triggered over the mesh right away, so the
            // devices show the stored state while it is being edited.
            sceneData =
                intent.getSerializableExtra("sceneData") as SceneBean
            //Mesh发送控制
            MeshUtil.getInstance().sendScene(sceneData!!.sceneId)
            //编辑场景
            if (sceneData != null && sceneData?.status == 2) {
                // Status 2 makes the user choose how to load the detail: the right button (keep
                // old configuration) loads with mode 1, the left button (use new configuration)
                // with mode 2; dismissing the dialog any other way loads nothing.
                HintDialog(this)
                    .setMessage("该场景下的群组存在变动，是否保留原配置？")
                    .setRightBtnText("保留原配置")
                    .setLeftBtnText("使用新配置")
                    .setSureCallback { sceneData?.let { mPresenter.getSceneDetail(it.id, 1) } }
                    .setCancelCallback { sceneData?.let { mPresenter.getSceneDetail(it.id, 2) } }
                    .show();
            } else {
                // Any status other than 2 loads the stored detail with mode 0 without asking.
                mPresenter.getSceneDetail(sceneData!!.id, 0)
            }
            // Title, menu text and the current scene name are shown for editing; for a new scene
            // tvName keeps its layout text until renamed.
            if (sceneData != null) {
                findViewById<GradientTextView>(R.id.tvTitle).setText("编辑场景")
                findViewById<TextView>(R.id.tvMenu).setText("保存")
                findViewById<TextView>(R.id.tvName).setText(sceneData!!.sceneName)
            }
        } else { //新建场景
            findViewById<GradientTextView>(R.id.tvTitle).setText("新增场景")
            findViewById<TextView>(R.id.tvMenu).setText("保存")
        }

        initRecycler1()
        initRecycler2()
        initRecycler3()

        // All header and toolbar buttons share one debounced listener, so rapid repeated taps are
        // ignored instead of opening two pickers or saving twice.
        ClickUtils.applyGlobalDebouncing(
            arrayOf(
                findViewById<View>(R.id.tvBack),
                findViewById<View>(R.id.tvMenu),
                findViewById<View>(R.id.tvName),
                findViewById<View>(R.id.btnAdd),
                findViewById<View>(R.id.btAllSel),
                findViewById<View>(R.id.btAllUnSel),
                findViewById<View>(R.id.btType),
                findViewById<View>(R.id.tvBackList),
            )
        ) { v ->
            when (v.id) {
                R.id.tvBack -> finish()
                R.id.btnAdd -> {  //添加设备
                    // The device picker gets the presenter's current list so it can mark what is
                    // already in the scene; its result comes back as a select_dev_list bus event
                    // handled in onBusEvent.
                    val it = Intent(this@SceneDetailAtv, ChoiceDeviceAtv::class.java)
                    it.putExtra("selectList", mPresenter.getList() as Serializable)
                    ActivityUtils.startActivity(it)
                }
                R.id.tvBackList -> { //返回上一级
                    mPresenter.backLevel()
                }
                R.id.tvMenu -> { //保存场景
                    // Saving does not save directly: the presenter loads floors and rooms and then
                    // calls setFloorList, whose dialog callback performs the save.
                    mPresenter.getAllFloorAndRoom()
                }
                R.id.tvName -> {  //修改场景名
                    showReNameDlg()
                }
                R.id.btAllSel -> { //全选
                    // Select all only changes the top-level adapter, even when a deeper list is
                    // open.
                    for (data in adapter.data) {
                        if (data is GroupBean) {
                            data.check = true
                        } else if (data is MGDeviceBean) {
                            data.check = true
                        }
                    }
                    // The panel is refreshed and the cached commands dropped before the rows
                    // redraw, so the next panel action rebuilds commands from the new selection.
                    onCheckChange()
                    adapter.notifyDataSetChanged()
                }
                R.id.btAllUnSel -> { //全不选
                    for (data in adapter.data) {
                        if (data is GroupBean) {
                            data.check = false
                        } else if (data is MGDeviceBean) {
                            data.check = false
                        }
                    }
                    onCheckChange()
                    adapter.notifyDataSetChanged()
                }
                R.id.btType -> { //切换按钮类型
                    // The popup is created on first use; its callback only acts when a different
                    // type is chosen, e.g. tapping light while already on light leaves the
                    // selection and temp group untouched.
                    if (!::popSelBtnType.isInitialized) {
                        popSelBtnType = PopSelBtnType(this)
                        popSelBtnType.setCallback { type ->
                            if (btnType != type) {
                                //清空临时组
                                TempGroupUtil.getInstance().clear()
                                // The temp group and cached commands are cleared before the type
                                // changes, because commands built for lights would be wrong for
                                // curtains; the presenter then reloads the top-level list for the
                                // new type.
                                clearControlList()
                                btnType = type
                                mPresenter.setBtnViewType(btnType)
                                changeBtnType(btnType)
                                mPresenter.getShowListLv1()
                            }
                        }
                    }
                    if (!popSelBtnType.isShowing) {
                        popSelBtnType.showAsDropDown(findViewById<TextView>(R.id.btType))
                    }
                }
            }
        }

        // A missing deviceType extra means light; a type that is neither light nor curtain leaves
        // every panel uninflated.
        val deviceType =
            if (intent.hasExtra("deviceType")) intent.getSerializableExtra("deviceType") as DeviceType else DeviceType.light
        if (deviceType == DeviceType.light) {
            //设置按钮对应的类型
            mPresenter.setBtnViewType(1)
            //切换按钮种类
            changeBtnType(1)
        } else if (deviceType == DeviceType.curtain) {
            //窗帘分开合和卷帘两种
            val openDir = intent.getSerializableExtra("openDir") as CurtainOpenDir
            // A curtain launch must also carry openDir: ver selects the roller panel (2) and any
            // other value the open-close panel (3).
            if (openDir == CurtainOpenDir.ver) {
                btnType = 2
                mPresenter.setBtnViewType(2)
                changeBtnType(2)
            } else {
                btnType = 3
                mPresenter.setBtnViewType(3)
                changeBtnType(3)
            }
        }
        // Devices chosen before the screen opened are handed to the presenter in the same form the
        // picker returns over the bus.
        if (intent.hasExtra("devList")) {
            mPresenter.parseSelList(intent.getSerializableExtra("devList") as ArrayList<RoomBean>)
        }
    }

    /**
     * Sets up the top-level list: tapping toggles selection, the delete button removes a row
     * through the presenter, and long-pressing a controllable row drills into it.
     */
    private fun initRecycler1() {
        findViewById<RecyclerView>(R.id.mRecycler).adapter = adapter
        // Only the top-level adapter shows delete buttons, so rows can be removed only from the
        // top level.
        adapter.needDelBtn = true
        adapter.setOnItemClickListener { _, _, position ->
            val data = adapter.data[position]
            // Groups are toggled without touching the temp group; only deselected single devices
            // are removed from it.
            if (data is GroupBean) {
                AppCommUtil.vibrate()
                data.check = !data.check
                adapter.notifyItemChanged(position)
                onCheckChange()
            } else if (data is MGDeviceBean) {
                AppCommUtil.vibrate()
                data.check = !data.check
                adapter.notifyItemChanged(position)
                onCheckChange()
                //取消选择设备时从临时组中移除
                if (!data.check) {
                    // Dropping a deselected device keeps the temp group in line with what is
                    // checked, since commands to the temp group go to its members.
                    TempGroupUtil.getInstance().delDev(data)
                }
            }
        }

        adapter.addChildClickViewIds(
            R.id.btnDel, R.id.ivError
        )
        adapter.setOnItemChildClickListener { _, view, position ->
            if (view.id == R.id.btnDel) {
                if (!::delDlg.isInitialized) {
                    delDlg =
                        HintDialog(this).setMessage("是否将该设备从场景中移除？")
                }
                // The callback is set again on every tap so it captures the current position; the
                // item is read at confirm time, after any list change in between.
                delDlg.setRightBtnText("移除")
                    .setLeftBtnText("取消")
                    .setSureCallback {
                        mPresenter.removeDev(adapter.getItem(position))
                    }.show()
            }
        }

        //长按显示功能
        adapter.setOnItemLongClickListener { adapter, view, position ->
            val data = adapter.data[position] as BaseNode
            AppCommUtil.vibrate()
            // Only IControl rows expand; the presenter answers through showList with the next
            // level.
            if (data is IControl) {
                mPresenter.expandData(data)
            }
            true
        }
    }

    /**
     * Second level accepts device toggles and long-press expansion; group rows at this level are
     * not toggled by a tap.
     */
    private fun initRecycler2() {
        findViewById<RecyclerView>(R.id.mRecycler2).adapter = mAdapter2
        //点击切换选择状态
        mAdapter2.setOnItemClickListener { _, _, position ->
            val data = mAdapter2.data[position]
            if (data is MGDeviceBean) {
                AppCommUtil.vibrate()
                data.check = !data.check
                mAdapter2.notifyItemChanged(position)
                onCheckChange()
                //取消选择设备时从临时组中移除
                if (!data.check) {
                    TempGroupUtil.getInstance().delDev(data)
                }
            }
        }
        //长按显示功能
        mAdapter2.setOnItemLongClickListener { adapter, view, position ->
            val data = adapter.data[position] as BaseNode
            AppCommUtil.vibrate()
            if (data is IControl) {
                mPresenter.expandData(data)
            }
            true
        }
    }

    /**
     * Deepest level: only device toggles, with no long-press handler, so nothing expands past
     * level three.
     */
    private fun initRecycler3() {
        findViewById<RecyclerView>(R.id.mRecycler3).adapter = mAdapter3
        //点击切换选择状态
        mAdapter3.setOnItemClickListener { _, _, position ->
            val data = mAdapter3.data[position]
            if (data is MGDeviceBean) {
                AppCommUtil.vibrate()
                data.check = !data.check
                mAdapter3.notifyItemChanged(position)
                onCheckChange()
                //取消选择设备时从临时组中移除
                if (!data.check) {
                    TempGroupUtil.getInstance().delDev(data)
                }
            }
        }
    }

    /**
     * 切换按钮种类
     */
    fun changeBtnType(btnType: Int) {
        // Shows the type name on btType and brings up the matching panel; each init method also
        // hides the other two panels, so only one is visible. Unknown values change nothing.
        when (btnType) {
            1 -> {
                initLightBtn()
                findViewById<TextView>(R.id.btType).setText("灯光")
            }
            2 -> {
                findViewById<TextView>(R.id.btType).setText("卷帘")
                initCurtainVerBtn()
            }
            3 -> {
                findViewById<TextView>(R.id.btType).setText("开合帘")
                initCurtainHorBtn()
            }
            else -> {}
        }
    }

    /**
     * 选择设备发生变化时回调
     */
    fun onCheckChange() {
        // Called after every selection change to sync the select-all buttons and panel with the
        // checked items of the visible list.
        val checkList = getCheckList()
        //刷新全选按钮的样式
        if (checkList.isEmpty()) {
            findViewById<TextView>(R.id.btAllSel).isSelected = false
            findViewById<TextView>(R.id.btAllUnSel).isSelected = true
        } else if (getUnCheckList().isEmpty()) {
            findViewById<TextView>(R.id.btAllSel).isSelected = true
            findViewById<TextView>(R.id.btAllUnSel).isSelected = false
        } else {
            findViewById<TextView>(R.id.btAllSel).isSelected = false
            findViewById<TextView>(R.id.btAllUnSel).isSelected = false
        }
        //将灯光面板刷新为最新值
        val curDev = getFirstOpenDev(checkList)
        //刷新面板样式
        if (btnType == 1) {
            // With no checked device on, lightness shows 0; otherwise level and colour temperature
            // come from the device picked by getFirstOpenDev.
            if (curDev == null) { //全灭
                llLightBtn?.setLightness(0)
            } else {
                llLightBtn?.setLightness(curDev.levelPercent)
                llLightBtn?.setTemperature(curDev.colorTemperaturePercent)
            }
        } else if (btnType == 2) {
            // Curtains show the chosen device's level as open percent, or 0 when nothing is
            // picked.
            llCurtainBtnVer?.setOpenPercent(curDev?.levelPercent ?: 0)
        } else {
            llCurtainBtnHor?.setOpenPercent(curDev?.levelPercent ?: 0)
        }
        //清空合并控制队列
        clearControlList()
    }

    /**
     * 清空合并控制队列
     */
    fun clearControlList() {
        // Emptying the cache makes the next panel action call resetControlList, which builds
        // commands from the current selection.
        controlList.clear()
    }

    /**
     * Commands built for the current selection and panel type; filled lazily on the first panel
     * action and reused until onCheckChange or a type switch clears it.
     */
    private val controlList = ArrayList<IControl>()

    /**
     * Builds commands from every checked device, with groups flattened by getSendList; curtain
     * types 2 and 3 both use the curtain device type.
     */
    private fun resetControlList() {
        controlList.clear()
        controlList.addAll(
            DeviceUtil.resetControlListScene(
                getSendList(),
                if (btnType == 1) DeviceType.light else DeviceType.curtain
            )
        )
    }
    /**
     * 初始化灯光面板
     */
    private fun initLightBtn() {
        // The panel lives in a ViewStub; inflating removes the stub from the view tree, so on
        // later calls findViewById returns null and the existing panel is just shown again.
        if (!AppCommUtil.isHDVersions()) {
            findViewById<LinearLayout>(R.id.llMain).setBackgroundResource(R.mipmap.ic_light_bg)
        }
        val vsLight = findViewById<ViewStub>(R.id.vsLight)
        if (vsLight != null && vsLight.parent != null) {
            val view = findViewById<ViewStub>(R.id.vsLight).inflate()
            llLightBtn = view.findViewById(R.id.llLight)
            //设置灯光面板控制对象
            llLightBtn?.setListener(object : LightBtn.OnLightBtnChangerListener {
                // One tap toggles the whole selection: with nothing selected it resets the panel
                // and warns, otherwise every cached command gets the same on/off.
                override fun onLightBtnClick() {
                    var check = getCheckList()
                    if (check.isEmpty()) {
                        llLightBtn?.setLightness(0)
                        showToast("请先选择设备")
                        return
                    }
                    // Read before sending, so the values shown after switching on are the device's
                    // stored level and temperature from before this tap.
                    val dev = getFirstOpenDev(check)
                    // Switches on only when no checked item is on; e.g. three checked lights with
                    // one on are all switched off.
                    val toOpen = check.find {
                        (it as IControl).onOff
                    } == null
                    //得到开关合并指令
                    if (controlList.isEmpty()) {
                        // Rebuilding only when empty keeps later taps on the same selection from
                        // recomputing commands.
                        resetControlList()
                    }
                    val iterator = controlList.iterator()
                    while (iterator.hasNext()) {
                        val curControl = iterator.next()
                        //开关临时组时进行开关组的状态替换
                        if (curControl == TempGroupUtil.getInstance().tempGroup) {
                            // When a command targets the temp group, the group's state replacement
                            // is started before the command is sent; the lightness, temperature
                            // and curtain handlers do the same.
                            TempGroupUtil.getInstance().startReplaceTempList()
                        }
                        MeshUtil.getInstance().onOffSet(curControl, toOpen, 0)
                    }
                    // After switching on, missing values fall back to 100 lightness and 0
                    // temperature; after switching off the slider shows 0.
                    if (toOpen) {
                        llLightBtn?.setLightness(dev?.levelPercent ?: 100)
                        llLightBtn?.setTemperature(dev?.colorTemperaturePercent ?: 0)
                    } else {
                        llLightBtn?.setLightness(0)
                    }
                }

                // Only user-made changes send anything; changes set from code, such as those in
                // onCheckChange, return at once.
                override fun onLightBtnLightnessChanger(
                    percent: Int,
                    isUser: Boolean,
                    send: Boolean
                ) {
                    if (isUser) {
                        //主动触发
                        val levelValue = DeviceUtil.getLightnessOrTemperature(percent)
                        // With nothing selected, the panel is reset and a warning shown only on a
                        // send event; other events return silently.
                        if (getCheckList().isEmpty()) {
                            if (send) {
                                llLightBtn?.setLightness(0)
                                showToast("请先选择设备")
                            }
                            return
                        }
                        //得到开关合并指令
                        if (controlList.isEmpty()) {
                            resetControlList()
                        }
                        val iterator = controlList.iterator()
                        while (iterator.hasNext()) {
                            val curControl = iterator.next()
                            //调光临时组时进行开关组的状态替换
                            if (curControl == TempGroupUtil.getInstance().tempGroup) {
                                TempGroupUtil.getInstance().startReplaceTempList()
                            }
                            // The last argument is 2 when the panel reports send and 0 otherwise;
                            // the temperature and curtain handlers pass it the same way.
                            MeshUtil.getInstance()
                                .sendLevel(curControl, levelValue, if (send) 2 else 0)
                        }
                    }
                }

                // Same flow as lightness, sending colour temperature and then telling the
                // presenter the new percent for the checked devices; with nothing selected it
                // resets the lightness shown, not the temperature.
                override fun onLightBtnTemperatureChanger(
                    percent: Int,
                    isUser: Boolean,
                    send: Boolean
                ) {
                    if (isUser) {
                        //主动触发
                        val temperatureValue =
                            DeviceUtil.getLightnessOrTemperature(percent)
                        if (getCheckList().isEmpty()) {
                            if (send) {
                                llLightBtn?.setLightness(0)
                                showToast("请先选择设备")
                            }
                            return
                        }
                        //得到开关合并指令
                        if (controlList.isEmpty()) {
                            resetControlList()
                        }
                        val iterator = controlList.iterator()
                        while (iterator.hasNext()) {
                            val curControl = iterator.next()
                            //调温临时组时进行开关组的状态替换
                            if (curControl == TempGroupUtil.getInstance().tempGroup) {
                                TempGroupUtil.getInstance().startReplaceTempList()
                            }
                            MeshUtil.getInstance()
                                .sendTemperature(curControl, temperatureValue, if (send) 2 else 0)
                        }
                        //更新KBean
                        mPresenter.resetTempK(getSendList(), percent)
                    }
                }

                override fun getSelBleCount(): Int {
                    return 1
                }
            })
        } else {
            llLightBtn?.visibility = View.VISIBLE
        }
        // Hiding the curtain panels after either branch keeps the light panel the only one
        // visible.
        llCurtainBtnHor?.visibility = View.GONE
        llCurtainBtnVer?.visibility = View.GONE
    }

    /**
     * 初始化开合帘面板
     */
    private fun initCurtainHorBtn() {
        // Same one-time ViewStub inflation as the light panel, for the open-close curtain.
        if (!AppCommUtil.isHDVersions()) {
            findViewById<LinearLayout>(R.id.llMain).setBackgroundResource(R.mipmap.ic_curtain_hor_bg)
        }
        val vsCurtainHor = findViewById<ViewStub>(R.id.vsCurtainHor)
        if (vsCurtainHor != null && vsCurtainHor.parent != null) {
            val view = findViewById<ViewStub>(R.id.vsCurtainHor).inflate()
            llCurtainBtnHor = view.findViewById(R.id.llCurtainHor)
            //设置开合帘控制对象
            llCurtainBtnHor?.setCurtainHorListener(object :
                CurtainHorizontalBtn.OnCurtainHorizontalBtnChangerListener {
                // User changes send one level to every cached command; changes set from code are
                // ignored.
                override fun onCurtainHorizontalBtnChanger(
                    percent: Int,
                    isUser: Boolean,
                    send: Boolean
                ) {
                    if (!isUser) return
                    if (getCheckList().isEmpty()) {
                        // With nothing selected the slider returns to 50 and a warning shows,
                        // whether or not the event is a send.
                        llCurtainBtnHor?.setOpenPercent(50)
                        showToast("请先选择设备")
                        return
                    }
                    //得到开关合并指令
                    if (controlList.isEmpty()) {
                        resetControlList()
                    }
                    val levelValue = DeviceUtil.getLightnessOrTemperature(percent)
                    val iterator = controlList.iterator()
                    while (iterator.hasNext()) {
                        val curControl = iterator.next()
                        //临时组时进行开关组的状态替换
                        if (curControl == TempGroupUtil.getInstance().tempGroup) {
                            TempGroupUtil.getInstance().startReplaceTempList()
                        }
                        // Curtains use the four-argument sendLevel with false as the third
                        // argument, unlike the light panel.
                        MeshUtil.getInstance()
                            .sendLevel(curControl, levelValue, false, if (send) 2 else 0)
                    }
                }

                override fun getSelBleCount(): Int {
                    return 1
                }
            })
        } else {
            llCurtainBtnHor?.visibility = View.VISIBLE
        }
        llLightBtn?.visibility = View.GONE
        llCurtainBtnVer?.visibility = View.GONE
    }

    /**
     * 初始化卷帘面板
     */
    private fun initCurtainVerBtn() {
        // Roller curtain panel built the same way as the open-close one; its listener takes send
        // before isUser.
        if (!AppCommUtil.isHDVersions()) {
            findViewById<LinearLayout>(R.id.llMain).setBackgroundResource(R.mipmap.ic_curtain_hor_bg)
        }
        val vsCurtainVer = findViewById<ViewStub>(R.id.vsCurtainVer)
        if (vsCurtainVer != null && vsCurtainVer.parent != null) {
            val view = findViewById<ViewStub>(R.id.vsCurtainVer).inflate()
            llCurtainBtnVer = view.findViewById(R.id.llCurtainBtnVer)
            llCurtainBtnVer?.setListener(object : CurtainVerBtn.OnCurtainBtnChangerListener {
                // With nothing selected the slider returns to 50 and a warning shows; otherwise
                // the percent is converted and sent to each cached command.
                override fun onCurtainBtnChange(percent: Int, send: Boolean, isUser: Boolean) {
                    if (!isUser) return
                    if (getCheckList().isEmpty()) {
                        llCurtainBtnVer?.setOpenPercent(50)
                        showToast("请先选择设备")
                        return
                    }
                    //得到开关合并指令
                    if (controlList.isEmpty()) {
                        resetControlList()
                    }
                    val levelValue = DeviceUtil.getLightnessOrTemperature(percent)
                    val iterator = controlList.iterator()
                    while (iterator.hasNext()) {
                        val curControl = iterator.next()
                        //开关临时组时进行开关组的状态替换
                        if (curControl == TempGroupUtil.getInstance().tempGroup) {
                            TempGroupUtil.getInstance().startReplaceTempList()
                        }
                        MeshUtil.getInstance()
                            .sendLevel(curControl, levelValue, false, if (send) 2 else 0)
                    }
                }
            })
        } else {
            llCurtainBtnVer?.visibility = View.VISIBLE
        }

        llLightBtn?.visibility = View.GONE
        llCurtainBtnHor?.visibility = View.GONE
    }

    /**
     * 获取选择设备列表
     */
    private fun getCheckList(): List<BaseNode> {
        // Reads the deepest visible list: rvList3 first, then rvList2, else the top level; only
        // the top level counts checked groups, the others count only devices.
        val list = if (findViewById<RelativeLayout>(R.id.rvList3).visibility == View.VISIBLE) {
            mAdapter3.data.filterIsInstance<BaseNode>()
                .filter { it is MGDeviceBean && it.check }
        } else if (findViewById<RelativeLayout>(R.id.rvList2).visibility == View.VISIBLE) {
            mAdapter2.data.filterIsInstance<BaseNode>()
                .filter { it is MGDeviceBean && it.check }
        } else {
            adapter.data.filterIsInstance<BaseNode>()
                .filter {
                    it is GroupBean && it.check
                            || it is MGDeviceBean && it.check
                }
        }
        return list
    }

    /**
     * 获取未选择设备列表
     */
    private fun getUnCheckList(): List<BaseNode> {
        // Mirror of getCheckList for unchecked items, used to decide when every row is selected.
        val list = if (findViewById<RelativeLayout>(R.id.rvList3).visibility == View.VISIBLE) {
            mAdapter3.data.filterIsInstance<BaseNode>().filter { it is MGDeviceBean && !it.check }
        } else if (findViewById<RelativeLayout>(R.id.rvList2).visibility == View.VISIBLE) {
            mAdapter2.data.filterIsInstance<BaseNode>().filter { it is MGDeviceBean && !it.check }
        } else {
            adapter.data.filterIsInstance<BaseNode>()
                .filter {
                    it is GroupBean && !it.check
                            || it is MGDeviceBean && !it.check
                }
        }
        return list
    }

    /**
     * 获得发送列表，最末一级
     */
    private fun getSendList(): List<MGDeviceBean> {
        // Flattens the selection to single devices: each checked group adds its whole deviceList
        // and each checked device adds itself; no de-duplication is done here.
        val sendList = ArrayList<MGDeviceBean>()
        val checkList = getCheckList()
        for (baseNode in checkList) {
            if (baseNode is GroupBean) {
                for (mgDeviceBean in baseNode.deviceList) {
                    sendList.add(mgDeviceBean)
                }
            } else if (baseNode is MGDeviceBean) {
                sendList.add(baseNode)
            }
        }
        return sendList
    }

    /**
     * 获得第一个打开的设备
     */
    private fun getFirstOpenDev(list: List<BaseNode?>): MGDeviceBean? {
        // Returns the first checked device that is on; a device inside a group that is on ends the
        // whole search.
        var openDev: MGDeviceBean? = null
        var iterator = list.iterator()
        outer@ while (iterator.hasNext()) {
            val baseNode = iterator.next()
            if (baseNode is MGDeviceBean) {
                if (baseNode.onOff) {
                    openDev = baseNode
                    break
                }
            } else if (baseNode is GroupBean) {
                val groupDevList = baseNode.deviceList
                val iterator1 = groupDevList.iterator()
                while (iterator1.hasNext()) {
                    val dev = iterator1.next()
                    // If nothing is on yet, the first device of the first group seen is kept as a
                    // fallback, so the result may be off; e.g. [group(a off, b off), device c on]
                    // gives c, while [group(a off)] gives a, and only off loose devices give null.
                    if (openDev == null) {
                        openDev = dev
                    }
                    if (dev.onOff) {
                        openDev = dev
                        break@outer
                    }
                }
            }
        }
        return openDev
    }

    /**
     * 更新二级列表
     */
    override fun showList(list: MutableList<BaseNode>, level: Int) {
        // Level 0 returns to the top list: open sublists slide out and the top adapter is filled
        // only after rvList2 is GONE, because getCheckList in onCheckChange chooses its adapter
        // from visibility.
        if (level == 0) {//二级列表放到一级显示
            if (findViewById<RelativeLayout>(R.id.rvList3).visibility == View.VISIBLE) { //隐藏三级
                val set2 = MyAnimUtils.hintChildListAnim(findViewById(R.id.rvList3))
                set2.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {}
                    override fun onAnimationEnd(animation: Animator) {
                        findViewById<RelativeLayout>(R.id.rvList3).visibility = View.GONE
                    }

                    override fun onAnimationCancel(animation: Animator) {}
                    override fun onAnimationRepeat(animation: Animator) {}
                })
                set2.start()
            }
            if (findViewById<RelativeLayout>(R.id.rvList2).visibility == View.VISIBLE) { //隐藏二级
                val set = MyAnimUtils.hintChildListAnim(findViewById(R.id.rvList2))
                set.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {}
                    override fun onAnimationEnd(animation: Animator) {
                        findViewById<RelativeLayout>(R.id.rvList2).visibility = View.GONE
                        // Filling the top adapter here, after rvList2 is hidden, makes
                        // onCheckChange read the new top-level data and not the closing sublist.
                        adapter.setNewInstance(list)
                        onCheckChange()
                    }

                    override fun onAnimationCancel(animation: Animator) {}
                    override fun onAnimationRepeat(animation: Animator) {}
                })
                set.start()
            } else {
                adapter.setNewInstance(list)
                onCheckChange()
            }
        } else if (level == 1) { //二级列表放到二级显示，返回三级
            // Level 1 returning from level three: rvList2 gets the data only after rvList3 is
            // gone, for the same visibility reason.
            if (findViewById<RelativeLayout>(R.id.rvList3).visibility == View.VISIBLE) { //隐藏三级
                val set2 = MyAnimUtils.hintChildListAnim(findViewById(R.id.rvList3))
                set2.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {}
                    override fun onAnimationEnd(animation: Animator) {
                        findViewById<RelativeLayout>(R.id.rvList3).visibility = View.GONE
                        mAdapter2.setNewInstance(list)
                        onCheckChange()
                    }

                    override fun onAnimationCancel(animation: Animator) {}
                    override fun onAnimationRepeat(animation: Animator) {}
                })
                set2.start()
            }
            // Opening level two: it is made visible at animation start, before its data and
            // onCheckChange, so the check reads the new list.
            if (findViewById<RelativeLayout>(R.id.rvList2).visibility != View.VISIBLE) {
                val set = MyAnimUtils.showChildListAnim(findViewById(R.id.rvList2))
                set.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {
                        findViewById<RelativeLayout>(R.id.rvList2).visibility = View.VISIBLE
                        mAdapter2.setNewInstance(list)
                        onCheckChange()
                    }

                    override fun onAnimationEnd(animation: Animator) {}
                    override fun onAnimationCancel(animation: Animator) {}
                    override fun onAnimationRepeat(animation: Animator) {}
                })
                set.start()
            } else if (findViewById<RelativeLayout>(R.id.rvList3).visibility != View.VISIBLE) {
                mAdapter2.setNewInstance(list)
                onCheckChange()
            }
        } else {
            // Any level above 1 goes to the third list, shown with animation if closed or refilled
            // in place if already open.
            if (findViewById<RelativeLayout>(R.id.rvList3).visibility != View.VISIBLE) {
                val set2 = MyAnimUtils.showChildListAnim(findViewById(R.id.rvList3))
                set2.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {
                        findViewById<RelativeLayout>(R.id.rvList3).visibility = View.VISIBLE
                        mAdapter3.setNewInstance(list)
                        onCheckChange()
                    }

                    override fun onAnimationEnd(animation: Animator) {}
                    override fun onAnimationCancel(animation: Animator) {}
                    override fun onAnimationRepeat(animation: Animator) {}
                })
                set2.start()
            } else {
                mAdapter3.setNewInstance(list)
                onCheckChange()
            }
        }
    }

    override fun showList2Title(title: String, level: Int) {
        // Level 2 titles append to the level-one title, e.g. "Floor 1" and "Room A" give "Floor
        // 1/Room A".
        if (level == 2) {
            var name3 = findViewById<GradientTextView>(R.id.tvBackList3)
            val name2 = findViewById<GradientTextView>(R.id.tvBackList)
            name3.text = String.format("%s/%s", name2.text.toString(), title)
        } else {
            findViewById<GradientTextView>(R.id.tvBackList).text = title
        }
    }

    /**
     * 刷新当前显示的设备列表
     */
    override fun notifyAdapter() {
        // Redraws only the deepest visible list, chosen the same way as getCheckList.
        if (findViewById<RelativeLayout>(R.id.rvList3).visibility == View.VISIBLE) {
            mAdapter3.notifyDataSetChanged()
        } else if (findViewById<RelativeLayout>(R.id.rvList2).visibility == View.VISIBLE) {
            mAdapter2.notifyDataSetChanged()
        } else adapter.notifyDataSetChanged()
    }

    /**
     * 重命名
     */
    fun showReNameDlg() {
        // The dialog is built once; each showing is prefilled with the current name, and
        // confirming writes straight into tvName, which getName later reads for saving.
        if (!::reNameDlg.isInitialized) {
            reNameDlg = InputNameDialog(this)
                .setDialogTitle("情景名字")
                .setHint("请输入情景名字")
                .setCallBackName {
                    findViewById<TextView>(R.id.tvName).text = it
                }
        }
        reNameDlg.setContent(findViewById<TextView>(R.id.tvName).text.toString())
            .show()
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * The temp group is shared through a singleton, so it is emptied when the screen goes away to
     * keep the selection from reaching the next screen.
     */
    override fun onDestroy() {
        super.onDestroy()
        //清空临时组
        TempGroupUtil.getInstance().clear()
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        // Back steps up one list level while rvList2 is open and is consumed; otherwise the
        // default back handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (findViewById<RelativeLayout>(R.id.rvList2).visibility == View.VISIBLE) {
                mPresenter.backLevel()
                return true
            }
        }
        return super.onKeyUp(keyCode, event)
    }

    override fun onBusEvent(bus: BusBean) {
        super.onBusEvent(bus)
        // Receives the picker's result; the cast expects a list of RoomBean, the same form as the
        // devList extra.
        if (bus.busId == R.id.select_dev_list) {
            mPresenter.parseSelList(bus.getObj() as java.util.ArrayList<RoomBean>)
        }
    }

    /**
     * Each mesh status report, for level, on/off or CTL, makes the presenter refresh the shown
     * lists so on/off and values follow the devices.
     */
    override fun onLevelStatus(srcType: Byte, addr: ByteArray?, unitIndex: Byte, level: Short) {
        super.onLevelStatus(srcType, addr, unitIndex, level)
        //刷新UI
        mPresenter.refreshMeshList()
    }

    override fun onOnoffStatus(srcType: Byte, addr: ByteArray?, unitIndex: Byte, onoff: Byte) {
        super.onOnoffStatus(srcType, addr, unitIndex, onoff)
        //刷新UI
        mPresenter.refreshMeshList()
    }

    override fun onCTLStatus(
        srcType: Byte,
        addr: ByteArray?,
        unitIndex: Byte,
        lightness: Short,
        temperature: Short,
        deltaUV: Short
    ) {
        super.onCTLStatus(srcType, addr, unitIndex, lightness, temperature, deltaUV)
        //刷新UI
        mPresenter.refreshMeshList()
    }

    override fun getName(): String {
        return findViewById<TextView>(R.id.tvName).text.toString()
    }

    /**
     * Second step of saving: rooms from the presenter are shown for selection, and the dialog's
     * callback passes the chosen rooms to saveScene.
     */
    override fun setFloorList(list: List<FloorBean>) {
        if (!::roomListDlg.isInitialized) {
            roomListDlg = RoomMultiSelectDialog(this).setCallBack {
                mPresenter.saveScene(it)
            }
        }
        // When editing, rooms already attached to the scene are pre-checked; for a new scene no
        // initial check is set.
        roomListDlg.setList(list)
        //从历史数据中取出已经绑定的房间
        sceneData?.let { roomListDlg.setInitCheck(it.attachRoomList ?: arrayListOf()) }
        roomListDlg.show()
    }

    /**
     * Copies only the attached room list onto the scene being edited; for a new scene sceneData is
     * null and nothing is kept.
     */
    override fun setSceneData(sceneBean: SceneBean) {
        sceneData?.attachRoomList = sceneBean.attachRoomList
    }

    /**
     * After saving, the home screen is told over the bus to reload, with 0 as its object, and the
     * screen closes.
     */
    override fun saveSuccess() {
        showToast("情景保存成功")
        //刷新首页
        RxBus.get().post(BusBean(R.id.home_data_refresh).setObj(0))
        finish()
    }

    /**
     * Returns null for a new scene, which is how the presenter can tell a new scene from an edited
     * one.
     */
    override fun getSceneBean(): SceneBean? {
        return sceneData
    }

    override fun needBus(): Boolean {
        return true
    }
}
