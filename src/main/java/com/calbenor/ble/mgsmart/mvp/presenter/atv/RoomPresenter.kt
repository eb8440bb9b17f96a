/*
 * Manages the rooms of one floor and the floor list of the current mesh. Each method calls
 * RoomModel and reports progress, errors and results to the IRoom view. Most requests show
 * progress in requestBefore and hide it in requestComplete, and only code 200 counts as success.
 * Creating and renaming a room also pass the room to the MeshUtil singleton, and moving rooms
 * reloads the list through getRoomList. Floors are fetched once and kept in floorList for later
 * calls.
 */
package com.calbenor.ble.mgsmart.mvp.presenter.atv

import com.calbenor.ble.mgsmart.base.BasePresenter
import com.calbenor.ble.mgsmart.entity.ResultBean
import com.calbenor.ble.mgsmart.entity.app.FloorBean
import com.calbenor.ble.mgsmart.entity.app.RoomBean
import com.calbenor.ble.mgsmart.model.bc.RoomModel
import com.calbenor.ble.mgsmart.model.network.BaseRequestBack
import com.calbenor.ble.mgsmart.mvp.iv.atv.IRoom
import com.calbenor.ble.mgsmart.utils.RolePmsUtils
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil
import io.reactivex.disposables.Disposable

class RoomPresenter : BasePresenter<IRoom>() {

    /**
     * Cache for getFloorList. It stays null until a successful response carries floorList, so a
     * failure or a missing key causes a new request on the next call.
     */
    private var floorList: MutableList<FloorBean>? = null

    private val roomModel = RoomModel()

    fun getRoomList() {
        // The floor id is read from the view when the call is made. requestBefore is empty, so
        // this request shows no progress of its own, but requestComplete still calls hintProgress.
        roomModel.getRoomList(mView.getFloorId(), mView.mContext(), object :
            BaseRequestBack<Map<String, MutableList<RoomBean>>?>() {
            override fun requestBefore(d: Disposable) {
            }

            // Errors are reported twice, as a toast and through getListError, both using the
            // throwable's message or the fixed fallback.
            override fun requestError(throwable: Throwable) {
                mView.showToast(throwable.message ?: "获取房间列表失败")
                mView.getListError(throwable.message ?: "获取房间列表失败")
            }

            override fun requestComplete() {
                mView.hintProgress()
            }

            override fun requestSuccess(result: ResultBean<Map<String, MutableList<RoomBean>>?>) {
                if (result.code == 200) {
                    // Null data gives the view an empty list. Otherwise roomList, or an empty list
                    // when the key is missing, goes through RolePmsUtils.filterDataFromRoom, and
                    // the view receives whatever that filter returns.
                    if (result.data == null) {
                        mView.setRoomList(mutableListOf())
                    }
                    result.data?.run {
                        mView.setRoomList(
                            RolePmsUtils.getInstance()
                                .filterDataFromRoom(get("roomList")?.toMutableList() ?: mutableListOf())
                        )
                    }
                } else {
                    mView.getListError(result.msg)
                }
            }
        })
    }

    fun createRoom(name: String) {
        // The floor id comes from the view and the mesh id from the MeshUtil singleton; both are
        // read when the request is built.
        roomModel.createRoom(
            mView.getFloorId(),
            name,
            MeshUtil.getInstance().meshId,
            mView.mContext(),
            object : BaseRequestBack<Map<String, RoomBean?>?>() {
                override fun requestBefore(d: Disposable) {
                    mView.showProgress("正在创建房间...")
                }

                override fun requestError(throwable: Throwable) {
                    mView.showErr(throwable.message ?: "房间创建失败！")
                }

                override fun requestComplete() {
                    mView.hintProgress()
                }

                override fun requestSuccess(result: ResultBean<Map<String, RoomBean?>?>) {
                    if (result.code == 200) {
                        result.data?.run {
                            get("room")?.run {
                                MeshUtil.getInstance().setRoomName(this)
                                mView.createRoomSuccess(this)
                            }
                        }
                    } else {
                        mView.showErr(result.msg)
                    }
                }
            })
    }

