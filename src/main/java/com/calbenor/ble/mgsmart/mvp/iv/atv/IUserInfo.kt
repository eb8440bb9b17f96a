/*
 * Account screen contract. The presenter reads the user, the area list and a concurrent map of
 * found areas with string keys and values. It reports area creation, deletion by id and renaming,
 * and hands over a QR bitmap. Both the renamed area and the bitmap may be null.
 */
package com.calbenor.ble.mgsmart.mvp.iv.atv

import android.graphics.Bitmap
import com.calbenor.ble.mgsmart.base.BaseView
import com.calbenor.ble.mgsmart.entity.app.MeshBean
import com.calbenor.ble.mgsmart.entity.app.UserBean
import java.util.concurrent.ConcurrentHashMap

interface IUserInfo : BaseView {

    //获取数据成功
    fun setMeshList(list: List<MeshBean>)

    //获取区域列表
    fun getMeshList(): MutableList<MeshBean>

    //获取登录用户信息
    fun getUserBean(): UserBean

    //主动去服务器初始化 数据
    fun initUserInfo()

    //创建Mesh成功
    fun createMeshSuccess()

    //删除区域
    fun deleteMeshSuccess(meshId: String)

    //搜索到的区域Map
    fun getFoundMeshMap(): ConcurrentHashMap<String, String>

    //更新区域名称
    fun updateMesh(mesh: MeshBean?)

    //显示二维码
    fun showQrCode(bitmap: Bitmap?)

}
