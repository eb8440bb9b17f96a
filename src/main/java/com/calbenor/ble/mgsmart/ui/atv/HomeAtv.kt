/*
 * Runs the home screen of the mesh app. HomePresenter fills this activity through the IHome
 * callbacks: initTagRecycler gets the tag list, setFloorList gets the floor/room tree and
 * onFullySceneListReceive gets the scene list. One fragment is built per tag and shown in a
 * ViewPager. The getters below filter the floor tree by the selected room for those fragments, and
 * changes are announced over RxBus. When Bluetooth comes on, the activity binds to MeshService and
 * reconnects to the last saved mesh. Incoming mesh status callbacks are passed on to the light or
 * curtain page that is showing.
 */
package com.calbenor.ble.mgsmart.ui.atv

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.view.KeyEvent
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ClickUtils
import com.blankj.utilcode.util.LogUtils
import com.chad.library.adapter.base.entity.node.BaseNode
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseApplication
import com.calbenor.ble.mgsmart.base.BaseBleActivity
import com.calbenor.ble.mgsmart.base.BaseFragment
import com.calbenor.ble.mgsmart.entity.app.DeviceType
import com.calbenor.ble.mgsmart.entity.app.FloorBean
import com.calbenor.ble.mgsmart.entity.app.HistoryMsgBean
import com.calbenor.ble.mgsmart.entity.app.HomeTagBean
import com.calbenor.ble.mgsmart.entity.app.IControl
import com.calbenor.ble.mgsmart.entity.app.RoomBean
import com.calbenor.ble.mgsmart.entity.app.SceneBean
import com.calbenor.ble.mgsmart.entity.bus.BusBean
import com.calbenor.ble.mgsmart.entity.bus.RxBus
import com.calbenor.ble.mgsmart.mvp.iv.atv.IHome
import com.calbenor.ble.mgsmart.mvp.presenter.atv.HomePresenter
import com.calbenor.ble.mgsmart.ui.adapter.atv.HomePagerAdapter
import com.calbenor.ble.mgsmart.ui.atv.setting.SettingMainAtv
import com.calbenor.ble.mgsmart.ui.atv.setting.system.HistoryAtv
import com.calbenor.ble.mgsmart.ui.atv.user.UserInfoAtv
import com.calbenor.ble.mgsmart.ui.custom.GradientTextView
import com.calbenor.ble.mgsmart.ui.dialog.HintDialog
import com.calbenor.ble.mgsmart.ui.fgm.ComfortFgm
import com.calbenor.ble.mgsmart.ui.fgm.CurtainFgm
import com.calbenor.ble.mgsmart.ui.fgm.DeviceFgm
import com.calbenor.ble.mgsmart.ui.fgm.LightFgm
import com.calbenor.ble.mgsmart.ui.fgm.SceneFgm
import com.calbenor.ble.mgsmart.ui.pop.PopMain
import com.calbenor.ble.mgsmart.ui.pop.PopRoomList
import com.calbenor.ble.mgsmart.utils.MySPUtils
import com.calbenor.ble.mgsmart.utils.RolePmsUtils
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil
import com.calbenor.ble.mgsmart.utils.ble.TempGroupUtil
import com.ralrirex.connectedmesh.lib.MeshService
import com.ralrirex.connectedmesh.lib.util.Util

class HomeAtv : BaseBleActivity<IHome, HomePresenter>(), IHome {
    /**
     * The selected room. Null means every room, and each getter below then walks all rooms. It
     * changes only through onRoomChange.
     */
    private var selRoom: RoomBean? = null
    /**
     * Tags in pager order. Index i here is page i and listFgm[i], which chooseTag relies on when
     * it reads the tag for a page position.
     */
    private val listTag: MutableList<HomeTagBean> = MutableList(0) { HomeTagBean() }
    /**
     * One fragment per tag, in listTag order. The pager adapter is handed this same list object,
     * and initPagerFgm refills it in place.
     */
    private val listFgm: MutableList<BaseFragment<*,*>> = mutableListOf()
    /**
     * These fragment fields are assigned only when a tag with the matching literal name exists, so
     * any code reaching them checks isInitialized first.
     */
    private lateinit var sceneFgm: SceneFgm
    lateinit var lightFgm: LightFgm
    lateinit var curtainFgm: CurtainFgm
    private lateinit var comfortFgm: ComfortFgm
    lateinit var pagerAdapter: HomePagerAdapter
    lateinit var popMain: PopMain
    /**
     * Remembers that the settings button is allowed, so onConnectComplete can show it again after
     * startConnectTimeOut hid it.
     */
    private var mNeedShowSetting = false

