/*
 * Declares the callbacks a mesh layer delivers to the app: mesh and adapter state, scan results,
 * and reports for lighting, scene, sensor, schedule, clock, naming, log and beacon operations. No
 * method has a default body, so every implementer must override each one, and adding a method here
 * breaks every implementer until it is updated. Most per-node reports lead with a srcType byte and
 * a nullable addr byte array before their payload. Every reference-type parameter is nullable, so
 * handlers must check arrays, strings, lists and DeviceBean values before reading them.
 */
package com.calbenor.ble.mgsmart.base

import android.bluetooth.BluetoothDevice
import com.ralrirex.connectedmesh.lib.MeshFunc
import com.ralrirex.connectedmesh.lib.util.DeviceBean

interface MeshCallBackListener {
    /**
     * status arrives as a bare Int and addr as a nullable String, unlike the byte-array addresses
     * used by the per-node reports below.
     */
    fun onMeshStatusChanged(status: Int, addr: String?)

    /**
     * Passes only a raw byte array, unlike onDataReceived below, which adds a type byte and a
     * Boolean flag.
     */
    fun onDataGenerated(data: ByteArray?)

    fun onDataReceived(type: Byte, data: ByteArray?, broadcast_flag: Boolean)

    /**
     * Callback indicating that the status of the BLE adapter changed。
     */
    fun onBluetoothAdapterChanged(status: Int)

    /**
     * Callback indicating that a device was found during a scan.
     */
    fun onConnectableDeviceFound(dev: BluetoothDevice?)

    /**
     * Callback indicating that a device advertising connectable was found during a scan.
     */
    fun onDiscoverableDeviceFound(dev: BluetoothDevice?, rssi: Int, cidPid: Int, level: Int, apperance: Int)

    /**
     * Callback indicating that a device advertising Low Power Device was found during a scan.
     */
    fun onLowPowerDeviceFound(
        btAddr: String?,
        appid: Int,
        verMajor: Int,
        verMinor: Int,
        companyId: Int,
        productId: Int,
        apperance: Int
    )

    /**
     * Callback indicating that the mesh advertising failed.
     */
    fun onAdvertiseCallback(errorcode: Int)

    /**
     * Callback the homeid advertising found a device.
     */
    fun onHomeidDeviceFound(device: String?, rssi: Int)

    /**
     * Callback indicating that a mesh was found during a scan.
     */
    fun onHomeidFound(homeid: String?, name: String?)

    /**
     * Callback indicating method auto select result.
     */
    fun onJoinMethodAutoSelect(status: Int, parameter: Int)

    /**
     * Indicates device status
     */
    fun onOnoffStatus(srcType: Byte, addr: ByteArray?, unitIndex: Byte, onoff: Byte)

    /**
     * Indicates device status
     */
    fun onLevelStatus(srcType: Byte, addr: ByteArray?, unitIndex: Byte, level: Short)

    /**
     * The three Short values are signed in Kotlin, so a handler that treats them as unsigned
     * 16-bit readings must widen them with toInt() and 0xFFFF; for example, -1 becomes 65535.
     */
    fun onHSLStatus(srcType: Byte, addr: ByteArray?, unitIndex: Byte, lightness: Short, hue: Short, saturation: Short)

    fun onCTLStatus(srcType: Byte, addr: ByteArray?, unitIndex: Byte, lightness: Short, temperature: Short, deltaUv: Short)

    /**
     * This is the only callback here that returns a value, so each implementer must decide a
     * Boolean that goes back to the caller instead of just observing.
     */
    fun onAutoOnCheckDynamic(countrolType: Int, target: ByteArray?) : Boolean

    /**
     * Calback the device status
     */
    fun onGroupManagementStatusChanged(status: Int)

    /**
     * The three IP callbacks share the same leading pair and differ only in whether a status byte
     * or an ip byte array follows.
     */
    fun onIpSetStatus(srcType: Byte, addr: ByteArray?, status: Byte)

    fun onIpCurrentGet(srcType: Byte, addr: ByteArray?, ip: ByteArray?)

    fun onIpSettingGet(srcType: Byte, addr: ByteArray?, ip: ByteArray?)

