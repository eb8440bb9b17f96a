/*
 * Shows the roles of one mesh network as expandable rows, each with its users as child rows, and
 * lets the user create, rename and delete roles and add or remove users. Changes go out through
 * the presenter, which reports back through the IRoleList callbacks; these callbacks patch the
 * adapter in place, and a pull-to-refresh reloads the whole list. Each row action first stores the
 * clicked role in clickRoleType, which getClickRoleType later hands back. New users come from a QR
 * scan whose result arrives in onActivityResult and leads to a phone lookup.
 */
package com.calbenor.ble.mgsmart.ui.atv.setting.system

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.blankj.utilcode.util.ClickUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.RegexUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseBleActivity
import com.calbenor.ble.mgsmart.entity.adapter.RoleTypeBean
import com.calbenor.ble.mgsmart.entity.adapter.UserTypeBean
import com.calbenor.ble.mgsmart.entity.app.RoleBean
import com.calbenor.ble.mgsmart.entity.app.UserBean
import com.calbenor.ble.mgsmart.mvp.iv.atv.IRoleList
import com.calbenor.ble.mgsmart.mvp.presenter.atv.RoleListPresenter
import com.calbenor.ble.mgsmart.ui.adapter.atv.RoleUserAdapter
import com.calbenor.ble.mgsmart.ui.atv.setting.QRScanAtv
import com.calbenor.ble.mgsmart.ui.custom.BottomAddView
import com.calbenor.ble.mgsmart.ui.custom.EmptyView
import com.calbenor.ble.mgsmart.ui.custom.GradientTextView
import com.calbenor.ble.mgsmart.ui.dialog.HintDialog
import com.calbenor.ble.mgsmart.ui.dialog.InputNameDialog
import com.calbenor.ble.mgsmart.ui.dialog.UserInfoDialog
import com.calbenor.ble.mgsmart.utils.QrCodeParseUtils
import com.calbenor.ble.mgsmart.utils.view.HideAnimationUtils

/**
 * Acts as the presenter's view, the adapter's child-click handler and the swipe layout's refresh
 * listener, so all three route their callbacks back into this activity.
 */
class RoleListAtv : BaseBleActivity<IRoleList, RoleListPresenter>(), IRoleList, OnItemChildClickListener, SwipeRefreshLayout.OnRefreshListener {

    private val roleUserAdapter = RoleUserAdapter()
    private var meshId = ""//网络id
    /**
     * Mirrors the menu toggle; the add button is only shown or hidden on scroll while this is
     * true.
     */
    private var editModel = false
    /**
     * One dialog serves both renaming and creating; each use sets a new title, hint and name
     * callback, replacing the previous callback.
     */
    private val updateNameDialog: InputNameDialog by lazy { InputNameDialog(this) }
    /**
     * Set before every role or user action so later callbacks know which role node they act on; it
     * stays unset until the first such click.
     */
    private lateinit var clickRoleType: RoleTypeBean
    override fun setLayoutId(): Int {
        return R.layout.atv_role_list
    }

    override fun initLayoutAfter(savedInstanceState: Bundle?) {
        findViewById<GradientTextView>(R.id.tvTitle).text = "角色与用户"
        findViewById<TextView>(R.id.tvMenu).text = "编辑"
        findViewById<RelativeLayout>(R.id.btnRight).visibility = View.VISIBLE


        ClickUtils.applySingleDebouncing(findViewById<ImageView>(R.id.tvBack)) {
            onClickToolbarCallBack(it)
        }
        // The menu label switches between its two texts; the current text decides whether edit
        // mode is turned on or off in the adapter and in editModel.
        ClickUtils.applySingleDebouncing(findViewById<TextView>(R.id.tvMenu)) {
            if ("编辑" == findViewById<TextView>(R.id.tvMenu).text) {
                findViewById<TextView>(R.id.tvMenu).text = "返回"
                roleUserAdapter.setEditModel(true)
                editModel = true
            } else {
                findViewById<TextView>(R.id.tvMenu).text = "编辑"
                roleUserAdapter.setEditModel(false)
                editModel = false
            }
        }
        ClickUtils.applySingleDebouncing(findViewById<BottomAddView>(R.id.btnAdd)) {
            createRole()
        }
        // The extra is required: a missing meshId makes the !! throw and the activity fails on
        // start.
        meshId = intent.getStringExtra("meshId")!!
        initRecycler()
        // Triggers the first load with the spinner showing.
        refreshLayout()
    }

