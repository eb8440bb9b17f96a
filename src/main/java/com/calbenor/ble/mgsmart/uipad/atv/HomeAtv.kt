/*
 * Runs the pad home screen: it builds a ViewPager of fragments from the tag list the presenter
 * delivers, keeps the floor/room tree for a room picker, shows a timed message banner and passes
 * mesh status callbacks to the visible page. HomePresenter drives it through the IHome callbacks.
 * initLayoutAfter asks for tags after 100 ms, and the reply arrives in initTagRecycler, which
 * builds the pages. Each onResume asks for the floor data and cached room after 200 ms, and the
 * replies arrive in setFloorList and onRoomChange. Room and data changes reach the fragments as
 * RxBus posts, not as direct calls.
 */
package com.calbenor.ble.mgsmart.uipad.atv

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import androidx.viewpager.widget.ViewPager
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ClickUtils
import com.blankj.utilcode.util.LogUtils
import com.chad.library.adapter.base.entity.node.BaseNode
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseBleActivity
import com.calbenor.ble.mgsmart.base.BaseFragment
import com.calbenor.ble.mgsmart.entity.app.FloorBean
import com.calbenor.ble.mgsmart.entity.app.HistoryMsgBean
import com.calbenor.ble.mgsmart.entity.app.HomeTagBean
import com.calbenor.ble.mgsmart.entity.app.RoomBean
import com.calbenor.ble.mgsmart.entity.app.SceneBean
import com.calbenor.ble.mgsmart.entity.bus.BusBean
import com.calbenor.ble.mgsmart.entity.bus.RxBus
import com.calbenor.ble.mgsmart.mvp.iv.atv.IHome
import com.calbenor.ble.mgsmart.mvp.presenter.atv.HomePresenter
import com.calbenor.ble.mgsmart.ui.adapter.atv.HomePagerAdapter
import com.calbenor.ble.mgsmart.ui.atv.setting.system.HistoryAtv
import com.calbenor.ble.mgsmart.ui.fgm.ComfortFgm
import com.calbenor.ble.mgsmart.ui.fgm.CurtainFgm
import com.calbenor.ble.mgsmart.ui.fgm.DeviceFgm
import com.calbenor.ble.mgsmart.ui.pop.PopRoomList
import com.calbenor.ble.mgsmart.uipad.custom.TitleBar
import com.calbenor.ble.mgsmart.uipad.custom.tabview.TabLayout
import com.calbenor.ble.mgsmart.uipad.fgm.LightFgm
import com.calbenor.ble.mgsmart.uipad.fgm.SceneFgm
import com.calbenor.ble.mgsmart.utils.MySPUtils
import com.calbenor.ble.mgsmart.utils.RolePmsUtils
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil
import com.calbenor.ble.mgsmart.utils.ble.TempGroupUtil
import com.ralrirex.connectedmesh.lib.MeshService
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlinx.android.synthetic.main.atv_home.*
import java.util.concurrent.TimeUnit

/**
 * Implements IHome so that HomePresenter can push tags, floors, rooms, messages and permission
 * changes back into this activity.
 */
class HomeAtv : BaseBleActivity<IHome, HomePresenter>(), IHome {
    private lateinit var pagerAdapter: HomePagerAdapter
    private val listTag: MutableList<HomeTagBean> = arrayListOf()
    private val listFgm: MutableList<BaseFragment<*, *>> = arrayListOf()
    private lateinit var popRoomList: PopRoomList
    /**
     * Filled only by setFloorList and emptied by pmsLose. The presenter reads it through
     * getAllDataList, and each room popup gets a copy of it.
     */
    private val allDataList = mutableListOf<FloorBean>()//全部数据源，展示全部区域时用
    private val fullySceneList = mutableListOf<SceneBean>()
    /**
     * A null value means the whole-house view, both for the title and for the bus post in
     * onRoomChange.
     */
    private var selRoom: RoomBean? = null


    //消息显示
    private lateinit var msgShowAnim: Animation
    private lateinit var msgHiddenAnim: Animation

