/*
 * Builds request bodies for creating, reading, listing, renaming, deleting and reordering scenes,
 * and sends them to the API. Most methods hand the call to the inherited request helper with the
 * caller's tag and callback; getSceneDetail instead returns the Observable. Before devices go into
 * a scene body, those from each room's device list and from its groups are merged and
 * deduplicated. A single-unit device is keyed by address, and a multi-unit device by address and
 * unitIndex of each loop. Rooms are sent as objects holding only their id.
 */
package com.calbenor.ble.mgsmart.model.bc

import com.calbenor.ble.mgsmart.base.BaseModel
import com.calbenor.ble.mgsmart.entity.ResultBean
import com.calbenor.ble.mgsmart.entity.app.LoopBean
import com.calbenor.ble.mgsmart.entity.app.MGDeviceBean
import com.calbenor.ble.mgsmart.entity.app.RoomBean
import com.calbenor.ble.mgsmart.entity.app.SceneBean
import com.calbenor.ble.mgsmart.model.network.BaseRequestBack
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil
import io.reactivex.Observable

/**
 * Holds no fields of its own: each method builds fresh maps per call and uses mApi and request
 * from BaseModel.
 */
class SceneModel : BaseModel() {
    /**
     * 创建或修改场景
     */
    fun updateOrInsertScene(
        isUpdate: Boolean,meshId: String, sceneId: Long, name: String, roomList: List<RoomBean>,
        dataList: List<RoomBean>, tag: Any, callBack: BaseRequestBack<Map<String, SceneBean>>
    ) {
        // An update identifies the existing scene by id and ignores meshId, while an insert
        // attaches the new scene to meshId and ignores sceneId.
        val sceneParams = mutableMapOf<String, Any>()
        if (isUpdate) {
            sceneParams["id"] = sceneId
        }else{
            sceneParams["meshId"] = meshId
        }
        sceneParams["sceneName"] = name
        val sceneDeviceList = mutableListOf<Any>()
        // One id is added per group entry in each room, and only this method sends groupIdList;
        // createScene and updateSceneDev leave it out.
        val groupIdList = mutableListOf<Long>()
        /*---------所有关联的设备去重 start--------*/
        val devList = mutableListOf<MGDeviceBean>()
        dataList.forEach { room ->
            val itemDevs = mutableListOf<MGDeviceBean>()
            itemDevs.addAll(room.deviceList)
            room.groupList.forEach { group ->
                groupIdList.add(group.id)
                itemDevs.addAll(group.deviceList)
            }
            // Example: a room holds single-unit device A at address X, and one of its groups holds
            // A again plus device B with unitSize 3 and three loops at unitIndex 0, 1 and 2. The
            // result is A, B0, B1 and B2, four entries, with the second A dropped.
            itemDevs.forEach { dev ->
                if (dev.productAttr.unitSize < 2) {//非多控开关
                    // find scans the list linearly and the first occurrence wins, so a later
                    // duplicate's level or on/off state is never sent.
                    val oldDev = devList.find { it.address == dev.address }
                    if (oldDev == null) {
                        devList.add(dev)
                    }
                } else {
                    // A LoopBean already stands for one unit, so it is kept itself; any other
                    // multi-unit device is replaced by its loops.
                    if (dev is LoopBean) {
                        val oldDev = devList.find {
                            it.address == dev.address && it.unitIndex == dev.unitIndex
                        }
                        if (oldDev == null) {
                            devList.add(dev)
                        }
                    } else {
                        dev.loopList.forEach { loopDev ->
                            val oldDev = devList.find {
                                it.address == loopDev.address && it.unitIndex == loopDev.unitIndex
                            }
                            if (oldDev == null) {
                                devList.add(loopDev)
                            }
                        }
                    }
                }
            }
        }
        /*---------所有关联的设备去重 end---------*/
        devList.forEach { dev ->
            val tempMap = mutableMapOf<String, Any>()
            // Values are read from the bean at call time, so the scene stores whatever level,
            // colour temperature and on/off state the beans currently hold.
            tempMap["deviceId"] = dev.id
            tempMap["mac"] = dev.address
            tempMap["companyId"] = dev.companyId
            tempMap["productId"] = dev.productId
            tempMap["unitIndex"] = dev.unitIndex
            tempMap["deviceBrightness"] = dev.level
            tempMap["deviceTemperature"] = dev.colorTemperatureLevel
            tempMap["switchType"] = dev.onOff
            sceneDeviceList.add(tempMap)
        }
        val roomIdList = mutableListOf<Any>()
        roomList.forEach { roomBean ->
            val tempMap = mutableMapOf<String, Any>()
            tempMap["id"] = roomBean.getId()
            roomIdList.add(tempMap)
        }
        val params = mutableMapOf<String, Any>()
        params["scene"] = sceneParams
        params["sceneDeviceList"] = sceneDeviceList
        params["roomList"] = roomIdList
        params["groupIdList"] = groupIdList
        // Both endpoints get the same body shape; only the contents of the scene map differ
        // between them.
        if (isUpdate) {
            request(mApi.updateSceneDev(params), tag, callBack)
        } else {
            request(mApi.createScene(params), tag, callBack)
        }
    }

