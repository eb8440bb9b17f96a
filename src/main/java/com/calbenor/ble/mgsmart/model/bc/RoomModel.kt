/*
 * Builds request bodies for floors and rooms within a mesh: listing, creating, renaming, deleting,
 * reordering, moving rooms between floors and changing a room's image. Floors and rooms are
 * addressed by Long ids, while the mesh is addressed by a String id. Each method fills a fresh map
 * and passes the API observable, tag and callback to the inherited request helper.
 */
package com.calbenor.ble.mgsmart.model.bc

import com.calbenor.ble.mgsmart.base.BaseModel
import com.calbenor.ble.mgsmart.entity.app.FloorBean
import com.calbenor.ble.mgsmart.entity.app.RoomBean
import com.calbenor.ble.mgsmart.model.network.BaseRequestBack

class RoomModel : BaseModel(){

    fun createFloor(name: String, meshId: String, tag: Any, callBack: BaseRequestBack<Any>){
        val map = mutableMapOf<String, Any>()
        map["meshId"] = meshId
        map["floorName"] = name
        request(mApi.createFloor(map),tag,callBack)
    }

    fun getFloorList(meshId: String, tag: Any, callBack: BaseRequestBack<Map<String, MutableList<FloorBean>>>){
        val map = mutableMapOf<String, Any>()
        map["meshId"] = meshId
        request(mApi.getFloorList(map),tag,callBack)
    }

    fun updateFloorName(floorId: Long, floorName: String, tag: Any, callBack: BaseRequestBack<Any>){
        val map = mutableMapOf<String, Any>()
        map["id"] = floorId
        map["floorName"] = floorName
        request(mApi.updateFloorName(map),tag,callBack)
    }

    fun delFloor(floorId: Long, tag: Any, callBack: BaseRequestBack<Any>){
        val map = mutableMapOf<String, Any>()
        map["id"] = floorId
        request(mApi.delFloor(map),tag,callBack)
    }

    fun getRoomList(floorId: Long, tag: Any, callBack: BaseRequestBack<Map<String, MutableList<RoomBean>>>){
        val map = mutableMapOf<String, Any>()
        map["floorId"] = floorId
        request(mApi.getRoomList(map),tag,callBack)
    }

    /**
     * When a room is created, meshId is sent alongside floorId, while the rename, delete and list
     * calls send only room or floor ids.
     */
    fun createRoom(floorId: Long,roomName: String,meshId: String, tag: Any, callBack: BaseRequestBack<Map<String, RoomBean>>){
        val map = mutableMapOf<String, Any>()
        map["floorId"] = floorId
        map["roomName"] = roomName
        map["meshId"] = meshId
        request(mApi.createRoom(map),tag,callBack)
    }

    /**
     * Calls the general updateRoom endpoint with only id and roomName.
     */
    fun updateRoomName(roomId: Long, roomName: String, tag: Any, callBack: BaseRequestBack<Any>){
        val map = mutableMapOf<String, Any>()
        map["id"] = roomId
        map["roomName"] = roomName
        request(mApi.updateRoom(map),tag,callBack)
    }

    fun delRoom(roomId: Long, tag: Any, callBack: BaseRequestBack<Any>){
        val map = mutableMapOf<String, Any>()
        map["id"] = roomId
        request(mApi.delRoom(map),tag,callBack)
    }

    /**
     * All rooms in roomIds go in one request under a single floorId; the list is sent as given, so
     * an empty list still makes a request.
     */
    fun moveToFloor(roomIds: List<Long>,floorId: Long, tag: Any, callBack: BaseRequestBack<Any>){
        val map = mutableMapOf<String, Any>()
        map["roomIds"] = roomIds
        map["floorId"] = floorId
        request(mApi.moveToFloor(map),tag,callBack)
    }

    /**
     * Sends the same meshId-only body as getFloorList, but to a separate endpoint.
     */
    fun getAllFloorAndRoom(meshId: String, tag: Any, callBack: BaseRequestBack<Map<String, MutableList<FloorBean>>>){
        val map = mutableMapOf<String, Any>()
        map["meshId"] = meshId
        request(mApi.getAllFloorAndRoom(map),tag,callBack)
    }

    /**
     * Sends only the two ids: id is the floor being moved and targetId is the floor whose place it
     * takes; no position number is sent.
     */
    fun updateFloorSort(floor: FloorBean,replaceItem: FloorBean, tag: Any, callBack: BaseRequestBack<Any>){
        val map = mutableMapOf<String,Any>()
        map["id"] = floor.id
        map["targetId"] = replaceItem.id
        request(mApi.updateFloorSort(map),tag,callBack)
    }

    /**
     * Uses the same id/targetId pairing as updateFloorSort, applied to rooms.
     */
    fun updateRoomSort(room: RoomBean,replaceItem: RoomBean, tag: Any, callBack: BaseRequestBack<Any>){
        val map = mutableMapOf<String,Any>()
        map["id"] = room.id
        map["targetId"] = replaceItem.id
        request(mApi.updateRoomSort(map),tag,callBack)
    }

    /**
     * params are passed on unchanged, so the caller chooses every key in the body.
     */
    fun updateRoomImg(params: Map<String, Any>, tag: Any, callBack: BaseRequestBack<Map<String, RoomBean>>){

        request(mApi.updateRoomImg(params),tag,callBack)
    }
}
