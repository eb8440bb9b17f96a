/*
 * Shows the signed-in user's profile and the list of their mesh networks, and acts as the view
 * side of UserInfoPresenter. User actions (rename the user, create, rename or delete a mesh, pull
 * to refresh) go to the presenter, and results come back through the IUserInfo callbacks. Those
 * callbacks edit meshList in place and then notify meshAdapter. Mesh ids found by the BLE base
 * class collect in foundMeshList, which connectMesh reads to fill in a mesh's scanned name before
 * connecting. Mesh status events are handled on the UI thread, and the list is re-sorted after
 * each one.
 */
package com.calbenor.ble.mgsmart.ui.atv.user

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.KeyEvent
import android.view.View

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ClickUtils
import com.blankj.utilcode.util.LogUtils
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseBleActivity
import com.calbenor.ble.mgsmart.entity.app.MeshBean
import com.calbenor.ble.mgsmart.entity.app.UserBean
import com.calbenor.ble.mgsmart.mvp.iv.atv.IUserInfo
import com.calbenor.ble.mgsmart.mvp.presenter.atv.UserInfoPresenter
import com.calbenor.ble.mgsmart.ui.adapter.atv.MeshAdapter
import com.calbenor.ble.mgsmart.ui.atv.HomeAtv
import com.calbenor.ble.mgsmart.ui.atv.engineer.EngineerMainAtv
import com.calbenor.ble.mgsmart.ui.atv.login.LoginAtv
import com.calbenor.ble.mgsmart.ui.atv.setting.QRCodeAtv
import com.calbenor.ble.mgsmart.ui.atv.setting.system.RoleListAtv
import com.calbenor.ble.mgsmart.ui.atv.setting.system.SystemSettingAtv
import com.calbenor.ble.mgsmart.ui.custom.EmptyView
import com.calbenor.ble.mgsmart.ui.dialog.CreateMeshDialog
import com.calbenor.ble.mgsmart.ui.dialog.HintDialog
import com.calbenor.ble.mgsmart.ui.dialog.InputNameDialog
import com.calbenor.ble.mgsmart.uipad.HDMainActivity
import com.calbenor.ble.mgsmart.utils.APPUtils
import com.calbenor.ble.mgsmart.utils.AppCommUtil
import com.calbenor.ble.mgsmart.utils.GlideUtils
import com.calbenor.ble.mgsmart.utils.MySPUtils
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil
import com.calbenor.ble.mgsmart.utils.view.HideAnimationUtils
import com.ralrirex.connectedmesh.lib.MeshService
import com.ralrirex.connectedmesh.lib.util.GroupNameManagement
import kotlinx.android.synthetic.main.atv_user_info.*

import java.util.concurrent.ConcurrentHashMap

class UserInfoAtv : BaseBleActivity<IUserInfo, UserInfoPresenter>(), IUserInfo {

    /**
     * 0 is the normal mode and 1 is edit mode; tvEdit flips it. In edit mode, tapping a row does
     * not connect, and tapping a row's name opens the rename dialog.
     */
    private var editState = 0
    private var emptyView: EmptyView? = null
    private var meshAdapter = MeshAdapter()
    /**
     * Edited only with clear/addAll/remove and never reassigned, so the adapter, which got this
     * instance through setNewInstance, keeps showing the same list.
     */
    private var meshList = mutableListOf<MeshBean>()
    //key=meshid,value=name
    private val foundMeshList = ConcurrentHashMap<String, String>()
    /**
     * Set by initUserInfo. If that call fails before the assignment, any later read (getUserBean,
     * the nickname dialog) throws UninitializedPropertyAccessException.
     */
    private lateinit var user: UserBean
    private lateinit var nameDialog: InputNameDialog
    private lateinit var meshNameDialog: InputNameDialog
    private lateinit var createMeshDialog: CreateMeshDialog

    override fun setLayoutId(): Int = R.layout.atv_user_info

    override fun initPresenter(): UserInfoPresenter = UserInfoPresenter()