    /**
     * 获取场景详情
     */
    fun getSceneDetail(sceneId: Long): Observable<ResultBean<SceneBean>> {
        // Unlike the other methods, this does not pass through request, so the caller handles
        // subscription, threading and errors.
        val params = mutableMapOf<String, Any>()
        params["id"] = sceneId
        return mApi.getSceneDetail(params)
    }


    /**
     * 创建场景
     */
    fun createScene(
        meshId: String, name: String, roomList: List<RoomBean>,
        dataList: List<RoomBean>, tag: Any, callBack: BaseRequestBack<Map<String, SceneBean>>
    ) {
        // The insert path without groupIdList, using getDevList's rules for devices.
        val params = getCommonParams(meshId, name, roomList, dataList)
        request(mApi.createScene(params), tag, callBack)
    }

    /**
     * 修改场景设备
     */
    fun updateSceneDev(
        sceneId: Long, name: String, roomList: List<RoomBean>,
        dataList: List<RoomBean>, tag: Any, callBack: BaseRequestBack<Map<String, SceneBean>>
    ) {
        // The update path without groupIdList; it differs from updateOrInsertScene in how a
        // LoopBean is treated, because devices come from getDevList.
        val sceneParams = mutableMapOf<String, Any>()
        sceneParams["id"] = sceneId
        sceneParams["sceneName"] = name
        val sceneDeviceList = mutableListOf<Any>()
        getDevList(dataList).forEach { dev ->
            val tempMap = mutableMapOf<String, Any>()
            tempMap["deviceId"] = dev.id
            tempMap["mac"] = dev.address
            tempMap["companyId"] = dev.companyId
            tempMap["productId"] = dev.productId
            tempMap["unitIndex"] = dev.unitIndex
            tempMap["deviceBrightness"] = dev.level
            tempMap["deviceTemperature"] = dev.colorTemperatureLevel
            tempMap["switchType"] = dev.onOff
            sceneDeviceList.add(tempMap)
        }
        val roomIdList = mutableListOf<Any>()
        roomList.forEach { roomBean ->
            val tempMap = mutableMapOf<String, Any>()
            tempMap["id"] = roomBean.getId()
            roomIdList.add(tempMap)
        }
        val params = mutableMapOf<String, Any>()
        params["scene"] = sceneParams
        params["sceneDeviceList"] = sceneDeviceList
        params["roomList"] = roomIdList
        request(mApi.updateSceneDev(params), tag, callBack)
    }

