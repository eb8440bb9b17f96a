/*
 * Turns mesh device state into lightness, colour-temperature and percent values, and reduces a set
 * of selected devices to the fewest mesh control targets. resetControlListHome works from the home
 * screen's floor and room lists and replaces each room with no deselected items by that room's
 * group. resetControlListScene scans every device in the mesh to learn which group ids each unit
 * belongs to, then replaces each fully covered group by one GroupBean. Both send leftovers one by
 * one when there are fewer than 10, and otherwise through TempGroupUtil's temporary group. The
 * group-id checks at the end define the id layout that the scene scan relies on.
 */
package com.calbenor.ble.mgsmart.utils.ble

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.TimeUtils
import com.calbenor.ble.mgsmart.constant.APPConstant
import com.calbenor.ble.mgsmart.entity.app.DeviceType
import com.calbenor.ble.mgsmart.entity.app.FloorBean
import com.calbenor.ble.mgsmart.entity.app.GroupBean
import com.calbenor.ble.mgsmart.entity.app.IControl
import com.calbenor.ble.mgsmart.entity.app.LoopBean
import com.calbenor.ble.mgsmart.entity.app.MGDeviceBean
import com.calbenor.ble.mgsmart.entity.app.RoomBean
import com.calbenor.ble.mgsmart.utils.NumUtils
import com.ralrirex.connectedmesh.lib.util.Util
import java.util.Date

object DeviceUtil {

    /**
     * Maps 0–100 progress onto the 0–65535 level range with integer division, e.g. 50 → 3276750 /
     * 100 = 32767, and 100 → 65535.
     */
    fun getLightnessOrTemperature(progress: Int): Int {
        return (progress * 65535) / 100
    }

    /**
     * 0-65535
     */
    fun getDevLevel(dev: MGDeviceBean, loopIndex: Int): Int {
        // Stays 0 when deviceBean is null or the product type is not light, panel or curtain.
        var level = 0
        if (dev.deviceBean != null) {
            // Any out-of-range loopIndex, negative ones included, falls back to unit 0.
            var unitIndex = loopIndex
            if (dev.deviceBean!!.unitInfoList.size <= loopIndex || loopIndex < 0) {
                unitIndex = 0
            }
            val productAttr = dev.productAttr
            if (productAttr.deviceType == DeviceType.light && productAttr.isCanTemp) {
                level = dev.deviceBean!!.unitInfoList[unitIndex].ctl.lightness
                // A unit whose live value is 0 or less reports its restore value instead.
                if (level <= 0) {
                    level = dev.deviceBean!!.unitInfoList[unitIndex].restoreCtl.lightness
                }
            } else if (productAttr.deviceType == DeviceType.light) {
                level = dev.deviceBean!!.unitInfoList[unitIndex].level
                if (level <= 0) {
                    level = dev.deviceBean!!.unitInfoList[unitIndex].restoreLevel
                }
            } else if (productAttr.deviceType == DeviceType.panel) {
                // Panels have no level, so on reports full scale 65535 and off stays 0.
                if (dev.deviceBean!!.unitInfoList[unitIndex].onoff) {
                    level = 65535
                }
            } else if (productAttr.deviceType == DeviceType.curtain) {
                level = dev.deviceBean!!.unitInfoList[unitIndex].level
                if (level <= 0) {
                    level = dev.deviceBean!!.unitInfoList[unitIndex].restoreLevel
                }
            }
        }
        return level
    }

    /**
     * 0-100
     */
    fun getDevLightnessPercent(dev: MGDeviceBean, loopIndex: Int): Int {
        return Util.plLevel2Percent(getDevLevel(dev, loopIndex))
    }

    fun getDevColorTemperature(dev: MGDeviceBean, loopIndex: Int): Int {
        return Util.plLevel2Percent(getDevColorTemperatureLevel(dev, loopIndex))
    }

    fun getDevColorTemperatureK(dev: MGDeviceBean, loopIndex: Int): Int {
        // Converts percent to Kelvin at 36 per step from 2700, e.g. 50 → 4500 and 100 → 6300,
        // before handing the value to NumUtils.tempToInteger.
        return NumUtils.tempToInteger(getDevColorTemperature(dev, loopIndex) * 36 + 2700)
    }

