/*
 * An Android screen that lists systems the user can hand over to another user, together with
 * handovers still awaiting audit, and lets the user start a handover or withdraw one. A refresh
 * asks the presenter for two lists. Each result fills its own buffer and asks the presenter to
 * merge them, and the merged list comes back through refreshAdapter. A handover runs in this
 * order: tap a system, confirm, scan a QR code, look up the user by phone, confirm the user, then
 * enter a password. The presenter then reads the chosen system and user back through getHandMesh
 * and getHandUser.
 */
package com.calbenor.ble.mgsmart.ui.atv.engineer

import android.content.Intent
import android.os.Bundle

import androidx.recyclerview.widget.LinearSnapHelper

import com.blankj.utilcode.util.ClickUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.RegexUtils
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseBleActivity
import com.calbenor.ble.mgsmart.entity.app.MeshBean
import com.calbenor.ble.mgsmart.entity.app.UserBean
import com.calbenor.ble.mgsmart.mvp.iv.atv.IHandOver
import com.calbenor.ble.mgsmart.mvp.presenter.atv.HandOverPresenter
import com.calbenor.ble.mgsmart.ui.adapter.atv.HandOverMeshAdapter
import com.calbenor.ble.mgsmart.ui.atv.setting.QRScanAtv
import com.calbenor.ble.mgsmart.ui.custom.EmptyView
import com.calbenor.ble.mgsmart.ui.dialog.AskHandOverMeshDialog
import com.calbenor.ble.mgsmart.ui.dialog.HintDialog
import com.calbenor.ble.mgsmart.ui.dialog.InputPasswordDialog
import com.calbenor.ble.mgsmart.ui.dialog.UserInfoDialog
import com.calbenor.ble.mgsmart.utils.APPUtils
import com.calbenor.ble.mgsmart.utils.QrCodeParseUtils
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil
import kotlinx.android.synthetic.main.atv_hand_over_mesh.*

/**
 * 转交申请界面
 */
class HandOverMeshAtv : BaseBleActivity<IHandOver, HandOverPresenter>(), IHandOver {
    override fun initPresenter() = HandOverPresenter()
    override fun setLayoutId() = R.layout.atv_hand_over_mesh

    override fun initLayoutAfter(bundle: Bundle?) {
        ClickUtils.applySingleDebouncing(tvBack) { view -> onClickToolbarCallBack(view) }
        tvTitle.text = "系统转交申请"
        initRecycler()
        // The spinner is shown before the first load and cleared only in loadMeshFinish.
        mSwipe.isRefreshing = true
        getMeshList()
    }

    private val meshAdapter: HandOverMeshAdapter by lazy { HandOverMeshAdapter() }


    private fun initRecycler() {
        val emptyView = EmptyView(this).setHeight(resources.getDimensionPixelSize(R.dimen.px_300)).setHint("暂无可转交的系统")
        meshAdapter.setEmptyView(emptyView)
        meshAdapter.setOnItemClickListener(onItemClickListener)
        meshAdapter.setOnItemChildClickListener(onItemChildClickListener)
        meshAdapter.addChildClickViewIds(R.id.btnUndo)
        mRecycler.adapter = meshAdapter
        mSwipe.setOnRefreshListener { getMeshList() }
        // The adapter is given the meshList object itself, so refreshAdapter must change that list
        // in place rather than assign a new one, or the adapter would stop seeing updates.
        meshAdapter.setNewInstance(meshList)
        //HD版本下，列表滚动停止时将条目居中对齐
        if (APPUtils.isHDVersions()) {
            val pagerSnapHelper = LinearSnapHelper()
            pagerSnapHelper.attachToRecyclerView(mRecycler)
        }
    }

    // The two requests answer separately, and each answer triggers a merge, so one refresh can
    // merge twice.
    override fun getMeshList() {
        mPresenter.getMeshListForNet()
        mPresenter.getAuditMeshList()
    }

    // Set by an item tap and kept until the next tap; the presenter reads it through getHandMesh
    // during the handover.
    private var handMesh: MeshBean? = null

    // Set in findUserSuccess before the confirmation dialog opens, so it is ready when the
    // password callback runs.
    private var handUser: UserBean? = null

    private val handOverMesh = mutableListOf<MeshBean>()
    private val unHandOverMesh = mutableListOf<MeshBean>()

