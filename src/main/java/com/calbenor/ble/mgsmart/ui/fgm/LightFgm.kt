/*
 * Light-control home tab that shows devices and groups in a selectable list and sends on/off,
 * brightness and colour-temperature commands through LightFgmPresenter. The presenter fills the
 * list through refreshDataList and pushes slider values back through setLightness and
 * setTemperature. The fragment exposes the current selection through checkList and unCheckList,
 * which are rebuilt from the adapter rows on every read. Check flags live on the MGDeviceBean and
 * GroupBean nodes themselves, so each selection change is followed by onCheckChange, letting the
 * presenter update the select-all buttons through allSelChange. A data-change bus event triggers a
 * fresh load.
 */
package com.calbenor.ble.mgsmart.ui.fgm

import android.animation.Animator
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ClickUtils
import com.chad.library.adapter.base.entity.node.BaseNode
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseFragment
import com.calbenor.ble.mgsmart.entity.app.DeviceType
import com.calbenor.ble.mgsmart.entity.app.GroupBean
import com.calbenor.ble.mgsmart.entity.app.IControl
import com.calbenor.ble.mgsmart.entity.app.MGDeviceBean
import com.calbenor.ble.mgsmart.entity.app.PlaceholderNode
import com.calbenor.ble.mgsmart.entity.app.RoomBean
import com.calbenor.ble.mgsmart.entity.bus.BusBean
import com.calbenor.ble.mgsmart.mvp.iv.fgm.ILightFgm
import com.calbenor.ble.mgsmart.mvp.presenter.fgm.LightFgmPresenter
import com.calbenor.ble.mgsmart.ui.adapter.fgm.HomeDevAdapter
import com.calbenor.ble.mgsmart.ui.atv.HomeAtv
import com.calbenor.ble.mgsmart.ui.atv.setting.scene.SceneDetailAtv
import com.calbenor.ble.mgsmart.ui.custom.EmptyView
import com.calbenor.ble.mgsmart.ui.custom.LightBtn
import com.calbenor.ble.mgsmart.utils.AppCommUtil
import com.calbenor.ble.mgsmart.utils.CacheData
import com.calbenor.ble.mgsmart.utils.MyAnimUtils
import kotlinx.android.synthetic.main.fgm_light.*
import java.io.Serializable

class LightFgm : BaseFragment<ILightFgm, LightFgmPresenter>(), ILightFgm {

    /**
     * The data list of this one adapter holds the selection state: checkList, unCheckList and the
     * select-all buttons all read and change its nodes.
     */
    private val adapter = HomeDevAdapter()
    private var mSelRoom: RoomBean? = null
    private lateinit var emptyView: EmptyView


    /**
     * Forwards LightBtn events to the presenter. Slider changes are passed on only when user is
     * true, so values set from code are not sent again as commands, and end is passed through
     * unchanged.
     */
    private val lightListener = object : LightBtn.OnLightBtnChangerListener {
        override fun onLightBtnClick() {
            mPresenter.lightOnOff()
        }

        override fun onLightBtnLightnessChanger(percent: Int, user: Boolean, end: Boolean) {
            if (user)
                mPresenter.lightLevel(percent, end)
        }

        override fun onLightBtnTemperatureChanger(percent: Int, user: Boolean, end: Boolean) {
            if (user) {
                mPresenter.lightTemperature(percent, end)
            }
        }

        override fun getSelBleCount(): Int {
            return 1
        }
    }

    override fun initPresenter(): LightFgmPresenter {
        return LightFgmPresenter()
    }

    /**
     * The order matters here. The adapter is attached before refreshData so the rows have
     * somewhere to go, and the final onCheckChange sets the select-all button states once at
     * startup.
     */
    override fun initLayoutAfter(savedInstanceState: Bundle?) {
        initRecycler()
        llLightBtn.setListener(lightListener)
        refreshData()

        ClickUtils.applyGlobalDebouncing(
            arrayOf(
                btAllSel, btAllUnSel, ivAI,
            )
        ) {
            when (it.id) {
                R.id.ivAI -> {
                    AppCommUtil.vibrate()
                    val intent = Intent(context, SceneDetailAtv::class.java)
                    // checkList is rebuilt from the adapter at this point. When nothing is
                    // checked, a toast is shown and no screen is opened.
                    if (checkList.isEmpty()) {
                        showToast("请选择设备")
                    } else {
                        // The selection prepared by the presenter and DeviceType.light go to the
                        // scene screen as Serializable extras.
                        intent.putExtra("devList", mPresenter.getEnterSceneData() as Serializable)
                        intent.putExtra("deviceType", DeviceType.light as Serializable)
                        ActivityUtils.startActivity(intent)
                    }

                }
                R.id.btAllSel -> {
                    AppCommUtil.vibrate()
                    // Only MGDeviceBean and GroupBean rows carry a check flag, so placeholders and
                    // other nodes are skipped. A full redraw follows because any row may have
                    // changed.
                    for (node in adapter.data) {
                        if (node is MGDeviceBean) {
                            node.check = true
                        } else if (node is GroupBean) {
                            node.check = true
                        }
                    }
                    mPresenter.onCheckChange()
                    adapter.notifyDataSetChanged()
                }
                R.id.btAllUnSel -> {
                    AppCommUtil.vibrate()
                    for (node in adapter.data) {
                        if (node is MGDeviceBean) {
                            node.check = false
                        } else if (node is GroupBean) {
                            node.check = false
                        }
                    }
                    mPresenter.onCheckChange()
                    adapter.notifyDataSetChanged()
                }
            }
        }
        mPresenter.onCheckChange()
    }

