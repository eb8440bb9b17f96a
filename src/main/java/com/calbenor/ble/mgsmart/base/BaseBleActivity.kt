/*
 * Base activity for Bluetooth mesh screens: it gets app permissions and Bluetooth turned on, then
 * registers a mesh callback that passes each library event to an overridable method on the
 * activity. On each start, hasPermission is cleared and permissions are requested. A grant leads
 * to openBluetooth, and from there either straight to onBleOn or to the system enable prompt,
 * whose result is handled in onActivityResult. onResume registers meshCallback with MeshService,
 * but only when hasPermission is already true. onMeshStatusChanged drives the connection flow
 * through MeshUtil, a single 10-second timeout held in connectDisposable, optional progress
 * display and a reusable error dialog. Subclasses pick which event handlers to override and
 * whether progress is shown.
 */
package com.calbenor.ble.mgsmart.base

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Intent
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.LogUtils
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.entity.bus.BusBean
import com.calbenor.ble.mgsmart.entity.bus.RxBus
import com.calbenor.ble.mgsmart.ui.dialog.HintDialog
import com.calbenor.ble.mgsmart.utils.MyPermissionUtils
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil
import com.calbenor.ble.mgsmart.utils.vendor.VendorJ2
import com.calbenor.ble.mgsmart.utils.vendor.VendorTuya
import com.ralrirex.connectedmesh.lib.MeshCallback
import com.ralrirex.connectedmesh.lib.MeshFunc
import com.ralrirex.connectedmesh.lib.MeshService
import com.ralrirex.connectedmesh.lib.util.DeviceBean
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/**
 * Description: 主要处理mesh一些回调
 */
abstract class BaseBleActivity<V : BaseView, P : BasePresenter<V>> : BaseActivity<V, P>(), MeshCallBackListener {

    protected var bleOptimizing = false //是不是正在优化连接

    /**
     * Gates registerMeshCallBack. Every onStart sets it back to false, and only the grant callback
     * in requestPermission sets it to true again.
     */
    protected var hasPermission: Boolean = false //申请的权限是否成功
    /**
     * 蓝牙是否打开了
     */
    protected var bluetoothIsOpen: Boolean = false

    /**
     * Request code passed to startActivityForResult for the Bluetooth enable prompt;
     * onActivityResult only reacts to results that carry this code.
     */
    private val REQUEST_BLE = 1

    companion object {
        /**
         * Used as the tag for the per-event LogUtils calls in the default handlers below.
         */
        const val TAG = "BaseBleActivity == >>"
    }

    /**
     * Holds the one pending connection timeout. Whenever a new timeout starts, the old one is
     * disposed first, so at most one timer is live. It is also disposed on connect complete, on
     * mesh init success and in onDestroy.
     */
    private var connectDisposable: Disposable? = null
    /**
     * 连接失败提示框
     */
    protected var connectErrorDialog: HintDialog? = null