    private var masterName = ""

    /**
     * The floor → room tree that every getter filters. setFloorList replaces it and pmsLose
     * empties it.
     */
    private val allDataList: MutableList<FloorBean> = mutableListOf()

    /**
     * Scenes for the whole house. getSceneList returns this list only when no room is selected and
     * the list is not empty.
     */
    private val fullySceneList: MutableList<SceneBean> = mutableListOf()

    private lateinit var msgShowAnim: Animation
    private lateinit var msgHiddenAnim: Animation
    lateinit var popRoomList: PopRoomList
    override fun needBus(): Boolean {
        return true
    }

    override fun setLayoutId(): Int {
        return R.layout.atv_home
    }

    override fun initPresenter(): HomePresenter {
        return HomePresenter()
    }


    /**
     * The ServiceConnection is built once and reused, but bindService runs on every Bluetooth-on
     * event. BIND_AUTO_CREATE creates the service if it is not running yet.
     */
    override fun onBleOn() {
        super.onBleOn()
        if (!this::mMeshConnection.isInitialized) {
            initConnection()
        }
        val bindIntent = Intent(this, MeshService::class.java)
        bindService(bindIntent, mMeshConnection, Context.BIND_AUTO_CREATE)
    }

    override fun initLayoutAfter(savedInstanceState: Bundle?) {
        // The settings button stays invisible until showSettingBtn allows it.
        findViewById<View>(R.id.ivEdit).visibility = View.INVISIBLE
        // Unregisters mesh data channels for addresses 32 through 49. That is 18 values, because
        // until excludes 50.
        for (addr in 32 until 50) {
            MeshService.getInstance().API_unregister_mesh_data_channel(addr.toByte())
        }
        msgShowAnim = AnimationUtils.loadAnimation(this, R.anim.home_msg_in)
        msgHiddenAnim = AnimationUtils.loadAnimation(this, R.anim.home_msg_out)
        mPresenter.initTagList()
        // ClickUtils applies a global debounce, so rapid repeat taps on these views reach
        // clickEvent only once within the debounce window.
        ClickUtils.applyGlobalDebouncing(
            arrayOf<View>(
                findViewById(R.id.tvMain),//menu
                findViewById(R.id.ivLogo), //用户信息
                findViewById(R.id.llSel),//选择分区
                findViewById(R.id.ivEdit), //设置
                findViewById(R.id.ivLast),
                findViewById(R.id.ivNext),
                findViewById(R.id.ivCloseMsg),
                findViewById(R.id.tv_msg)
            )
        ) { view: View -> this.clickEvent(view) }
        // This runs after the views are set up, because startConnectTimeOut changes pbLoad and
        // ivEdit.
        connectLast()
    }

