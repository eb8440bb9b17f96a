/*
 * Forwards a caller-built parameter map to the hand-over-mesh endpoint through the inherited
 * request, adding nothing.
 */
package com.calbenor.ble.mgsmart.model.bc

import com.calbenor.ble.mgsmart.base.BaseModel
import com.calbenor.ble.mgsmart.model.network.BaseRequestBack

class EngineerModel : BaseModel() {
    //将mesh移交给用户
    fun handOverMeshToUser(params: Map<String, Any>, tag: Any, callBack: BaseRequestBack<Any>) {
        request(mApi.handOverMesh(params), tag, callBack)
    }
}
