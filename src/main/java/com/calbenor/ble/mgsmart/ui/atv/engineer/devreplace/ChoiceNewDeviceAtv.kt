/*
 * Lists new devices for the user to pick as the replacement for an old device, and hands the
 * chosen one back to the calling screen as an activity result. The old device arrives as the
 * "device" extra, and the presenter reads it through getOldDevice. The presenter fetches the list
 * and pushes it into onDataReceiver, which refills the list the adapter shares. Pull-to-refresh
 * and on/off status reports ask the presenter to reload or refresh device states, and hintProgress
 * ends the refresh spinner.
 */
package com.calbenor.ble.mgsmart.ui.atv.engineer.devreplace

import android.content.Intent
import android.os.Bundle
import android.view.View

import com.blankj.utilcode.util.ClickUtils
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseBleActivity
import com.calbenor.ble.mgsmart.entity.app.IControl
import com.calbenor.ble.mgsmart.entity.app.MGDeviceBean
import com.calbenor.ble.mgsmart.mvp.iv.atv.IReplaceChoiceNewDev
import com.calbenor.ble.mgsmart.mvp.presenter.atv.ReplaceChoiceNewDevPresenter
import com.calbenor.ble.mgsmart.ui.adapter.atv.ReplaceChoiceDevRightAdapter
import com.calbenor.ble.mgsmart.ui.custom.EmptyView
import com.calbenor.ble.mgsmart.ui.custom.ItemDeviceView
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil

import java.util.ArrayList

import kotlinx.android.synthetic.main.atv_replace_choice_new_dev.*

class ChoiceNewDeviceAtv : BaseBleActivity<IReplaceChoiceNewDev, ReplaceChoiceNewDevPresenter>(),
    IReplaceChoiceNewDev {


    override fun initPresenter(): ReplaceChoiceNewDevPresenter {
        return ReplaceChoiceNewDevPresenter()
    }

    private val rightAdapter = ReplaceChoiceDevRightAdapter()
    private var emptyView: EmptyView? = null
    // The adapter is given this same list instance in initLayoutAfter, so onDataReceiver can clear
    // and refill it in place and then only needs notifyDataSetChanged.
    private var mDataList: ArrayList<MGDeviceBean> = arrayListOf()
    // Set in initLayoutAfter before the mesh check, so getOldDevice works even when no list is
    // loaded; any earlier read would throw because it is lateinit.
    private lateinit var mOldDevice: MGDeviceBean

    override fun setLayoutId() = R.layout.atv_replace_choice_new_dev

    override fun initLayoutAfter(savedInstanceState: Bundle?) {
        tvTitle.text = "请选择新设备"
        ClickUtils.applyGlobalDebouncing(
            arrayOf(tvBack, tvMenu)
        ) {
            when (it.id) {
                R.id.tvBack -> {
                    finish()
                }
            }
        }
        mSwipe.setOnRefreshListener {
            mPresenter.getNewDeviceList()
        }

        // The launching screen must put a MGDeviceBean under "device"; a missing extra makes this
        // cast to a non-null type throw.
        mOldDevice = intent.getSerializableExtra("device") as MGDeviceBean

        rightAdapter.callback = object :ItemDeviceView.OnItemViewClickCallBack{
            override fun onViewClick(view: View, position: Int, bean: IControl?) {
                // The device is read from the adapter's current data at the clicked position, not
                // taken from the bean parameter.
                val item = rightAdapter.data[position]
                when (view.id) {
                    R.id.mTCheckBox -> {
                       // Picking a device ends this screen with RESULT_OK and the device under
                       // "newDevice"; leaving with the back button finishes without setting a
                       // result, so the caller sees RESULT_CANCELED.
                       val intent = Intent()
                        intent.putExtra("newDevice",item)
                        setResult(RESULT_OK,intent)
                        finish()
                    }

                }

            }
        }

        mRecyclerRight.adapter = rightAdapter
        emptyView = EmptyView(this)
            .setHint("暂无新设备\n请先在“系统管理-设备管理-新增”中添加新设备")
        emptyView?.let {
            rightAdapter.setEmptyView(it)
        }
        rightAdapter.setNewInstance(mDataList)

        // Without a mesh connection no request is made and the list stays empty, so the empty view
        // with its hint is shown; pull-to-refresh can still call the presenter.
        if (!MeshUtil.getInstance().isConnect) {
            showErr("请先连接Mesh网！")
            return
        }
        mPresenter.getNewDeviceList()
    }

    override fun onOnoffStatus(srcType: Byte, addr: ByteArray?, unitIndex: Byte, onoff: Byte) {
        super.onOnoffStatus(srcType, addr, unitIndex, onoff)
        mPresenter.refreshDevState()
    }

    override fun hintProgress() {
        super.hintProgress()
        mSwipe.isRefreshing = false
    }

    override fun onDataReceiver(list: MutableList<MGDeviceBean>) {
        mDataList.clear()
        mDataList.addAll(list)
        rightAdapter.notifyDataSetChanged()
    }

    override fun notifyAdapter() {
        rightAdapter.notifyDataSetChanged()
    }

    override fun getOldDevice(): MGDeviceBean {
        return mOldDevice
    }
}
