/*
 * Relays floor create, list, rename, delete and reorder requests to RoomModel and maps each reply
 * onto the IFloor view. Each operation passes an anonymous BaseRequestBack whose requestError and
 * non-200 result codes both end in showErr, and whose requestComplete hides progress. Create and
 * list are scoped to the current mesh id from MeshUtil, while rename, delete and reorder address
 * floors through their FloorBean or its id. Apart from the model instance, the presenter keeps no
 * state between calls.
 */
package com.calbenor.ble.mgsmart.mvp.presenter.atv

import com.calbenor.ble.mgsmart.base.BasePresenter
import com.calbenor.ble.mgsmart.entity.ResultBean
import com.calbenor.ble.mgsmart.entity.app.FloorBean
import com.calbenor.ble.mgsmart.model.bc.RoomModel
import com.calbenor.ble.mgsmart.model.network.BaseRequestBack
import com.calbenor.ble.mgsmart.mvp.iv.atv.IFloor
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil
import io.reactivex.disposables.Disposable

class FloorPresenter : BasePresenter<IFloor>() {

    private val roomModel = RoomModel()

    fun addFloor(floorName: String) {
        // The new floor is not returned to the view; createFloorSuccess only signals that the
        // request went through.
        roomModel.createFloor(floorName, MeshUtil.getInstance().meshId, mView.mContext(), object :
            BaseRequestBack<Any>() {
            override fun requestError(throwable: Throwable) {
                mView.showErr(throwable.message ?: "楼层创建失败")
            }

            override fun requestComplete() {
                mView.hintProgress()
            }

            override fun requestSuccess(result: ResultBean<Any>) {
                if (result.code == 200) {
                    mView.createFloorSuccess()
                } else {
                    mView.showErr(result.msg)
                }
            }

            override fun requestBefore(d: Disposable) {
                mView.showProgress("正在创建楼层...")
            }

        })
    }

    fun getFloorList() {
        roomModel.getFloorList(MeshUtil.getInstance().meshId, mView.mContext(), object : BaseRequestBack<Any>() {
            override fun requestError(throwable: Throwable) {
                mView.showErr(throwable.message ?: "楼层查询失败")
            }

            override fun requestComplete() {
                mView.hintProgress()
            }

            override fun requestSuccess(result: ResultBean<Any>) {
                if (result.code == 200) {
                    // When data is null or has no floorList entry, the view gets an empty list
                    // rather than null, so it can always replace its contents.
                    mView.setFloorList((result.data as Map<*, *>?)?.get("floorList") as List<FloorBean>? ?: arrayListOf())
                } else {
                    mView.showErr(result.msg)
                }
            }

            // Listing shows no progress indicator, yet requestComplete still calls hintProgress.
            override fun requestBefore(d: Disposable) {
            }
        })
    }

    fun rename(floor: FloorBean, floorName: String) {
        roomModel.updateFloorName(floor.id, floorName, mView.mContext(), object : BaseRequestBack<Any>() {
            override fun requestError(throwable: Throwable) {
                mView.showErr(throwable.message ?: "修改失败")
            }

            override fun requestComplete() {
                mView.hintProgress()
            }

            override fun requestSuccess(result: ResultBean<Any>) {
                if (result.code == 200) {
                    // The name is written onto the caller's FloorBean only after a 200 reply, so
                    // on failure the object keeps its old name. That same instance is then passed
                    // to updateFloor.
                    floor.floorName = floorName
                    mView.showSuccess("修改成功")
                    mView.updateFloor(floor)
                } else {
                    mView.showErr(result.msg)
                }
            }

            override fun requestBefore(d: Disposable) {
                mView.showProgress("正在修改楼层名称")
            }

        })
    }

    //删除楼层
    fun delFloor(floor: FloorBean) {
        // A floor that still holds rooms is refused before any request is sent. For example,
        // roomCount 1 shows the message and returns, and only roomCount 0 reaches the server.
        if (floor.roomCount > 0) {
            mView.showErr("请先移除楼层下的所有房间")
            return
        }
        roomModel.delFloor(floor.id, mView.mContext(), object : BaseRequestBack<Any>() {
            override fun requestBefore(d: Disposable) {
                mView.showProgress("正在删除楼层...")
            }

            override fun requestError(throwable: Throwable) {
                mView.showErr(throwable.message ?: "删除失败")
            }

            override fun requestComplete() {
                mView.hintProgress()
            }

            override fun requestSuccess(result: ResultBean<Any>) {
                if (result.code == 200) {
                    mView.showSuccess("删除成功")
                    mView.delFloor(floor)
                } else {
                    mView.showErr(result.msg)
                }
            }

        })
    }

    /**
     * 位置交换
     */
    fun dragToSort(floor: FloorBean, replaceItem: FloorBean) {
        roomModel.updateFloorSort(floor, replaceItem, mView.mContext(), object : BaseRequestBack<Any>() {
            override fun requestError(throwable: Throwable) {
                mView.showErr(throwable.message ?: "楼层移动失败")
                // Both failure paths call sortError. A 200 reply sends nothing further to the
                // view, so only failures signal it.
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

            override fun requestBefore(d: Disposable) {
                // The progress indicator has no background and a blank message.
                mView.showProgressWithoutBg(" ")
            }

        })
    }
}