    /**
     * Does nothing when already connected or when no connect record is saved. Otherwise it starts
     * the timeout UI first, then the connection.
     */
    private fun connectLast() {
        if (!MeshUtil.getInstance().isConnect) {
            //快速连接
            val record = MeshUtil.getInstance().connectRecord
            if (record != null) {
                startConnectTimeOut("正在连接...")
                MeshUtil.getInstance().connectMesh(record)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // If the connection came up while the activity was in the background, an error dialog that
        // is still open is dismissed here.
        connectErrorDialog?.let {
            if (MeshUtil.getInstance().isConnect && it.isShowing) {
                it.dismiss()
            }
        }
        RolePmsUtils.getInstance().onResumeUtil()
        // Data and the cached room are reloaded every time the activity returns to the foreground,
        // not only on its first start.
        mPresenter.getDataList()
        mPresenter.getCacheRoom()
    }


    /**
     * Shows the room name, or the fixed whole-house label when room is null. It then posts
     * sel_room_change with the room (null allowed) and main_on_data_change with 0, so listeners
     * refresh against the new filter.
     */
    override fun onRoomChange(room: RoomBean?) {
        selRoom = room
        if (selRoom != null) {
            findViewById<GradientTextView>(R.id.btnSelRoom).text = selRoom?.roomName
        } else {
            findViewById<GradientTextView>(R.id.btnSelRoom).text = "全屋所有区域"
        }
        RxBus.get().post(BusBean(R.id.sel_room_change).setObj(room))
        RxBus.get().post(BusBean(R.id.main_on_data_change).setObj(0))
    }

    override fun setMsg(msg: String) {
        findViewById<TextView>(R.id.tv_msg).text = msg
    }

    override fun isShowMsgLayout(isShow: Boolean) {
        // The whole method does nothing when history display is turned off in MySPUtils.
        if (!MySPUtils.showHistory()) return
        // Shows the bar only when it is GONE. A second message that arrives while the bar is
        // visible just changes the text and does not replay the in-animation.
        if (isShow && findViewById<LinearLayout>(R.id.llMsg).visibility == View.GONE) {
            findViewById<LinearLayout>(R.id.llMsg).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.llMsg).startAnimation(msgShowAnim)
        }

        // Hiding always sets GONE and plays the out-animation, even if the bar was already hidden.
        if (!isShow) {
            findViewById<View>(R.id.llMsg).visibility = View.GONE
            findViewById<View>(R.id.llMsg).startAnimation(msgHiddenAnim)
        }
    }

    override fun getAllDataList() = allDataList

    override fun initMasterName(masterName: String) {
        this.masterName = masterName
    }

    override fun getMasterName(): String {
        return masterName
    }

    /**
     * While the connect progress bar is visible, only the flag is set. The button itself appears
     * later in onConnectComplete.
     */
    override fun showSettingBtn() {
        mNeedShowSetting = true
        if (findViewById<ProgressBar>(R.id.pbLoad).visibility != View.VISIBLE) {
            findViewById<ImageView>(R.id.ivEdit).visibility = View.VISIBLE
        }
    }

    override fun hintSettingBtn() {
        mNeedShowSetting = false
        findViewById<ImageView>(R.id.ivEdit).visibility = View.INVISIBLE
    }

    /**
     * After the clear, the light and curtain getters return empty lists. getSceneList still
     * returns fullySceneList when no room is selected and that list is not empty.
     */
    override fun pmsLose() {
        RxBus.get().post(BusBean(R.id.main_on_data_change).setObj(0))
        allDataList.clear()
    }

    override fun onBusEvent(bus: BusBean) {
        super.onBusEvent(bus)
        when (bus.busId) {
            R.id.home_msg_event -> {
                // The cast throws if a home_msg_event carries anything other than a
                // HistoryMsgBean.
                val msg = bus.obj as HistoryMsgBean
                setMsg(msg.content)
                isShowMsgLayout(true)
                mPresenter.onMsgTimer()
            }
            R.id.mesh_connect_success -> {
                // This branch acts only when another activity is on top. When HomeAtv itself is on
                // top, it does nothing here.
                if (ActivityUtils.getTopActivity() !is HomeAtv) {
                    onConnectComplete()
                }
            }
        }
    }

    /**
     * Created by initConnection. onBleOn and onDestroy check isInitialized before they use it.
     */
    lateinit var mMeshConnection: ServiceConnection
    private fun initConnection() {
        mMeshConnection = object : ServiceConnection {

            override fun onServiceConnected(componentName: ComponentName, iBinder: IBinder) {

                // Once bound, registers for mesh callbacks and turns on service logging at file
                // level 1.
                registerMeshCallBack()
                MeshService.test_logging = true
                MeshService.set_filelog_level(1)
            }

            override fun onServiceDisconnected(componentName: ComponentName) {
            }

        }
    }

    private fun clickEvent(view: View) {
        when (view.id) {
            com.calbenor.ble.mghome.pad.R.id.tvMain -> {
                initPopMain()
            }
            com.calbenor.ble.mghome.pad.R.id.ivLogo -> {
                ActivityUtils.startActivity(UserInfoAtv::class.java)
            }
            com.calbenor.ble.mghome.pad.R.id.llSel -> {
                showRoomList()

            }
            // Steps the pager by one page. ViewPager clamps an out-of-range item to the first or
            // last page.
            com.calbenor.ble.mghome.pad.R.id.ivLast -> {
                findViewById<ViewPager>(R.id.mPager).currentItem = findViewById<ViewPager>(R.id.mPager).currentItem - 1
            }
            com.calbenor.ble.mghome.pad.R.id.ivNext -> {
                findViewById<ViewPager>(R.id.mPager).currentItem = findViewById<ViewPager>(R.id.mPager).currentItem + 1
            }
            com.calbenor.ble.mghome.pad.R.id.ivEdit -> {
                // Settings opens only when a mesh object exists and is connected. Otherwise a
                // dialog appears whose right button leads to UserInfoAtv.
                if (MeshUtil.getInstance().mesh != null && MeshUtil.getInstance().isConnect) {
                    ActivityUtils.startActivity(SettingMainAtv::class.java)
                } else {
                    HintDialog(this)
                        .setMessage("请先连接Mesh网络!")
                        .setIconState(HintDialog.State.Wrong)
                        .setLeftBtnText("取消")
                        .setRightBtnText("前往")
                        .setSureCallback { ActivityUtils.startActivity(UserInfoAtv::class.java);}
                        .setCancelCallback {
                        }.show()
                }
            }
            com.calbenor.ble.mghome.pad.R.id.ivCloseMsg -> {
                // Stops the message timer before hiding, so the timer does not act on a bar the
                // user has already closed.
                mPresenter.stopMsgTimer()
                isShowMsgLayout(false)
            }
            com.calbenor.ble.mghome.pad.R.id.tv_msg -> {
               ActivityUtils.startActivity(HistoryAtv::class.java)
            }
        }
    }


    /**
     * The popup is created once, and its listener jumps the pager to the chosen page index.
     * Tapping while it is already showing does nothing.
     */
    private fun initPopMain() {

        if (!this::popMain.isInitialized) {
            popMain = PopMain(this)
            popMain.setListener(object : PopMain.OnPopMainChooseListener {
                override fun onPopMainChoose(index: Int) {
                    findViewById<ViewPager>(R.id.mPager).currentItem = index
                }
            })
        }
        if (!popMain.isShowing) {
            popMain.showAsDropDown(findViewById(R.id.layout_bar))
        }
    }

    private fun showRoomList() {
        if (!this::popRoomList.isInitialized) {
            popRoomList = PopRoomList(this)
        }
        // The callback is set again on every call. An id of -1 means "whole house": it is turned
        // into a null room both for display and for what the presenter saves.
        popRoomList.setCallBack {
            if (it.id == -1L) {
                onRoomChange(null)
                mPresenter.saveUseRoom(null)
            } else {
                onRoomChange(it)
                mPresenter.saveUseRoom(it)
            }
        }
        // setData needs a MutableList<BaseNode>, and MutableList<FloorBean> is not one because of
        // invariance. The floors are therefore copied into a new list, which also keeps the popup
        // from holding allDataList itself.
        val list: MutableList<BaseNode> = mutableListOf()
        list.addAll(allDataList)
        popRoomList.setData(list)
        popRoomList.setInitRoom(selRoom)
        popRoomList.showUp2(findViewById(R.id.btnSelRoom))
    }


    /**
     * Replaces the tags and rebuilds every page fragment from them.
     */
    override fun initTagRecycler(tagList: List<HomeTagBean>) {
        this.listTag.clear()
        this.listTag.addAll(tagList)

        initPagerFgm()
    }

    /**
     * Matches tags by their literal names, and any unknown name gets a DeviceFgm. If a name
     * appears twice, two fragments are added and the lateinit field keeps the later one.
     */
    private fun initPagerFgm() {
        listFgm.clear()
        for (bean in listTag) {
            when (bean.tagName) {
                "场景" -> {
                    sceneFgm = SceneFgm()
                    sceneFgm.setFgmName(bean.tagName)
                    listFgm.add(sceneFgm)
                }
                "灯光" -> {
                    lightFgm = LightFgm()
                    lightFgm.setFgmName(bean.tagName)
                    listFgm.add(lightFgm)
                }
                "窗帘" -> {
                    curtainFgm = CurtainFgm()
                    curtainFgm.setFgmName(bean.tagName)
                    listFgm.add(curtainFgm)
                }
                "舒适" -> {
                    comfortFgm = ComfortFgm()
                    comfortFgm.setFgmName(bean.tagName)
                    listFgm.add(comfortFgm)
                }
                else -> {
                    val deviceFgm = DeviceFgm()
                    deviceFgm.setFgmName(bean.tagName)
                    listFgm.add(deviceFgm)
                }
            }
        }
        // The adapter is created on the first call only. Later calls swap the list and notify. The
        // first call needs at least one tag, because chooseTag(0) reads listTag[0].
        if (!this::pagerAdapter.isInitialized) {
            pagerAdapter = HomePagerAdapter(supportFragmentManager)
            pagerAdapter.setListFgm(listFgm)
            findViewById<ViewPager>(R.id.mPager).adapter = pagerAdapter
            // Keeps up to 8 pages on each side of the current page alive, so fragments away from
            // the current page are not destroyed as the user pages.
            findViewById<ViewPager>(R.id.mPager).offscreenPageLimit = 8
            findViewById<ViewPager>(R.id.mPager)
                .addOnPageChangeListener(pageChangeListener)
            chooseTag(0)
        } else {
            pagerAdapter.setListFgm(listFgm)
            pagerAdapter.notifyDataSetChanged()


        }
    }


    /**
     * Back sends the user to the launcher instead of finishing, so this activity and its mesh
     * connection stay alive.
     */
    override fun onBackPressed() {
        val home = Intent(Intent.ACTION_MAIN)
        home.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        home.addCategory(Intent.CATEGORY_HOME)
        startActivity(home)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The back key is consumed here by returning true, and the same launcher intent is started
        // as in onBackPressed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            val home = Intent(Intent.ACTION_MAIN)
            home.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            home.addCategory(Intent.CATEGORY_HOME)
            startActivity(home)
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    private val pageChangeListener: ViewPager.OnPageChangeListener =
        object : ViewPager.OnPageChangeListener {
            override fun onPageSelected(position: Int) {
                chooseTag(position)
            }

            override fun onPageScrollStateChanged(state: Int) {}
            override fun onPageScrolled(
                position: Int, positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }
        }


    /**
     * Sets the title from the tag and hides the arrow that has nowhere to go. With 5 tags:
     * position 0 hides ivLast, position 4 hides ivNext, and position 2 shows both. With a single
     * tag, position 0 matches the first branch, so ivNext stays visible.
     */
    fun chooseTag(position: Int) {
        val currentTag = listTag[position]
        findViewById<GradientTextView>(R.id.tvMain).text = currentTag.tagName
        when (position) {
            0 -> {
                findViewById<ImageView>(R.id.ivLast).visibility = View.INVISIBLE
                findViewById<ImageView>(R.id.ivNext).visibility = View.VISIBLE
            }
            listTag.size - 1 -> {
                findViewById<ImageView>(R.id.ivLast).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.ivNext).visibility = View.INVISIBLE
            }
            else -> {
                findViewById<ImageView>(R.id.ivLast).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.ivNext).visibility = View.VISIBLE
            }
        }
    }


