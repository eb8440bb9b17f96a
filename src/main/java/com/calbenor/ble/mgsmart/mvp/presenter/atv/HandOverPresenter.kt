/*
 * Drives the mesh handover screen: it loads the meshes the user can hand over and the ones with a
 * pending handover, and shows them as one list. It also looks up a target user by phone, submits a
 * handover and withdraws a pending one. Each request goes through a model with a MyRequestBack
 * callback; overrides that call super keep the base callback's handling. mergeMesh and
 * handOverMesh read their input back from the view rather than from fields of this presenter. So
 * they see whatever lists and selections the view holds at the time of the call.
 */
package com.calbenor.ble.mgsmart.mvp.presenter.atv

import com.blankj.utilcode.util.GsonUtils
import com.calbenor.ble.mgsmart.base.BasePresenter
import com.calbenor.ble.mgsmart.entity.ResultBean
import com.calbenor.ble.mgsmart.entity.app.AuditMeshInfoBean
import com.calbenor.ble.mgsmart.entity.app.MeshBean
import com.calbenor.ble.mgsmart.entity.app.UserBean
import com.calbenor.ble.mgsmart.model.bc.EngineerModel
import com.calbenor.ble.mgsmart.model.bc.LoginModel
import com.calbenor.ble.mgsmart.model.bc.MyCenterModel
import com.calbenor.ble.mgsmart.model.bc.SystemMenuModel
import com.calbenor.ble.mgsmart.model.network.MyRequestBack
import com.calbenor.ble.mgsmart.mvp.iv.atv.IHandOver
import com.calbenor.ble.mgsmart.utils.MySPUtils

class HandOverPresenter : BasePresenter<IHandOver>() {
    private val myCenterModel = MyCenterModel()
    private val loginModel = LoginModel()
    private val engineerModel = EngineerModel()
    fun getMeshListForNet() {
        // Both the error and the completion hooks call loadMeshFinish.
        myCenterModel.getMeshList(mView.mContext(),object : MyRequestBack<Map<String,Any>>(){
            override fun requestError(throwable: Throwable) {
                mView.loadMeshFinish()
            }

            override fun requestComplete() {
                mView.loadMeshFinish()
            }

            override fun requestSuccess(result: ResultBean<Map<String, Any>>) {
                if (result.code == 200) {
                    result.data?.let {
                        val meshList : MutableList<MeshBean> = ArrayList()
                        // it["meshList"] is untyped, so it is serialized back to JSON and parsed
                        // as a MeshBean list.
                        val tmpList = GsonUtils.fromJson(GsonUtils.toJson(it["meshList"]),
                                GsonUtils.getListType(MeshBean::class.java)) as List<MeshBean>
                        // Only meshes whose role is "0" are kept as ones that can be handed over.
                        meshList.addAll(tmpList.filter { me->me.role == "0" }.toMutableList())
                        mView.loadMeshSuccess(meshList)
                    }
                }
            }

        })
    }

