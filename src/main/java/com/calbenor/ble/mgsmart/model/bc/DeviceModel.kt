/*
 * Wraps the device-related server calls. Each method packs its arguments into a string-keyed
 * parameter map and hands it to the matching mApi endpoint. Most methods then pass the result to
 * the inherited request along with the caller's tag and callback; the two Observable overloads
 * return the endpoint's stream instead. The class keeps no state of its own. The mesh id comes
 * from the caller, except in saveLog and replaceDevice, which read it from MeshUtil. Every method
 * that sends a unitIndex for an MGDeviceBean sends the LoopBean's unitIndex for loops and -1 for
 * any other device.
 */
package com.calbenor.ble.mgsmart.model.bc

import com.calbenor.ble.mgsmart.base.BaseModel
import com.calbenor.ble.mgsmart.entity.ResultBean
import com.calbenor.ble.mgsmart.entity.api.ApiRoom
import com.calbenor.ble.mgsmart.entity.app.DeviceType
import com.calbenor.ble.mgsmart.entity.app.FloorBean
import com.calbenor.ble.mgsmart.entity.app.HistoryMsgBean
import com.calbenor.ble.mgsmart.entity.app.LoopBean
import com.calbenor.ble.mgsmart.entity.app.MGDeviceBean
import com.calbenor.ble.mgsmart.entity.app.ProductAttrBean
import com.calbenor.ble.mgsmart.entity.app.RoomBean
import com.calbenor.ble.mgsmart.model.network.BaseRequestBack
import com.calbenor.ble.mgsmart.utils.NumUtils
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil
import com.calbenor.ble.mgsmart.utils.ble.ProductAttrUtil
import com.ralrirex.connectedmesh.lib.util.DeviceBean

import io.reactivex.Observable

import java.util.ArrayList

/**
 *    desc   :所有关于设备的请求
 */
class DeviceModel : BaseModel() {

    /**
     * 获取所有的数据
     */
    fun getAllData(meshId: String, tag: Any, callback: BaseRequestBack<Map<String, List<FloorBean>>>) {
        val map = mutableMapOf<String, Any>()
        map["meshId"] = meshId
        // Handed to the inherited request with tag and callback; the method returns nothing, so
        // results reach the caller only through the callback.
        request(
            mApi.getAllData(map),
            tag,
            callback
        )
    }

    /**
     * 获取所有的数据
     */
    fun getAllData(meshId: String): Observable<ResultBean<Map<String, List<FloorBean>>>> {
        val map = mutableMapOf<String, Any>()
        map["meshId"] = meshId
        // Returns the endpoint's Observable without going through request, so the caller must
        // subscribe to it. The generic cast is unchecked, so at runtime only the Observable type
        // itself is verified.
        return mApi.getAllData(map) as Observable<ResultBean<Map<String, List<FloorBean>>>>
    }

    /**
     * 获取指定类型的所有设备
     */
    fun getAllDeviceByType(meshId: String, type: DeviceType, tag: Any, callback: BaseRequestBack<Map<String, List<MGDeviceBean>>>) {
        val map = mutableMapOf<String, Any>()
        map["meshId"] = meshId
        // Filters by the type's key string, the same value DeviceTypeConverter writes, not by the
        // enum name.
        map["deviceType"] = type.key
        request(
            mApi.getAllDevice(map),
            tag,
            callback
        )
    }

    //获取设备列表(无需房间)
    fun getDeviceListNoRoom(meshId: String, tag: Any, callback: BaseRequestBack<Map<String, List<MGDeviceBean>>>) {
        val map = mutableMapOf<String, Any>()
        map["meshId"] = meshId
        request(
            mApi.getDeviceListNoRoom(map),
            tag,
            callback
        )
    }


    /**
     * 获取所有的设备
     */
    fun getAllDevice(meshId: String, tag: Any, callback: BaseRequestBack<Map<String, ArrayList<MGDeviceBean>>>) {
        val map = mutableMapOf<String, Any>()
        map["meshId"] = meshId
        // Uses the same endpoint as getAllDeviceByType, but sends no deviceType, and the callback
        // expects ArrayList values instead of List.
        request(
            mApi.getAllDevice(map),
            tag,
            callback
        )
    }