    override fun onDestroy() {
        LogUtils.e("执行首页的onDestroy")
        RolePmsUtils.getInstance().onDestroyUtil()
        // Unbinds only if a connection was ever created, which happens only after onBleOn.
        if (this::mMeshConnection.isInitialized) {
            unbindService(mMeshConnection)
        }
        // needReJoin is cleared before the mesh is exited.
        BaseApplication.needReJoin = false
        //断开
        MeshUtil.getInstance().exitMesh()
        Util.sleep(500)
        super.onDestroy()
    }

    /**
     * Replaces the tree in place, so callers holding getAllDataList keep a live view of it, then
     * posts main_on_data_change with 0.
     */
    override fun setFloorList(list: List<FloorBean>) {
        allDataList.clear()
        allDataList.addAll(list)
        RxBus.get().post(BusBean(R.id.main_on_data_change).setObj(0))
    }

    override fun onFullySceneListReceive(sceneList: List<SceneBean>) {
        fullySceneList.clear()
        fullySceneList.addAll(sceneList)
    }

    /**
     * Without a room filter, the prepared full list is returned when there is one. Otherwise
     * scenes are collected from the rooms that match and deduplicated by id. mutableMapOf keeps
     * insertion order, so with room A scenes 1,2 and room B scenes 2,3 the result is 1,2,3, and
     * scene 2 is the instance from room A.
     */
    fun getSceneList(): List<SceneBean> {
        if (selRoom == null && fullySceneList.isNotEmpty()) {
            return fullySceneList
        }
        val list: MutableList<SceneBean> = mutableListOf()
        val map = mutableMapOf<Long, SceneBean>()
        for (floor in allDataList) {
            for (room in floor.roomList) {
                if (selRoom == null || selRoom?.id == room.id) {
                    for (scene in room.sceneList) {
                        if (!map.containsKey(scene.id)) {
                            map[scene.id] = scene
                        }
                    }
                }
            }
        }
        for (entry in map) {
            list.add(entry.value)
        }
        return list
    }