    private lateinit var lightFgm: LightFgm
    private lateinit var sceneFgm: SceneFgm//场景
    private lateinit var curtainFgm: CurtainFgm//窗帘
    private lateinit var comfortFgm: ComfortFgm


    /**
     * 是否需要展示设置按钮
     */
    private var mNeedShowSetting = false

    override fun initPresenter(): HomePresenter {
        return HomePresenter()
    }

    override fun initLayoutAfter(savedInstanceState: Bundle?) {
        // The settings button starts hidden and appears only when the presenter calls
        // showSettingBtn.
        titleBar.showRightSetting(false)
        titleBar.setTitleOnClick(View.OnClickListener { showRoomList() })
        msgShowAnim = AnimationUtils.loadAnimation(this, R.anim.home_msg_in)
        msgHiddenAnim = AnimationUtils.loadAnimation(this, R.anim.home_msg_out)
        // Both views share one debounce, so rapid taps on the close icon and the message text
        // produce a single clickEvent.
        ClickUtils.applyGlobalDebouncing(
            arrayOf(ivCloseMsg, tv_msg),
            { view -> clickEvent(view) })

        // The tag request is delayed 100 ms and delivered on the main thread. The subscription is
        // passed to addDisposable with the activity's other subscriptions.
        val disposable = Observable.just(0).delay(100, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread()).subscribe {
                mPresenter.initTagList()
            }
        addDisposable(disposable)
    }

    /*
连接上次配对成功的网关
 */
    private fun connectLast() {

        if (!MeshUtil.getInstance().isConnect()) {
            for (i in 0..17) {
                MeshService.getInstance().API_unregister_mesh_data_channel((i + 32).toByte())
            }
        }
        val record = MeshUtil.getInstance().connectRecord
        if (record != null) {
            startConnectTimeOut("正在连接...")
            MeshUtil.getInstance().connectMesh(record)
        }
    }

    override fun onResume() {
        super.onResume()
        val dialog = connectErrorDialog
        // The connection-error dialog is dismissed only if it exists, is showing and the mesh is
        // now connected; otherwise it stays up.
        if (dialog != null && MeshUtil.getInstance().isConnect() && dialog.isShowing) {
            dialog.dismiss()
        }
        // On every resume the permission state, floor data and cached room are refreshed after 200
        // ms. The presenter answers through setFloorList and onRoomChange.
        val disposable = Observable.just(0).delay(200, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread()).subscribe {
                RolePmsUtils.getInstance().onResumeUtil()
                mPresenter.getDataList()
                mPresenter.getCacheRoom()
            }
        addDisposable(disposable)
    }

    override fun onRoomChange(room: RoomBean?) {
        // Presenter replies can arrive after the activity has started finishing, so they are
        // dropped at that point.
        if (isFinishing) return
        selRoom = room
        titleBar.setTitle(selRoom?.roomName ?: "全屋所有区域")
        // The room (possibly null) is posted first, then a data-change event with 0, so listeners
        // learn the new room before they reload.
        RxBus.get().post(BusBean(R.id.sel_room_change).setObj(room))
        RxBus.get().post(BusBean(R.id.main_on_data_change).setObj(0))
    }


    override fun setMsg(msg: String) {
        tv_msg.text = msg
    }

    override fun isShowMsgLayout(isShow: Boolean) {
        // When the history preference is off the banner is left as it is, so neither showing nor
        // hiding runs.
        if (!MySPUtils.showHistory()) {//不显示历史消息时
            return
        }
        // The slide-in runs only if the banner is currently gone, so a second message while it is
        // visible replaces the text without restarting the animation; hiding always runs its
        // animation.
        if (isShow && llMsg.visibility == View.GONE) {
            llMsg.visibility = View.VISIBLE
            llMsg.startAnimation(msgShowAnim)

        } else if (isShow == false) {
            llMsg.visibility = View.GONE
            llMsg.startAnimation(msgHiddenAnim)
        }
    }


    override fun getAllDataList() = allDataList

    override fun initMasterName(masterName: String) {
        MySPUtils.saveMasterName(masterName)
    }

    override fun getMasterName(): String {
        return MySPUtils.getMasterName()
    }


