/*
 * Loads the mesh's floors and rooms for a room-selection dialog. getRoomList asks RoomModel for
 * the data and reports the floor list or an error message to the view, showing progress in the
 * meantime. The request's Disposable is kept so that detaching the view cancels a request still in
 * flight.
 */
package com.calbenor.ble.mgsmart.mvp.presenter.dlg

import com.calbenor.ble.mgsmart.base.BasePresenter
import com.calbenor.ble.mgsmart.entity.ResultBean
import com.calbenor.ble.mgsmart.entity.app.FloorBean
import com.calbenor.ble.mgsmart.model.bc.RoomModel
import com.calbenor.ble.mgsmart.model.network.BaseRequestBack
import com.calbenor.ble.mgsmart.mvp.iv.dlg.ISelRoom
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil

import io.reactivex.disposables.Disposable

class SelRoomPresenter : BasePresenter<ISelRoom>() {
    private val roomModel = RoomModel()
    /**
     * Set in requestBefore, so it holds only the most recent request.
     */
    private var netDisposable: Disposable? = null

    fun getRoomList() {
        roomModel.getAllFloorAndRoom(
                MeshUtil.getInstance().meshId, mView.mContext(),
                object : BaseRequestBack<Any>() {
                    override fun requestBefore(d: Disposable) {
                        netDisposable = d
                        mView.showProgress("正在获取楼层列表...")
                    }

                    override fun requestError(throwable: Throwable) {
                        mView.showErr(throwable.message ?: "楼层数据获取失败")
                    }

                    override fun requestComplete() {
                        mView.hintProgress()
                    }

                    // A reply code other than 200 shows the server message. With 200, the data is
                    // read as a map whose "floorList" entry is cast to a floor list. A missing
                    // data map or list returns silently, with no view call.
                    override fun requestSuccess(result: ResultBean<Any>) {
                        if (result.code == 200) {
                            (result.data as Map<*, *>?)?.let {
                                val list = it["floorList"] as List<FloorBean>?
                                if (list == null) return
                                mView.onRoomListResult(list)
                            }
                        } else {
                            mView.showErr(result.msg)
                        }
                    }
                }
        )
    }

    /**
     * Disposing after detaching stops a late reply from reaching a view that is gone.
     */
    override fun detachView() {
        super.detachView()
        netDisposable?.dispose()
    }
}
