/*
 * Shows a role's permissions as one list of function menus and rooms, each group under a title
 * row, and lets the user tick rooms and save. Setup runs initView and then onRefresh, which asks
 * the presenter for adapter data. The presenter answers through loadFuncTypeData, which chains to
 * getSpaceTypeData, and loadSpaceTypeData then rebuilds the list in refreshData. The presenter
 * reads the mesh id, role id and pmsType back through the IPMSManager getters. Ticked ids live in
 * the adapter's menuIds and roomIds, which initPms fills and savePms reads.
 */
package com.calbenor.ble.mgsmart.ui.atv.setting.system

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.SimpleItemAnimator
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.blankj.utilcode.util.ClickUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseBleActivity
import com.calbenor.ble.mgsmart.entity.app.BaseTitleBean
import com.calbenor.ble.mgsmart.entity.app.FuncMenuBean
import com.calbenor.ble.mgsmart.entity.app.RoleBean
import com.calbenor.ble.mgsmart.entity.app.RoomBean
import com.calbenor.ble.mgsmart.mvp.iv.atv.IPMSManager
import com.calbenor.ble.mgsmart.mvp.presenter.atv.PMSManagerPresenter
import com.calbenor.ble.mgsmart.ui.adapter.atv.PMSSettingAdapter
import com.calbenor.ble.mgsmart.ui.custom.EmptyView
import com.calbenor.ble.mgsmart.ui.pop.PopPMS
import com.calbenor.ble.mgsmart.utils.view.DrawableUtils
import kotlinx.android.synthetic.main.atv_pms_manager.*

/**
 * 权限设定
 */
