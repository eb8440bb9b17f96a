/*
 * Shows the engineer settings menu. On layout it wires the back button and title, then fills a
 * list from a raw JSON resource of function entries. A tap on a list entry opens the screen
 * matching that entry's id. engList holds the entries the adapter shows and that the click
 * listener reads by position, so both must stay in step.
 */
package com.calbenor.ble.mgsmart.ui.atv.engineer

import android.os.Bundle
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ClickUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ResourceUtils
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseBleActivity
import com.calbenor.ble.mgsmart.entity.app.EngineerFunBean
import com.calbenor.ble.mgsmart.mvp.iv.atv.IEngineerMain
import com.calbenor.ble.mgsmart.mvp.presenter.atv.EngineerMainPresenter
import com.calbenor.ble.mgsmart.ui.adapter.atv.EngineerMainAdapter
import com.calbenor.ble.mgsmart.ui.atv.engineer.devreplace.ChoiceOldDeviceAtv
import com.calbenor.ble.mgsmart.ui.custom.EmptyView
import kotlinx.android.synthetic.main.atv_engineer_main.*

class EngineerMainAtv : BaseBleActivity<IEngineerMain, EngineerMainPresenter>(), IEngineerMain {

    private val engAdapter by lazy { EngineerMainAdapter() }
    private val engList = ArrayList<EngineerFunBean>()

    override fun initPresenter() = EngineerMainPresenter()

    override fun initLayoutAfter(savedInstanceState: Bundle?) {
        ClickUtils.applySingleDebouncing(tvBack, ::onClickToolbarCallBack)
        tvTitle.text = "工程师设置"
        initRecycler()
    }

    private fun initRecycler() {

        // Shown by the adapter when engList is empty, for example when the raw JSON fails to
        // parse.
        val emptyView = EmptyView(this).setHeight(resources.getDimensionPixelSize(R.dimen.px_300)).setHint("暂无可设置功能")
        engAdapter.setEmptyView(emptyView)
        engAdapter.setOnItemClickListener(onItemClickListener)
        mRecycler.adapter = engAdapter
        initData()
        // Runs after initData, so the adapter receives the entries already parsed.
        engAdapter.setList(engList)
    }

    private fun initData() {
        try {
            // Cleared first so repeated loads do not duplicate entries; on a read or parse failure
            // the list stays empty and the error is only printed.
            engList.clear()
            val data = ResourceUtils.readRaw2String(R.raw.engineer_function).toString()
            engList.addAll(GsonUtils.fromJson(data, GsonUtils.getListType(EngineerFunBean::class.java)))
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
    }

    // The click position i indexes engList directly, which relies on the adapter showing engList
    // in the same order.
    private val onItemClickListener = OnItemClickListener { _, _, i ->
        val id = engList[i].id
        /**
         * 1、交接MESH网络
         * 2、处理坏设备
         * 3、暂未开通
         */
        when (id) {
            1L -> ActivityUtils.startActivity(HandOverMeshAtv::class.java)
            2L -> ActivityUtils.startActivity(ChoiceOldDeviceAtv::class.java)
            // Id 3 only shows a toast naming the function; any id other than 1, 2 or 3 does
            // nothing.
            3L -> showToast("${engList[i].funName}  功能暂未开通")
        }
    }

    override fun setLayoutId() = R.layout.atv_engineer_main

}
