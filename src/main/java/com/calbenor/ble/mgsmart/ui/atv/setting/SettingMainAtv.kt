/*
 * Builds the system-management menu screen. On layout it uses the RolePmsUtils role and permission
 * checks to choose which menu entries to show, hands them to a SettingAdapter, and opens a
 * management screen for the tapped entry's menuId. The ids used to build the list (1 to 5) are the
 * same values the click handler switches on, so adding an entry means changing both places. When
 * the screen is destroyed it posts a home-refresh event on RxBus.
 */
package com.calbenor.ble.mgsmart.ui.atv.setting

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ClickUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseBleActivity
import com.calbenor.ble.mgsmart.entity.app.PmsBean
import com.calbenor.ble.mgsmart.entity.bus.BusBean
import com.calbenor.ble.mgsmart.entity.bus.RxBus
import com.calbenor.ble.mgsmart.mvp.iv.atv.ISetting
import com.calbenor.ble.mgsmart.mvp.presenter.atv.SettingPresenter
import com.calbenor.ble.mgsmart.ui.adapter.atv.SettingAdapter
import com.calbenor.ble.mgsmart.ui.atv.setting.device.DeviceMangerAtv
import com.calbenor.ble.mgsmart.ui.atv.setting.group.GroupListAct
import com.calbenor.ble.mgsmart.ui.atv.setting.panelset.PanelListAtv
import com.calbenor.ble.mgsmart.ui.atv.setting.room.FloorListAct
import com.calbenor.ble.mgsmart.ui.atv.setting.scene.SceneListAtv
import com.calbenor.ble.mgsmart.ui.custom.GradientTextView
import com.calbenor.ble.mgsmart.utils.RolePmsUtils

class SettingMainAtv : BaseBleActivity<ISetting, SettingPresenter>(), ISetting {
    /**
     * The adapter is created with the activity and serves both the list and the click handling set
     * up in initLayoutAfter.
     */
    private val adapter: SettingAdapter = SettingAdapter()
    override fun initPresenter(): SettingPresenter {
        return SettingPresenter()
    }

    override fun setLayoutId(): Int {
        return R.layout.atv_setting_main
    }

    override fun initLayoutAfter(savedInstanceState: Bundle?) {
        ClickUtils.applyGlobalDebouncing(findViewById<ImageView>(R.id.tvBack), object : View.OnClickListener {
            override fun onClick(v: View) {
                finish()
            }
        })
        val tvTitle: GradientTextView = findViewById(R.id.tvTitle)
        tvTitle.text = "系统管理"
        val mRecycler: RecyclerView = findViewById(R.id.mRecycler)
        mRecycler.adapter = adapter
        var lit: MutableList<BaseNode>
        // Master role or first-level permission gets the full default menu. Second-level
        // permission gets only ids 4 and 5, which open the scene and panel lists below. Anyone
        // else gets the menu list held by RolePmsUtils, copied into a new list.
        if (RolePmsUtils.getInstance().isMasterRole() || RolePmsUtils.getInstance().isFirstPms()) {
            lit = defMenu()
        } else if (RolePmsUtils.getInstance().isSecondPms()) {
            lit = mutableListOf()
            lit.add((PmsBean(4L)))
            lit.add((PmsBean(5L)))
        } else {
            lit = mutableListOf()
            lit.addAll(RolePmsUtils.getInstance().getMenuPmsList())
        }
        adapter.setList(lit)
        adapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // The cast assumes every list item is a PmsBean, including the items from
                // getMenuPmsList, and any other node type would throw here. An id outside 1 to 5
                // falls to the empty branch and does nothing.
                val bn = adapter.data[position] as PmsBean
                when (bn.menuId) {
                    1L -> ActivityUtils.startActivity(FloorListAct::class.java)
                    2L -> ActivityUtils.startActivity(DeviceMangerAtv::class.java)
                    3L -> ActivityUtils.startActivity(GroupListAct::class.java)
                    4L -> ActivityUtils.startActivity(SceneListAtv::class.java)
                    5L -> ActivityUtils.startActivity(PanelListAtv::class.java)
                    else -> {
                    }
                }
            }
        })
    }

    /**
     * The full menu in display order, ids 1 to 5, which opens floors, devices, groups, scenes and
     * panels in turn.
     */
    private fun defMenu(): MutableList<BaseNode> {
        val lit: MutableList<BaseNode> = mutableListOf()
        lit.add((PmsBean(1L)))
        lit.add((PmsBean(2L)))
        lit.add((PmsBean(3L)))
        lit.add((PmsBean(4L)))
        lit.add((PmsBean(5L)))
        return lit
    }

    override fun onDestroy() {
        // This is posted before super.onDestroy so that listeners for home_data_refresh reload
        // after settings closes, with 0 as the payload.
        RxBus.get().post(BusBean(R.id.home_data_refresh).setObj(0))
        super.onDestroy()
    }

}
