/*
 * Lists curtain devices and groups, lets the user tick them, and drives their open percentage
 * through either a horizontal or a vertical slider control. The chosen direction is read from and
 * written back to preferences keyed by user id and mesh id. Each change of direction swaps the
 * empty hint, the row icon and which control is visible, then asks the presenter for a fresh list.
 * Ticks live on the list items themselves, so checkList and unCheckList are rebuilt from adapter
 * data on every read, and onCheckChange is called after each change. The overridden view methods
 * below are how list data, select-all state and open percent arrive.
 */
package com.calbenor.ble.mgsmart.ui.fgm

import android.animation.Animator
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewStub
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ClickUtils
import com.chad.library.adapter.base.entity.node.BaseNode
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseFragment
import com.calbenor.ble.mgsmart.entity.app.CurtainOpenDir
import com.calbenor.ble.mgsmart.entity.app.DeviceType
import com.calbenor.ble.mgsmart.entity.app.GroupBean
import com.calbenor.ble.mgsmart.entity.app.IControl
import com.calbenor.ble.mgsmart.entity.app.MGDeviceBean
import com.calbenor.ble.mgsmart.entity.app.PlaceholderNode
import com.calbenor.ble.mgsmart.entity.app.RoomBean
import com.calbenor.ble.mgsmart.entity.bus.BusBean
import com.calbenor.ble.mgsmart.mvp.iv.fgm.ICurtainFgm
import com.calbenor.ble.mgsmart.mvp.presenter.fgm.CurtainFgmPresenter
import com.calbenor.ble.mgsmart.ui.adapter.fgm.HomeDevAdapter
import com.calbenor.ble.mgsmart.ui.atv.setting.scene.SceneDetailAtv
import com.calbenor.ble.mgsmart.ui.custom.CurtainHorizontalBtn
import com.calbenor.ble.mgsmart.ui.custom.CurtainVerBtn
import com.calbenor.ble.mgsmart.ui.custom.EmptyView
import com.calbenor.ble.mgsmart.ui.custom.GradientTextView
import com.calbenor.ble.mgsmart.ui.custom.LayoutCurtainHor
import com.calbenor.ble.mgsmart.ui.custom.LayoutCurtainVer
import com.calbenor.ble.mgsmart.utils.AppCommUtil
import com.calbenor.ble.mgsmart.utils.CacheData
import com.calbenor.ble.mgsmart.utils.MyAnimUtils
import com.calbenor.ble.mgsmart.utils.MySPUtils
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil

import java.io.Serializable
import java.util.ArrayList

class CurtainFgm : BaseFragment<ICurtainFgm, CurtainFgmPresenter>(), ICurtainFgm {

    /**
     * Assigned in initRecyclerView; initTypeBtn uses it, so that call must come first.
     */
    private lateinit var emptyView: EmptyView
    private val adapter = HomeDevAdapter()
    /**
     * Default only; initLayoutAfter replaces it with the stored tab before anything is shown.
     */
    private var curtainOpenDir = CurtainOpenDir.hor
    /**
     * Set only by the sel_room_change bus event and exposed through selRoom.
     */
    private var mSelRoom: RoomBean? = null
    /**
     * Both controls stay null until their ViewStub is inflated, so calls on a direction never
     * shown do nothing.
     */
    private var llCurtainBtnHor: LayoutCurtainHor? = null
    private var llCurtainBtnVer: LayoutCurtainVer? = null

    override fun initPresenter(): CurtainFgmPresenter {
        return CurtainFgmPresenter()
    }

