/*
 * Fetches the history message list, passing the caller's query params through to BaseModel.request
 * unchanged.
 */
package com.calbenor.ble.mgsmart.model.bc

import com.calbenor.ble.mgsmart.base.BaseModel
import com.calbenor.ble.mgsmart.entity.app.HistoryMsgBean
import com.calbenor.ble.mgsmart.model.network.BaseRequestBack

class HistoryModel : BaseModel() {

    /** 获取历史消息列表*/
    fun loadHistory(params: Map<String, Any>, tag: Any, callBack: BaseRequestBack<Map<String, List<HistoryMsgBean>>>) {
        request(mApi.getHistoryList(params), tag, callBack)
    }
}
