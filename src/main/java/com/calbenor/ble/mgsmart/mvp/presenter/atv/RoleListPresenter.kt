/*
 * Drives a role-management screen. It reads ids from the IRoleList view, sends role and user-role
 * requests through RolePermissionsModel and user lookups through LoginModel, and passes the
 * results back to the view. Role lists become a two-level node tree: one RoleTypeBean per role,
 * whose children are that role's users followed by one trailing AddTypeBean. Every request starts
 * from getBaseParams() and adds its own keys. A response succeeds only when code is 200, and some
 * methods also handle 201 or 202 separately. Methods that act on a selected role depend on the
 * view's getClickRoleType().
 */
package com.calbenor.ble.mgsmart.mvp.presenter.atv

import com.chad.library.adapter.base.entity.node.BaseNode
import com.calbenor.ble.mgsmart.base.BasePresenter
import com.calbenor.ble.mgsmart.entity.ResultBean
import com.calbenor.ble.mgsmart.entity.adapter.AddTypeBean
import com.calbenor.ble.mgsmart.entity.adapter.RoleTypeBean
import com.calbenor.ble.mgsmart.entity.adapter.UserTypeBean
import com.calbenor.ble.mgsmart.entity.app.RoleBean
import com.calbenor.ble.mgsmart.entity.app.UserBean
import com.calbenor.ble.mgsmart.model.bc.LoginModel
import com.calbenor.ble.mgsmart.model.bc.RolePermissionsModel
import com.calbenor.ble.mgsmart.model.network.BaseRequestBack
import com.calbenor.ble.mgsmart.model.network.MyRequestBack
import com.calbenor.ble.mgsmart.mvp.iv.atv.IRoleList
import io.reactivex.disposables.Disposable

class RoleListPresenter : BasePresenter<IRoleList>() {

    /**
     * All role calls go through this model; loginModel is used only by findUserInfo.
     */
    private val model = RolePermissionsModel()
    private val loginModel = LoginModel()

    fun getRoleList() {
        val map = getBaseParams()
        map["meshId"] = mView.getMeshId()
        model.getRoleList(
            map,
            mView.mContext(),
            object : MyRequestBack<Map<String, List<RoleBean>>?>() {
                override fun requestBefore(d: Disposable) {
                }

                override fun requestError(throwable: Throwable) {
                    super.requestError(throwable)
                    // loadDataFinish is called both here and in requestComplete, so the view's
                    // loading state ends on a failure as well as on completion.
                    mView.loadDataFinish()
                }

                override fun requestComplete() {
                    mView.loadDataFinish()
                }

                override fun requestSuccess(result: ResultBean<Map<String, List<RoleBean>>?>) {
                    if (result.code == 200) {
                        // data["roleList"] has the static type List<RoleBean>?, so this call
                        // resolves to the list overload of changeDataType. A missing map or key
                        // arrives as null and produces an empty tree.
                        changeDataType(result.data?.get("roleList"))
                    } else {
                        mView.showToast(result.msg)
                    }
                }
            }
        )
    }

    /**
     * Example: role A with users u1 and u2 plus role B with no users gives [A→[u1, u2, add],
     * B→[add]]. Each role gets exactly one add node, placed after its users, even when userList is
     * null.
     */
    private fun changeDataType(list: List<RoleBean>?) {
        val dataList = mutableListOf<BaseNode>()
        list?.forEach {
            val roleTypeBean = RoleTypeBean().apply { this.role = it }
            val children = mutableListOf<BaseNode>()
            it.userList?.forEach { user ->
                children.add(UserTypeBean().apply { this.userBean = user })
            }
            children.add(AddTypeBean())
            roleTypeBean.childNode = children
            dataList.add(roleTypeBean)
        }
        mView.loadRoleList(dataList)
    }

    /**
     * This overload takes the single RoleBean? from createRole. A null role, from missing data or
     * a missing key, shows the same failure text as a network error.
     */
    private fun changeDataType(roleBean: RoleBean?) {
        if (roleBean == null) {
            mView.showToast("创建角色失败，请重试")
        } else {
            val roleTypeBean = RoleTypeBean().apply { this.role = roleBean }
            mView.createRoleSuccess(roleTypeBean)
        }
    }