    override fun initLayoutAfter(savedInstanceState: Bundle?) {
        ClickUtils.applySingleDebouncing(tvBack) {
            back()
        }
        tvTitle.text = "个人中心"

        // The empty view shows a loading hint until setMeshList delivers the first result and
        // swaps the hint.
        meshAdapter.isUseEmpty = true
        emptyView = EmptyView(this).setHint("正在加载Mesh网络...")
        emptyView?.let {
            meshAdapter.setEmptyView(it)
        }
        mRecycler.adapter = meshAdapter
        meshAdapter.setNewInstance(meshList)

        //个人中心点击效果
        if (APPUtils.isHDVersions()) {
            ivHead.apply {
                ClickUtils.applyPressedViewAlpha(arrayOf(this), floatArrayOf(0.8f, 0.8f))
                ClickUtils.applyPressedViewScale(this)
            }
        } else {
            arrayOf<View>(ivHead, llQr).apply {
                ClickUtils.applyPressedViewAlpha(this, floatArrayOf(0.8f, 0.8f))
                ClickUtils.applyPressedViewScale(*this)
            }
        }

        //修改用户昵称
        ClickUtils.applySingleDebouncing(arrayOf<View>(tvNickname, ivEditNickName), View.OnClickListener { v: View? ->
            if (!this::nameDialog.isInitialized) {
                nameDialog = InputNameDialog(this)
                nameDialog.setCallBackName {
                    mPresenter.updateUserName(it)
                }
            }
            if (!nameDialog.isShowing) {
                nameDialog.show()
            }
            nameDialog.setDialogTitle("用户昵称修改").setHint("请输入昵称").setContent(user.userName)
        })

        //点击二维码跳转
        ClickUtils.applySingleDebouncing(llQr) {
            ActivityUtils.startActivity(QRCodeAtv::class.java)
        }
        //添加Mesh网络
        ClickUtils.applySingleDebouncing(btnAdd) {
            // A new dialog and callback are built on every tap, unlike the two rename dialogs,
            // which are reused.
            createMeshDialog = CreateMeshDialog(this)
            createMeshDialog.setCallBack { meshName, meshPwd ->
                mPresenter.createMesh(meshName, meshPwd)
            }
            createMeshDialog.show()
        }

        //编辑/完成
        ClickUtils.applySingleDebouncing(tvEdit) {
            // Example: from 0, a tap sets 1, the label becomes 完成, the adapter gets 1, and every
            // row is redrawn. A second tap reverses all of this.
            editState = if (editState == 0) 1 else 0
            tvEdit.text = if (editState == 0) "编辑" else "完成"
            HideAnimationUtils(editState == 0, btnAdd)
            meshAdapter.setEditState(editState)
            meshAdapter.notifyDataSetChanged()
        }
        //修改头像
        ClickUtils.applySingleDebouncing(ivHead) {
            val intent = Intent(this, UserHeadAtv::class.java)
            intent.putExtra("type", "user_head")
            startActivity(intent)
        }

        //系统设置
        ClickUtils.applySingleDebouncing(tvSystemSetting) {
            ActivityUtils.startActivity(SystemSettingAtv::class.java)
        }
        //可下拉刷新
        mSwipe.setOnRefreshListener {
            // Pull to refresh runs both the network fetch and the local search. The spinner stops
            // only when hintProgress runs, because it clears mSwipe.isRefreshing.
            mPresenter.getMeshListForNet()
            mPresenter.searchMeshList()
        }

        //适配器点击
        meshAdapter.setOnItemClickListener { _, view, position ->
            if (editState == 1)
                return@setOnItemClickListener

            // The position is checked against the current list size, so a tap that arrives after
            // the list shrank does nothing.
            if (meshList.size > position) {
                val meshBean: MeshBean = meshList[position]
                // The current mesh is exited only when the tapped mesh has a different id. Tapping
                // the mesh already joined calls connectMesh without exiting first.
                if (MeshUtil.getInstance().meshId != meshBean.id) {
                    //断开掉之前的网络
                    MeshUtil.getInstance().exitMesh()
                }
                connectMesh(meshBean)
            }
        }
        // The child click listener below fires only for the view ids registered here.
        meshAdapter.addChildClickViewIds(R.id.ivDelete, R.id.llName, R.id.tvManager)
        meshAdapter.setOnItemChildClickListener { _, view, position ->
            if (meshList.size > position) {
                val bean: MeshBean = meshList[position]
                when (view.id) {
                    R.id.ivDelete -> {    //删除
                        // A mesh that still has devices cannot be deleted. The confirm dialog is
                        // skipped and an error is shown.
                        if (bean.deviceCount > 0) {
                            showErr("请先移除Mesh网络下的所有设备！")
                            return@setOnItemChildClickListener
                        }
                        HintDialog(this).setMessage("您正在删除Mesh网络：${bean.meshName}")
                            .setLeftBtnText("取消").setRightBtnText("删除")
                            .setSureCallback {
                                // The presenter gets userMeshId. The row is removed from meshList
                                // later, in deleteMeshSuccess.
                                mPresenter.deleteMesh(bean.userMeshId)
                            }.show()
                    }
                    R.id.llName -> {    //编辑名字
                        // Tapping a name outside edit mode does nothing.
                        if (editState == 0)
                            return@setOnItemChildClickListener
                        if (!this::meshNameDialog.isInitialized) {
                            meshNameDialog = InputNameDialog(this)
                        }
                        // The callback is set again on every tap so it captures this row's bean,
                        // while the dialog instance itself is reused.
                        meshNameDialog.setCallBackName {
                            mPresenter.updateMeshName(bean, it)
                        }
                        if (!meshNameDialog.isShowing) {
                            meshNameDialog.show()
                        }
                        meshNameDialog.setDialogTitle("Mesh网络名字修改").setHint("请输入昵称")
                            .setContent(bean.meshName)
                    }
                    R.id.tvManager->{
                        //跳转人员管理

                        val bundle = Bundle()
                        // RoleListAtv receives the mesh id under the key "meshId".
                        bundle.putString("meshId", bean.id)
                        ActivityUtils.startActivity(bundle,RoleListAtv::class.java)
                    }
                }
            }

        }
        ClickUtils.applySingleDebouncing(cvEngineerSetting) {
            ActivityUtils.startActivity(EngineerMainAtv::class.java)
        }


        // Only the local search starts here; the network list is fetched in onResume, which runs
        // after creation.
        mPresenter.searchMeshList()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to this screen (for example from UserHeadAtv), so the list and
        // profile reload each time.
        mPresenter.getMeshListForNet()
        initUserInfo()
    }

