/*
 * Builds request parameter maps for group operations on a mesh and hands each one to
 * BaseModel.request with the caller's tag and callback. Group creation and device updates both
 * send a nested "group" map plus a "deviceList" of per-device maps. The other calls send flat maps
 * of ids or a name. LinkedHashMap keeps the keys in insertion order.
 */
package com.calbenor.ble.mgsmart.model.bc

import com.calbenor.ble.mgsmart.base.BaseModel
import com.calbenor.ble.mgsmart.entity.app.DeviceType
import com.calbenor.ble.mgsmart.entity.app.GroupBean
import com.calbenor.ble.mgsmart.entity.app.LoopBean
import com.calbenor.ble.mgsmart.entity.app.MGDeviceBean
import com.calbenor.ble.mgsmart.model.network.BaseRequestBack

class GroupModel : BaseModel() {

    /** 获取群组列表 */
    fun getAllGroup(meshId: String, tag: Any, callback: BaseRequestBack<Map<String, List<GroupBean>>>) {
        val params = LinkedHashMap<String, Any>()
        params["meshId"] = meshId
        request(mApi.getGroupList(params), tag, callback)
    }

    /** 获取群组设备列表 */
    fun getGroupDetail(groupId: Long, tag: Any, callback: BaseRequestBack<Map<String, Any>>) {
        val params = LinkedHashMap<String, Any>()
        params["id"] = groupId
        request(mApi.getGroupDetail(params), tag, callback)
    }

    /** 创建群组 */
    fun createGroup(
        meshId: String, groupName: String,deviceType: DeviceType, roomId: Long, devList: List<MGDeviceBean>,
        tag: Any, callback: BaseRequestBack<Map<String, GroupBean>>
    ) {
        // The new group is described by mesh, room, name and a groupType taken from
        // deviceType.key; the device entries are added below.
        val group = LinkedHashMap<String, Any?>()
        group["meshId"] = meshId
        group["roomId"] = roomId
        group["groupName"] = groupName
        group["groupType"] = deviceType.key
        val devices = ArrayList<Any>()
        devList.forEach {
            val item = LinkedHashMap<String, Any>()
            item["id"] = it.id
            item["groupId"] = it.groupId
            // Only LoopBean entries carry a real unitIndex, and every other device is sent with
            // -1; for example, a plain device with id 7 becomes {id=7, groupId=…, unitIndex=-1}.
            item["unitIndex"] = if (it is LoopBean) it.unitIndex else -1
            devices.add(item)
        }

        val params = LinkedHashMap<String, Any>()
        params["group"] = group
        params["deviceList"] = devices
        request(mApi.createGroup(params), tag, callback)
    }

    /** 删除群组 */
    fun delGroup(meshId: String, group: GroupBean, tag: Any, callback: BaseRequestBack<Any>) {
        // The group is identified by both its groupId, sent as deviceGroupId, and its id.
        val params = LinkedHashMap<String, Any>()
        params["meshId"] = meshId
        params["deviceGroupId"] = group.groupId
        params["id"] = group.id

        request(mApi.delGroup(params), tag, callback)
    }

    /** 群组重命名 */
    fun updateGroupName(name: String, group: GroupBean, tag: Any, callback: BaseRequestBack<Any>) {
        val params = LinkedHashMap<String, Any>()
        params["groupName"] = name
        params["id"] = group.id
        request(mApi.updateGroupName(params), tag, callback)
    }

    /** 修改群组设备 */
    fun updateGroupDev(
        groupId: Long, deviceGroupId: Int, roomId: Long, devList: List<MGDeviceBean>,
        tag: Any, callback: BaseRequestBack<Any>
    ) {
        // Unlike createGroup, the group here is identified by id and deviceGroupId and carries no
        // name or type; the device list is built the same way.
        val group = LinkedHashMap<String, Any?>()
        group["id"] = groupId
        group["deviceGroupId"] = deviceGroupId
        group["roomId"] = roomId
        val devices = ArrayList<Any?>()
        devList.forEach {
            val item = LinkedHashMap<String, Any>()
            item["id"] = it.id
            item["groupId"] = it.groupId
            item["unitIndex"] = if (it is LoopBean) it.unitIndex else -1
            devices.add(item)
        }

        val params = LinkedHashMap<String, Any>()
        params["group"] = group
        params["deviceList"] = devices
        request(mApi.updateGroupDev(params), tag, callback)
    }

    /** 群组交互排序 */
    fun updateGroupSort(group: GroupBean, replaceItem: GroupBean, tag: Any, callBack: BaseRequestBack<Any>) {
        val params = LinkedHashMap<String, Any>()
        // The moved group and the group it replaces are sent by id only; no positions are computed
        // here.
        params["id"] = group.id
        params["targetId"] = replaceItem.id
        request(mApi.updateGroupSort(params), tag, callBack)
    }
}