    override fun initLayoutAfter(savedInstanceState: Bundle?) {
        // Must run before initTypeBtn below, which sets the hint on emptyView.
        initRecyclerView()
        // Debounced clicks for the two direction tabs, select all, deselect all and the scene
        // entry button.
        ClickUtils.applyGlobalDebouncing(
            arrayOf<View>(
                requireView().findViewById(R.id.tvHor),
                requireView().findViewById(R.id.tvVer),
                requireView().findViewById(R.id.btAllSel),
                requireView().findViewById(R.id.btAllUnSel),
                requireView().findViewById(R.id.ivAI)
            )
        ) {
            when (it.id) {
                // initTypeBtn restyles the tabs, swaps the control and saves the tab before the
                // list is reloaded for the new direction.
                R.id.tvHor -> {
                    curtainOpenDir = CurtainOpenDir.hor
                    initTypeBtn()
                    refreshData()
                }
                R.id.tvVer -> {
                    curtainOpenDir = CurtainOpenDir.ver
                    initTypeBtn()
                    refreshData()
                }
                // Only MGDeviceBean and GroupBean carry a check flag; other nodes such as
                // PlaceholderNode are skipped. The presenter is told before the list is redrawn.
                R.id.btAllSel -> {
                    AppCommUtil.vibrate()
                    adapter.data.forEach { baseNode ->
                        if (baseNode is MGDeviceBean) {
                            baseNode.check = true
                        } else if (baseNode is GroupBean) {
                            baseNode.check = true
                        }
                    }
                    mPresenter.onCheckChange()
                    adapter.notifyDataSetChanged()
                }
                R.id.btAllUnSel -> {
                    AppCommUtil.vibrate()
                    adapter.data.forEach { baseNode ->
                        if (baseNode is MGDeviceBean) {
                            baseNode.check = false
                        } else if (baseNode is GroupBean) {
                            baseNode.check = false
                        }
                    }
                    mPresenter.onCheckChange()
                    adapter.notifyDataSetChanged()
                }
                R.id.ivAI -> {
                    AppCommUtil.vibrate()
                    // With nothing ticked, a toast is shown and the scene screen is not opened.
                    if (checkList.isEmpty()) {
                        showToast("请选择设备")
                        return@applyGlobalDebouncing
                    }
                    val intent = Intent(context, SceneDetailAtv::class.java)
                    // The cast throws if getEnterSceneData returns something that is not
                    // Serializable; direction and device type travel as separate extras.
                    intent.putExtra("devList", mPresenter.getEnterSceneData() as Serializable)
                    intent.putExtra("deviceType", DeviceType.curtain)
                    intent.putExtra("openDir", curtainOpenDir)
                    ActivityUtils.startActivity(intent)
                }
            }
        }
        // Without user info the id falls back to 0.
        val curtainTab = MySPUtils.getCurtainTab(
            MySPUtils.getUserInfo()?.id ?: 0,
            MeshUtil.getInstance().meshId
        )
        // 0 means horizontal and any other value vertical; for example a stored 1 gives ver.
        curtainOpenDir = if (curtainTab == 0) {
            CurtainOpenDir.hor
        } else {
            CurtainOpenDir.ver
        }
        // initTypeBtn also saves the tab, so the value just read is written back at once.
        initTypeBtn()
        refreshData()
    }

    /**
     * Clears the presenter's control list, reloads only when the list is empty and otherwise just
     * redraws, then brings the scene button in line with the cached visibility.
     */
    override fun onResume() {
        super.onResume()
        mPresenter.clearControlList()
        if (adapter.data.isEmpty()) {
            refreshData()
        } else {
            adapter.notifyDataSetChanged()
        }
        changeAIV()
    }

    /**
     * Animates only when the cached wish differs from the button's real visibility, so repeated
     * calls do not restart the zoom. On show, visibility is set in onAnimationStart, so the button
     * appears as the zoom begins.
     */
    private fun changeAIV() {
        if (CacheData.getInstance().fgmAIVisibility == View.VISIBLE) {
            if (requireView().findViewById<ImageView>(R.id.ivAI).visibility != View.VISIBLE) {
                MyAnimUtils.showAnimZoom(requireView().findViewById(R.id.ivAI))
                    .apply {
                        addListener(object : Animator.AnimatorListener {
                            override fun onAnimationStart(p0: Animator) {
                                requireView().findViewById<ImageView>(R.id.ivAI).visibility =
                                    View.VISIBLE
                            }

                            override fun onAnimationEnd(p0: Animator) {

                            }

                            override fun onAnimationCancel(p0: Animator) {
                            }

                            override fun onAnimationRepeat(p0: Animator) {
                            }

                        })
                    }
                    .start()
            }
        } else {
            if (requireView().findViewById<ImageView>(R.id.ivAI).visibility == View.VISIBLE) {
                MyAnimUtils.hintAnimZoom(requireView().findViewById(R.id.ivAI))
                    .start()
            }
        }
    }