    private fun initRecycler() {
        findViewById<SwipeRefreshLayout>(R.id.mSwipe).setOnRefreshListener(this)
        val mEmptyView = EmptyView(this)
            .setHeight(resources.getDimensionPixelOffset(R.dimen.px_200))
            .setHint("暂未分配权限")
        roleUserAdapter.setEmptyView(mEmptyView)
        (findViewById<RecyclerView>(R.id.mRecycler).itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        findViewById<RecyclerView>(R.id.mRecycler).adapter = roleUserAdapter


        findViewById<RecyclerView>(R.id.mRecycler).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Scrolling up (dy < 0) brings the add button back, and scrolling down hides it;
                // isShow stops the animation from restarting on every scroll event in the same
                // direction.
                if (dy < 0 && !isShow && editModel) {
                    showHintAddBtn(true)
                } else if (dy > 0 && isShow && editModel) {
                    showHintAddBtn(false)
                }
            }
        })

        roleUserAdapter.setOnItemChildClickListener(this)
        // Starts with an empty list, so the empty view is shown until loadRoleList supplies data.
        roleUserAdapter.setList(ArrayList())
        roleUserAdapter.addChildClickViewIds(
            R.id.llRoleName
            , R.id.tvManager
            , com.calbenor.ble.mghome.pad.R.id.ivEc
            , R.id.rlContent
            , com.calbenor.ble.mghome.pad.R.id.btnDel
            , R.id.btnUseDel
            , R.id.llAdd
        )
    }

    private var isShow = false
    private fun showHintAddBtn(show: Boolean) {
        isShow = show
        // A new helper is built with the target state on each change; no reference to it is kept.
        HideAnimationUtils(isShow, findViewById<BottomAddView>(R.id.btnAdd))
    }

    override fun initPresenter(): RoleListPresenter {
        return RoleListPresenter()
    }

    /**
     * position is the row's index in the adapter's flat data list, which holds role nodes and,
     * when expanded, their user rows.
     */
    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        when (view.id) {
            R.id.tvManager -> {
                clickRoleType = (roleUserAdapter.data[position] as RoleTypeBean)
                openPMSManagerAtv(clickRoleType.role)
            }
            R.id.llRoleName -> {
                clickRoleType = (roleUserAdapter.data[position] as RoleTypeBean)
                updateRoleName(position)
            }
            R.id.rlContent, com.calbenor.ble.mghome.pad.R.id.ivEc -> {
                roleUserAdapter.expandOrCollapse(position)
            }
            R.id.btnUseDel -> {
                // The delete button sits on a user row, so the owning role is found with
                // findParentNode on that row's position.
                clickRoleType = (roleUserAdapter.data[roleUserAdapter.findParentNode(position)] as RoleTypeBean)
                delUser(position)
            }
            com.calbenor.ble.mghome.pad.R.id.btnDel -> {
                clickRoleType = (roleUserAdapter.data[position] as RoleTypeBean)
                delRole()
            }
            R.id.llAdd -> {
                // The add entry lives among a role's children, so its parent role becomes the
                // target for the scanned user.
                clickRoleType = (roleUserAdapter.data[roleUserAdapter.findParentNode(position)] as RoleTypeBean)
                addUser()
            }
        }
    }

    /**
     * The position travels through the presenter and comes back in updateRoleNameSuccess, where it
     * picks the row to update.
     */
    private fun updateRoleName(position: Int) {
        val bean = roleUserAdapter.data[position]
        val role = if (bean is RoleTypeBean) {
            bean.role
        } else null
        if (role != null) {
            if (!updateNameDialog.isShowing) {
                updateNameDialog.show()
            }
            updateNameDialog.setDialogTitle("修改角色名称")
            updateNameDialog.setHint("请输入角色名称")
            // The current name is filled in only when it is not blank.
            if (!role.roleName.isNullOrBlank()) updateNameDialog.setContent(role.roleName)
            updateNameDialog.setCallBackName { mPresenter.updateRoleName(position, role.id, it) }
        }
    }

    private fun createRole() {
        if (!updateNameDialog.isShowing) {
            updateNameDialog.show()
        }
        updateNameDialog.setDialogTitle("创建角色")
        updateNameDialog.setHint("请新角色名称")

        updateNameDialog.setCallBackName { mPresenter.createRole(it) }
    }

    private fun addUser() {
        // The scanner's result is handled in onActivityResult.
        QRScanAtv.openQRAtv(this, false)
    }

    /**
     * mPresenter.delRole takes no arguments; the clicked role remains available through
     * getClickRoleType.
     */
    private fun delRole() {
        val hintDialog = HintDialog(this)
        val role = getClickRoleType().role
        hintDialog.setMessage("确认删除　" + role.roleName + "　角色?\n(同时删除该角色下所有的用户)")
            .setLeftBtnText("取消")
            .setRightBtnText("确定")
            .setSureCallback { mPresenter.delRole() }
            .show()
    }

    private fun delUser(position: Int) {
        val bean = roleUserAdapter.data[position] as UserTypeBean

        val hintDialog = HintDialog(this)
        val userName = (bean.userBean).userName
        val role = getClickRoleType().role
        hintDialog.setMessage("确认将用户　" + userName + "　从　" + role.roleName + "　角色中移出?")
            .setLeftBtnText("取消")
            .setRightBtnText("确定")
            .setSureCallback { mPresenter.delUser(bean) }
            .show()
    }

    private fun openPMSManagerAtv(roleBean: RoleBean) {
        PermissionsManagerAtv.openPermissionsManagerAtv(this, roleBean, meshId)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results with request code 1 reload the whole list, and results with code 255 carry a
        // scanned QR text under "scan_result".
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            refreshLayout()
        } else if (resultCode == Activity.RESULT_OK && requestCode == 255) {
            data?.let {
                val strExtra = data.getStringExtra("scan_result")
                if (strExtra != null) {
                    LogUtils.d("QRContent ==>> $strExtra")
                    val phone = QrCodeParseUtils.getUserPhone(strExtra) as String
                    // Only a string that passes the simple mobile-number check is looked up;
                    // anything else shows a toast and nothing is sent.
                    if (RegexUtils.isMobileSimple(phone)) {
                        mPresenter.findUserInfo(phone)
                    } else {
                        showToast("二维码无效")
                    }
                }
            }
        }
    }

    /**
     * Setting isRefreshing from code does not call the refresh listener, so onRefresh is called
     * directly after the spinner is turned on.
     */
    private fun refreshLayout() {
        findViewById<SwipeRefreshLayout>(R.id.mSwipe).isRefreshing = true
        onRefresh()
    }

    override fun onRefresh() {
        mPresenter.getRoleList()
    }

    override fun getMeshId(): String {
        return meshId
    }

    override fun loadDataFinish() {
        // Called when a load ends, and also from loadRoleList, so it only clears the spinner when
        // it is running.
        if (findViewById<SwipeRefreshLayout>(R.id.mSwipe).isRefreshing) {
            findViewById<SwipeRefreshLayout>(R.id.mSwipe).isRefreshing = false
        }
    }

    override fun loadRoleList(list: MutableList<BaseNode>) {
        loadDataFinish()
        // Replaces the whole list, which resets any expanded or collapsed state.
        roleUserAdapter.setList(list)
    }

    override fun createRoleSuccess(roleType: BaseNode) {
        // The new role is appended at the end, then its permission screen opens right away.
        roleUserAdapter.addData(roleType)
        val role = (roleType as RoleTypeBean).role
        openPMSManagerAtv(role)
    }

    override fun updateRoleNameSuccess(position: Int, newName: String) {
        // The type check guards against the row at that position no longer being a role node when
        // the reply arrives.
        if (roleUserAdapter.data[position] is RoleTypeBean) {
            val role = (roleUserAdapter.data[position] as RoleTypeBean).role
            role.roleName = newName
            roleUserAdapter.notifyItemRangeChanged(position, 1)
        }
    }

    override fun findUserSuccess(user: UserBean) {
        UserInfoDialog(this).setImagePath(user.headPortrait).setPhone(user.phone).setNickName(user.userName)
            .setClickBack {
                mPresenter.addUserToRole(user)
            }.show()
    }

    @Throws(Throwable::class)
    override fun getClickRoleType(): RoleTypeBean {
        // Throws a Throwable with a user-facing message if no row action has set the role yet.
        if (!this::clickRoleType.isInitialized) {
            throw Throwable("用户添加异常，请重试")
        }
        return clickRoleType
    }

    override fun onAddRoleUserSuccess(child: UserTypeBean) {
        // Inserts before the role's current last child: with three children the index is 2, so the
        // new user lands second from the end; with no child list the index is -1.
        roleUserAdapter.nodeAddData(getClickRoleType(), (getClickRoleType().childNode?.size ?: 0) - 1, child)
    }

    override fun onDelRoleInUser(delType: UserTypeBean) {
        // The user's flat index is used to find its parent role, and the user is then removed from
        // that role's children.
        val index = roleUserAdapter.data.indexOf(delType)
        val parentNode = roleUserAdapter.findParentNode(index)
        roleUserAdapter.nodeRemoveData(roleUserAdapter.data[parentNode], delType)
    }

    override fun onDelRole(delRole: RoleTypeBean) {
        // Removes the role node from the adapter.
        roleUserAdapter.remove(delRole)
    }

}