    /**
     * mesh回调，全部转发给当前页面处理
     */
    private var meshCallback: MeshCallback = object : MeshCallback() {
        // Each override in this object calls the activity method of the same name with the same
        // arguments. Library events therefore land in the activity's MeshCallBackListener methods,
        // which subclasses override. The activity methods take nullable parameters, so the
        // non-null values from the callback pass straight through.
        override fun onDataReceived(type: Byte, data: ByteArray, broadcast_flag: Boolean) {
            this@BaseBleActivity.onDataReceived(type, data, broadcast_flag)
        }

        override fun onAdvertiseCallback(errorcode: Int) {
            this@BaseBleActivity.onAdvertiseCallback(errorcode)
        }

        override fun onHomeidFound(homeid: String, name: String) {
            this@BaseBleActivity.onHomeidFound(homeid, name)
        }

        override fun onConnectableDeviceFound(dev: BluetoothDevice) {
            this@BaseBleActivity.onConnectableDeviceFound(dev)
        }

        override fun onDiscoverableDeviceFound(dev: BluetoothDevice, rssi: Int, cidPid: Int, level: Int, apperance: Int) {
            this@BaseBleActivity.onDiscoverableDeviceFound(dev, rssi, cidPid, level, apperance)
        }

        override fun onHomeidDeviceFound(device: String, rssi: Int) {
            this@BaseBleActivity.onHomeidDeviceFound(device, rssi)
        }

        override fun onProvisionDeviceCapbility(staticOob: Int, inputOobSize: Int, outputOobSize: Int) {
            this@BaseBleActivity.onProvisionDeviceCapbility(staticOob, inputOobSize, outputOobSize)
        }

        override fun onLogLevelGet(addr: ByteArray, level: Byte) {
            this@BaseBleActivity.onLogLevelGet(addr, level)
        }

        override fun onLogLevelStatus(addr: ByteArray, status: Byte) {
            this@BaseBleActivity.onLogLevelStatus(addr, status)
        }

        override fun onLogDataFinish() {
            this@BaseBleActivity.onLogDataFinish()
        }

        override fun onMeshStatusChanged(status: Int, addr: String) {
            this@BaseBleActivity.onMeshStatusChanged(status, addr)
        }

        override fun onDeviceAddStatus(device: String, status: Int) {
            this@BaseBleActivity.onDeviceAddStatus(device, status)
        }

        override fun onComposDataStatus(srcType: Byte, addr: ByteArray?, deviceBean: DeviceBean) {
            this@BaseBleActivity.onComposDataStatus(srcType, addr, deviceBean)
        }

        override fun onGroupStatus(srcType: Byte, addr: ByteArray?, status: Byte, groupId: Byte, deviceBean: DeviceBean) {
            this@BaseBleActivity.onGroupStatus(srcType, addr, status, groupId, deviceBean)
        }

        override fun onOnoffStatus(srcType: Byte, addr: ByteArray?, unitIndex: Byte, onoff: Byte) {
            this@BaseBleActivity.onOnoffStatus(srcType, addr, unitIndex, onoff)
        }

        override fun onLevelStatus(srcType: Byte, addr: ByteArray?, unitIndex: Byte, level: Short) {
            this@BaseBleActivity.onLevelStatus(srcType, addr, unitIndex, level)
        }

        override fun onCTLStatus(srcType: Byte, addr: ByteArray?, unitIndex: Byte, lightness: Short, temperature: Short, deltaUv: Short) {
            this@BaseBleActivity.onCTLStatus(srcType, addr, unitIndex, lightness, temperature, deltaUv)
        }

        override fun onHSLStatus(srcType: Byte, addr: ByteArray?, unitIndex: Byte, lightness: Short, hue: Short, saturation: Short) {
            this@BaseBleActivity.onHSLStatus(srcType, addr, unitIndex, lightness, hue, saturation)
        }

        override fun onSceneRegStoreStatus(srcType: Byte, addr: ByteArray?, unitIndex: Byte, status: Byte, sceneId: Byte) {
            this@BaseBleActivity.onSceneRegStoreStatus(srcType, addr, unitIndex, status, sceneId)
        }

        override fun onSceneRegDeleteStatus(srcType: Byte, addr: ByteArray?, unitIndex: Byte, status: Byte, sceneId: Byte) {
            this@BaseBleActivity.onSceneRegDeleteStatus(srcType, addr, unitIndex, status, sceneId)
        }

        override fun onSceneRegStatus(srcType: Byte, addr: ByteArray?, unitIndex: Byte, status: Byte, sceneList: List<Int>) {
            this@BaseBleActivity.onSceneRegStatus(srcType, addr, unitIndex, status, sceneList)
        }

        override fun onSceneRecallStatus(srcType: Byte, addr: ByteArray?, unitIndex: Byte, status: Byte, sceneId: Byte) {
            this@BaseBleActivity.onSceneRecallStatus(srcType, addr, unitIndex, status, sceneId)
        }

        override fun onDeviceExited(srcType: Byte, addr: ByteArray?, status: Byte) {
            this@BaseBleActivity.onDeviceExited(srcType, addr, status)
        }

        override fun onDeviceDeleted(srcType: Byte, addr: ByteArray?, status: Byte) {
            this@BaseBleActivity.onDeviceDeleted(srcType, addr, status)
        }

        override fun onDeviceRebooted(srcType: Byte, addr: ByteArray?, status: Byte) {
            this@BaseBleActivity.onDeviceRebooted(srcType, addr, status)
        }

        override fun onMeshNameChanged(srcType: Byte, addr: ByteArray?, status: Byte, name: String) {
            this@BaseBleActivity.onMeshNameChanged(srcType, addr, status, name)
        }

        override fun onDeviceNameChanged(srcType: Byte, addr: ByteArray?, status: Byte, name: String) {
            this@BaseBleActivity.onDeviceNameChanged(srcType, addr, status, name)
        }

        override fun onGroupNameChanged(srcType: Byte, addr: ByteArray?, status: Byte, groupId: Int, name: String) {
            this@BaseBleActivity.onGroupNameChanged(srcType, addr, status, groupId, name)
        }

        override fun onUnitNameChanged(srcType: Byte, addr: ByteArray?, status: Byte, unitId: Int, name: String) {
            this@BaseBleActivity.onUnitNameChanged(srcType, addr, status, unitId, name)
        }

        override fun onGroupManagementStatusChanged(status: Int) {
            this@BaseBleActivity.onGroupManagementStatusChanged(status)
        }

        override fun onVendorDataReceived(srcType: Byte, addr: ByteArray?, opcode: Short, data: ByteArray) {
            this@BaseBleActivity.onVendorDataReceived(srcType, addr, opcode, data)
        }

        override fun onJoinMethodAutoSelect(status: Int, parameter: Int) {
            this@BaseBleActivity.onJoinMethodAutoSelect(status, parameter)
        }

        override fun onBluetoothAdapterChanged(status: Int) {
            this@BaseBleActivity.onBluetoothAdapterChanged(status)
        }

        override fun onLightnessRangeChanged(srcType: Byte, addr: ByteArray?, status: Byte, min: Short, max: Short) {
            this@BaseBleActivity.onLightnessRangeChanged(srcType, addr, status, min, max)
        }

        override fun onSensorSettingChanged(srcType: Byte, addr: ByteArray?, status: Byte, sensorProperty: Byte, onoff: Byte, sensitivity: Short, cadence: DeviceBean.SensorCadence) {
            this@BaseBleActivity.onSensorSettingChanged(srcType, addr, status, sensorProperty, onoff, sensitivity, cadence)
        }

        override fun onSensorLuxTargetChanged(srcType: Byte, addr: ByteArray?, status: Byte, enable: Byte, targetLux: Int, luxThreshold: Int) {
            this@BaseBleActivity.onSensorLuxTargetChanged(srcType, addr, status, enable, targetLux, luxThreshold)
        }

        override fun onAstroStatus(srcType: Byte, addr: ByteArray?, status: Byte, enable: Byte, zone: Byte, longitude: Float, latitude: Float, clockType: Byte) {
            this@BaseBleActivity.onAstroStatus(srcType, addr, status, enable, zone, longitude, latitude, clockType)
        }

        override fun onAstroRegStatus(srcType: Byte, addr: ByteArray?, status: Byte, astroList: List<DeviceBean.AstroClock>) {
            this@BaseBleActivity.onAstroRegStatus(srcType, addr, status, astroList)
        }

        override fun onClientControlTargetStatus(srcType: Byte, addr: ByteArray?, status: Byte, controlType: Byte, controlTarget: ByteArray) {
            this@BaseBleActivity.onClientControlTargetStatus(srcType, addr, status, controlType, controlTarget)
        }

        override fun onTimeStatus(srcType: Byte, addr: ByteArray?, staus: Byte, year: Int, month: Int, day: Int, hour: Int, minute: Int, second: Int, dayofWeek: Int) {
            this@BaseBleActivity.onTimeStatus(srcType, addr, staus, year, month, day, hour, minute, second, dayofWeek)
        }

        override fun onScheduleStatus(srcType: Byte, addr: ByteArray?, staus: Byte) {
            this@BaseBleActivity.onScheduleStatus(srcType, addr, staus)
        }

        override fun onChannelConfigStatus(srcType: Byte, addr: ByteArray?, unitIndex: Int, status: Int, channelList: List<MeshFunc.ChannelConfigParameter>) {
            this@BaseBleActivity.onChannelConfigStatus(srcType, addr, unitIndex, status, channelList)
        }

        override fun onHomeidShareSendResult(btAddr: String, status: Int) {
            this@BaseBleActivity.onHomeidShareSendResult(btAddr, status)
        }

        override fun onChannelMsgReceived(btAddr: String, channel: Byte, data: ByteArray) {
            this@BaseBleActivity.onChannelMsgReceived(btAddr, channel, data)
        }

        override fun onPingStatusVendorHandler(deviceBean: DeviceBean, type: Byte, dataOffset: Short, data: ByteArray, len: Int) {
            this@BaseBleActivity.onPingStatusVendorHandler(deviceBean, type, dataOffset, data, len)
        }

        override fun onLightDefaultTransitionTimeChanged(srcType: Byte, addr: ByteArray?, status: Byte, time: Int) {
            this@BaseBleActivity.onLightDefaultTransitionTimeChanged(srcType, addr, status, time)
        }

        override fun onIpCurrentGet(srcType: Byte, addr: ByteArray?, ip: ByteArray?) {
            this@BaseBleActivity.onIpCurrentGet(srcType, addr, ip)
        }

        override fun onAutoOnCheckDynamic(countrolType: Int, target: ByteArray?): Boolean {
            // This is the only forwarded event that returns a value. Whatever the activity (or a
            // subclass) decides is handed back to the library unchanged.
            return this@BaseBleActivity.onAutoOnCheckDynamic(countrolType, target)
        }

        override fun onIpSettingGet(srcType: Byte, addr: ByteArray?, ip: ByteArray?) {
            this@BaseBleActivity.onIpSettingGet(srcType, addr, ip)
        }

        override fun onDataGenerated(data: ByteArray?) {
            this@BaseBleActivity.onDataGenerated(data)
        }

        override fun onDynamicStatus(srcType: Byte, addr: ByteArray?, status: Byte, enable: Byte, clockType: Byte, firstDaySunRiseMinute: Int, firstDaySunSetMinute: Int, summerDaySunRiseMinute: Int, summberDaySunSetMinute: Int, winterDaySunRiseMinute: Int, winterDaySunSetMinute: Int) {
            this@BaseBleActivity.onDynamicStatus(srcType, addr, status, enable, clockType, firstDaySunRiseMinute, firstDaySunSetMinute, summerDaySunRiseMinute, summberDaySunSetMinute, winterDaySunRiseMinute, winterDaySunSetMinute)
        }

        override fun onIpSetStatus(srcType: Byte, addr: ByteArray?, status: Byte) {
            this@BaseBleActivity.onIpSetStatus(srcType, addr, status)
        }

        override fun onLowPowerDeviceFound(btAddr: String?, appid: Int, verMajor: Int, verMinor: Int, companyId: Int, productId: Int, apperance: Int) {
            this@BaseBleActivity.onLowPowerDeviceFound(btAddr, appid, verMajor, verMinor, companyId, productId, apperance)
        }

        override fun onDbgInfo(deviceBean: DeviceBean?) {
            this@BaseBleActivity.onDbgInfo(deviceBean)
        }

        override fun onBeaconConfig(addr: ByteArray?, status: Int) {
            this@BaseBleActivity.onBeaconConfig(addr, status)
        }

        override fun onBeaconStart(addr: ByteArray?, status: Int) {
            this@BaseBleActivity.onBeaconStart(addr, status)
        }

        override fun onBeaconCheck(addr: ByteArray?, mode: Int, interval: Int, powerLevel: Int, advData: ByteArray?) {
            this@BaseBleActivity.onBeaconCheck(addr, mode, interval, powerLevel, advData)
        }

        override fun onSceneToggleStatus(srcType: Byte, addr: ByteArray?, unitIndex: Byte, status: Byte, sceneId: Byte) {
            this@BaseBleActivity.onSceneToggleStatus(srcType, addr, unitIndex, status, sceneId)
        }

        override fun onSensorRawDataReceived(srcType: Byte, addr: ByteArray?, data: ByteArray?) {
            this@BaseBleActivity.onSensorRawDataReceived(srcType, addr, data)
        }

        override fun onScheduleList(srcType: Byte, addr: ByteArray?, part: Int, scheduleList: List<MeshFunc.ScheduleParameter>?) {
            this@BaseBleActivity.onScheduleList(srcType, addr, part, scheduleList)
        }

        override fun onSensorDataReceived(srcType: Byte, addr: ByteArray?, sensorProperty: Byte, data: ByteArray?) {
            this@BaseBleActivity.onSensorDataReceived(srcType, addr, sensorProperty, data)
        }

        override fun onSensorMotionActiveLimit(srcType: Byte, addr: ByteArray?, status: Byte, limits: List<MeshFunc.MotionActiveLimit>?) {
            this@BaseBleActivity.onSensorMotionActiveLimit(srcType, addr, status, limits)
        }

        override fun onSensorMotionStepSettingChanged(srcType: Byte, addr: ByteArray?, status: Byte, enable: Byte, step1Time: Int, funcion: Short, step1Level: Int, step1Para1: Int, step1Para2: Int, step2Time: Int, step2Level: Int, finalLevel: Int, offDuration: Int) {
            this@BaseBleActivity.onSensorMotionStepSettingChanged(srcType, addr, status, enable, step1Time, funcion, step1Level, step1Para1, step1Para2, step2Time, step2Level, finalLevel, offDuration)
        }

        override fun onDayNightStatus(srcType: Byte, addr: ByteArray?, status: Byte, firstDaySunRiseMinute: Int, firstDaySunSetMinute: Int, summerDaySunRiseMinute: Int, summberDaySunSetMinute: Int, winterDaySunRiseMinute: Int, winterDaySunSetMinute: Int) {
            this@BaseBleActivity.onDayNightStatus(srcType, addr, status, firstDaySunRiseMinute, firstDaySunSetMinute, summerDaySunRiseMinute, summberDaySunSetMinute, winterDaySunRiseMinute, winterDaySunSetMinute)
        }
    }