    /**
     * 连接mesh
     * @param meshBean MeshBean
     */
    private fun connectMesh(meshBean: MeshBean) {
        //判断是否需要连接
        if (meshBean.deviceCount < 1) {
            // A mesh with no devices is connected without using scan results, and the success
            // toast is shown only when connectMesh returns true.
            if (MeshUtil.getInstance().connectMesh(meshBean)) {
                showToast("网络连接成功，请添加设备")
            } else {
                hintProgress()
                showToast("服务启动失败")
            }
            // Redraws the rows so that connection changes made by MeshUtil show up.
            meshAdapter.notifyDataSetChanged()
            return
        }
        // A mesh with devices takes its scanned name from foundMeshList, or "" if onHomeidFound
        // has not reported its id yet. Example: id "a1" found with name "n" gives nameInMesh "n";
        // an id that was never found gives "".
        meshBean.nameInMesh = foundMeshList[meshBean.id] ?: ""
        meshAdapter.notifyDataSetChanged()
        // Only failure is handled here. Progress after a successful start is driven by
        // onMeshStatusChanged.
        if (!MeshUtil.getInstance().connectMesh(meshBean)) {
            hintProgress()
            showToast("服务启动失败")
        }
    }

    override fun onClickToolbarCallBack(view: View) {
        back()
    }

    /**
     * 初始化用户信息
     */
    override fun initUserInfo() {
        try {
            // Any exception in this block, including the one for a missing user, ends up in the
            // dialog below. Its confirm button opens LoginAtv and finishes this screen.
            user = MySPUtils.getUserInfo() ?: throw NullPointerException("用户信息为空，请重新登录.")
            tvNickname.text = user.userName
            tvAccount.text = "账号:${user.phone}"
            GlideUtils.loadImageCornersFromName(
                this,
                ivHead,
                user.headPortrait,
                R.drawable.icon_def_img_max
            )
            //创建个人二维码
            mPresenter.createQR()
        } catch (e: Exception) {
            HintDialog(this).setMessage(e.message ?: "")
                .setSureCallback {
                    ActivityUtils.startActivity(LoginAtv::class.java)
                    ActivityUtils.finishActivity(this@UserInfoAtv, true)
                }
                .show()
        }
    }

    override fun getUserBean(): UserBean = user

    /**
     * Returns the live map, so the presenter sees the entries onHomeidFound adds later.
     */
    override fun getFoundMeshMap(): ConcurrentHashMap<String, String> {
        return foundMeshList
    }

    /**
     * Replaces the contents in place. After the first result, the empty hint changes from loading
     * to "no mesh, pull down to refresh".
     */
    override fun setMeshList(list: List<MeshBean>) {
        meshList.clear()
        meshList.addAll(list)
        LogUtils.e("setMeshList>>> " + meshList.size)
        meshAdapter.notifyDataSetChanged()
        emptyView?.setHint("暂无Mesh网络，下拉可刷新")
    }

    override fun getMeshList(): MutableList<MeshBean> = meshList

    /**
     * 添加mesh成功，刷新界面
     */
    override fun createMeshSuccess() {
        showToast("Mesh网路创建成功！")
        mPresenter.getMeshListForNet()
    }