    fun getRoomBean(): RoomBean? {
        return selRoom
    }

    /**
     * Returns light-type groups plus devices whose deviceBean is non-null and that are lights, or
     * panels with unitSize above 1. For example, a panel with unitSize 1 is left out and one with
     * unitSize 2 is included. Groups come before devices within each room.
     */
    fun getLightDevList(): List<IControl> {
        val list: MutableList<IControl> = mutableListOf()
        for (floor in allDataList) {
            for (room in floor.roomList) {
                if (selRoom == null || selRoom?.id == room.id) {
                    for (group in room.groupList) {
                        if (group.groupType == DeviceType.light) {
                            list.add(group)
                        }
                    }
                    for (dev in room.deviceList) {
                        dev.deviceBean?.let {
                            if (dev.productAttr.deviceType == DeviceType.light || (dev.productAttr.deviceType == DeviceType.panel && dev.productAttr.unitSize > 1)) {
                                list.add(dev)
                            }
                        }
                    }
                }
            }
        }
        return list
    }

    fun getAllRoomList() = allDataList

    fun getCurtainDevList(): List<IControl> {
        val list: MutableList<IControl> = mutableListOf()
        for (floor in allDataList) {
            for (room in floor.roomList) {
                if (selRoom == null || selRoom?.id == room.id) {
                    // Unlike getLightDevList, a null groupList is skipped here instead of
                    // iterated.
                    room.groupList?.let {
                        for (group in it) {
                            if (group.groupType == DeviceType.curtain) {
                                list.add(group)
                            }
                        }
                    }

                    for (dev in room.deviceList) {
                        // Devices without a deviceBean are left out, just as in getLightDevList.
                        dev.deviceBean?.let {
                            if (dev.productAttr.deviceType == DeviceType.curtain) {
                                list.add(dev)
                            }
                        }
                    }
                }
            }
        }
        return list
    }