    /**
     * Returns the insert body; note is the list of rooms whose devices become scene entries, while
     * roomList only supplies ids for the room links.
     */
    private fun getCommonParams(
        meshId: String, sceneName: String, roomList: List<RoomBean>,
        note: List<RoomBean>
    ): MutableMap<String, Any> {
        val sceneParams = mutableMapOf<String, Any>()
        sceneParams["meshId"] = meshId
        sceneParams["sceneName"] = sceneName
        val sceneDeviceList = mutableListOf<Any>()
        // Entries follow getDevList's order: rooms in order, and within each room its own devices
        // before its groups' devices.
        getDevList(note).forEach { dev ->
            val tempMap = mutableMapOf<String, Any>()
            tempMap["deviceId"] = dev.id
            tempMap["mac"] = dev.address
            tempMap["companyId"] = dev.companyId
            tempMap["productId"] = dev.productId
            tempMap["unitIndex"] = dev.unitIndex
            tempMap["deviceBrightness"] = dev.level
            tempMap["deviceTemperature"] = dev.colorTemperatureLevel
            tempMap["switchType"] = dev.onOff
            sceneDeviceList.add(tempMap)
        }
        val roomIdList = mutableListOf<Any>()
        roomList.forEach { roomBean ->
            val tempMap = mutableMapOf<String, Any>()
            tempMap["id"] = roomBean.getId()
            roomIdList.add(tempMap)
        }
        val params = mutableMapOf<String, Any>()
        params["scene"] = sceneParams
        params["sceneDeviceList"] = sceneDeviceList
        params["roomList"] = roomIdList
        return params
    }

    /**
     * Here a device with unitSize below 2 is kept whole, one per address. Every other device
     * contributes its loops instead, one per address and unitIndex, and adds nothing if it has no
     * loops.
     */
    private fun getDevList(dataList: List<RoomBean>): MutableList<MGDeviceBean> {
        /*---------所有关联的设备去重 start--------*/
        val devList = mutableListOf<MGDeviceBean>()
        dataList.forEach { room ->
            val itemDevs = mutableListOf<MGDeviceBean>()
            itemDevs.addAll(room.deviceList)
            room.groupList.forEach { group ->
                itemDevs.addAll(group.deviceList)
            }
            // Example: devices at the same address in two rooms give one entry, built from the
            // bean seen in the first room.
            itemDevs.forEach { dev ->
                if (dev.productAttr.unitSize < 2) {
                    val oldDev = devList.find { it.address == dev.address }
                    if (oldDev == null) {
                        devList.add(dev)
                    }
                } else {
                    // Unlike updateOrInsertScene, a LoopBean with unitSize of 2 or more is not
                    // kept as itself here; only its loopList is read.
                    dev.loopList.forEach { loopDev ->
                        val oldDev = devList.find {
                            it.address == loopDev.address && it.unitIndex == loopDev.unitIndex
                        }
                        if (oldDev == null) {
                            devList.add(loopDev)
                        }
                    }
                }
            }
        }
        /*---------所有关联的设备去重 end---------*/
        return devList
    }


    /**
     * 获取场景列表
     */
    fun getSceneList(tag: Any, callBack: BaseRequestBack<Map<String, List<SceneBean>>>) {
        val params = mutableMapOf<String, Any>()
        // meshId comes from the MeshUtil singleton, so the list follows whichever mesh is current
        // when this is called.
        params["meshId"] = MeshUtil.getInstance().meshId
        request(mApi.getSceneList(params), tag, callBack)
    }

    /**
     * 修改场景名称
     */
    fun updateSceneName(id: Long, name: String, tag: Any, callBack: BaseRequestBack<Any>) {
        val params = mutableMapOf<String, Any>()
        params["id"] = id
        params["sceneName"] = name
        request(mApi.updateSceneName(params), tag, callBack)
    }

    /**
     * 删除场景
     */
    fun delScene(id: Long, tag: Any, callBack: BaseRequestBack<Any>) {
        val params = mutableMapOf<String, Any>()
        params["id"] = id
        request(mApi.delScene(params), tag, callBack)
    }

    /**
     * 更新排序
     */
    fun updateSceneSort(
        scene: SceneBean, replaceItem: SceneBean, tag: Any,
        callBack: BaseRequestBack<Any>
    ) {
        val params = mutableMapOf<String, Any>()
        // Only the two ids are sent: the scene being moved and the scene whose place it takes.
        params["id"] = scene.id
        params["targetId"] = replaceItem.id
        request(mApi.updateSceneSort(params), tag, callBack)
    }

}