    private val sysModel = SystemMenuModel()
    // 搜索移交确认的蓝牙网关
    fun getAuditMeshList() {
        // baseParams comes from BasePresenter; userId is added only when a logged-in user is
        // stored.
        val params = baseParams
        MySPUtils.getUserInfo()?.let { params["userId"] = it.id }
        sysModel.getAuditMesh(params,mView.mContext(),object : MyRequestBack<Map<String,List<AuditMeshInfoBean>>>(){
            override fun requestSuccess(result: ResultBean<Map<String, List<AuditMeshInfoBean>>>) {
                if (result.code == 200) {
                    // A missing "meshHandoverList" entry becomes an empty list, so the view still
                    // gets a callback.
                    val tmpList = result.data?.get("meshHandoverList")?: ArrayList()
                    val transList : MutableList<MeshBean> = ArrayList()
                    for (i in tmpList) {
                        // Each audit entry becomes a MeshBean. Its audit id is kept in
                        // handOverInfoId so undoHandOver can refer to that record.
                        val mesh = MeshBean(i.meshId,i.meshName,0,"-1")
                        mesh.handOverInfoId = i.id
                        transList.add(mesh)
                    }
                    mView.loadHandOverMeshSuccess(transList)
                }
            }

            override fun requestComplete() {
                super.requestComplete()
                mView.loadMeshFinish()
            }

            override fun requestError(throwable: Throwable) {
                super.requestError(throwable)
                mView.loadMeshFinish()
            }
        })
    }
    // 合并确认的网关和可移交的网关
    fun mergeMesh() {
        val tmpList : MutableList<MeshBean> = ArrayList()
        // Pending handover meshes come first, followed by the ones that can be handed over.
        tmpList.addAll(mView.getHandOverMeshList())
        tmpList.addAll(mView.getUnHandOverMeshList())
        mView.refreshAdapter(tmpList)
    }
    // 查找该手机号的用户信息
    fun findUserInfo(phone : String) {
        val param = baseParams
        param["phone"] = phone
        loginModel.findUserInfo(param,mView.mContext(),object : MyRequestBack<Map<String,UserBean>>(){
            override fun requestSuccess(result: ResultBean<Map<String, UserBean>>) {
                if (result.code == 200) {
                    val targetUser = result.data?.get("user")
                    if (targetUser != null) {
                        val userInfo = MySPUtils.getUserInfo()
                        if (userInfo != null) {
                            // A phone number that resolves to the current user is rejected.
                            if (userInfo.id == targetUser.id) {
                                mView.showErr("不能移交给自己")
                                return
                            }
                        } else {
                            // Without a stored local user the self-check cannot run, so the lookup
                            // result is not passed on.
                            mView.showWrong("用户信息异常，请重试")
                            return
                        }
                        mView.findUserSuccess(targetUser)
                    } else {
                        mView.showWrong("找不到该用户")
                    }
                } else if (result.code == 201) {
                    mView.showWrong(result.msg)
                } else {
                    mView.showWrong("找不到该用户")
                }

            }
        })
    }
    // 移交蓝牙网关
    fun handOverMesh() {
        // The mesh, the target user and the local user are checked in that order, and the first
        // missing one stops the call with its own message.
        val mesh = mView.getHandMesh()
        if (mesh == null) {
            mView.showWrong("请重新选择移交的蓝牙网")
            return
        }
        val user = mView.getHandUser()
        if (user == null) {
            mView.showWrong("请重新选择移交的目标用户")
            return
        }
        val userInfo = MySPUtils.getUserInfo()
        if (userInfo == null) {
            mView.showWrong("请重新登录")
            return
        }
        val param = baseParams
        param["userId"] = userInfo.id
        param["meshId"] = mesh.id
        param["handOverUserId"] = user.id
        // The request carries the sender's id, the mesh id and the receiver's id.
        engineerModel.handOverMeshToUser(param,mView.mContext(),object : MyRequestBack<Any>(){
            override fun requestSuccess(result: ResultBean<Any>) {
                if (result.code == 200) {
                    mView.handOverSuccess()
                } else {
                    mView.showErr("移交失败，请重试")
                }
            }

            override fun requestError(throwable: Throwable) {
                super.requestError(throwable)
                // A failed request and a non-200 reply show the same message to the user.
                mView.showErr("移交失败，请重试")
            }
        })
    }
    // 撤回移交可移交的蓝牙网关
    fun undoHandOver(mesh: MeshBean) {
        val params = baseParams
        // handOverInfoId is the audit id that getAuditMeshList set on this mesh; the record is
        // sent with status 3.
        params["id"] = mesh.handOverInfoId
        params["status"] = 3

        sysModel.auditMeshResult(params,mView.mContext(), object : MyRequestBack<Any>(){
            override fun requestSuccess(result: ResultBean<Any>) {
                if (result.code == 200) {
                    // On success the view reloads its mesh lists.
                    mView.getMeshList()
                } else {
                    // A blank server message is replaced by a fixed retry message.
                    mView.showToast(if (result.msg.isBlank()) "撤回失败，请重试" else result.msg)
                }
            }
        })
    }


}
