/*
 * Tracks which mesh devices belong to the temporary group GROUP_ID and sends the matching group
 * add and remove requests through MeshUtil. Each device is keyed by address and unit index.
 * replaceList and startReplaceTempList compare a target list with the current map. Devices that
 * are already members are stored again without a mesh request. New devices are added, and members
 * missing from the target are removed. setNewList stages a target that startReplaceTempList
 * applies once and then clears. Every public mutator is synchronized on the instance.
 */
package com.calbenor.ble.mgsmart.utils.ble

import com.calbenor.ble.mgsmart.entity.app.GroupBean
import com.calbenor.ble.mgsmart.entity.app.MGDeviceBean
import com.ralrirex.connectedmesh.lib.MeshService
import com.ralrirex.connectedmesh.lib.util.DeviceBean
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

//临时组，用于把需要暂时显示到组里的设备加入一个临时群组，之后再去掉
class TempGroupUtil {

    @get:Synchronized
    val tempDevList : ConcurrentHashMap<String, MGDeviceBean> = ConcurrentHashMap()
    @get:Synchronized
    val tempGroup : GroupBean = GroupBean(GROUP_ID)
    private var newTempList : CopyOnWriteArrayList<MGDeviceBean> = CopyOnWriteArrayList()

    //设备尚未加入临时组时才添加
    @Synchronized
    fun addDev(dev:MGDeviceBean) {

        // The key check means that adding the same device twice sends only one mesh add request.
        if (!tempDevList.containsKey(getKey(dev))) {
            tempDevList[getKey(dev)] = dev
            MeshUtil.instance.addGroup(dev, GROUP_ID)
        }
    }

    @Synchronized
    fun delDev(dev:MGDeviceBean) {
        tempDevList.remove(getKey(dev))
        MeshUtil.instance.delGroupByDev(dev, GROUP_ID)
    }

    @Synchronized
    fun replaceList(list:List<MGDeviceBean>) {

        // Snapshot of the current members. After the loop it holds only the members that are
        // absent from the new list.
        var temMap = LinkedHashMap<String,MGDeviceBean>()
        temMap.putAll(tempDevList)

        // The map is cleared first so addDev treats every device that is not in the snapshot as
        // new. Example: members {A, B} and list [B, C] keep B, add C over the mesh, and remove A.
        tempDevList.clear()
        list.forEach {
            if (temMap.containsKey(getKey(it))) {
                temMap.remove(getKey(it))
                tempDevList[getKey(it)] = it
            } else {
                addDev(it)
            }
        }

        // delDev sends a group removal for each leftover device. Its map removal has no effect
        // because the map was already cleared.
        temMap.forEach {
            delDev(it.value)
        }

    }

    @Synchronized
    fun startReplaceTempList(){
        // An empty staged list leaves the group unchanged rather than emptying it.
        if (newTempList.isEmpty()) {
            return
        }

        var temMap = LinkedHashMap<String,MGDeviceBean>()
        temMap.putAll(tempDevList)

        tempDevList.clear()
        newTempList.forEach {
            if (temMap.containsKey(getKey(it))) {
                temMap.remove(getKey(it))
                tempDevList[getKey(it)] = it
            } else {
                addDev(it)
            }
        }

        temMap.forEach {
            delDev(it.value)
        }

        // Clearing the staged list makes later calls do nothing until setNewList runs again.
        newTempList.clear()

    }

    @Synchronized
    fun setNewList(list:List<MGDeviceBean>) {
        newTempList.clear()
        newTempList.addAll(list)
    }

    private fun getKey (dev:MGDeviceBean) : String{
        // A negative unitIndex maps to 0, so unit -1 and unit 0 of one address share the key
        // "addr_0".
        return "${dev.address}_${ if (dev.unitIndex < 0) 0 else dev.unitIndex }"
    }

    //清空临时列表，并删除网内所有设备与临时组的组关系
    @Synchronized
    fun clear() {
        tempDevList.clear()
        // Walks every unit of every device in the mesh, not just the tracked map, and removes the
        // group wherever the unit lists it.
        MeshUtil.instance.allDevInMesh.forEach {
            for ((index,it2) in it.unitInfoList.withIndex()) {
                if (it2.groupList.contains(GROUP_ID)) {
                    MeshService.getInstance().delGroups(it.vAddr, index, GROUP_ID, 2.toByte())
                }
            }
        }
    }


    companion object {

        /** Most callers reach the instance Java-style. */
        fun getInstance(): TempGroupUtil = instance

        @get:JvmName("instanceValue")
        val instance : TempGroupUtil by lazy(
                LazyThreadSafetyMode.SYNCHRONIZED
        ) {
            TempGroupUtil()
        }

        const val GROUP_ID = 0xf1
    }

}