    /**
     * 0-65535
     */
    fun getDevColorTemperatureLevel(dev: MGDeviceBean, loopIndex: Int): Int {
        var level = 0
        if (dev.deviceBean != null) {
            var unitIndex = loopIndex
            if (dev.deviceBean!!.unitInfoList.size <= loopIndex || loopIndex < 0) {
                unitIndex = 0
            }
            val productAttr = dev.productAttr
            // Tunable-white lights are checked first, so a six-unit light with isCanTemp still
            // takes this branch; temperature is read only when the unit's functionId is 4,
            // otherwise the result is 0.
            if (productAttr.deviceType == DeviceType.light && productAttr.isCanTemp) {
                if (dev.deviceBean!!.unitInfoList[unitIndex].functionId == 4) {
                    level = dev.deviceBean!!.unitInfoList[unitIndex].ctl.temperature
                }
            } else if (productAttr.deviceType == DeviceType.light && productAttr.unitSize == 6) {
                //六路灯不读取色温
            } else if (productAttr.deviceType == DeviceType.light) {
                // Other lights read ctl.temperature with no functionId check; six-unit lights
                // without isCanTemp return 0 through the empty branch above.
                level = dev.deviceBean!!.unitInfoList[unitIndex].ctl.temperature
            }
        }
        return level
    }

    fun resetControlListHome(
        sendList: List<IControl>, unSelList: List<IControl>,
        deviceType: DeviceType?, selRoom: RoomBean?, roomList: List<FloorBean>
    ): List<IControl> {
        val controlList = ArrayList<IControl>()
        // A single selected item is sent as it is, ahead of any group reduction.
        if (sendList.size == 1) {
            controlList.add(sendList.get(0))
        } else if (unSelList.isEmpty()) {
            if (selRoom == null) {
                // With no room, the group is 255 for lights, 254 for any other non-null type, and
                // 0 when no type is given.
                controlList.add(
                    GroupBean(
                        if (deviceType != null) {
                            if (deviceType == DeviceType.light) {
                                255
                            } else {
                                254
                            }
                        } else {
                            0
                        }
                    )
                )
            } else {
                // Inside a room, the room, light or curtain group id is used; any non-light type
                // gets curtainsGroupId.
                controlList.add(
                    GroupBean(
                        if (deviceType == null) {
                            selRoom.roomGroupId
                        } else {
                            if (deviceType == DeviceType.light) {
                                selRoom.lightGroupId
                            } else {
                                selRoom.curtainsGroupId
                            }
                        }
                    )
                )
            }
        } else {
            // If sendList is empty while some items are deselected, the result is an empty list.
            if (sendList.isNotEmpty()) {
                val malList = ArrayList<IControl>()
                // This is a working copy, and items claimed by a room are removed from it so they
                // are not sent twice.
                malList.addAll(sendList)
                // Room reduction only runs with no selected room; with a room selected, every item
                // goes to the per-item handling below.
                if (selRoom == null) {
                    for (floorBean in roomList) {
                        for (roomBean in floorBean.roomList) {
                            if (roomBean.deviceList.isEmpty() && roomBean.groupList.isEmpty()) {
                                continue
                            }
                            // A room holding any deselected group or device cannot be replaced by
                            // its room group.
                            if (findDevInRoom(roomBean, unSelList, deviceType)) {
                                continue
                            }
                            var count = 0
                            for (group in roomBean.groupList) {
                                // contains and remove use equals, so at most one matching entry is
                                // removed per group or device.
                                if (malList.contains(group)) {
                                    count++
                                    malList.remove(group)
                                }
                            }
                            for (dev in roomBean.deviceList) {
                                if (malList.contains(dev)) {
                                    count++
                                    malList.remove(dev)
                                }
                            }
                            // At least one of the room's items was selected, so the room's group
                            // is sent in place of those items.
                            if (count > 0) {
                                controlList.add(
                                    GroupBean(
                                        if (deviceType == null) {
                                            roomBean.roomGroupId
                                        } else {
                                            if (deviceType == DeviceType.light) {
                                                roomBean.lightGroupId
                                            } else {
                                                roomBean.curtainsGroupId
                                            }
                                        }
                                    )
                                )
                            }
                        }
                    }
                }
                val devList = ArrayList<MGDeviceBean>()
                // Leftover groups pass through unchanged, and devices with a null deviceBean are
                // dropped.
                for (control in malList) {
                    if (control is GroupBean) {
                        //群组，直接添加
                        controlList.add(control)
                    } else if (control is MGDeviceBean) {
                        if (control.deviceBean != null) {
                            control.groupId
                            devList.add(control)
                        }
                    }
                }
                // Fewer than 10 devices are sent one by one, e.g. 9 gives 9 entries; 10 or more
                // are loaded into TempGroupUtil and sent as its single tempGroup.
                if (devList.size < 10) {
                    controlList.addAll(devList)
                } else {
                    TempGroupUtil.getInstance().setNewList(devList)
                    controlList.add(TempGroupUtil.getInstance().tempGroup)
                }
            }
        }
        return controlList
    }

