/*
 * Loads one page of device log history for the current mesh and user, ten entries per page, and
 * passes the server's total and current page to the view with the entries.
 */
package com.calbenor.ble.mgsmart.mvp.presenter.atv

import com.calbenor.ble.mgsmart.base.BasePresenter
import com.calbenor.ble.mgsmart.entity.ResultBean
import com.calbenor.ble.mgsmart.entity.app.HistoryMsgBean
import com.calbenor.ble.mgsmart.model.bc.HistoryModel
import com.calbenor.ble.mgsmart.model.network.MyRequestBack
import com.calbenor.ble.mgsmart.mvp.iv.atv.IHistory
import com.calbenor.ble.mgsmart.utils.MySPUtils
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil

class HistoryPresenter : BasePresenter<IHistory>() {

    private val model = HistoryModel()

    fun getHistoryList() {
        val params = baseParams
        MySPUtils.getUserInfo()?.let { params["userId"] = it.id }
        params["meshId"] = MeshUtil.instance.meshId
        // The view's pager is one lower than the page number sent; for example, pager 0 requests
        // current = 1 with size 10.
        params["current"] = mView.getPager() + 1
        params["size"] = 10

        model.loadHistory(params,mView.mContext(),object : MyRequestBack<Map<String,List<HistoryMsgBean>>>(){
            override fun requestSuccess(result: ResultBean<Map<String, List<HistoryMsgBean>>>) {
                if (result.code == 200) {
                    // A null log list is replaced by an empty list, so the view still receives
                    // total and current.
                    val logList = result.data?.get("deviceLogList")
                    if (logList != null) {
                        mView.loadHistorySuccess(result.total,result.current,logList)
                    } else {
                        mView.loadHistorySuccess(result.total,result.current, ArrayList())
                    }
                } else {
                    // A non-200 code and a failed request both end in loadDataError.
                    mView.loadDataError()
                }
            }

            override fun requestError(throwable: Throwable) {
                super.requestError(throwable)
                mView.loadDataError()
            }
        })
    }
}
