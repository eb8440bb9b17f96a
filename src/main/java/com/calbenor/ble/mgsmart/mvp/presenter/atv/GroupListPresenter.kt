/*
 * Shows the groups of the current mesh and sends group edits to the server through GroupModel and
 * to the mesh through MeshUtil. Each request method passes GroupModel a BaseRequestBack whose
 * hooks drive the view's progress, error and result callbacks. A rename updates the bean only
 * after a 200 reply, then updates the mesh and reloads the list. A delete runs on the server
 * first, and only a 200 reply leads to delDevGroup, which removes the group from the mesh.
 * refreshDevState limits adapter refreshes by keeping its pending timer in refreshDisposable.
 */
package com.calbenor.ble.mgsmart.mvp.presenter.atv

import com.calbenor.ble.mgsmart.base.BasePresenter
import com.calbenor.ble.mgsmart.entity.ResultBean
import com.calbenor.ble.mgsmart.entity.app.GroupBean
import com.calbenor.ble.mgsmart.model.bc.GroupModel
import com.calbenor.ble.mgsmart.model.network.BaseRequestBack
import com.calbenor.ble.mgsmart.mvp.iv.atv.IGroupList
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

class GroupListPresenter : BasePresenter<IGroupList>() {
    private val groupModel = GroupModel()
    // 刷新设备状态
    private var refreshDisposable : Disposable ? = null
    fun refreshDevState() {
        // While an earlier timer has not been disposed, later calls return at once, so a burst of
        // calls inside that window leads to a single notifyAdapter.
        if (refreshDisposable != null && !refreshDisposable !!.isDisposed) {
            return
        }
        // The single item is delayed 500 ms and observed on the main thread, so the adapter
        // refresh in onComplete runs on the UI thread about half a second after the call.
        Observable.just(0).delay(500,TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Int> {
                    override fun onComplete() {
                        mView.notifyAdapter()
                    }

                    override fun onSubscribe(d: Disposable) {
                        // Registering the subscription with addDisposable lets the base presenter
                        // dispose it along with its other subscriptions.
                        addDisposable(d)
                        // Storing the subscription here is what lets the guard at the top of
                        // refreshDevState see a pending refresh.
                        refreshDisposable = d
                    }

                    override fun onNext(t: Int) {
                    }

                    override fun onError(e: Throwable) {
                    }

                })
    }
    // 获取组
    fun getGroupList() {
        // requestBefore shows no progress here, but requestComplete still hides it, so a caller
        // may show progress before calling.
        groupModel.getAllGroup(MeshUtil.instance.meshId ,mView.mContext(),object : BaseRequestBack<Map<String,Any>>(){
            override fun requestBefore(d: Disposable) {
            }

            override fun requestError(throwable: Throwable) {
                mView.showErr(throwable.message?:"")
            }

            override fun requestComplete() {
                mView.hintProgress()
            }

            override fun requestSuccess(result: ResultBean<Map<String, Any>>) {
                if (result.code == 200) {
                    if (result.data != null) {
                        // A missing or null "groupList" entry becomes an empty list, so the view
                        // still receives a list.
                        val list = (result.data!!["groupList"] as List<GroupBean>?)?:ArrayList()
                        for (g in list) {
                            val newList = ArrayList<Any>()
                            val devicesList = g.deviceList
                            for (d in devicesList) {
                                if (d.isUnitMode) {
                                    val loopList = d.loopList
                                    for (l in loopList) {
                                        newList.add(l)
                                    }
                                } else {
                                    newList.add(d)
                                }
                            }
                        }
                        // The list is handed to the view as parsed from the response.
                        mView.setGroupList(list)
                    }
                } else {
                    // Any code other than 200 shows the server's message.
                    mView.showErr(result.msg)
                }
            }

        })
    }
    // 修改组名字
    fun updateGroupName(group: GroupBean,name : String) {
        groupModel.updateGroupName(name,group,mView.mContext(),object : BaseRequestBack<Any>(){
            override fun requestBefore(d: Disposable) {
                mView.showProgress("正在修改名字...")
            }

            override fun requestError(throwable: Throwable) {
                mView.showErr(throwable.message?:"")
            }

            override fun requestComplete() {
                mView.hintProgress()
            }

            override fun requestSuccess(result: ResultBean<Any>) {
                if (result.code == 200) {
                    // The bean is renamed only after the server accepts the change, so a failed
                    // request leaves the local name unchanged.
                    group.groupName = name
                    // 设置设备组名称
                    MeshUtil.instance.setGroupName(group.groupId,group.groupName)
                    // Reloading makes the list show the server's copy after the rename.
                    getGroupList()
                    mView.showSuccess("修改成功")
                } else {
                    mView.showErr(result.msg)
                }
            }

        })
    }
    // 删除群组
    fun delGroup(group: GroupBean) {
        groupModel.delGroup(MeshUtil.instance.meshId,group,mView.mContext(),object : BaseRequestBack<Any>(){
            override fun requestBefore(d: Disposable) {
                mView.showProgress("正在删除群组")
            }

            override fun requestError(throwable: Throwable) {
                mView.showErr(throwable.message?:"删除失败")
                // Progress is hidden here because requestComplete is empty in this callback.
                mView.hintProgress()
            }

            override fun requestComplete() {
            }

            override fun requestSuccess(result: ResultBean<Any>) {
                if (result.code == 200) {
                    // Only a 200 reply removes the group from the mesh; delDevGroup also hides the
                    // progress.
                    delDevGroup(group)
                } else {
                    // Other codes hide the progress without showing a message.
                    mView.hintProgress()
                }
            }

        })
    }
    // 设备端删除群组
    fun delDevGroup(group: GroupBean) {
        // The group is removed from the mesh before the view is told, so the view only updates
        // after MeshUtil has been called.
        MeshUtil.instance.delGroupInMesh(group.groupId)
        mView.hintProgress()
        mView.delGroupSuccess(group)
    }
    // 更新拖动之后的排序
    fun dragToSort(group: GroupBean,replaceItem: GroupBean) {
        // group and replaceItem are the two groups involved in the drag, passed on unchanged to
        // updateGroupSort.
        groupModel.updateGroupSort(group,replaceItem,mView.mContext(),object : BaseRequestBack<Any>(){
            override fun requestBefore(d: Disposable) {
                mView.showProgressWithoutBg(" ")
            }

            override fun requestError(throwable: Throwable) {
                mView.showErr(throwable.message?:"楼层移动失败")
                // sortError tells the view the server did not store the new order.
                mView.sortError()
            }

            override fun requestComplete() {
                mView.hintProgress()
            }

            override fun requestSuccess(result: ResultBean<Any>) {
                // A 200 reply needs no UI action because the view already shows the dragged order.
                if (result.code != 200) {
                    mView.showErr(result.msg)
                    mView.sortError()
                }
            }
        })
    }
}