    fun resetControlListScene(
        sendDevList: List<MGDeviceBean>, deviceType: DeviceType
    ): List<IControl> {
        LogUtils.e("resetControlListScene开始>>" + TimeUtils.date2String(Date(), "yyyy-MM-dd HH:mm:ss"))
        val controlList = ArrayList<IControl>()
        val malList = ArrayList<MGDeviceBean>()
        // Devices with a null deviceBean are left out here, so they never reach the output.
        malList.addAll(sendDevList.filter { it.deviceBean != null })
        // groupOnPanelMap holds the all-type and room groups, and groupMap holds the custom groups
        // 100–240; each maps a group id to the device loops subscribed to it.
        val groupOnPanelMap = mutableMapOf<Int, ArrayList<LoopBean>>().withDefault { arrayListOf() }
        val groupMap = mutableMapOf<Int, ArrayList<LoopBean>>().withDefault { arrayListOf() }

        // Pre-seeding key 255 or 254 is what keeps the later !! lookups for those ids from finding
        // null.
        when (deviceType) {
            DeviceType.light -> {
                //所有灯光 面板控制组
                groupOnPanelMap[255] = arrayListOf()
            }
            DeviceType.curtain -> {
                //所有窗帘 面板控制组
                groupOnPanelMap[254] = arrayListOf()
            }
            else -> {
            }
        }

        // Groups are built from every device in the mesh, so a group counts as covered only when
        // all of its subscribers are in the send list.
        MeshUtil.getInstance().getAllDevInMesh().forEach { meshDev ->
            val productAttr =
                ProductAttrUtil.getInstance().getProductAttr(meshDev.productId, meshDev.companyId)
            // Devices of another type are skipped, though a light scan also takes in panels with
            // more than one unit.
            if (productAttr.deviceType != deviceType && !(DeviceType.light == deviceType && productAttr.deviceType == DeviceType.panel && productAttr.unitSize > 1)) {
                return@forEach
            }
            // Each unit gets one LoopBean, tagged with its index, which joins every id in that
            // unit's groupList; ids are checked in the order all-type, room light, room curtain,
            // custom, and any other id is ignored.
            meshDev.unitInfoList.forEachIndexed { i, it ->
                val loopDev = LoopBean(meshDev)
                loopDev.loopIndex = i
                it.groupList.forEach { groupId ->
                    if (deviceType == DeviceType.light && groupId == 255) {
                        //所有灯光群组
                        groupOnPanelMap[255]!!.add(loopDev)
                    } else if (deviceType == DeviceType.curtain && groupId == 254) {
                        //所有窗帘群组
                        groupOnPanelMap[254]!!.add(loopDev)
                    } else if (deviceType == DeviceType.light && isRoomLightGroupId(groupId)) {
                        //房间灯光群组
                        if (!groupOnPanelMap.containsKey(groupId)) {
                            // The containsKey check is needed because withDefault only affects
                            // getValue, not the plain get behind the !! below.
                            groupOnPanelMap[groupId] = arrayListOf()
                        }
                        groupOnPanelMap[groupId]!!.add(loopDev)
                    } else if (deviceType == DeviceType.curtain && isRoomCurtainGroupId(groupId)) {
                        //房间窗帘群组
                        if (!groupOnPanelMap.containsKey(groupId)) {
                            groupOnPanelMap[groupId] = arrayListOf()
                        }
                        groupOnPanelMap[groupId]!!.add(loopDev)
                    } else if (isGroupId(groupId)) {
                        if (!groupMap.containsKey(groupId)) {
                            groupMap[groupId] = arrayListOf()
                        }
                        groupMap[groupId]!!.add(loopDev)
                    }
                }
            }
        }
        LogUtils.e(
            "resetControlListScene mesh数据遍历完成>>" + TimeUtils.date2String(
                Date(),
                "yyyy-MM-dd HH:mm:ss"
            )
        )
        LogUtils.e("size>>" + groupOnPanelMap[255]?.size)
        // When the all-lights group holds exactly the loops of the devices to send, group 255
        // alone is sent.
        if (deviceType == DeviceType.light && groupOnPanelMap.containsKey(255) && groupOnPanelMap[255]?.size == malList.size && coversAll(malList, groupOnPanelMap[255]!!)) {
            //所有灯光
            controlList.add(GroupBean(255))
            return controlList
        }
        if (deviceType == DeviceType.curtain && groupOnPanelMap.containsKey(254) && groupOnPanelMap[254]!!.size == malList.size && coversAll(malList, groupOnPanelMap[254]!!)) {
            //所有窗帘
            controlList.add(GroupBean(254))
            return controlList
        }

        // Room and all-type groups are tried before custom groups, and each accepted group removes
        // its devices from malList.
        fitterGroupCheckAll(malList, groupOnPanelMap, controlList)

        // An empty malList means groups already cover every device.
        if (malList.isEmpty()) {
            return controlList
        }

        fitterGroupCheckAll(malList, groupMap, controlList)

        if (malList.isEmpty()) {
            return controlList
        }

        // Same threshold as resetControlListHome: fewer than 10 go individually, otherwise they go
        // through a temporary group.
        if (malList.size < 10) {
            controlList.addAll(malList)
        } else {
            TempGroupUtil.getInstance().setNewList(malList)
            controlList.add(TempGroupUtil.getInstance().tempGroup)
        }
        LogUtils.e(
            "resetControlListScene结束>>" + TimeUtils.date2String(
                Date(),
                "yyyy-MM-dd HH:mm:ss"
            )
        )
        return controlList
    }