    fun onComposDataStatus(srcType: Byte, addr: ByteArray?, deviceBean: DeviceBean?)

    /**
     * Unlike most reports, this one carries no srcType or addr. The node is identified through
     * deviceBean, and dataOffset and len come alongside the data array.
     */
    fun onPingStatusVendorHandler(deviceBean: DeviceBean?, type: Byte, dataOffset: Short, data: ByteArray?, len: Int)

    fun onVendorDataReceived(srcType: Byte, addr: ByteArray?, opcode: Short, data: ByteArray?)

    /**
     * Channel messages and share results name the node by a btAddr string rather than by a
     * byte-array addr.
     */
    fun onChannelMsgReceived(btAddr: String?, channel: Byte, data: ByteArray?)

    fun onHomeidShareSendResult(btAddr: String?, status: Int)

    fun onDeviceAddStatus(device: String?, status: Int)

    fun onDeviceRebooted(srcType: Byte, addr: ByteArray?, status: Byte)

    /**
     * The naming callbacks report a status byte and the new name. The unit and group variants add
     * an Int id.
     */
    fun onDeviceNameChanged(srcType: Byte, addr: ByteArray?, status: Byte, name: String?)

    fun onMeshNameChanged(srcType: Byte, addr: ByteArray?, status: Byte, name: String?)

    fun onUnitNameChanged(srcType: Byte, addr: ByteArray?, status: Byte, unitId: Int, name: String?)

    fun onGroupNameChanged(srcType: Byte, addr: ByteArray?, status: Byte, groupId: Int, name: String?)

    /**
     * Calback provison devices capbility
     */
    fun onProvisionDeviceCapbility(staticOob: Int, inputOobSize: Int, outputOobSize: Int)

    fun onDeviceExited(srcType: Byte, addr: ByteArray?, status: Byte)

    fun onDeviceDeleted(srcType: Byte, addr: ByteArray?, status: Byte)

    /**
     * groupId is a Byte here, while onGroupNameChanged takes an Int groupId.
     */
    fun onGroupStatus(srcType: Byte, addr: ByteArray?, status: Byte, groupId: Byte, deviceBean: DeviceBean?)


    /**
     * The scene callbacks share srcType, addr, unitIndex and status. Single-scene results carry a
     * Byte sceneId, while onSceneRegStatus returns the ids as a list of Int.
     */
    fun onSceneRegStoreStatus(srcType: Byte, addr: ByteArray?, unitIndex: Byte, status: Byte,sceneId: Byte)

    fun onSceneRegDeleteStatus(srcType: Byte, addr: ByteArray?, unitIndex: Byte, status: Byte,sceneId: Byte)

    fun onSceneRecallStatus(srcType: Byte, addr: ByteArray?, unitIndex: Byte, status: Byte,sceneId: Byte)

    fun onSceneRegStatus(srcType: Byte, addr: ByteArray?, unitIndex: Byte, status: Byte,sceneList: List<Int>?)

    fun onLightnessRangeChanged(srcType: Byte, addr: ByteArray?, status: Byte,min : Short, max:Short)

    fun onLightDefaultTransitionTimeChanged(srcType: Byte, addr: ByteArray?, status: Byte, time: Int)

    /**
     * Six Int minute values arrive as three sunrise and sunset pairs.
     */
    fun onDayNightStatus(srcType: Byte, addr: ByteArray?, status: Byte, firstDaySunRiseMinute: Int, firstDaySunSetMinute: Int, summerDaySunRiseMinute: Int, summberDaySunSetMinute: Int, winterDaySunRiseMinute: Int, winterDaySunSetMinute: Int)

    fun onDbgInfo(deviceBean: DeviceBean?)

    fun onSensorSettingChanged(srcType: Byte, addr: ByteArray?, status: Byte, sensorProperty: Byte, onoff: Byte, sensitivity: Short,cadence:DeviceBean.SensorCadence?)

    /**
     * These two overloads differ only by the trailing offset, and both must be overridden.
     */
    fun onSensorDataReceived(srcType: Byte, addr: ByteArray?, sensorProperty: Byte,  data:ByteArray?, offset: Int)