    override fun showSettingBtn() {
        mNeedShowSetting = true
        titleBar.showRightSetting(true)
    }

    override  fun hintSettingBtn() {
        mNeedShowSetting = false
        titleBar.showRightSetting(false)
    }

    override fun pmsLose() {
        // The data-change event is posted before the cached floors are cleared.
        RxBus.get().post(BusBean(R.id.main_on_data_change).setObj(0))
        allDataList.clear()
    }


    override fun onBusEvent(bus: BusBean) {
        super.onBusEvent(bus)
        when (bus.busId) {
            R.id.home_msg_event -> {
                val bean = bus.obj as HistoryMsgBean
                setMsg(bean.content)
                isShowMsgLayout(true)
                // The presenter starts its message timer after the banner is shown; tapping the
                // close icon stops that timer in clickEvent.
                mPresenter.onMsgTimer()
            }

            R.id.mesh_connect_success -> {
                // The connect-complete handling runs from the bus only when another activity is on
                // top. It still clears the title-bar loader and reloads data for this screen.
                if (ActivityUtils.getTopActivity() !is HomeAtv) {
                    this.onConnectComplete()
                }
            }


        }
    }

    private fun clickEvent(view: View) {
        when (view.id) {
            com.calbenor.ble.mghome.pad.R.id.ivCloseMsg -> {
                mPresenter.stopMsgTimer()
                isShowMsgLayout(false)
            }

            com.calbenor.ble.mghome.pad.R.id.tv_msg -> {
                ActivityUtils.startActivity(HistoryAtv::class.java)

            }

        }
    }


    private fun showRoomList() {
        // The popup is created on first use and then reused, but its callback, data and initial
        // room are set again on every open.
        if(!::popRoomList.isInitialized){
            popRoomList = PopRoomList(this)
        }
        popRoomList.setCallBack {
            // The picker's entry with id -1 stands for the whole house; it becomes null both for
            // the title and for the room the presenter saves.
            if (it.id == -1L) {
                onRoomChange(null) //null表示全屋数据
                mPresenter.saveUseRoom(null)
            } else {
                onRoomChange(it)
                mPresenter.saveUseRoom(it)
            }
        }
        // The popup receives a new BaseNode list holding the current floors, not allDataList
        // itself.
        val list = mutableListOf<BaseNode>()
        list.addAll(allDataList)
        popRoomList.setData(list)
        popRoomList.setInitRoom(selRoom)
        popRoomList.animationStyle = R.style.pop_top_scale;
        popRoomList.showDown(titleBar.getTitleView())
    }

