/*
 * Backs the scene list screen. It loads the mesh's floor tree into CacheData, fetches the scene
 * list, and sends rename, delete and reorder requests, reporting each outcome to the ISceneList
 * view. Each request hands its Disposable to addDisposable. A successful rename reloads the list.
 * A successful delete also removes the scene from the MeshUtil mesh. A reorder only calls the view
 * back when it fails. Requests read mView.mContext(), so a view must be attached before any method
 * is called.
 */
package com.calbenor.ble.mgsmart.mvp.presenter.atv

import com.calbenor.ble.mgsmart.base.BasePresenter
import com.calbenor.ble.mgsmart.entity.ResultBean
import com.calbenor.ble.mgsmart.entity.app.FloorBean
import com.calbenor.ble.mgsmart.entity.app.SceneBean
import com.calbenor.ble.mgsmart.model.bc.DeviceModel
import com.calbenor.ble.mgsmart.model.bc.SceneModel
import com.calbenor.ble.mgsmart.model.network.BaseRequestBack
import com.calbenor.ble.mgsmart.mvp.iv.atv.ISceneList
import com.calbenor.ble.mgsmart.utils.CacheData
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class SceneListPresenter : BasePresenter<ISceneList>() {
    private val sceneModel = SceneModel()
    private val deviceModel = DeviceModel()

    /**
     * Fetches everything for the current mesh id and links each loop to the device that owns it.
     * The observer ignores the result, so the only lasting effect is the list written to
     * CacheData.
     */
    fun getDataList() {
        deviceModel.getAllData(MeshUtil.getInstance().meshId)
            .flatMap {
                // The list starts empty, so a non-200 code, null data or a missing "floorList" key
                // all yield an empty list instead of null.
                var list = listOf<FloorBean>()
                if (it.code == 200) {
                    it.data?.let { data ->
                        list = data["floorList"] ?: ArrayList()
                    }
                }
                // Sets a back-reference from every loop to the device holding it, covering devices
                // listed directly in rooms and devices inside groups.
                list.forEach { floor ->
                    floor.roomList.forEach { room ->
                        room.deviceList.forEach { device ->
                            device.loopList.forEach { loop ->
                                loop.device = device
                            }
                        }
                        room.groupList.forEach { group ->
                            group.deviceList.forEach { device ->
                                device.loopList.forEach { loop ->
                                    loop.device = device
                                }
                            }
                        }
                    }
                }
                // The cache is written only for a 200 with non-null data, so a failed call keeps
                // the previous cached floors; a 200 without "floorList" caches an empty list.
                if (it.code == 200 && it.data != null) CacheData.getInstance().serviceData = list
                Observable.just(list)
            }
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<List<FloorBean>> {
                override fun onComplete() {

                }

                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }

                override fun onNext(t: List<FloorBean>) {

                }

                override fun onError(e: Throwable) {

                }
            })
    }

    /**
     * Loads scenes. For a 200 with non-null data, the view gets "sceneList", or an empty list if
     * that key is absent. A 200 with null data leaves the view as it was. Any other code shows the
     * server message. It never opens a progress dialog itself, but requestComplete hides any open
     * one.
     */
    fun getSceneList() {
        sceneModel.getSceneList(mView.mContext(), object : BaseRequestBack<Any>() {
            override fun requestBefore(d: Disposable) {
                addDisposable(d)
            }

            override fun requestError(throwable: Throwable) {
                // Falls back to a fixed message when the throwable carries none.
                mView.showErr(throwable.message ?: "数据获取失败")
            }

            override fun requestComplete() {
                mView.hintProgress()
            }

            override fun requestSuccess(result: ResultBean<Any>) {
                if (result.code == 200) {
                    val data = result.data as Map<String, Any>?
                    if (null != data) {
                        // Both casts are unchecked, so a payload of a different shape fails only
                        // when the elements are used as SceneBean.
                        mView.setSceneList(data["sceneList"] as List<SceneBean>? ?: ArrayList())
                    }
                } else {
                    mView.showErr(result.msg)
                }
            }

        })
    }

    /**
     * Renames a scene on the server by its id and shows progress while the request runs.
     */
    fun updateSceneName(scene: SceneBean, name: String) {
        sceneModel.updateSceneName(
            scene.id,
            name,
            mView.mContext(),
            object : BaseRequestBack<Any>() {
                override fun requestBefore(d: Disposable) {
                    addDisposable(d)
                    mView.showProgress("正在修改名称...")
                }

                override fun requestError(throwable: Throwable) {
                    mView.showErr(throwable.message ?: "修改失败")
                }

                override fun requestComplete() {
                    mView.hintProgress()
                }

                override fun requestSuccess(result: ResultBean<Any>) {
                    if (result.code == 200) {
                        // Reloads from the server so the list shows the stored name instead of
                        // assuming the edit took effect.
                        getSceneList()
                        mView.showSuccess("修改成功")
                    } else {
                        mView.showErr(result.msg)
                    }
                }

            })
    }

    /**
     * Deletes a scene on the server and, on a 200, from the mesh as well, then asks the view to
     * drop that item.
     */
    fun delScene(scene: SceneBean) {
        sceneModel.delScene(scene.id, mView.mContext(), object : BaseRequestBack<Any>() {
            override fun requestBefore(d: Disposable) {
                addDisposable(d)
                mView.showProgress("正在删除情景...")
            }

            override fun requestError(throwable: Throwable) {
                mView.showErr(throwable.message ?: "删除失败")
            }

            override fun requestComplete() {
                mView.hintProgress()
            }

            override fun requestSuccess(result: ResultBean<Any>) {
                if (result.code == 200) {
                    // The server request used scene.id, while the mesh removal uses scene.sceneId.
                    MeshUtil.getInstance().delScene(scene.sceneId)
                    mView.delSuccess(scene)
                } else {
                    mView.showErr(result.msg)
                }
            }

        })
    }

    /**
     * Sends the dragged scene and the scene it replaced so the server can swap their order.
     * Success is silent because the view already shows the new order. An error or a non-200 code
     * calls sortError so the view can undo the drag.
     */
    fun dragToSort(scene: SceneBean, replaceItem: SceneBean) {
        sceneModel.updateSceneSort(scene, replaceItem, mView.mContext(), object : BaseRequestBack<Any>() {
            override fun requestBefore(d: Disposable) {
                addDisposable(d)
                mView.showProgressWithoutBg(" ")
            }

            override fun requestError(throwable: Throwable) {
                mView.showErr(throwable.message ?: "楼层移动失败")
                mView.sortError()
            }

            override fun requestComplete() {
                mView.hintProgress()
            }

            override fun requestSuccess(result: ResultBean<Any>) {
                if (result.code != 200) {
                    mView.showErr(result.msg)
                    mView.sortError()
                }
            }

        })
    }
}