    override fun onPause() {
        super.onPause()
        // Temporary groups are cleared every time the activity leaves the foreground.
        TempGroupUtil.getInstance().clear()
    }


    /*
    蓝牙相关
     */

    override fun startConnectTimeOut(msg: String) {
        // Shows the progress bar and removes the settings button with GONE while a connection is
        // under way. onConnectComplete reverses this.
        super.startConnectTimeOut(msg)
        findViewById<ProgressBar>(R.id.pbLoad).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.ivEdit).visibility = View.GONE
    }

    override fun onConnectComplete() {
        super.onConnectComplete()
        findViewById<ProgressBar>(R.id.pbLoad).visibility = View.GONE
        // The settings button comes back only if showSettingBtn had allowed it. Data is then
        // reloaded over the new connection.
        if (mNeedShowSetting) findViewById<ImageView>(R.id.ivEdit).visibility = View.VISIBLE
        mPresenter.getDataList()
    }

    override fun onLevelStatus(srcAddrType: Byte, from: ByteArray?, target: Byte, level: Short) {
        super.onLevelStatus(srcAddrType, from, target, level)
        // Level, on/off and CTL status callbacks all end in onDeviceStatusChange after the base
        // handling.
        onDeviceStatusChange()
    }

    override fun onOnoffStatus(srcAddrType: Byte, from: ByteArray?, target: Byte, onoff: Byte) {
        super.onOnoffStatus(srcAddrType, from, target, onoff)
        onDeviceStatusChange()
    }

    override fun onCTLStatus(
        srcAddrType: Byte,
        from: ByteArray?,
        target: Byte,
        lightness: Short,
        temperature: Short,
        deltaUv: Short
    ) {
        super.onCTLStatus(srcAddrType, from, target, lightness, temperature, deltaUv)
        onDeviceStatusChange()
    }

    /**
     * Forwards to a fragment only by pager position: 1 goes to lightFgm and 2 goes to curtainFgm.
     * Any other position, or a finishing activity, is ignored.
     */
    private fun onDeviceStatusChange() {
        if (isFinishing) return
        when(findViewById<ViewPager>(R.id.mPager).currentItem){
            1 -> {
                if(this::lightFgm.isInitialized){
                    lightFgm.onDeviceStatusChange()
                }
            }
            2 -> {
                if(this::curtainFgm.isInitialized){
                    curtainFgm.onDeviceStatusChange()
                }
            }
        }
    }

}