    /**
     * 修改房间名称
     */
    fun updateRoomName(room: RoomBean, name: String) {
        roomModel.updateRoomName(
            room.id,
            name,
            mView.mContext(),
            object : BaseRequestBack<Any>() {
                override fun requestBefore(d: Disposable) {
                    mView.showProgress("正在修改房间名称..")
                }

                override fun requestError(throwable: Throwable) {
                    mView.showErr(throwable.message ?: "修改失败")
                }

                override fun requestComplete() {
                    mView.hintProgress()
                }

                override fun requestSuccess(result: ResultBean<Any>) {
                    if (result.code == 200) {
                        // The caller's RoomBean is changed in place only after the server accepts
                        // the name. The same instance then goes to MeshUtil and to the view.
                        room.roomName = name
                        MeshUtil.getInstance().setRoomName(room)
                        mView.showToast("修改成功")
                        mView.updateRoom(room)
                    } else {
                        mView.showErr(result.msg)
                    }
                }
            })
    }

    /**
     * 删除房间
     */
    fun delRoom(room: RoomBean) {
        roomModel.delRoom(
            room.id,
            mView.mContext(),
            object : BaseRequestBack<Any>() {
                override fun requestBefore(d: Disposable) {
                    mView.showProgress("正在删除房间")
                }

                override fun requestError(throwable: Throwable) {
                    mView.showErr(throwable.message ?: "删除失败")
                }

                override fun requestComplete() {
                    mView.hintProgress()
                }

                override fun requestSuccess(result: ResultBean<Any>) {
                    if (result.code == 200) {
                        mView.showToast("删除成功")
                        // The view receives the same RoomBean instance that was passed in, so it
                        // can remove that entry.
                        mView.delRoom(room)
                    } else {
                        mView.showErr(result.msg)
                    }
                }
            })
    }

    /**
     * 批量移动房间到某楼层
     */
    fun moveToFloor(floorBean: FloorBean) {
        roomModel.moveToFloor(
            mView.getSelectRoom().map { it.id },
            floorBean.id,
            mView.mContext(),
            object : BaseRequestBack<Any>() {
                override fun requestBefore(d: Disposable) {
                    mView.showProgress("正在移动房间...")
                }

                override fun requestError(throwable: Throwable) {
                    mView.showErr(throwable.message ?: "移动失败")
                }

                override fun requestComplete() {
                    mView.hintProgress()
                }

                override fun requestSuccess(result: ResultBean<Any>) {
                    if (result.code == 200) {
                        mView.showSuccess("移动成功")
                        // The view is not patched locally; the whole room list is fetched again so
                        // it shows the move.
                        getRoomList()
                    } else {
                        mView.showErr(result.msg)
                    }
                }
            })
    }

    fun getFloorList() {
        // Once floors are cached, they are returned at once, with no request and no progress
        // dialog.
        if (floorList != null) {
            mView.setFloorList(floorList!!)
            return
        }
        roomModel.getFloorList(
            MeshUtil.getInstance().meshId,
            mView.mContext(),
            object : BaseRequestBack<Map<String, MutableList<FloorBean>>?>() {

                override fun requestBefore(d: Disposable) {
                    mView.showProgress("正在获取楼层数据...")
                }

                override fun requestError(throwable: Throwable) {
                    mView.showErr(throwable.message ?: "楼层查询失败")
                }

                override fun requestComplete() {
                    mView.hintProgress()
                }

                override fun requestSuccess(result: ResultBean<Map<String, MutableList<FloorBean>>?>) {
                    if (result.code == 200) {
                        // Stores whatever the floorList key holds, including null. In that case
                        // the view gets an empty list and the next call fetches again.
                        floorList = result.data?.get("floorList")
                        mView.setFloorList(floorList ?: mutableListOf())
                    } else {
                        mView.showErr(result.msg)
                    }
                }

            })
    }

    /**
     * 拖动排序
     */
    fun dragToSort(floor: RoomBean, replaceItem: RoomBean) {
        // Sends the dragged room (the parameter named floor) and the room it replaced. Success
        // triggers no view update, while network errors and non-200 codes both call sortError so
        // the view can react.
        roomModel.updateRoomSort(floor, replaceItem, mView.mContext(), object : BaseRequestBack<Any>() {
            override fun requestBefore(d: Disposable) {
                // Progress here uses an empty text and no background.
                mView.showProgressWithoutBg("")
            }

            override fun requestError(throwable: Throwable) {
                mView.showErr(throwable.message ?: "移动失败")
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