    fun onSensorDataReceived(srcType: Byte, addr: ByteArray?, sensorProperty: Byte, data:ByteArray?)

    fun onSensorMotionActiveLimit(srcType: Byte, addr: ByteArray?, status: Byte, limits:List<MeshFunc.MotionActiveLimit>?)

    fun onSensorMotionStepSettingChanged(srcType: Byte, addr: ByteArray?, status: Byte, enable:Byte, step1Time:Int, step1Level:Int, step2Time :Int, step2Level :Int, finalLevel:Int, offDuration:Int)

    /**
     * The second overload adds a funcion Short and two step1 parameters. Implementers must handle
     * both forms.
     */
    fun onSensorMotionStepSettingChanged(srcType: Byte, addr: ByteArray?, status: Byte, enable:Byte, step1Time:Int, funcion :Short,step1Level:Int,step1Para1:Int,step1Para2:Int,step2Time:Int, step2Level:Int,finalLevel:Int, offDuration:Int)

    fun onSensorLuxTargetChanged(srcType: Byte, addr: ByteArray?, status: Byte, enable:Byte,  targetLux:Int, luxThreshold:Int)

    fun onSensorRawDataReceived(srcType: Byte, addr: ByteArray?, data:ByteArray?)

    fun onScheduleStatus(srcType: Byte, addr: ByteArray?, staus: Byte)

    /**
     * The overloads differ only by the part Int, and both must be overridden.
     */
    fun onScheduleList(srcType: Byte, addr: ByteArray?, part: Int, scheduleList:List<MeshFunc.ScheduleParameter>?)

    fun onScheduleList(srcType: Byte, addr: ByteArray?, scheduleList:List<MeshFunc.ScheduleParameter>?)

    /**
     * The time fields arrive as separate Ints, so the handler builds any date value itself.
     */
    fun onTimeStatus(srcType: Byte, addr: ByteArray?, staus: Byte, year:Int, month: Int, day: Int,
                     hour: Int, minute: Int, second: Int, dayofWeek: Int)

    fun onSceneToggleStatus(srcType: Byte, addr: ByteArray?, unitIndex: Byte, status: Byte, sceneId: Byte)

    /**
     * Position arrives as Float longitude and latitude, with zone and clockType as bytes.
     */
    fun onAstroStatus(srcType: Byte, addr: ByteArray?, status: Byte, enable: Byte,zone:Byte,longitude:Float,latitude:Float,clockType:Byte)

    fun onAstroRegStatus(srcType: Byte, addr: ByteArray?, status: Byte, astroList: List<DeviceBean.AstroClock>?)

    fun onDynamicStatus(srcType: Byte, addr: ByteArray?, status: Byte, enable: Byte,clockType:Byte,firstDaySunRiseMinute:Int,firstDaySunSetMinute:Int,summerDaySunRiseMinute:Int,summberDaySunSetMinute:Int,winterDaySunRiseMinute:Int,winterDaySunSetMinute:Int)

    fun onClientControlTargetStatus(srcType: Byte, addr: ByteArray?, status: Byte, controlType: Byte, controlTarget: ByteArray?)

    /**
     * Here unitIndex and status are Int rather than the Byte used by the scene callbacks.
     */
    fun onChannelConfigStatus(srcType: Byte, addr: ByteArray?, unitIndex: Int, status: Int, channelList: List<MeshFunc.ChannelConfigParameter>?)

    /**
     * The log and beacon callbacks take addr without a srcType.
     */
    fun onLogLevelGet(addr: ByteArray?, level: Byte)

    fun onLogLevelStatus(addr: ByteArray?, status: Byte)

    /**
     * Takes no arguments, so the handler cannot tell from it which node's log finished.
     */
    fun onLogDataFinish()

    fun onBeaconCheck(addr: ByteArray?, mode: Int, interval: Int, powerLevel: Int, advData: ByteArray?)

    fun onBeaconConfig(addr: ByteArray?, status: Int)

    fun onBeaconStart(addr: ByteArray?, status: Int)
}