class PermissionsManagerAtv : BaseBleActivity<IPMSManager, PMSManagerPresenter>(), IPMSManager,
    SwipeRefreshLayout.OnRefreshListener, OnItemChildClickListener {

    companion object {
        const val PMS_REQUEST_CODE = 1
        /**
         * Sets userList to null on the caller's own RoleBean before putting it in the intent, so
         * the caller's object loses that list too. The caller gets the outcome in onActivityResult
         * under PMS_REQUEST_CODE.
         */
        fun openPermissionsManagerAtv(
            activity: BaseBleActivity<*, *>,
            roleBean: RoleBean,
            meshId: String
        ) {
            roleBean.userList = null //清空
            val intent = Intent(activity, PermissionsManagerAtv::class.java)
            intent.putExtra("roleBean", roleBean)
            intent.putExtra("meshId", meshId)
            activity.startActivityForResult(intent, PMS_REQUEST_CODE)
        }
    }


    // Read lazily from the intent; the cast throws if the "roleBean" extra is absent.
    private val roleBean by lazy {
        intent.getSerializableExtra("roleBean") as RoleBean
    }

    // Built from roleBean, so it must not be touched before the intent is available.
    private val pmsAdapter by lazy {
        PMSSettingAdapter(roleBean)
    }
    // funcList and spaceList keep the last data loaded; allList is the merged list handed to the
    // adapter.
    private val funcList = mutableListOf<BaseNode>()
    private val spaceList = mutableListOf<BaseNode>()
    private val allList = mutableListOf<BaseNode>()
    private var meshId: String = ""
    override fun initPresenter(): PMSManagerPresenter {
        return PMSManagerPresenter()
    }

    override fun setLayoutId(): Int {
        return R.layout.atv_pms_manager
    }

    override fun initLayoutAfter(savedInstanceState: Bundle?) {
        meshId = intent.getStringExtra("meshId")
        initView()
        initRecycler()
        // Calling onRefresh directly does not show the spinner, so it is switched on by hand
        // first.
        mSwipe.isRefreshing = true
        onRefresh()
    }

    // 0 means function settings and 1 means operation space; the presenter reads it through
    // getPMSType.
    private var pmsType: Int = 0
    private fun initView() {
        ClickUtils.applySingleDebouncing(tvBack) { view ->
            onClickToolbarCallBack(view)
        }
        tvMenu.text = "保存"
        tvName.text = roleBean.roleName
        ClickUtils.applySingleDebouncing(btnType) {
            openPopPMS()
        }
        ClickUtils.applySingleDebouncing(tvMenu) {
            mPresenter.savePms()
        }
        // roleLogo picks the title, whether Save shows, and the starting pmsType. Level 1 hides
        // Save and never calls getPms. Level 3 locks pmsType to 1 and disables the type button.
        when (roleBean.roleLogo) {
            1 -> {
                //一级权限  不用处理
                tvMenu.visibility = View.INVISIBLE
                pmsType = 0
                tvTitle.text = "一级权限"
            }
            2 -> {
                //二级权限
                tvMenu.visibility = View.VISIBLE
                pmsType = 0
                tvTitle.text = "二级权限"
                mPresenter.getPms()
            }
            3 -> {
                //三级权限
                tvMenu.visibility = View.VISIBLE
                pmsType = 1
                tvTitle.text = "三级权限"
                DrawableUtils.changeTvDrawableRight(this, btnType, 0)
                btnType.isEnabled = false
                mPresenter.getPms()
            }
            else -> {
                //自定义权限
                tvMenu.visibility = View.VISIBLE
                pmsType = 0
                tvTitle.text = "自定义权限"
                mPresenter.getPms()
            }
        }
        btnType.text = if (pmsType == 0) "功能设置" else "操作空间"
    }

    private fun openPopPMS() {
        // Choosing a type in the popup stores it, relabels the button and reloads, so the
        // presenter sees the new pmsType.
        PopPMS(this).setCallback { type ->
            pmsType = type
            btnType.text = if (type == 0) "功能设置" else "操作空间"
            mSwipe.isRefreshing = true
            mPresenter.getAdapterData()
        }.showDown(btnType)
    }

    private fun initRecycler() {
        pmsAdapter.setEmptyView(
            EmptyView(this).setHeight(resources.getDimensionPixelOffset(R.dimen.px_200)).setHint("暂无数据，下拉刷新")
        )
        mSwipe.setOnRefreshListener(this)
        pmsAdapter.setList(allList)
        mRecycler.adapter = pmsAdapter
        (mRecycler.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        // ivCheck comes from another module's R class, so its id is written out in full.
        pmsAdapter.addChildClickViewIds(R.id.ivFExpand, com.calbenor.ble.mghome.pad.R.id.ivCheck, R.id.mSCheckBox)
        pmsAdapter.setOnItemChildClickListener(this)
    }


    override fun onRefresh() {
        mPresenter.getAdapterData()
    }

    override fun onItemChildClick(
        adapter: BaseQuickAdapter<*, *>,
        view: View,
        position: Int
    ) {
        when (view.id) {
            com.calbenor.ble.mghome.pad.R.id.ivCheck -> {
                //              单选
            }
            R.id.ivFExpand -> {
                //        展开 收缩
                pmsAdapter.expandOrCollapse(position)
            }
            R.id.mSCheckBox -> {
                //                多选
                val node = pmsAdapter.data[position] as RoomBean
                if (pmsAdapter.roomIds.contains(node.id)) {
                    pmsAdapter.roomIds.remove(node.id)
                } else {
                    pmsAdapter.roomIds.add(node.id)
                }
                pmsAdapter.notifyItemChanged(position)
            }
        }
    }

    override fun getMeshId(): String {
        return meshId
    }

    override fun getRoleId(): Long {
        return roleBean.id
    }

    override fun getPMSType(): Int {
        return pmsType
    }

    // Loading spaces only after functions arrive makes refreshData run once, with both lists
    // filled.
    override fun loadFuncTypeData(list: MutableList<FuncMenuBean>) {
        //设置对应的数据
        mSwipe.isRefreshing = false
        funcList.clear()
        funcList.addAll(list)
        mPresenter.getSpaceTypeData()
    }

    override fun loadSpaceTypeData(list: MutableList<BaseNode>) {
        mSwipe.isRefreshing = false
        spaceList.clear()
        spaceList.addAll(list)
        refreshData()
    }


    // Functions are shown only for roleLogo 1 (all of them) or 2 (only ids 4 and 5). For example,
    // with logo 2 and function ids 1 to 6, the list gets a title row plus ids 4 and 5. Any other
    // logo shows no function block. If both lists are empty, the adapter's empty view shows.
    private fun refreshData() {
        allList.clear()
        if (funcList.isNotEmpty()) {
            when (roleBean.roleLogo) {
                1 -> {
                    //                  不处理权限功能
                    allList.add(BaseTitleBean())
                    allList.addAll(funcList)
                }
                2 -> {
                    //                  处理部分权限功能
                    allList.add(BaseTitleBean())
                    val tmpList = arrayListOf<BaseNode>()
                    funcList.forEach {
                        if ((it as FuncMenuBean).id == 4L || it.id == 5L) {
                            tmpList.add(it)
                        }
                    }
                    allList.addAll(tmpList)
                }
            }
        }
        if (spaceList.isNotEmpty()) {
            allList.add(BaseTitleBean())
            allList.addAll(spaceList)
        }

        pmsAdapter.setList(allList)

    }

    // Replaces the adapter's ticked ids in place rather than swapping the lists.
    override fun initPms(menuIds: MutableList<Long>, roomIds: MutableList<Long>) {
        pmsAdapter.menuIds.clear()
        pmsAdapter.menuIds.addAll(menuIds)
        pmsAdapter.roomIds.clear()
        pmsAdapter.roomIds.addAll(roomIds)
    }

    // Returns the adapter's live list, so later ticks change what a caller holds.
    override fun getSelMenuId(): MutableList<Long> {
        return pmsAdapter.menuIds
    }

    override fun getSelRoomId(): MutableList<Long> {
        return pmsAdapter.roomIds
    }

    // After the toast, runs the same back handler as the toolbar's back button.
    override fun onSavePmsSuccess() {
        showToast("保存成功")
        onClickToolbarCallBack(tvBack)
    }

}
