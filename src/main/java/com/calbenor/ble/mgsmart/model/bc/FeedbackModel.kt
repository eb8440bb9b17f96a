/*
 * Sends a caller-supplied parameter map unchanged to the save-feedback endpoint through the
 * inherited request.
 */
package com.calbenor.ble.mgsmart.model.bc

import com.calbenor.ble.mgsmart.base.BaseModel
import com.calbenor.ble.mgsmart.model.network.BaseRequestBack

class FeedbackModel : BaseModel() {
    fun saveFeedback(tag: Any, param: Map<String, Any>, callBack: BaseRequestBack<Map<String, Any>>) {
        request(mApi.onSaveFeedbackInfo(param), tag, callBack)
    }
}
