/*
 * Builds request bodies for mesh operations (create, rename, list, delete) and hands each API
 * observable, with the caller's tag and callback, to the inherited request helper. The second
 * getMeshList overload instead returns the configured observable, so the caller subscribes to it
 * directly.
 */
package com.calbenor.ble.mgsmart.model.bc

import com.calbenor.ble.mgsmart.base.BaseModel
import com.calbenor.ble.mgsmart.entity.ResultBean
import com.calbenor.ble.mgsmart.entity.app.MeshBean
import com.calbenor.ble.mgsmart.model.network.BaseRequestBack
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class MyCenterModel : BaseModel() {

    /**
     * The body carries meshName and password as given; neither value is checked here.
     */
    fun createMesh(meshName:String,password:String,tag: Any,callback: BaseRequestBack<Any>){
        val map = mutableMapOf<String, Any>()
        map["password"] = password
        map["meshName"] = meshName
        request(mApi.createMesh(map),tag,callback)
    }

    fun updateMeshName(mesh: MeshBean,name: String, tag: Any, callback: BaseRequestBack<Any>){
        val map = mutableMapOf<String, Any>()
        map["id"] = mesh.id
        map["meshName"] = name
        request(mApi.updateMeshName(map),tag,callback)
    }

    fun getMeshList(tag: Any, callback: BaseRequestBack<Map<String, Any>>){
        request(mApi.getMeshList(),tag,callback)
    }
    /**
     * Bypasses request: nothing runs until the caller subscribes, the network work then runs on
     * the RxJava io scheduler, and results arrive on the Android main thread.
     */
    fun getMeshList(tag: Any):Observable<ResultBean<Map<String, Any>>>
      =  mApi.getMeshList().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());

    fun deleteMesh(id: String, tag: Any, callback: BaseRequestBack<Any>){
        val map = mutableMapOf<String, Any>()
        map["id"] = id
        request(mApi.deleteMesh(map),tag,callback)
    }
}
