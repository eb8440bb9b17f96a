/*
 * Loads and saves the permissions of one role. Menus come from the app menu list, spaces from the
 * mesh's floors and rooms, and the role's stored permission rows are split into selected menu ids
 * and room ids. Each request goes through a model using the view's context. Results reach the view
 * only on code 200, and savePms sends the view's current selections for the role. Both models are
 * created lazily on first use.
 */
package com.calbenor.ble.mgsmart.mvp.presenter.atv

import com.calbenor.ble.mgsmart.base.BasePresenter
import com.calbenor.ble.mgsmart.entity.ResultBean
import com.calbenor.ble.mgsmart.entity.app.FuncMenuBean
import com.calbenor.ble.mgsmart.entity.app.PmsBean
import com.calbenor.ble.mgsmart.model.bc.RolePermissionsModel
import com.calbenor.ble.mgsmart.model.bc.RoomModel
import com.calbenor.ble.mgsmart.model.network.MyRequestBack
import com.calbenor.ble.mgsmart.mvp.iv.atv.IPMSManager

import com.calbenor.ble.mgsmart.entity.app.FloorBean

class PMSManagerPresenter : BasePresenter<IPMSManager>() {

    private val model by lazy {
        RolePermissionsModel()
    }
    private val roomModel by lazy {
        RoomModel()
    }
    fun getAdapterData(){
        getFuncTypeData()
    }

    private fun getFuncTypeData(){
        var param = LinkedHashMap<String,Any>()
        // The request sends an empty parameter map. On code 200 the "meshList" entry becomes the
        // menu list, and a missing entry gives an empty list; any other code is ignored and no
        // error is shown.
        model.getAppMenuList(param,mView.mContext(),object :MyRequestBack<Map<String,List<FuncMenuBean>>>(){
            override fun requestSuccess(result: ResultBean<Map<String, List<FuncMenuBean>>>) {
                if (result.code == 200){
                    val  list = result.data?.get("meshList")?: ArrayList()
                    mView.loadFuncTypeData(list.toMutableList())
                }
            }
        })
    }

    fun getSpaceTypeData(){
        roomModel.getAllFloorAndRoom(mView.getMeshId(),mView.mContext(),object : MyRequestBack<Any>(){
            override fun requestSuccess(result: ResultBean<Any>) {
                if (result.code == 200){
                    // The data arrives untyped and is cast unchecked to a map of floor lists. A
                    // null body or a missing "floorList" leaves the view unchanged.
                    val  map = result.data as Map<String,List<FloorBean>>?
                    val list = map?.get("floorList")
                    if (list!=null){
                        mView.loadSpaceTypeData(list.toMutableList())
                    }
                }else{
                    mView.showErr(result.msg)
                }
            }

        })
    }

    fun getPms(){
        val param = getBaseParams()
        param["id"] = mView.getRoleId()
        model.selectPms(param,mView.mContext(),object : MyRequestBack<Map<String,List<PmsBean>>>(){
            override fun requestSuccess(result: ResultBean<Map<String, List<PmsBean>>>) {
                if (result.code == 200){
                    val map = result.data
                    if (map!=null){
                        val  list = map.get("rolePermissionsList")
                        if (list!=null){
                            val selMenuId =  ArrayList<Long>()
                            val selRoomId =  ArrayList<Long>()
                            // A row may carry a menu id, a room id or both, and each non-null one
                            // is added as a Long. A row with only a room id therefore adds nothing
                            // to selMenuId, and duplicates are kept.
                            for (item in list){
                                item.menuId?.let { selMenuId.add(it.toLong()) }
                                item.roomId?.let { selRoomId.add(it.toLong()) }
                            }
                            mView.initPms(selMenuId,selRoomId)
                        }
                    }
                }
            }
        })
    }

    fun savePms(){
        val param = getBaseParams()
        // The save request names the role under "roleId", while getPms sends it as "id".
        param["roleId"] = mView.getRoleId()
        param["menuIds"] = mView.getSelMenuId()
        param["roomIds"] = mView.getSelRoomId()
        model.savePms(param,mView.mContext(),object :MyRequestBack<Any>(){
            override fun requestSuccess(result: ResultBean<Any>) {
                if (result.code == 200){
                    mView.onSavePmsSuccess()
                }else{
                    mView.showErr(result.msg)
                }
            }
        })
    }
}