    fun createRole(roleName: String) {
        val map = getBaseParams()
        map["meshId"] = mView.getMeshId()
        map["roleName"] = roleName
        model.createRole(
            map,
            mView.mContext(),
            object : MyRequestBack<Map<String, RoleBean>?>() {
                override fun requestError(throwable: Throwable) {
                    mView.showToast("创建角色失败，请重试")
                }

                override fun requestSuccess(result: ResultBean<Map<String, RoleBean>?>) {
                    if (result.code == 200) {
                        changeDataType(result.data?.get("role"))
                    } else {
                        mView.showToast("创建角色失败，请重试")
                    }
                }
            }
        )
    }

    /**
     * position is not sent to the server. It is only passed back to the view together with the
     * locally typed roleName, so the view can update that row without reloading.
     */
    fun updateRoleName(position: Int, roleId: Long, roleName: String) {
        val map = getBaseParams()
        map["id"] = roleId
        map["roleName"] = roleName
        model.updateRoleName(
            map,
            mView.mContext(),
            object : MyRequestBack<Any>() {
                override fun requestError(throwable: Throwable) {
                    mView.showToast("修改失败，请重试")
                }

                override fun requestSuccess(result: ResultBean<Any>) {
                    if (result.code == 200) {
                        mView.updateRoleNameSuccess(position, roleName)
                    } else {
                        mView.showToast("修改失败，请重试")
                    }
                }
            }
        )
    }

    /**
     * 查询人员
     */
    fun findUserInfo(phone: String) {
        val map = getBaseParams()
        map["phone"] = phone
        loginModel.findUserInfo(
            map, mView.mContext(),
            object : MyRequestBack<Map<String, UserBean>?>() {

                override fun requestSuccess(result: ResultBean<Map<String, UserBean>?>) {
                    // Only code 201 shows the server's message. Code 200 without a user and every
                    // other code show the fixed not-found text. There is no requestError override
                    // here, so this method does nothing on a network failure.
                    if (result.code == 200) {
                        val user = result.data?.get("user")
                        if (user != null) {
                            mView.findUserSuccess(user)
                        } else {
                            mView.showWrong("找不到该用户")
                        }
                    } else if (result.code == 201) {
                        mView.showWrong(result.msg)
                    } else {
                        mView.showWrong("找不到该用户")
                    }
                }
            }
        )

    }

    /**
     * 添加人员到角色
     */
    fun addUserToRole(user: UserBean) {
        val map = getBaseParams()
        map["meshId"] = mView.getMeshId()
        // Reading user.id or the clicked role can throw, for example when no role has been
        // clicked. Clearing the map turns that failure into the isEmpty early return below. On the
        // normal path the map holds the base params plus meshId, userId and roleId, so it is never
        // empty.
        try {
            map["userId"] = user.id
            map["roleId"] = mView.getClickRoleType().role.id
        } catch (e: Throwable) {
            map.clear()
            mView.showErr("添加失败，请重试")
        }
        if (map.isEmpty()) return
        model.roleInsertUser(
            map, mView.mContext(),
            object : MyRequestBack<Map<String, UserBean>?>() {
                override fun requestSuccess(result: ResultBean<Map<String, UserBean>?>) {
                    if (result.code == 200) {
                        // A 200 response without userRole is ignored, and codes other than 200 and
                        // 202 are dropped without any message.
                        result.data?.get("userRole")?.let {
                            mView.onAddRoleUserSuccess(UserTypeBean().apply { this.userBean = it })
                        }
                    } else if (result.code == 202) {
                        mView.showWrong(result.msg)
                    }
                }
            }
        )
    }

    fun delUser(userType: UserTypeBean) {
        val map = getBaseParams()
        map["id"] = userType.userBean.id
        model.delRoleInUser(map, mView.mContext(), object : MyRequestBack<Any>() {
            override fun requestSuccess(result: ResultBean<Any>) {
                if (result.code == 200) {
                    // The same UserTypeBean instance that was passed in is handed back, so the
                    // view can remove that exact node; codes other than 200 are ignored.
                    mView.onDelRoleInUser(userType)
                }
            }
        })
    }

    fun delRole() {
        val map = getBaseParams()
        // The request id and the node handed to onDelRole both come from getClickRoleType(); the
        // second read happens when the response arrives.
        map["id"] = mView.getClickRoleType().role.id
        model.delRole(map, mView.mContext(), object : MyRequestBack<Any>() {
            override fun requestSuccess(result: ResultBean<Any>) {
                if (result.code == 200) {
                    mView.onDelRole(mView.getClickRoleType())
                }
            }
        })
    }

}