    /**
     * Reached in two ways: directly when the adapter is already enabled, or after the user accepts
     * the enable prompt. It records that Bluetooth is on and passes 0 to
     * MeshService.set_filelog_level.
     */
    protected open fun onBleOn() {
        bluetoothIsOpen = true
        MeshService.set_filelog_level(0)
    }

    override fun onResume() {
        super.onResume()
        LogUtils.e(".....onResume")
        // Runs on every resume, so the callback is registered again each time the screen comes to
        // the front, provided the permission and service checks below pass.
        registerMeshCallBack()
    }

    /**
     * 注册mesh回调
     */
    protected open fun registerMeshCallBack() {
        //注册回调函数
        if (MeshService.getInstance() != null && hasPermission) {
            // Registration is skipped when MeshService has no instance yet or hasPermission is
            // false. Because onStart clears the flag, this only registers if the grant callback
            // has already run before onResume.
            MeshService.getInstance().API_register_mesh_callback(meshCallback)

        }
    }

    override fun onStart() {
        super.onStart()
        // Reset before each request so that permissions revoked while the activity was stopped are
        // not assumed to still be granted.
        hasPermission = false
        requestPermission()
    }

    /**
     * 申请权限
     */
    protected open fun requestPermission() {
        // The result comes back asynchronously through the callback object. Only a grant goes on
        // to the Bluetooth checks.
        MyPermissionUtils.requestAPPPer(this, object : MyPermissionUtils.OnMyPermissionUtilsBack {
            override fun onGrantedPermission() {
                hasPermission = true
                // Bluetooth is only checked after permissions are granted, so onBleOn never runs
                // without permission.
                openBluetooth()
            }

            override fun onCancelPermission() {
                // A denial goes to the onRequestPermissionError hook, which does nothing unless a
                // subclass overrides it.
                onRequestPermissionError()
            }
        })
    }