    private fun initPagerFgm() {
        // The pages are rebuilt in tag order. Each of the four known tag names creates its
        // dedicated fragment and stores it in that field, and every other name gets a DeviceFgm.
        // If a name repeats, the field keeps the last fragment created.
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
                    val fgm = DeviceFgm()
                    fgm.setFgmName(bean.tagName)
                    listFgm.add(fgm)
                }
            }
        }

        // The first build wires the tab callback, adapter, listener and start page. Later builds
        // only hand the new fragment list to the existing adapter and notify it.
        if(!::pagerAdapter.isInitialized){
            this.tabLayout.setCallback {
                mPager.currentItem = it
            }
            pagerAdapter = HomePagerAdapter(supportFragmentManager)
            pagerAdapter.setListFgm(listFgm)
            mPager.adapter = pagerAdapter
            // Up to 8 pages on each side of the current one stay in memory, so switching tabs does
            // not recreate them.
            mPager.offscreenPageLimit = 8
            mPager.addOnPageChangeListener(pageChangeListener)

           //默认为0
            val intExtra = intent.getIntExtra("initIndex", 0)
            mPager.currentItem = intExtra
            chooseTag(intExtra)
        }else{
            pagerAdapter.setListFgm(listFgm)
            pagerAdapter.notifyDataSetChanged()
        }
    }

    fun chooseTag(position: Int) {
        this.tabLayout.setSelTab(position)
    }

    /**
     * Keeps the tab highlight in step with swipes; tab taps move the pager through the callback
     * set in initPagerFgm.
     */
    private val pageChangeListener = object : ViewPager.OnPageChangeListener {
        override fun onPageSelected(position: Int) {
            chooseTag(position)
        }

        override fun onPageScrollStateChanged(state: Int) {
        }

        override fun onPageScrolled(
            position: Int,
            positionOffset: Float,
            positionOffsetPixels: Int
        ) {
        }

    }

    /**
     * 点击返回键，进入系统桌面
     */
    override fun onBackPressed() {
        // The activity is not finished; the system home screen is brought to the front instead,
        // and this screen stays in the task.
        val intent = Intent(Intent.ACTION_MAIN)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        intent.addCategory(Intent.CATEGORY_HOME)
        startActivity(intent)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The back key is consumed here with the same home intent and returns true, so the default
        // back handling is not used for key presses.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            val intent = Intent(Intent.ACTION_MAIN)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            intent.addCategory(Intent.CATEGORY_HOME)
            startActivity(intent)
            return true
        }
        return super.onKeyDown(keyCode, event)
    }


    override fun onDestroy() {
        LogUtils.e("执行首页的onDestroy")
        super.onDestroy()
    }

    /**
     * Called by the presenter with the tag list. The list is replaced, not merged, before the
     * pages are rebuilt.
     */
    override fun initTagRecycler(tagList: List<HomeTagBean>) {
        listTag.clear();
        listTag.addAll(tagList)
        initPagerFgm()
    }

    /**
     * The floors are replaced as a whole, then every data-change listener is told to reload.
     */
    override fun setFloorList(list: List<FloorBean>) {
        allDataList.clear()
        allDataList.addAll(list)
        RxBus.get().post(BusBean(R.id.main_on_data_change).setObj(0))
    }


    override fun onFullySceneListReceive(sceneList: List<SceneBean>) {
        this.fullySceneList.clear()
        fullySceneList.addAll(sceneList)
    }

    override fun onPause() {
        super.onPause()
        // Temporary group state is cleared on every pause, including when another screen opens on
        // top of this one.
        TempGroupUtil.getInstance().clear()
    }

    override fun startConnectTimeOut(msg: String) {
        super.startConnectTimeOut(msg)
        // The title-bar spinner marks a connection in progress until onConnectComplete hides it.
        titleBar.showRightLoad(true)
    }

    override fun onConnectComplete() {
        super.onConnectComplete()
        titleBar.showRightLoad(false)
        // The floor data is fetched again once the mesh is connected.
        mPresenter.getDataList()
    }

    override fun onLevelStatus(srcType: Byte, addr: ByteArray?, unitIndex: Byte, level: Short) {
        super.onLevelStatus(srcType, addr, unitIndex, level)
        // Level, on/off and colour-temperature reports all lead to the same page refresh below.
        onDeviceStatusChange()
    }

    override fun onOnoffStatus(srcType: Byte, addr: ByteArray?, unitIndex: Byte, onoff: Byte) {
        super.onOnoffStatus(srcType, addr, unitIndex, onoff)
        onDeviceStatusChange()
    }

    override fun onCTLStatus(
        srcType: Byte,
        addr: ByteArray?,
        unitIndex: Byte,
        lightness: Short,
        temperature: Short,
        deltaUv: Short
    ) {
        super.onCTLStatus(srcType, addr, unitIndex, lightness, temperature, deltaUv)
        onDeviceStatusChange()
    }

    private fun onDeviceStatusChange() {
        if (isFinishing) return
        // The choice is made by page index, not by tag name: index 1 refreshes the light fragment
        // and index 2 the curtain fragment. No other page is notified. The isInitialized checks
        // cover tag lists that lack those names.
        when (mPager.currentItem) {
            1 -> {
                if (::lightFgm.isInitialized) {
                    this.lightFgm.onDeviceStatusChange()
                }
            }

            2 -> {
                if (::curtainFgm.isInitialized) {
                    this.curtainFgm.onDeviceStatusChange()
                }
            }
        }
    }
    override fun needBus() = true

    override fun setLayoutId() = R.layout.atv_home
}