    /**
     * 获取设备列表(无需房间) ，使用rx
     */
    fun getDeviceListNoRoom(meshId: String, tag: Any): Observable<ResultBean<Map<String, List<MGDeviceBean>>>> {
        val map = mutableMapOf<String, Any>()
        map["meshId"] = meshId
        // Rx counterpart of the callback getDeviceListNoRoom above; it returns the stream for the
        // caller to subscribe to.
        return mApi.getDeviceListNoRoom(map) as Observable<ResultBean<Map<String, List<MGDeviceBean>>>>
    }

    //获取设备列表(需要房间)
    fun getDeviceListInRoom(meshId: String, deviceType: DeviceType?, tag: Any, callback: BaseRequestBack<Map<String, List<FloorBean>>>) {
        val map = mutableMapOf<String, Any>()
        map["meshId"] = meshId
        // deviceType is optional: when it is null, the key is left out of the map entirely.
        deviceType?.let { map["deviceType"] = deviceType.key }

        request(
            mApi.getDeviceListInRoom(map),
            tag,
            callback
        )
    }

    /**
     * 添加设备
     */
    fun putDevice(meshId: String, deviceList: List<DeviceBean>, tag: Any, callback: BaseRequestBack<Map<String, List<String>>>) {
        val map = mutableMapOf<String, Any>()
        map["meshId"] = meshId
        // Builds one parameter map per DeviceBean; an empty deviceList still sends the request,
        // with an empty list.
        val devices = deviceList.map {
            // productId and companyId are converted with NumUtils.shortToInt once. The same Int
            // values feed both the attribute lookup and the request.
            val productId = NumUtils.shortToInt(it.productId)
            val companyId = NumUtils.shortToInt(it.companyId)
            // Product attributes from the ProductAttrUtil singleton supply deviceName and
            // deviceType. The device is therefore registered under its product's default name.
            val productAttr = ProductAttrUtil.getInstance().getProductAttr(productId, companyId)
            return@map mutableMapOf<String, Any>().apply {
                put("mac", it.btAddrStr)
                put("deviceName", productAttr.defName)
                put("appId", it.appId)
                put("productId", productId)
                put("companyId", companyId)
                put("deviceType", productAttr.deviceType.key)
            }
        }
        map["deviceList"] = devices

        request(
            mApi.addDevice(map),
            tag,
            callback
        )
    }

    /**
     * 删除设备
     * dev 是回路的话，unitIndex传的是对应的回路索引值
     */
    fun delDevice(meshId: String, dev: MGDeviceBean, tag: Any, callback: BaseRequestBack<Any>) {
        val map = mutableMapOf<String, Any>()
        map["meshId"] = meshId
        map["mac"] = dev.address
        // A LoopBean with unitIndex 2 sends 2, and a non-loop device sends -1. In both cases mac
        // carries the device address.
        map["unitIndex"] = (dev as? LoopBean)?.unitIndex?:-1
        request(
            mApi.delDevice(map),
            tag,
            callback
        )
    }

    /**
     * 更新设备的名称
     */
    fun updateDeviceName(meshId:String,dev: MGDeviceBean, newName: String, tag: Any, callback: BaseRequestBack<Any>) {
        val map = mutableMapOf<String, Any>()
        // Only mac and deviceName are sent, so the device is identified by its address alone.
        map["mac"] = dev.address
        map["deviceName"] = newName
        request(
            mApi.updateDeviceName(map),
            tag,
            callback
        )
    }


    /**
     * 更新回路的名称
     */
    fun updateLoopName(loop: LoopBean, newName: String, tag: Any, callback: BaseRequestBack<Any>) {
        val map = mutableMapOf<String, Any>()
        // A loop is addressed by unitId plus unitIndex rather than by mac.
        map["unitId"] = loop.unitId
        map["unitIndex"] = loop.unitIndex
        map["unitName"] = newName
        request(
            mApi.updateLoop(map),
            tag,
            callback
        )
    }


    //将设备移出房间
    fun removeFormRoom(dev: MGDeviceBean,tag: Any, callback: BaseRequestBack<Any>) {
        val map = mutableMapOf<String, Any>()
        // Identified by id, not mac. unitIndex follows the same -1 rule as delDevice, and groupId
        // is the device's current groupId.
        map["id"] = dev.id

        map["unitIndex"] =  (dev as? LoopBean)?.unitIndex?:-1
        val groupId = dev.groupId

        map["groupId"] = groupId
        request(
            mApi.removeFromRoom(map),
            tag,
            callback
        )
    }