    /**
     * Matches loops to send entries as a multiset, each loop consuming a distinct entry with the
     * same address and unit, and a loop unit of 0 also accepts an entry with unitIndex -1. The
     * result is true only if every loop matched and nothing is left, e.g. loops (A,0),(B,1)
     * against [A/-1, B/1] → true, but against [A/-1, B/1, C/0] → false.
     */
    private fun coversAll(sendList: List<MGDeviceBean>, loops: List<LoopBean>): Boolean {
        val rest = ArrayList(sendList)
        for (loop in loops) {
            val findBean = rest.find {
                loop.address == it.address && (loop.unitIndex == it.unitIndex || (loop.unitIndex == 0 && it.unitIndex == -1))
            } ?: return false
            rest.remove(findBean)
        }
        return rest.isEmpty()
    }

    /**
     * Works greedily in map iteration order: a group is added only if every loop finds a matching
     * entry in sendList, and the matched entries are then removed from the caller's list. Later
     * groups therefore only see what earlier ones left.
     */
    private fun fitterGroupCheckAll(
        sendList: MutableList<MGDeviceBean>, groupMap: MutableMap<Int, ArrayList<LoopBean>>,
        controlList: MutableList<IControl>
    ) {
        for (any in groupMap.entries) {
            val collect = any.value
            // A group with more loops than there are remaining devices cannot fit, so it is
            // skipped.
            if (collect.size <= sendList.size) {
                val matchList = ArrayList<MGDeviceBean>()
                var allFound = true
                for (loop in collect) {
                    val findBean = sendList.find {
                        //回路0 也可匹配未指定回路(-1)的设备
                        loop.address == it.address && (loop.unitIndex == it.unitIndex || (loop.unitIndex == 0 && it.unitIndex == -1))
                    }
                    if (findBean != null) {
                        matchList.add(findBean)
                    } else {
                        allFound = false
                        break
                    }
                }
                if (allFound) {
                    controlList.add(GroupBean(any.key))
                    sendList.removeAll(matchList)
                }
            }
        }
    }

    /**
     * devList 中是否有属于该房间的群组或设备
     */
    fun findDevInRoom(room: RoomBean, devList: List<IControl>, deviceType: DeviceType?): Boolean {
        // A group or device counts when its roomId equals room.id, and the first hit returns true.
        for (control in devList) {
            if (control is GroupBean && control.roomId == room.id) {
                return true
            }
            if (control is MGDeviceBean && control.roomId == room.id) {
                return true
            }
        }
        LogUtils.e("findDevInRoom>>>$room")
        return false
    }

    fun isRoomGroupId(groupId: Int): Boolean {
        // Room ids come in blocks of four starting at 1, and offset 0 of each block is the room
        // group, e.g. 1, 5, 9.
        return groupId in 1..(APPConstant.MAX_ROOM * 4) && (groupId - 1) % 4 == 0
    }

    /**
     * 灯光房间组
     */
    fun isRoomLightGroupId(groupId: Int): Boolean {
        // Offset 1 of each block is the light group, e.g. 2, 6, 10.
        return groupId in 1..(APPConstant.MAX_ROOM * 4) && (groupId - 1) % 4 == 1
    }

    /**
     * 窗帘房间组
     */
    fun isRoomCurtainGroupId(groupId: Int): Boolean {
        // Offset 2 is the curtain group, e.g. 3, 7, 11; offset 3 (4, 8, …) matches none of the
        // room checks.
        return groupId in 1..(APPConstant.MAX_ROOM * 4) && (groupId - 1) % 4 == 2
    }

    /**
     * 自定义群组
     */
    fun isGroupId(groupId: Int): Boolean {
        // The range is inclusive, so 100 and 240 both count; resetControlListScene files these ids
        // into groupMap.
        return groupId in 100..240
    }

    fun level2TempK(level: Int): Int {
        // Uses the same linear mapping as getDevColorTemperatureK without the NumUtils step: 0 →
        // 2700 and 100 → 6300.
        return level * 36 + 2700
    }
}