    private val meshList = mutableListOf<MeshBean>()

    // The position indexes meshList, the same list the adapter shows.
    private val onItemClickListener by lazy {
        OnItemClickListener { adapter, view, position ->
            // role为-1的系统不响应点击
            if (meshList[position].role == "-1") {
                return@OnItemClickListener
            }
            handMesh = meshList[position]
            handDialog.setMeshBean(meshList[position]).setMoveSureCallBack { QRScanAtv.openQRAtv(this@HandOverMeshAtv, true) }.show()
        }
    }

    private val onItemChildClickListener by lazy {
        // This fires only for btnUndo, the one child view registered in initRecycler; withdrawal
        // happens only after the user confirms.
        OnItemChildClickListener { _, _, position ->
            val bean = meshList[position]
            HintDialog(mContext())
                .setMessage("您确定撤回系统：" + bean.meshName + "  的转交申请么?")
                .setLeftBtnText("返回")
                .setRightBtnText("撤回")
                .setSureCallback { mPresenter.undoHandOver(bean) }
                .show()
        }
    }


    // Only the dialog's callback is wired here; the handover itself is started by the presenter.
    private fun checkIsMaster() {
        InputPasswordDialog(this).setPswDialogCallBack { mPresenter.handOverMesh() }.show()
    }

    private val handDialog by lazy {
        AskHandOverMeshDialog(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful result with request code 0xff and non-null data is handled; anything
        // else is ignored.
        if (resultCode == RESULT_OK && requestCode == 0xff && data != null) {
            var phone = data.getStringExtra("scan_result_phone")
            // A phone number passed directly takes priority; raw QR text is parsed only when no
            // phone number is given.
            if (phone.isNullOrEmpty()) {
                val QRContent = data.getStringExtra("scan_result")
                if (QRContent == null) return
                LogUtils.d("QRContent ==>> $QRContent")
                phone = QrCodeParseUtils.getUserPhone(QRContent) as String
            }

            // The number must pass a simple mobile-number check before a lookup is made, otherwise
            // an invalid-code toast is shown.
            if (RegexUtils.isMobileSimple(phone)) {
                mPresenter.findUserInfo(phone)
            } else {
                showToast("二维码无效")
            }
        }
    }

    //加载未转交的系统成功
    override fun loadMeshSuccess(list: MutableList<MeshBean>) {
        // The contents are replaced in place because getUnHandOverMeshList gives out this same
        // list object.
        unHandOverMesh.clear()
        unHandOverMesh.addAll(list)
        mPresenter.mergeMesh()
    }

    override fun loadHandOverMeshSuccess(list: MutableList<MeshBean>) {
        handOverMesh.clear()
        handOverMesh.addAll(list)
        mPresenter.mergeMesh()
    }

    override fun loadMeshFinish() {
        mSwipe.isRefreshing = false
    }

    override fun refreshAdapter(list: MutableList<MeshBean>) {
        meshList.clear()
        meshList.addAll(list)
        meshAdapter.notifyDataSetChanged()
    }

    override fun findUserSuccess(user: UserBean) {
        handUser = user
        UserInfoDialog(this)
            .setImagePath(user.headPortrait)
            .setPhone(user.phone)
            .setNickName(user.userName)
            .setBtnPositiveStr("我已确定用户，转交系统")
            .setClickBack { checkIsMaster() }
            .show()
    }

    // Both getters return the live buffers that the presenter merges, not copies.
    override fun getUnHandOverMeshList() = unHandOverMesh

    override fun getHandOverMeshList() = handOverMesh


    override fun getHandMesh() = handMesh

    override fun getHandUser() = handUser

    override fun handOverSuccess() {
        showToast("转交成功")
        val instance = MeshUtil.getInstance()
        val mesh = instance.mesh
        if (mesh != null) {
            // The ids are compared only when a mesh is currently loaded; if the handed-over system
            // is that mesh, the app leaves it and clears its connection record.
            if (handMesh != null && handMesh!!.id == mesh.id) {
                MeshUtil.getInstance().exitMesh()
                MeshUtil.getInstance().clearConnectRecord()
            }
        }
        // Reloading restarts both requests so the list shows the new audit state.
        getMeshList()
    }
}
