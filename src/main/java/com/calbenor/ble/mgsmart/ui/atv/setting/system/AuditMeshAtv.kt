/*
 * Shows a pull-to-refresh list of AuditMeshInfoBean items and lets the user answer one through a
 * dialog. Setup wires the list to the adapter, shows the spinner and asks the presenter for data,
 * which comes back through onLoadData and onFinishLoading. A row tap stores the item in auditMesh,
 * readable through getClickAuditMeshInfoBean, then opens a reused dialog whose buttons call the
 * presenter.
 */
package com.calbenor.ble.mgsmart.ui.atv.setting.system

import android.os.Bundle
import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.blankj.utilcode.util.ClickUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseBleActivity
import com.calbenor.ble.mgsmart.entity.app.AuditMeshInfoBean
import com.calbenor.ble.mgsmart.mvp.iv.atv.IAuditMesh
import com.calbenor.ble.mgsmart.mvp.presenter.atv.AuditMeshPresenter
import com.calbenor.ble.mgsmart.ui.adapter.atv.AuditMeshListAdapter
import com.calbenor.ble.mgsmart.ui.custom.EmptyView
import com.calbenor.ble.mgsmart.ui.custom.GradientTextView
import com.calbenor.ble.mgsmart.ui.dialog.AuditMeshDialog

class AuditMeshAtv: BaseBleActivity<IAuditMesh, AuditMeshPresenter>(), IAuditMesh {

    /**
     * Built lazily on its first use in initRecycler.
     */
    private val auditAdapter: AuditMeshListAdapter by lazy {
        AuditMeshListAdapter() }

    /**
     * Created on the first row tap and kept for later taps.
     */
    private var auditDialog: AuditMeshDialog? = null
    private var auditMesh: AuditMeshInfoBean? = null

    override fun initPresenter(): AuditMeshPresenter {
        return AuditMeshPresenter()
    }

    override fun initLayoutAfter(savedInstanceState: Bundle?) {
        findViewById<ImageView>(R.id.tvBack).also {
            // Debounced, so rapid taps on the back icon give one callback.
            ClickUtils.applySingleDebouncing(it){ view: View -> onClickToolbarCallBack(view) }
        }
        findViewById<GradientTextView>(R.id.tvTitle).also {
            it.text = "系统转交申请"
        }

        initRecycler()
        findViewById<SwipeRefreshLayout>(R.id.mSwipe).also {
            // The spinner starts on before the first load; only onFinishLoading turns it off.
            it.isRefreshing = true
        }

        getAuditList()
    }

    /**
     * This same instance is handed to the adapter by setNewInstance, so onLoadData fills it in
     * place and the adapter sees the change.
     */
    private val auditList: MutableList<AuditMeshInfoBean> = mutableListOf()
    private fun initRecycler() {
        val empty = EmptyView(this).setHeight(resources.getDimensionPixelSize(R.dimen.px_400)).setHint("暂无系统转交申请信息")
        auditAdapter.setEmptyView(empty)
        auditAdapter.setOnItemClickListener(onItemClickListener)
        findViewById<RecyclerView>(R.id.mRecycler).also {
            it.adapter = auditAdapter
        }
        findViewById<SwipeRefreshLayout>(R.id.mSwipe).also {
            it.setOnRefreshListener {
                getAuditList()
            }
        }

        auditAdapter.setNewInstance(auditList)
    }

    override fun getAuditList() {
        mPresenter.getAuditMeshList()
    }

    override fun onLoadData(list: List<AuditMeshInfoBean>) {
        auditList.clear()
        auditList.addAll(list)
        // A full refresh is used because every item may have been replaced.
        auditAdapter.notifyDataSetChanged()
    }

    override fun onFinishLoading() {
        findViewById<SwipeRefreshLayout>(R.id.mSwipe).also {
            it.isRefreshing = false
        }
    }

    override fun getClickAuditMeshInfoBean(): AuditMeshInfoBean? {
        return auditMesh
    }

    override fun setLayoutId(): Int {
        return R.layout.atv_audit_mesh
    }

    private val onItemClickListener = OnItemClickListener { adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int ->
        if(null==auditDialog){
            auditDialog = AuditMeshDialog(this)
        }
        // Set before the dialog opens, so the presenter can read the tapped item through
        // getClickAuditMeshInfoBean when a button is pressed; position matches auditList because
        // the adapter shows that list.
        auditMesh = auditList[position]
        auditDialog?.also {
            it.setInfoBean(auditList[position])
                .addRefuseClickListener {
                    mPresenter.auditHandOverMesh(3, true)
                }
                .addSureClickListener {
                    mPresenter.auditHandOverMesh(2, it)
                }
                .show()
        }
    }
}
