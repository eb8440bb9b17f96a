/*
 * Role and member management contract. Roles and members arrive as tree nodes, and the presenter
 * reads the mesh id and the clicked role. It reports each role creation, rename and deletion, each
 * member added or removed, the user it found and the end of loading.
 */
package com.calbenor.ble.mgsmart.mvp.iv.atv

import com.chad.library.adapter.base.entity.node.BaseNode
import com.calbenor.ble.mgsmart.base.BaseView
import com.calbenor.ble.mgsmart.entity.adapter.RoleTypeBean
import com.calbenor.ble.mgsmart.entity.adapter.UserTypeBean
import com.calbenor.ble.mgsmart.entity.app.UserBean

interface IRoleList : BaseView {
    fun createRoleSuccess(roleType: BaseNode)
    fun getClickRoleType(): RoleTypeBean
    fun getMeshId(): String
    fun loadRoleList(list: MutableList<BaseNode>)
    fun loadDataFinish()
    fun findUserSuccess(user: UserBean)

    //修改角色名称成功
    fun updateRoleNameSuccess(position: Int, newName: String)

    //移除指定角色
    fun onDelRole(delRole: RoleTypeBean)

    //移除指定成员
    fun onDelRoleInUser(delType: UserTypeBean)

    //为该角色添加成员
    fun onAddRoleUserSuccess(child: UserTypeBean)
}