    private fun initRecyclerView() {

        requireView().findViewById<RecyclerView>(R.id.mRecycler).adapter = adapter
        // Lets the header stay visible while the empty view is shown.
        adapter.headerWithEmptyEnable = true
        // Starts with the horizontal hint; initTypeBtn replaces it for the vertical tab.
        emptyView = EmptyView(activity).setHint(getString(R.string.empty_list_curtain_hor))
            .setHeight(resources.getDimensionPixelOffset(R.dimen.px_150))
        adapter.setEmptyView(emptyView)
        // The lambda's adapter parameter shadows the field, so the field is reached through
        // this@CurtainFgm; the plain this on the redraw line is also the fragment.
        adapter.setOnItemClickListener { adapter, view, position ->
            if (this@CurtainFgm.adapter.data[position] is PlaceholderNode) {
                return@setOnItemClickListener
            }
            AppCommUtil.vibrate()
            val baseNode = this@CurtainFgm.adapter.data[position]
            if (baseNode is MGDeviceBean) {
                baseNode.check = !baseNode.check
            } else if (baseNode is GroupBean) {
                baseNode.check = !baseNode.check
            }
            // Redraws only the tapped row, then lets the presenter recompute the select-all state.
            this.adapter.notifyItemChanged(position)
            mPresenter.onCheckChange()
        }
    }

    private fun refreshData() {
        // Guards against bus events or tab clicks reaching the presenter while the fragment is
        // detached.
        if (isAdded) {
            mPresenter.refreshDataList(curtainOpenDir)
        }
    }

    /**
     * A new list on every read, in adapter order, holding only ticked devices and groups.
     */
    override val checkList: MutableList<IControl> get() {
        return ArrayList<IControl>().apply {
            adapter.data.forEach {
                if (it is MGDeviceBean && it.check) {
                    add(it)
                } else if (it is GroupBean && it.check) {
                    add(it)
                }
            }
        }
    }

    /**
     * Holds the unticked devices and groups; nodes of other types appear in neither list.
     */
    override val unCheckList: MutableList<IControl> get() {
        return ArrayList<IControl>().apply {
            adapter.data.forEach {
                if (it is MGDeviceBean && !it.check) {
                    add(it)
                } else if (it is GroupBean && !it.check) {
                    add(it)
                }
            }
        }
    }

    /**
     * Both flags are applied as given, so both buttons can be unselected at once.
     */
    override fun allSelChange(isAllCheck: Boolean, isUnAllCheck: Boolean) {
        requireView().findViewById<TextView>(R.id.btAllSel).isSelected = isAllCheck
        requireView().findViewById<TextView>(R.id.btAllUnSel).isSelected = isUnAllCheck
    }

    /**
     * Goes to the control for the current direction; if it was never inflated, nothing happens.
     */
    override fun setOpenPercent(percent: Int) {
        if (curtainOpenDir == CurtainOpenDir.hor) {
            llCurtainBtnHor?.setOpenPercent(percent)
        } else {
            llCurtainBtnVer?.setOpenPercent(percent)
        }
    }

    /**
     * Highlights the active tab with gradient and background, clears the other, shows the matching
     * control, then saves 0 for horizontal or 1 for vertical under the user id (0 if none) and
     * mesh id.
     */
    private fun initTypeBtn() {
        if (curtainOpenDir == CurtainOpenDir.hor) {
            emptyView.setHint(getString(R.string.empty_list_curtain_hor))
            adapter.imgResource = R.drawable.switch_curtain
            requireView().findViewById<GradientTextView>(R.id.tvHor).setNeedGradient(true)
            requireView().findViewById<GradientTextView>(R.id.tvHor)
                .setBackgroundResource(R.mipmap.ic_tv_bg)
            requireView().findViewById<GradientTextView>(R.id.tvVer).setNeedGradient(false)
            requireView().findViewById<GradientTextView>(R.id.tvVer)
                .setBackgroundResource(R.drawable.bg_transparent)
            initHorBtn()
        } else {
            emptyView.setHint(getString(R.string.empty_list_curtain_ver))
            adapter.imgResource = R.drawable.switch_curtain_ver
            requireView().findViewById<GradientTextView>(R.id.tvVer).setNeedGradient(true)
            requireView().findViewById<GradientTextView>(R.id.tvVer)
                .setBackgroundResource(R.mipmap.ic_tv_bg)
            requireView().findViewById<GradientTextView>(R.id.tvHor).setNeedGradient(false)
            requireView().findViewById<GradientTextView>(R.id.tvHor)
                .setBackgroundResource(R.drawable.bg_transparent)
            initVerBtn()
        }
        MySPUtils.saveCurtainTab(
            if (curtainOpenDir == CurtainOpenDir.hor) 0 else 1, MySPUtils.getUserInfo()?.id ?: 0,
            MeshUtil.getInstance().meshId
        )
    }