    protected open fun openBluetooth() {
        //判断蓝牙是否打开了
        val manager = getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        val mBluetoothAdapter = manager.adapter
        // A null adapter means the device has no Bluetooth adapter. In that case nothing happens:
        // no prompt is shown and onBleOn is never called.
        if (mBluetoothAdapter != null) {
            if (mBluetoothAdapter.isEnabled) {
                LogUtils.e("蓝牙 已经打开了.....")
                onBleOn()
            } else {
                //还未打开，去开启
                LogUtils.e("蓝牙还未打开，正在请求开启蓝牙...")
                // The adapter is present but disabled, so the user is asked to enable it through
                // the system dialog.
                requestOpenBluetooth()
            }
        }
    }

    private fun requestOpenBluetooth() {
        val enableBtIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
        // The user's answer arrives in onActivityResult under REQUEST_BLE.
        startActivityForResult(enableBtIntent, REQUEST_BLE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results for other request codes are left to the superclass and subclasses.
        if (requestCode == REQUEST_BLE) {
            if (resultCode == Activity.RESULT_OK) {
                // On RESULT_OK Bluetooth is treated as on. Any other result goes back through
                // openBluetooth, which shows the prompt again while the adapter stays disabled, so
                // repeated refusals bring the dialog back each time.
                onBleOn()
            } else {
                //继续请求开启蓝牙
                openBluetooth()
            }
        }
    }

    /**
     * 收到mesh发来的数据
     *
     * @param type           数据类型
     * @param data           自定义数据
     * @param broadcast_flag 是否是广播数据
     */
    override fun onDataReceived(type: Byte, data: ByteArray?, broadcast_flag: Boolean) {
        // This handler and most of the ones below only log, with a numbered label. Subclasses
        // override the events they need and inherit the rest.
        LogUtils.e(TAG, "1、onDataReceived")
    }

    override fun onAdvertiseCallback(errorcode: Int) {
        LogUtils.e(TAG, "2、onAdvertiseCallback")
    }

    override fun onHomeidFound(homeid: String?, name: String?) {
        LogUtils.e(TAG, "3、onHomeidFound  homeid=$homeid   name=$name")
    }

    override fun onConnectableDeviceFound(dev: BluetoothDevice?) {
        LogUtils.e(TAG, "4、onConnectableDeviceFound   devMac=" + dev?.address + "   devName=" + dev?.name)
    }

    override fun onDiscoverableDeviceFound(dev: BluetoothDevice?, rssi: Int, cidPid: Int, level: Int, apperance: Int) {
        LogUtils.e(TAG, "5、onDiscoverableDeviceFound")
    }

    override fun onHomeidDeviceFound(device: String?, rssi: Int) {

    }

    /**
     * 设备添加状态，标记需要更新mesh名称
     */
    override fun onDeviceAddStatus(device: String?, status: Int) {
        LogUtils.e(TAG, "12、onDeviceAddStatus   device=$device    status=$status ")
        // Sets a process-wide flag on BaseApplication when a device-add status arrives. Whatever
        // reads the flag later can tell that the mesh name needs updating.
        BaseApplication.isUpdateMeshName = true
    }

    override fun onProvisionDeviceCapbility(staticOob: Int, inputOobSize: Int, outputOobSize: Int) {
        LogUtils.e(TAG, "7、onProvisionDeviceCapbility")
    }

    override fun onLogLevelGet(addr: ByteArray?, level: Byte) {
        LogUtils.e(TAG, "8、onLogLevelGet   addr=$addr   level=$level")
    }

    override fun onLogLevelStatus(addr: ByteArray?, status: Byte) {
        LogUtils.e(TAG, "9、onLogLevelStatus  addr=$addr   status=$status")
    }

    override fun onLogDataFinish() {
        LogUtils.e(TAG, "10、onLogDataFinish")
    }

    override fun onMeshStatusChanged(status: Int, addr: String?) {
        LogUtils.e(TAG, "11、onMeshStatusChanged    status=$status   addr=$addr")
        // All status handling is posted to the main thread, so MeshUtil state changes, progress
        // display and the error dialog are touched from the UI thread whichever thread the library
        // calls from.
        runOnUiThread {
            // Status codes are read as the log text describes. Codes not listed here, such as 10,
            // fall through with nothing done beyond the log above.
            when (status) {
                0 -> LogUtils.d("==>> mesh扫描中")
                1 -> LogUtils.d("==>> mesh连接中")
                2 -> LogUtils.d("==>> mesh 重新连接中")
                3 -> {
                    LogUtils.d("==>> mesh 连接完成")
                    MeshUtil.getInstance().setConnectState(true)
                    // The link is up but devices are still initialising, so a 10-second window
                    // starts. If nothing later cancels it, the outcome is decided by
                    // MeshUtil.isConnect when the timer fires.
                    startConnectTimeOut("正在初始化设备")
                }
                4 -> {
                    LogUtils.d("==>> mesh 连接好了")
                    MeshUtil.getInstance().setConnectState(true)
                }
                5 -> {
                    MeshUtil.getInstance().setConnectState(false)
                    LogUtils.d("==>> mesh 连接断开 是否连接：" + MeshUtil.getInstance().needReConnect())
                    //连接断开之后要进行重连
                    if (MeshUtil.getInstance().needReConnect()) {
                        MeshUtil.getInstance().reConnectMesh()
                    }
                }
                6 -> {
                    LogUtils.d("==>> mesh 已经加入了mesh")
                    // Once the phone has joined the mesh, MeshUtil is asked to set the mesh name.
                    MeshUtil.getInstance().setMeshName()
                }
                7 -> {
                    LogUtils.d("==>> mesh mesh发生改变 需要刷新设备")
                    MeshUtil.getInstance().onMeshDeviceChange()
                }
                8 -> {
                    val serviceDataSize = MeshService.getInstance().API_get_list().size
                    val dev_num = MeshService.getInstance().API_get_dev_num()
                    LogUtils.d("==>>> mesh mesh的设备列表发生改变 devNum: $dev_num size: $dev_num status: $status addr: $addr")
                    // Connection counts as complete once the service's device list is as long as
                    // the device count. For example, with a list size of 3 and dev_num 5 the
                    // timeout restarts with the text "3/5". When a later status 8 finds 5 and 5,
                    // it posts mesh_connect_success on RxBus and calls onConnectComplete.
                    if (dev_num == serviceDataSize) {
                        RxBus.get().post(BusBean(R.id.mesh_connect_success).setObj(0))
                        onConnectComplete()
                    } else {
                        startConnectTimeOut("正在初始化设备：$serviceDataSize/$dev_num")
                    }
                    //mesh初始化成功后取消连接倒计时
                    if (MeshUtil.getInstance().isMeshInitSuccess) {
                        connectDisposable?.dispose()
                        MeshUtil.getInstance().setConnectState(true)
                        if (meshConnectLoading()) {
                            hintProgress()
                        }
                    }
                }
                9 -> {
                    MeshUtil.getInstance().setConnectState(false)
                    // A wrong password marks the connection as down, but no dialog is shown here.
                    LogUtils.d("==>> mesh 密码错误")
                }
                11 -> LogUtils.d("==>> mesh Peripheral")
                12 -> {
                    LogUtils.d(TAG, "==>> mesh连接失败")
                    MeshUtil.getInstance().setConnectState(false)
                    // Any loading indicator is hidden before the error dialog appears, so the two
                    // are not on screen together.
                    if (meshConnectLoading()) {
                        hintProgress()
                    }
                    onConnectFailure()
                }
                13 -> {
                    // Marks on the application that the mesh should be rejoined.
                    // onBluetoothAdapterChanged clears this flag while Bluetooth is turning off.
                    BaseApplication.needReJoin = true
                    LogUtils.d("==>> mesh开始连接")
                    startConnectTimeOut("正在连接mesh网络")
                }
            }
        }
    }

    /**
     * 开始连接，超时处理
     */
    protected open fun startConnectTimeOut(msg: String) {
        // Progress is shown only for screens that return true from meshConnectLoading.
        if (meshConnectLoading()) {
            showProgress(msg)
        }
        //10s后根据连接状态判断成功或失败
        connectDisposable?.dispose()
        // Cancelling the previous timer first means every call restarts the full 10 seconds. For
        // example, status 3 at t=0 followed by status 8 at t=4 makes the check run at t=14, not
        // t=10.
        connectDisposable = Observable.just(0)
                .delay(10, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<Int> {
                    override fun accept(integer: Int) {
                        // The delay runs on a new thread, but observeOn puts this accept call on
                        // the main thread. Success or failure depends only on MeshUtil.isConnect
                        // at the moment the timer fires.
                        if (!MeshUtil.getInstance().isConnect) {
                            onConnectFailure()
                        } else {
                            onConnectComplete()
                        }
                        if (meshConnectLoading()) {
                            hintProgress()
                        }
                    }
                })
    }

    /**
     * 是不是需要显示连接的lodaing
     */
    protected open fun meshConnectLoading(): Boolean {
        // Defaults to false, so the base class never shows or hides progress for connection steps.
        // Screens that want a loading indicator override this.
        return false
    }

    /**
     * 连接失败
     */
    protected fun onConnectFailure() {
        // A finishing activity shows no dialog.
        if (isFinishing) {
            return
        }
        // Any dialog already on screen is dismissed before it is shown again, so repeated failures
        // do not stack it.
        connectErrorDialog?.dismiss()
        // The dialog is built once and then reused. Its confirm button asks MeshUtil to reconnect,
        // and the cancel button has no callback set here.
        if (null == connectErrorDialog) {
            connectErrorDialog = HintDialog(this)
                    .setLeftBtnText("取消")
                    .setMessage("Mesh网络连接失败，是否重连？")
                    .setRightBtnText("重连")
                    .setIconState(HintDialog.State.Error)
                    .setSureCallback {
                        MeshUtil.getInstance().reConnectMesh()
                    }
        }
        // The activity is checked again through ActivityUtils right before showing, so show is not
        // called on a destroyed activity.
        if (ActivityUtils.isActivityAlive(this)) {
            connectErrorDialog?.show()
        }
    }

    /**
     * 连接完成
     */
    open fun onConnectComplete() {
        // MeshUtil is notified and the timer cancelled before the finishing check, so both happen
        // even while the activity is closing. Only hiding the progress is skipped in that case.
        MeshUtil.getInstance().onConnectComplete()
        connectDisposable?.dispose()
        if (isFinishing) {
            return
        }
        if (meshConnectLoading()) {
            hintProgress()
        }
    }

    override fun onComposDataStatus(srcType: Byte, addr: ByteArray?, deviceBean: DeviceBean?) {
        LogUtils.e(TAG, "13、onComposDataStatus   ")
    }

    override fun onGroupStatus(srcType: Byte, addr: ByteArray?, status: Byte, groupId: Byte, deviceBean: DeviceBean?) {
        LogUtils.e(TAG, "14、onGroupStatus")
    }

    override fun onOnoffStatus(srcType: Byte, addr: ByteArray?, unitIndex: Byte, onoff: Byte) {
        LogUtils.e(TAG, "15、onOnoffStatus")
    }

    override fun onLevelStatus(srcType: Byte, addr: ByteArray?, unitIndex: Byte, level: Short) {
        LogUtils.e(TAG, "16、onLevelStatus")
    }

    override fun onCTLStatus(srcType: Byte, addr: ByteArray?, unitIndex: Byte, lightness: Short, temperature: Short, deltaUv: Short) {
        LogUtils.e(TAG, "17、onCTLStatus")
    }

    override fun onHSLStatus(srcType: Byte, addr: ByteArray?, unitIndex: Byte, lightness: Short, hue: Short, saturation: Short) {
        LogUtils.e(TAG, "18、onHSLStatus")
    }

    override fun onSceneRegStoreStatus(srcType: Byte, addr: ByteArray?, unitIndex: Byte, status: Byte, sceneId: Byte) {
        LogUtils.e(TAG, "19、onSceneRegStoreStatus")
    }

    override fun onSceneRegDeleteStatus(srcType: Byte, addr: ByteArray?, unitIndex: Byte, status: Byte, sceneId: Byte) {
        LogUtils.e(TAG, "20、onSceneRegDeleteStatus")
    }

    override fun onSceneRegStatus(srcType: Byte, addr: ByteArray?, unitIndex: Byte, status: Byte, sceneList: List<Int>?) {
        LogUtils.e(TAG, "21、onSceneRegStatus")
    }

    override fun onSceneRecallStatus(srcType: Byte, addr: ByteArray?, unitIndex: Byte, status: Byte, sceneId: Byte) {
        LogUtils.e(TAG, "22、onSceneRecallStatus")
    }

    override fun onDeviceExited(srcType: Byte, addr: ByteArray?, status: Byte) {
        LogUtils.e(TAG, "23、onDeviceExited")
    }

    override fun onDeviceDeleted(srcType: Byte, addr: ByteArray?, status: Byte) {
        LogUtils.e(TAG, "24、onDeviceDeleted")
    }

    override fun onDeviceRebooted(srcType: Byte, addr: ByteArray?, status: Byte) {
        LogUtils.e(TAG, "25、onDeviceRebooted")
    }

    override fun onMeshNameChanged(srcType: Byte, addr: ByteArray?, status: Byte, name: String?) {
        LogUtils.e(TAG, "26、onMeshNameChanged")
    }

    override fun onDeviceNameChanged(srcType: Byte, addr: ByteArray?, status: Byte, name: String?) {
        LogUtils.e(TAG, "27、onDeviceNameChanged")
    }

    override fun onGroupNameChanged(srcType: Byte, addr: ByteArray?, status: Byte, groupId: Int, name: String?) {
        LogUtils.e(TAG, "28、onGroupNameChanged")
    }

    override fun onUnitNameChanged(srcType: Byte, addr: ByteArray?, status: Byte, unitId: Int, name: String?) {
        LogUtils.e(TAG, "29、onUnitNameChanged  addr=$addr  status=$status   unitId=$unitId  name=$name ")
    }

    override fun onGroupManagementStatusChanged(status: Int) {
        LogUtils.e(TAG, "30、onGroupManagementStatusChanged")
    }

    override fun onVendorDataReceived(srcType: Byte, addr: ByteArray?, opcode: Short, data: ByteArray?) {
        LogUtils.e(TAG, "31、onVendorDataReceived")
    }

    override fun onJoinMethodAutoSelect(status: Int, parameter: Int) {
        LogUtils.e(TAG, "32、onJoinMethodAutoSelect")
    }

    override fun onBluetoothAdapterChanged(status: Int) {
        LogUtils.e(TAG, "33、onBluetoothAdapterChanged")
        // The turning-off state clears the rejoin flag that status 13 sets. When the adapter is
        // fully off, the enable prompt is started again through openBluetooth. Turning back on is
        // only logged.
        if (BluetoothAdapter.STATE_TURNING_OFF == status) {
            BaseApplication.needReJoin = false
        } else if (BluetoothAdapter.STATE_OFF == status) {
            //蓝牙关闭了，重新请求开启
            openBluetooth()
        } else if (BluetoothAdapter.STATE_ON == status) {
            LogUtils.d("==>> 蓝牙已经开启...")
        }
    }

    override fun onLightnessRangeChanged(srcType: Byte, addr: ByteArray?, status: Byte, min: Short, max: Short) {
        LogUtils.e(TAG, "34、onLightnessRangeChanged")
    }

    override fun onSensorSettingChanged(srcType: Byte, addr: ByteArray?, status: Byte, sensorProperty: Byte, onoff: Byte, sensitivity: Short, cadence: DeviceBean.SensorCadence?) {
        LogUtils.e(TAG, "35、onSensorSettingChanged")
    }

    /**
     * This overload has fewer step parameters than the one below. meshCallback forwards the longer
     * form, with funcion and the step1 parameters, to the next method.
     */
    override fun onSensorMotionStepSettingChanged(srcType: Byte, addr: ByteArray?, status: Byte, enable: Byte, step1Time: Int, step1Level: Int, step2Time: Int, step2Level: Int, finalLevel: Int, offDuration: Int) {
        LogUtils.e(TAG, "36、onSensorMotionStepSettingChanged")
    }

    override fun onSensorMotionStepSettingChanged(srcType: Byte, addr: ByteArray?, status: Byte, enable: Byte, step1Time: Int, funcion: Short, step1Level: Int, step1Para1: Int, step1Para2: Int, step2Time: Int, step2Level: Int, finalLevel: Int, offDuration: Int) {
        LogUtils.e(TAG, "37、onSensorMotionStepSettingChanged")
    }

    override fun onSensorLuxTargetChanged(srcType: Byte, addr: ByteArray?, status: Byte, enable: Byte, targetLux: Int, luxThreshold: Int) {
        LogUtils.e(TAG, "38、onSensorLuxTargetChanged")
    }

    /**
     * meshCallback forwards the four-argument form of onSensorDataReceived below, not this one
     * with offset.
     */
    override fun onSensorDataReceived(srcType: Byte, addr: ByteArray?, sensorProperty: Byte, data: ByteArray?, offset: Int) {
        LogUtils.e(TAG, "39、onSensorDataReceived")
    }

    override fun onSensorDataReceived(srcType: Byte, addr: ByteArray?, sensorProperty: Byte, data: ByteArray?) {
        LogUtils.e(TAG, "40、onSensorDataReceived")
    }

    override fun onAstroStatus(srcType: Byte, addr: ByteArray?, status: Byte, enable: Byte, zone: Byte, longitude: Float, latitude: Float, clockType: Byte) {
        LogUtils.e(TAG, "41、onAstroStatus")
    }

    override fun onAstroRegStatus(srcType: Byte, addr: ByteArray?, status: Byte, astroList: List<DeviceBean.AstroClock>?) {
        LogUtils.e(TAG, "42、onAstroRegStatus")
    }

    override fun onClientControlTargetStatus(srcType: Byte, addr: ByteArray?, status: Byte, controlType: Byte, controlTarget: ByteArray?) {
        LogUtils.e(TAG, "43、onClientControlTargetStatus")
    }

    override fun onTimeStatus(srcType: Byte, addr: ByteArray?, staus: Byte, year: Int, month: Int, day: Int, hour: Int, minute: Int, second: Int, dayofWeek: Int) {
        LogUtils.e(TAG, "44、onTimeStatus")
    }

    override fun onScheduleStatus(srcType: Byte, addr: ByteArray?, staus: Byte) {
        LogUtils.e(TAG, "45、onScheduleStatus")
    }

    /**
     * meshCallback forwards the onScheduleList overload that carries part, which is the next
     * method.
     */
    override fun onScheduleList(srcType: Byte, addr: ByteArray?, scheduleList: List<MeshFunc.ScheduleParameter>?) {
        LogUtils.e(TAG, "46、onScheduleList")
    }

    override fun onScheduleList(srcType: Byte, addr: ByteArray?, part: Int, scheduleList: List<MeshFunc.ScheduleParameter>?) {
        LogUtils.e(TAG, "47、onSensorDataReceived")
    }

    override fun onChannelConfigStatus(srcType: Byte, addr: ByteArray?, unitIndex: Int, status: Int, channelList: List<MeshFunc.ChannelConfigParameter>?) {
        LogUtils.e(TAG, "48、onChannelConfigStatus")
    }

    override fun onHomeidShareSendResult(btAddr: String?, status: Int) {
        LogUtils.e(TAG, "49、onHomeidShareSendResult")
    }

    override fun onChannelMsgReceived(btAddr: String?, channel: Byte, data: ByteArray?) {
        LogUtils.e(TAG, "50、onChannelMsgReceived")
    }

    override fun onPingStatusVendorHandler(deviceBean: DeviceBean?, type: Byte, dataOffset: Short, data: ByteArray?, len: Int) {
        LogUtils.e(TAG, "51、onDataReceived")
        // Type -2 goes to VendorTuya before the null check, so a null deviceBean is passed on
        // there unchanged.
        if (-2 == type.toInt()) {
            VendorTuya.getInstance().tuyaPingStatus(deviceBean, dataOffset, data, len)
            return
        }
        // For every other type a device is required, and a null deviceBean throws here.
        if (null == deviceBean) {
            throw NullPointerException()
        }
        // Only devices with appId -3834 are handed to VendorJ2. Any other appId is ignored.
        if (-3834 == deviceBean.appId) {
            VendorJ2.getInstance().j2PingStatus(deviceBean, dataOffset, data, len)
        }
    }

    override fun onLightDefaultTransitionTimeChanged(srcType: Byte, addr: ByteArray?, status: Byte, time: Int) {
        LogUtils.e(TAG, "52、onLightDefaultTransitionTimeChanged")
    }

    override fun onIpCurrentGet(srcType: Byte, addr: ByteArray?, ip: ByteArray?) {
        LogUtils.e(TAG, "53、onIpCurrentGet")
    }

    override fun onAutoOnCheckDynamic(countrolType: Int, target: ByteArray?): Boolean {
        LogUtils.e(TAG, "54、onAutoOnCheckDynamic")
        // Answers false to the library by default. Subclasses override this to return a different
        // answer.
        return false
    }

    override fun onIpSettingGet(srcType: Byte, addr: ByteArray?, ip: ByteArray?) {
        LogUtils.e(TAG, "55、onIpSettingGet")
    }

    override fun onDataGenerated(data: ByteArray?) {
        LogUtils.e(TAG, "56、onDataGenerated")
    }

    override fun onDynamicStatus(srcType: Byte, addr: ByteArray?, status: Byte, enable: Byte, clockType: Byte, firstDaySunRiseMinute: Int, firstDaySunSetMinute: Int, summerDaySunRiseMinute: Int, summberDaySunSetMinute: Int, winterDaySunRiseMinute: Int, winterDaySunSetMinute: Int) {
        LogUtils.e(TAG, "57、onDynamicStatus")
    }

    override fun onIpSetStatus(srcType: Byte, addr: ByteArray?, status: Byte) {
        LogUtils.e(TAG, "58、onIpSetStatus")
    }

    override fun onLowPowerDeviceFound(btAddr: String?, appid: Int, verMajor: Int, verMinor: Int, companyId: Int, productId: Int, apperance: Int) {
        LogUtils.e(TAG, "59、onLowPowerDeviceFound")
    }

    override fun onDbgInfo(deviceBean: DeviceBean?) {
        LogUtils.e(TAG, "60、onDbgInfo")
    }

    override fun onBeaconConfig(addr: ByteArray?, status: Int) {
        LogUtils.e(TAG, "61、onBeaconConfig")
    }

    override fun onBeaconStart(addr: ByteArray?, status: Int) {
        LogUtils.e(TAG, "62、onBeaconStart")
    }

    override fun onBeaconCheck(addr: ByteArray?, mode: Int, interval: Int, powerLevel: Int, advData: ByteArray?) {
        LogUtils.e(TAG, "63、onBeaconCheck")
    }

    override fun onSceneToggleStatus(srcType: Byte, addr: ByteArray?, unitIndex: Byte, status: Byte, sceneId: Byte) {
        LogUtils.e(TAG, "64、onSceneToggleStatus")
    }

    override fun onSensorRawDataReceived(srcType: Byte, addr: ByteArray?, data: ByteArray?) {
        LogUtils.e(TAG, "65、onSensorRawDataReceived")
    }

    override fun onSensorMotionActiveLimit(srcType: Byte, addr: ByteArray?, status: Byte, limits: List<MeshFunc.MotionActiveLimit>?) {
        LogUtils.e(TAG, "66、onSensorMotionActiveLimit")
    }

    override fun onDayNightStatus(srcType: Byte, addr: ByteArray?, status: Byte, firstDaySunRiseMinute: Int, firstDaySunSetMinute: Int, summerDaySunRiseMinute: Int, summberDaySunSetMinute: Int, winterDaySunRiseMinute: Int, winterDaySunSetMinute: Int) {
        LogUtils.e(TAG, "67、onDayNightStatus")
    }

    override fun onDestroy() {
        // The pending timeout is cancelled before the activity is destroyed, so it cannot later
        // call onConnectFailure or onConnectComplete on a dead activity.
        connectDisposable?.dispose()
        super.onDestroy()
    }

    /**
     * 请求权限错误
     */
    protected open fun onRequestPermissionError() {}
}
