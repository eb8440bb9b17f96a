/*
 * Contract for handing areas over to another user. The presenter reads the chosen area and user,
 * either of which may be null, along with mutable lists of areas before and after handover. It
 * reports loaded lists, the end of loading, the user it found and the handover back to the screen.
 */
package com.calbenor.ble.mgsmart.mvp.iv.atv

import com.calbenor.ble.mgsmart.base.BaseView
import com.calbenor.ble.mgsmart.entity.app.MeshBean
import com.calbenor.ble.mgsmart.entity.app.UserBean

interface IHandOver : BaseView {

    fun getHandMesh(): MeshBean?  //获取选中的要移交过去的区域

    fun getHandUser(): UserBean?  //获取选中的新用户

    fun getUnHandOverMeshList(): MutableList<MeshBean>   //获取未移交的列表

    fun getHandOverMeshList(): MutableList<MeshBean>  //获取移交后的列表

    fun refreshAdapter(list: MutableList<MeshBean>)

    fun loadMeshSuccess(list:MutableList<MeshBean>)

    fun loadHandOverMeshSuccess(list:MutableList<MeshBean>)

    fun loadMeshFinish()

    fun findUserSuccess(user: UserBean)

    fun handOverSuccess()

    fun getMeshList()

}