    private fun initHorBtn() {
        // The stub is inflated only once; afterwards it has no parent and the inflated layout is shown again
        if (requireView().findViewById<ViewStub>(R.id.vsCurtainHor) != null
            && requireView().findViewById<ViewStub>(R.id.vsCurtainHor)?.parent != null
        ) {
            // The inflated layout's llCurtainHor child is kept so later switches can show it
            // again.
            llCurtainBtnHor =
                requireView().findViewById<ViewStub>(R.id.vsCurtainHor).inflate()
                    .findViewById(R.id.llCurtainHor)
            llCurtainBtnHor?.let { llCurtainBtnHor ->
                llCurtainBtnHor.setCurtainHorListener(object :
                    CurtainHorizontalBtn.OnCurtainHorizontalBtnChangerListener {
                    override fun onCurtainHorizontalBtnChanger(
                        percent: Int,
                        isUser: Boolean,
                        end: Boolean
                    ) {
                        // Only changes flagged isUser reach the presenter; setLevel gets the
                        // percent and whether the drag ended.
                        if (!isUser) {
                            return
                        }
                        mPresenter.setLevel(percent, end)
                    }

                    // Fixed at 1, whatever is ticked.
                    override fun getSelBleCount(): Int {
                        return 1
                    }
                })
            }
        } else {
            llCurtainBtnHor?.visibility = View.VISIBLE
        }
        // Hides the vertical control; it stays null if never inflated.
        llCurtainBtnVer?.visibility = View.GONE
    }


    private fun initVerBtn() {
        // The stub is inflated only once; afterwards it has no parent and the inflated layout is shown again
        if (requireView().findViewById<ViewStub>(R.id.vsCurtainVer) != null
            && requireView().findViewById<ViewStub>(R.id.vsCurtainVer).parent != null
        ) {
            // The inflated layout's llCurtainBtnVer child is kept for later switches.
            llCurtainBtnVer = requireView().findViewById<ViewStub>(R.id.vsCurtainVer).inflate()
                .findViewById(R.id.llCurtainBtnVer)
            llCurtainBtnVer?.let {
                it.setListener(object : CurtainVerBtn.OnCurtainBtnChangerListener {
                    override fun onCurtainBtnChange(percent: Int, isLongClick: Boolean, end: Boolean) {
                        // Only the final value is sent; unlike the horizontal control, setLevel
                        // gets isLongClick as its second argument, not end.
                        if (!end) return
                        mPresenter.setLevel(percent, isLongClick)
                    }
                })
            }

        } else {
            llCurtainBtnVer?.visibility = View.VISIBLE
        }
        // Hides the horizontal control; it stays null if never inflated.
        llCurtainBtnHor?.visibility = View.GONE
    }

    /**
     * The base handling runs first, then three bus ids are handled here and all others are
     * ignored.
     */
    override fun onBusEvent(bus: BusBean) {
        super.onBusEvent(bus)
        when (bus.busId) {
            R.id.quick_entry_scene -> {
                changeAIV()
            }
            R.id.main_on_data_change -> {
                refreshData()
            }
            R.id.sel_room_change -> {
                // Any obj that is not a RoomBean, null included, clears the room; the list is not
                // reloaded here.
                mSelRoom = if (bus.obj is RoomBean) {
                    bus.obj as RoomBean
                } else {
                    null
                }
            }
        }
    }

    /**
     * Public entry that asks the presenter to refresh device state without reloading the list.
     */
    fun onDeviceStatusChange() {
        mPresenter.refreshDevState()
    }

    override fun notifyAdapter() {
        // Skips the redraw when the fragment is detached.
        if (isAdded) {
            adapter.notifyDataSetChanged()
        }
    }

    override fun refreshDataList(list: MutableList<BaseNode>) {
        // Replaces the adapter's data with the given nodes, so tick state now comes from them.
        adapter.setNewInstance(list)
    }

    /**
     * Room last sent on the bus, or null.
     */
    override val selRoom: RoomBean? get() {
        return mSelRoom
    }

    /**
     * Returning true opts this fragment into the bus events handled in onBusEvent.
     */
    override fun needBus(): Boolean {
        return true
    }

    override fun setLayoutId(): Int {
        return R.layout.fgm_curtain
    }
}