    /**
     * 获取设备支持的类型
     */
    fun getDeviceTypeList(tag: Any, callback: BaseRequestBack<Map<String, List<ProductAttrBean>>>) {
        request(
            mApi.getDeviceTypes(),
            tag,
            callback
        )
    }


    //设备移动到房间
    fun moveDeviceToRoom(room:RoomBean,deviceList:List<MGDeviceBean>,tag: Any, callback: BaseRequestBack<Any>) {
        val map = mutableMapOf<String, Any>()
        // ApiRoom carries the room id and the room's room, light and curtains group ids.
        val apiRoom = ApiRoom(room.id,room.roomGroupId,room.lightGroupId,room.curtainsGroupId)
        // Each device becomes an id/unitIndex pair, with -1 for non-loop devices. All devices in
        // the list are sent to the same room in one request.
        val deviceMap = deviceList.map { dev ->
            return@map mutableMapOf<String,Any>("id" to dev.id,"unitIndex" to ((dev as? LoopBean)?.unitIndex?:-1))
        }


        map["deviceList"] = deviceMap
        map["room"] =apiRoom
        request(
            mApi.moveToRoom(map),
            tag,
            callback
        )
    }

    //更新回路名称或者设备名称，可同时更新所在房间
    fun updateDevice(dev: MGDeviceBean, name: String, room: RoomBean?,  tag: Any, callback: BaseRequestBack<Any>) {
        val map = mutableMapOf<String, Any>()
        map["deviceId"] = dev.id

        // A loop is renamed through unitName with its own unitIndex; any other device is renamed
        // through deviceName with unitIndex -1.
        if (dev is LoopBean) {
            map["unitName"] = name
            map["unitIndex"] = dev.unitIndex
        } else {
            map["deviceName"] = name
            map["unitIndex"] = -1
        }
        // roomId is added only when a room is given, so a null room leaves it out of the request.
        room?.let { map["roomId"] = room.id }
        request(
            mApi.updateDevice(map),
            tag,
            callback
        )
    }


    //上传日志
    fun saveLog(
        logBean: HistoryMsgBean,
        tag: Any,
        callback: BaseRequestBack<Any>
    ) {
        val map = mutableMapOf<String, Any>()
        // The mesh id is read from the MeshUtil singleton at call time rather than taken from the
        // caller.
        map["meshId"] = MeshUtil.getInstance().getMeshId()
        map["content"] = logBean.content
        map["targetType"] = logBean.targetType
        map["functionType"] = logBean.functionType
        request(
            mApi.saveLog(map),
            tag,
            callback
        )

    }



    /**
     * 更新设备排序  dev 与 replaceItem 交换位置
     */
    fun updateDeviceSort(dev:MGDeviceBean,replaceItem:MGDeviceBean,tag: Any,callBack: BaseRequestBack<Any>){
        val map = mutableMapOf<String, Any>()
        // Both items are identified by sortId rather than id.
        map["id"] = dev.sortId
        map["targetId"] = replaceItem.sortId
        request(
            mApi.updateDeviceSort(map),
            tag,
            callBack
        )

    }


    /**丢弃数据**/
    fun dropDevice(dev: MGDeviceBean, tag: Any,callback: BaseRequestBack<Any>) {
        val map = mutableMapOf<String, Any>()
        // dropDevice and getDeviceDetail both identify the device by id alone.
        map["id"] = dev.id
        request(
            mApi.dropDevice(map),
            tag,
            callback
        )
    }


    //获取设备详情
    fun getDeviceDetail(dev: MGDeviceBean, tag: Any, callback: BaseRequestBack<Map<String, Any>>) {
        val map = mutableMapOf<String, Any>()
        map["id"] = dev.id
        request(
            mApi.getDeviceDetail(map),
            tag,
            callback
        )
    }

    //替换设备
    fun replaceDevice(oldDev: MGDeviceBean, newDev: MGDeviceBean, tag: Any, callback: BaseRequestBack<Any>) {

        val map = mutableMapOf<String, Any>()
        // As in saveLog, the mesh id comes from the MeshUtil singleton.
        map["meshId"] = MeshUtil.getInstance().getMeshId()
        // mac is the new device's address and replaceMac the old one's. Swapping oldDev and newDev
        // would reverse the replacement.
        map["mac"] = newDev.address
        map["replaceMac"] = oldDev.address
        request(
            mApi.replaceDev(map),
            tag,
            callback
        )
    }




}