    private fun initRecycler() {
        emptyView = EmptyView(context).setHint(getString(R.string.empty_list_light)).setHeight(resources.getDimensionPixelOffset(R.dimen.px_150))
        mRecycler.adapter = adapter
        adapter.setEmptyView(emptyView)
        adapter.headerWithEmptyEnable = true
        // Placeholder rows ignore taps. For any other row the presenter handles the click, then
        // only that row is redrawn and the selection state is checked again.
        adapter.setOnItemClickListener { _, _, position ->
            if (adapter.data[position] is PlaceholderNode) {
                return@setOnItemClickListener
            }
            mPresenter.onItemClick(adapter.data[position])
            adapter.notifyItemChanged(position)
            mPresenter.onCheckChange()
        }
    }

    /**
     * Each return to the tab clears the presenter's control list and redraws the existing rows.
     * The AI button is then zoomed in or out to match the cached visibility flag, and no animation
     * runs when it already matches.
     */
    override fun onResume() {
        super.onResume()
        mPresenter.clearControlList()
        if (adapter.data.isNotEmpty()) adapter.notifyDataSetChanged()
        if (CacheData.getInstance().fgmAIVisibility == View.VISIBLE) {
            if (ivAI.visibility != View.VISIBLE) {
                val objectAnimator = MyAnimUtils.showAnimZoom(ivAI)
                objectAnimator.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {
                        // The button is made visible when the animation starts, so the zoom-in can
                        // be seen instead of running on a hidden view.
                        ivAI.visibility = View.VISIBLE
                    }

                    override fun onAnimationEnd(animation: Animator) {}
                    override fun onAnimationCancel(animation: Animator) {}
                    override fun onAnimationRepeat(animation: Animator) {}
                })
                objectAnimator.start()
            }
        } else {
            if (ivAI.visibility == View.VISIBLE) {
                MyAnimUtils.hintAnimZoom(ivAI).start()
            }
        }
    }

    /**
     * Built fresh on every read by scanning the adapter. Example: rows [device checked, group
     * checked, placeholder, device unchecked] give two entries here and one in unCheckList, and
     * the placeholder is in neither.
     */
    override val checkList: MutableList<IControl> get() {
        val devices: MutableList<IControl> = mutableListOf()
        for (node in adapter.data) {
            if (node is MGDeviceBean) {
                if (node.check)
                    devices.add(node)
            } else if (node is GroupBean) {
                if (node.check)
                    devices.add(node)
            }
        }
        return devices
    }

    override val unCheckList: MutableList<IControl> get() {
        val devices: MutableList<IControl> = mutableListOf()
        for (node in adapter.data) {
            if (node is MGDeviceBean) {
                if (!node.check)
                    devices.add(node)
            } else if (node is GroupBean) {
                if (!node.check)
                    devices.add(node)
            }
        }
        return devices
    }

    override fun setLightness(lightPercent: Int) {
        llLightBtn.setLightness(lightPercent)
    }

    override fun setTemperature(temperPercent: Int) {
        llLightBtn.setTemperature(temperPercent)
    }

    override fun allSelChange(isAllCheck: Boolean, isUnAllCheck: Boolean) {
        btAllUnSel.isSelected = isUnAllCheck
        btAllSel.isSelected = isAllCheck
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onStop() {
        super.onStop()
    }

    /**
     * The isAdded guard keeps refreshes started by bus events from reaching the presenter while
     * the fragment is detached.
     */
    private fun refreshData() {
        if (isAdded) mPresenter.refreshDataList()
    }

    override fun onBusEvent(bus: BusBean) {
        super.onBusEvent(bus)
        when (bus.busId) {
            R.id.sel_room_change -> {
                mSelRoom = bus.obj as? RoomBean
            }
            R.id.main_on_data_change -> {
                refreshData()
            }
        }

    }

    /**
     * Reads the room from the host activity on every access. The cast needs the fragment to be
     * hosted by HomeAtv.
     */
    override val selRoom: RoomBean? get() {
        return (activity as HomeAtv).getRoomBean()
    }

    /**
     * Replaces the adapter list with the presenter's list, so the check flags shown are the ones
     * the new nodes already carry.
     */
    override fun refreshDataList(list: MutableList<BaseNode>) {
        adapter.setNewInstance(list)
    }

    override fun notifyAdapter() {
        adapter.notifyDataSetChanged()
    }

    /**
     * Public entry point for device-state updates from outside the fragment. It does nothing while
     * the fragment is detached.
     */
    fun onDeviceStatusChange() {
        if (isAdded) mPresenter.refreshDevState()
    }

    override fun needBus(): Boolean {
        return true
    }

    override fun setLayoutId(): Int = R.layout.fgm_light

}