    /**
     * Removes the row locally for immediate feedback, then refetches from the network to resync.
     */
    override fun deleteMeshSuccess(id: String) {
        showToast("删除成功")
        val meshBean = meshList.find {
            it.id == id
        }
        if (meshBean != null) {
            meshList.remove(meshBean)
            meshAdapter.notifyDataSetChanged()
        }
        mPresenter.getMeshListForNet()
    }

    override fun updateMesh(mesh: MeshBean?) {
        // indexOf compares with equals; a null or absent mesh gives -1, and nothing is redrawn.
        val index = meshAdapter.data.indexOf(mesh)
        if (index != -1) {
            meshAdapter.notifyItemChanged(index)
        }
    }

    override fun showQrCode(bitmap: Bitmap?) {
        ivQr.setImageBitmap(bitmap)
    }


    /**
     * mesh连接状态监听
     * @param status Int
     * @param addr String?
     */
    override fun onMeshStatusChanged(status: Int, addr: String?) {
        super.onMeshStatusChanged(status, addr)
        runOnUiThread {
            when (status) {
                0 -> {
                    LogUtils.e("==>> mesh扫描中")
                }
                1 -> {//开始连接
                    LogUtils.e("==>> mesh连接中")
                }
                // Hides the progress, shows the error and exits the mesh so the user can try
                // again.
                9 -> {
                    LogUtils.e("==>> mesh 密码错误")
                    hintProgress()

                    showErr("密码错误，请重新输入")
                    MeshService.getInstance().API_exit_mesh();
                }
                13 -> {
                    LogUtils.e("==>> mesh开始连接")
                }
                3 -> {
                    LogUtils.e("==>> mesh 连接完成")
                }
                4 -> {
                    LogUtils.e("==>> mesh 连接好了")
                }
                6 -> {
                    showProgress("加入成功，正在初始化设备...")
                    // The progress is shown first and then hidden at once if the service already
                    // reports a connection.
                    if (MeshService.getInstance().API_get_connection_status()) {
                        hintProgress()
                    }
                }
                10 -> {
                    LogUtils.e("mesh里的设备发生改变 Already Connected")
                }
                8 -> {
                    LogUtils.e("==>> mesh mesh里的设备发生改变")
                    // Group names update only once the device count equals the size of the device
                    // list. This check runs again on every status 8 event.
                    if (MeshService.getInstance()
                            .API_get_dev_num() == MeshService.getInstance().API_get_list().size
                    ) {
                        LogUtils.e("==>> 设备加载完成")
                        GroupNameManagement.getInstance().startGroupNameUpdate()
                    }
                }
                2 -> {
                    LogUtils.e("==>> mesh 重新连接中")
                }
                12 -> {
                    LogUtils.e("==>> mesh连接失败")
                }
                5 -> {
                    LogUtils.e("==>> mesh 连接断开")
                }
                7 -> {
                    LogUtils.e("==>> mesh mesh发生改变")
                }
                11 -> {
                    LogUtils.e("==>> 当前设备是外围设备 mesh " + "Peripheral")
                }
            }
            // Runs after every status, including values not listed above, so the rows are
            // re-sorted and redrawn on each event.
            val sortList = mPresenter.sortList(meshList)
            meshList.clear()
            meshList.addAll(sortList)
            meshAdapter.notifyDataSetChanged()
        }
    }

    override fun onHomeidFound(homeid: String?, name: String?) {
        super.onHomeidFound(homeid, name)
        // The first name seen for an id is kept and later reports are ignored. A null id is
        // skipped, and a null name is stored as "".
        if (homeid != null && !foundMeshList.containsKey(homeid)) {
            foundMeshList[homeid] = name ?: ""
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The back key goes to back() and super is not called, so the default back handling does
        // not run here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back()
            return false
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun hintProgress() {
        super.hintProgress()
        // Also stops the pull-to-refresh spinner, so any code that hides progress ends a refresh
        // too.
        mSwipe.isRefreshing = false
    }

    override fun onDestroy() {
        // The mesh search is stopped before the base class tears down.
        MeshUtil.getInstance().stopSearchMesh()
        super.onDestroy()
    }

    private fun back() {
        // If the home screen is already in the stack, finishing returns to it. Otherwise it is
        // started with FLAG_ACTIVITY_SINGLE_TOP, and this screen is not finished.
        val mActivity = if (AppCommUtil.isHDVersions()) {
            HDMainActivity::class.java
        } else {
            HomeAtv::class.java
        }
        if (ActivityUtils.isActivityExistsInStack(mActivity)) {
            finish()
        } else {
            val intent = Intent(this, mActivity)
            intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
            startActivity(intent)
        }
    }
}
