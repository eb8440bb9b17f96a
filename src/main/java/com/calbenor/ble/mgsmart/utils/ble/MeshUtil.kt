/*
 * Wraps the MeshService singleton in one app-wide helper for a Bluetooth mesh: joining and leaving
 * a mesh, scanning, group and scene setup, device control and panel button setup. The current mesh
 * is held in the companion, so every instance shares it, and it is persisted per user through
 * SPUtils. The device list is a local copy of MeshService's list: onMeshDeviceChange snapshots it,
 * empties it and pings all devices, then onConnectComplete refills it from MeshService. A
 * background thread then diffs the refilled list against the snapshot and appends the changed
 * devices to a log file. Control calls check whether the target is a single device (vAddr plus
 * loopIndex) or a group (groupId cut to a byte) and send the matching command.
 */
package com.calbenor.ble.mgsmart.utils.ble

import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.os.Environment
import android.text.TextUtils
import com.blankj.utilcode.util.EncryptUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.SPUtils
import com.calbenor.ble.mgsmart.base.BaseApplication
import com.calbenor.ble.mgsmart.entity.app.DeviceType
import com.calbenor.ble.mgsmart.entity.app.GroupBean
import com.calbenor.ble.mgsmart.entity.app.IControl
import com.calbenor.ble.mgsmart.entity.app.IControlDevice
import com.calbenor.ble.mgsmart.entity.app.IControlGroup
import com.calbenor.ble.mgsmart.entity.app.MGDeviceBean
import com.calbenor.ble.mgsmart.entity.app.MeshBean
import com.calbenor.ble.mgsmart.entity.app.RoomBean
import com.calbenor.ble.mgsmart.utils.AESUtil
import com.calbenor.ble.mgsmart.utils.MySPUtils
import com.calbenor.ble.mgsmart.utils.NumUtils
import com.calbenor.ble.mgsmart.utils.vendor.VendorInsona
import com.ralrirex.connectedmesh.lib.MeshService
import com.ralrirex.connectedmesh.lib.util.BleUtil
import com.ralrirex.connectedmesh.lib.util.DeviceBean
import com.ralrirex.connectedmesh.lib.util.GroupNameManagement
import com.ralrirex.connectedmesh.lib.util.Util
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.FileWriter
import java.io.IOException
import java.util.concurrent.CopyOnWriteArrayList

//纯蓝牙mesh工具类
class MeshUtil {
    /**
     * Log tag used by connectMesh and onConnectComplete.
     */
    private val TAG = "MeshUtil"

    companion object {
        /**
         * Only a prefix: each real key appends "_" and the logged-in user's id, so each user keeps
         * their own saved mesh; a null user info gives the literal suffix "null".
         */
        private const val KEY_CONNECT_RECORD = "key_connect_record"

        /**
         * Lives in the companion so all MeshUtil instances see one mesh; connectMesh sets it only
         * after the service calls succeed, and clearConnectRecord resets it to null.
         */
        private var currentMesh: MeshBean? = null

        /**
         * Created once on first access under a lock; the JvmName keeps the generated getter from
         * clashing with getInstance().
         */
        @get:JvmName("instanceValue")
        val instance: MeshUtil by lazy(LazyThreadSafetyMode.SYNCHRONIZED){
            MeshUtil()
        }

        private val groupDevMap = mutableMapOf<Int, MGDeviceBean>()

        /** Most callers reach the instance Java-style. */
        fun getInstance(): MeshUtil = instance


        /**
         * Passed as the transition-time and delay arguments of every on/off, level and scene
         * command below.
         */
        private const val TRANSITION_TIME = 0
        private const val DELAY = 0

    }

    /**
     * Reads the shared companion field, so this value changes whenever any caller connects or
     * clears the record.
     */
    val mesh: MeshBean?
        get() {
            return currentMesh
        }

    /**
     * Copy-on-write so the background diff in onConnectComplete and the reset check can iterate
     * while other threads clear or refill the list; iterators see the contents as they were when
     * iteration began.
     */
    private var allDeviceList: CopyOnWriteArrayList<DeviceBean> = CopyOnWriteArrayList()

    /**
     * Set to true by connectMesh, even when the connect later fails, and set to false by exitMesh;
     * read through needReConnect.
     */
    private var needAutoReconnect = true
    /**
     * Device list saved at the start of a ping round so onConnectComplete can find devices that
     * appeared or vanished.
     */
    private var mTempDeviceList : CopyOnWriteArrayList<DeviceBean> = CopyOnWriteArrayList()

    /**
     * True from the first onMeshDeviceChange until onConnectComplete; later change events in the
     * same round then keep the first snapshot instead of copying the already emptied list.
     */
    private var isPing = false

    /**
     * 是否是管理员
     */
    fun isOwnRole(): Boolean {
        // Compares the role as a string; with no current mesh the comparison is null == "0", so
        // the result is false.
        return mesh?.role == "0"
    }

    /**
     * mesh id
     */
    val meshId: String
        @JvmName("meshIdValue")
        get() {
            // Empty string while no mesh is connected.
            return currentMesh?.id ?: ""
        }

    val meshIdHex:String
        get() {
            return currentMesh?.idHex ?: ""
        }


    /**
     * mesh是否已连接
     */
    private var connected: Boolean = false
    fun isConnect(): Boolean {
        // A mesh recorded with zero devices counts as connected without asking MeshService; with
        // no mesh, null == 0 is false, so the check falls through.
        if (currentMesh?.deviceCount == 0) {
            return true
        }
        // Both the library's connection status and the flag set through setConnectState must be
        // true.
        return MeshService.getInstance().API_get_connection_status() && connected
    }

    fun openMeshFingerPrint(){
        MeshService.getInstance().apiSetFingerPrintEnable(true)
    }

    fun closeMeshFingerPrint(){
        MeshService.getInstance().apiSetFingerPrintEnable(false)
    }
    fun clearMeshFingerPrint(hexStrHomeId: String){
        MeshService.getInstance().apiClearFingerPrint(hexStrHomeId)
    }
    /**
     * mesh中的设备是否全部ping成功
     */
    fun isPingAllSuccess(): Boolean {
        // True when every device the service counts is in its list, e.g. 5 listed of 5 counted;
        // isMeshInitSuccess makes the same comparison.
        return MeshService.getInstance().API_get_list().size == MeshService.getInstance().API_get_dev_num()
    }

    /**
     * 设置连接状态
     */
    fun setConnectState(isConnect: Boolean) {
        this.connected = isConnect
    }


    /**
     * 只有蓝牙打开才能扫描
     */
    fun isBluetoothAvailable(): Boolean {
        // getDefaultAdapter returns null on hardware without Bluetooth, which falls through to
        // false.
        val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        if (bluetoothAdapter != null) {
            if (!bluetoothAdapter.isEnabled) {
                return false
            }
            // The LE scanner is null when no LE scanning is available, so an enabled adapter alone
            // is not enough.
            val leScanner = bluetoothAdapter.bluetoothLeScanner
            if (leScanner != null) {
                return true
            }
        }
        return false
    }

    /**
     * 开始搜索附近的mesh
     */
    fun startSearchMesh() {
        // When Bluetooth is unavailable the call is skipped with no error, so callers get no sign
        // that no scan started.
        if (isBluetoothAvailable()) {
            MeshService.getInstance().API_scan_homeid(true)
        }
    }

    fun stopSearchMesh() {
        if (isBluetoothAvailable()) {
            MeshService.getInstance().API_scan_homeid(false)
        }
    }

    /**
     * 开始搜索未加网的设备
     */
    fun startScanDevice() {
        // Leaves the current mesh first, which also turns off auto-reconnect and marks the state
        // as disconnected, before looking for devices not yet in a mesh.
        exitMesh()
        if (isBluetoothAvailable()) {
            MeshService.getInstance().API_scan_discoverable_dev(true)
        }
    }

    fun stopScanDevice() {
        if (isBluetoothAvailable()) {
            MeshService.getInstance().API_scan_discoverable_dev(false)
        }
    }


    /**
     * 是否需要自动重连
     */
    fun needReConnect(): Boolean {
        return needAutoReconnect
    }

    /**
     * 根据mac地址在allDevList中查找对应设备
     */
    fun findDevice(mac: String?): DeviceBean? {
        // Exact address match returning the first hit; allDeviceList is empty during a ping round,
        // so lookups then return null.
        return allDeviceList.find {
            it.btAddrStr == mac
        }
    }

    /**
     * mesh初始化成功，而不是用来确定是否ping成功
     */
    fun isMeshInitSuccess(): Boolean {
        return MeshService.getInstance().API_get_dev_num() == MeshService.getInstance().API_get_list().size
    }

    /**
     * Synchronized on the instance together with onConnectComplete and getNoRoomList, so a
     * snapshot and a refill never interleave.
     */
    @Synchronized
    fun onMeshDeviceChange() {
        if(!isPing){
            mTempDeviceList.clear()
            mTempDeviceList.addAll(allDeviceList)
        }
        isPing = true

        // The ping starts before the local list is emptied; until onConnectComplete refills it,
        // getAllDevInMesh returns an empty list.
        MeshService.getInstance().pingAll()

        allDeviceList.clear()

    }
    @Synchronized
    fun onConnectComplete() {
        LogUtils.e(TAG, "onConnectComplete")
        try {
            // A failing group-name update is only printed; the device refresh below still runs.
            GroupNameManagement.getInstance().startGroupNameUpdate()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        allDeviceList.clear()
        allDeviceList.addAll(MeshService.getInstance().API_get_list())
        isPing = false

        // Runs the diff only when both lists have entries, so a first connect with no snapshot, or
        // an empty refill, writes no log.
        if(!mTempDeviceList.isEmpty()&&!allDeviceList.isEmpty()){
            Observable.create<Any> {
                // Devices in the snapshot with no matching address now; newDevList below is the
                // reverse. Example: snapshot A,B and current B,C give old [A], new [C], and
                // lostDevList [A, C].
                val oldDevList = mTempDeviceList.filter { oldDev ->
                    allDeviceList.none {
                        it.btAddrStr == oldDev.btAddrStr
                    }
                }
                val newDevList = allDeviceList.filter { newDev->
                    mTempDeviceList.none {
                        it.btAddrStr == newDev.btAddrStr
                    }
                }

                val lostDevList = arrayListOf<DeviceBean>().apply {
                    addAll(oldDevList)
                    addAll(newDevList)
                }

                // Two newlines start the block, then each device is written as "name  address"
                // with nothing between entries.
                val stringBuffer = StringBuffer()
                stringBuffer.append("\n\n")
                for (bean in lostDevList) {
                    val mgDeviceBean = MGDeviceBean(bean)
                    stringBuffer.append("${mgDeviceBean.deviceName}  ${mgDeviceBean.address}")
                }

                val result = stringBuffer.toString()
                writeLog("log.txt",result)

            }.subscribeOn(Schedulers.newThread()).subscribe()
        }

    }


    /**
     * 连接mesh
     */
    fun connectMesh(mesh: MeshBean): Boolean {
        // Logs the requested mesh id before any state changes.
        LogUtils.e("${TAG}>>connectMesh>>${mesh.id}")

        needAutoReconnect = true
        currentMesh?.let {
            // Clears the stored group names of the mesh being left, keyed by its id.
            GroupNameManagement.getInstance().clearMeshGroupNameInfo(currentMesh!!.id)
        }
        if (MeshService.getInstance()!=null) {
            try {
                val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
                if ( bluetoothAdapter != null && bluetoothAdapter.isEnabled) {
                    // The stored password is AES-encrypted and is decrypted first.
                    val pwdDecryptByAES = AESUtil.decryptAES(mesh.password)
                    // For encrypted meshes the key is the first four characters of the MD5 hex
                    // string of the decrypted password, e.g. a 32-character digest is cut to its
                    // first 4; if the digest is empty, the plain decrypted password is used.
                    val realPwd =
                        if (mesh.isEncrypt) {
                            val meshPwd = EncryptUtils.encryptMD5ToString(pwdDecryptByAES)
                            if(!TextUtils.isEmpty(meshPwd)){
                                meshPwd.substring(0, 4)
                            }else{
                                pwdDecryptByAES
                            }
                        } else {
                            pwdDecryptByAES
                        }
                    // mesh.id must parse as an Int; a NumberFormatException here is caught below,
                    // the method returns false and currentMesh keeps its old value.
                    MeshService.getInstance().API_set_mesh_info(BleUtil.int2byte(mesh.id.toInt()), realPwd.toByteArray(), -90)
                    MeshService.getInstance().API_auto_rejoin_mesh()
                    // The mesh is recorded and saved only after both service calls return without
                    // throwing.
                    currentMesh = mesh
                    saveConnectRecord()
                    return true
                }
            } catch (e: Exception) {
            }
        }
        // Reached when the adapter is missing or off, or when any step above threw.
        return false
    }

    /**
     * 重连mesh
     */
    fun reConnectMesh() {
        // Empties MeshService's own list in place as well as the local copy, so both are refilled
        // only by the next onConnectComplete.
        MeshService.getInstance().API_get_list().clear()
        allDeviceList.clear()
        // Does nothing if no mesh was ever connected.
        currentMesh?.let {
            connectMesh(it)
        }
    }

    /**
     * Holds the running reset check so the next call can dispose it before starting again.
     */
    private var checkResetDevDisposable: Disposable? = null

    /**
     * 检查重置的设备并重新设置分组
     */
    fun checkAndResetDevice(netDevList: MutableList<MGDeviceBean>) {
        checkResetDevDisposable?.dispose()
        // Runs only when connected, the device list is filled and every counted device is listed,
        // so a list that is only partly loaded is not taken for reset devices.
        if (!isConnect() || allDeviceList.isEmpty()) {
            return
        }
        if (MeshService.getInstance().API_get_dev_num() != MeshService.getInstance()
                .API_get_list().size
        ) {
            return
        }
        Observable.create<List<DeviceBean>> {
            val validBeans = arrayListOf<DeviceBean>()
            // The labeled return moves on to the next device after its first group id in 1..100,
            // so each device is added at most once.
            allDeviceList.forEach dev@{
                for (unitInfo in it.unitInfoList) {
                    for (groupId in unitInfo.groupList) {
                        // 组ID在1..100范围内的设备才需要检查
                        if (1 <= groupId && 100 >= groupId) {
                            validBeans.add(it)
                            return@dev
                        }
                    }
                }
            }
            // netDevList is changed in place: each matched entry is removed, so the caller's list
            // then holds only server entries with no mesh device. Devices with no server entry get
            // their product's default groups written.
            validBeans.forEach {
                val netBean = netDevList.firstOrNull { net ->
                    net.address == it.btAddrStr
                }
                if (netBean != null) {
                    netDevList.remove(netBean)
                } else {
                    val productAttr = ProductAttrUtil.instance
                        .getProductAttr(it.productId, it.companyId)
                    LogUtils.e("TTTTTTTTTTT>>重置设备：" + it.btAddrStr + "  name=" + it.deviceName)
                    setGroup(it, productAttr.defGroup)
                }
            }
            // Completes without emitting, so the Observer's callbacks never get a value.
            it.onComplete()
        }.subscribeOn(Schedulers.newThread()).subscribe(object : Observer<List<DeviceBean>> {
            override fun onSubscribe(d: Disposable) {
                checkResetDevDisposable = d
            }

            override fun onNext(t: List<DeviceBean>) {

            }

            override fun onError(e: Throwable) {
            }

            override fun onComplete() {
            }

        })
    }


    /**
     * 添加设备到mesh
     * @param mesh 未加网的设备
     */
    fun addDeviceToMesh(mesh: MGDeviceBean?) {
        // Stops scanning and leaves the current mesh, then adds the device at the given address,
        // or creates a new encrypted mesh when null is passed.
        stopScanDevice()
        exitMesh()
        if (mesh != null) {
            MeshService.getInstance().API_add_device(mesh.address)
        } else {
            MeshService.getInstance().API_create_mesh_encry()
        }
    }

    fun stopAddDevice() {
        MeshService.getInstance().API_exit_create_mesh()
    }


    /**
     * Returns the live list, not a copy; changes by callers alter this helper's state.
     */
    fun getAllDevInMesh(): MutableList<DeviceBean> {
        return allDeviceList
    }

    /**
     * 清除当前mesh中指定分组的名称信息
     */
    fun clearGroup(groupId: Int) {
        // Passes a null mesh id through when no mesh is connected.
        GroupNameManagement.getInstance().clearMeshGroupNameInfo(currentMesh?.id, groupId)
    }

    @Synchronized
    fun getNoRoomList(): List<DeviceBean> {
        val devList = arrayListOf<DeviceBean>()
        getAllDevInMesh().forEach {
            var isInRoom = false
            if (it.unitInfoList.size > 0) {
                val unitInfo = it.unitInfoList[0]
                val groupIdList = unitInfo.groupList
                if (groupIdList.size >= 1) {
                    for (groupId in groupIdList) {
                        if (DeviceUtil.isRoomGroupId(groupId)) {
                            isInRoom = true
                            break
                        }
                    }
                } else {
                    val productAttr = ProductAttrUtil.instance
                        .getProductAttr(it.productId, it.companyId)
                    setGroup(it, productAttr.defGroup)
                }
            }
            if (!isInRoom) {
                devList.add(it)
            }
        }
        return devList
    }

    /**
     * 设置mesh名称
     */
    fun setMeshName() {
        // Sends only when the wanted name differs from the name in the mesh; the name gets an "m_"
        // prefix and is broadcast to all nodes.
        if (currentMesh != null && currentMesh!!.meshName != currentMesh!!.nameInMesh) {
            val name = "m_${currentMesh?.meshName}"
            MeshService.getInstance().meshNameSet(
                MeshService.broadcast_addr,
                Util.toUtf8(name),
                2
            )
        }
    }

    /**
     * 设置mesh名称
     */
    fun setMeshName(name: String) {
        // Unlike the overload above, always broadcasts the prefixed name with no comparison and
        // with 0 as the last argument.
        val prefixedName = "m_${name}"
        MeshService.getInstance().meshNameSet(
            MeshService.broadcast_addr,
            Util.toUtf8(prefixedName),
            0
        )
    }



    /**
     * 退出当前的mesh
     */
    fun exitMesh() {
        // Auto-reconnect and the connected flag are cleared before the library exit, so isConnect
        // reports false at once; group names are cleared by the hex id here, while connectMesh
        // clears them by the plain id.
        needAutoReconnect = false
        setConnectState(false)
        GroupNameManagement.getInstance().clearMeshGroupNameInfo(instance.meshIdHex)
        MeshService.getInstance().API_exit_mesh()
    }

    /**
     * 设置组数据
     */
    fun setGroup(dev: MGDeviceBean, groups: List<Int>) {
        // Targets the device's loopIndex unit; a null deviceBean passes a null address to
        // setGroups.
        LogUtils.e("${dev.deviceName}写入组数据>>" + groups.joinToString(","))
        MeshService.getInstance().setGroups(
            dev.deviceBean?.vAddr,
            dev.loopIndex,
            groups,
            2
        )
    }

    /**
     * Same as the overload above for a raw DeviceBean, with a fixed unit argument instead of a
     * loop index.
     */
    fun setGroup(dev: DeviceBean, groups: List<Int>) {
        LogUtils.e("${dev.deviceName}写入组数据>>" + groups.joinToString(","))
        MeshService.getInstance().setGroups(
            dev.vAddr,
            -2147418113,
            groups,
            2
        )
    }

    /**
     * Up to three broadcasts: each of the room, light and curtain groups is renamed only when its
     * stored name differs, and each rename takes a new name version.
     */
    fun setRoomName(roomBean: RoomBean) {
        val name = roomBean.roomName
        if (name != instance.getGroupName(roomBean.roomGroupId)) {
            instance.setGroupName(roomBean.roomGroupId, name)
        }
        if (name != instance.getGroupName(roomBean.lightGroupId)) {
            instance.setGroupName(roomBean.lightGroupId, name)
        }
        if (name != instance.getGroupName(roomBean.curtainsGroupId)) {
            instance.setGroupName(roomBean.curtainsGroupId, name)
        }
    }

    /**
     * Local name cache replaced wholesale by setGroupNamesMap; getGroupNameInNet falls back to the
     * id as text, e.g. 7 gives "7".
     */
    private val groupNames = mutableMapOf<Int, String>()
    fun setGroupNamesMap(names: Map<Int, String>) {
        groupNames.clear()
        groupNames.putAll(names)
    }

    fun getGroupNameInNet(groupId: Int): String {
        return groupNames[groupId] ?: groupId.toString()
    }

    /**
     * 设置组名称
     */
    fun setGroupName(groupId: Int, groupName: String) {
        LogUtils.e("setGroupName >>" + groupId + "=" + groupName)
        // groupId is cut to a byte (e.g. 300 becomes 44), and the version from GroupNameManagement
        // is cast to Short.
        MeshService.getInstance().groupNameSet(
            MeshService.broadcast_addr,
            groupId.toByte(),
            GroupNameManagement.getInstance().getNextGroupNameVersion(groupId).toShort(),
            Util.toUtf8(groupName),
            2
        )
    }

    fun getGroupName(groupId: Int): String {
        // Looks up names for the current meshIdHex; returns "" when there is no info or no entry
        // for the id, and skips null entries.
        val info = MeshService.getInstance().groupNameManagementGet(instance.meshIdHex)
        if (info != null) {
            info.groupList.firstOrNull {
                it != null && it.groupId == groupId
            }?.let { return it.name }
        }
        return ""
    }

    /**
     * 添加组
     */
    fun addGroup(dev: MGDeviceBean, groupId: Int) {
        // Adds the group only on the device's loopIndex unit; delGroupByDev below removes it the
        // same way.
        MeshService.getInstance().addGroups(
            dev.deviceBean?.vAddr,
            dev.loopIndex,
            groupId,
            2
        )
    }

    /**
     * 删除组
     */
    fun delGroupByDev(dev: MGDeviceBean, groupId: Int) {
        MeshService.getInstance().delGroups(
            dev.deviceBean?.vAddr,
            dev.loopIndex,
            groupId,
            2
        )
    }

    /**
     * 将网络中所有设备的该组信息清空
     */
    fun delGroupInMesh(groupId: Int) {
        // Goes through every device and every unit, using the list index as the unit index, and
        // sends a delete only to units whose group list holds the id.
        getAllDevInMesh().forEach { dev ->
            dev.unitInfoList.forEachIndexed { index, unitInfo ->
                if (unitInfo.groupList.contains(groupId)) {
                    MeshService.getInstance().delGroups(dev.vAddr, index, groupId, 2)
                }
            }
        }
    }

    /**
     * Stores currentMesh as JSON under the per-user key; does nothing when no mesh is set.
     */
    fun saveConnectRecord() {
        currentMesh?.let {
            SPUtils.getInstance().put(
                KEY_CONNECT_RECORD + "_" + MySPUtils.getUserInfo()?.id,
                GsonUtils.toJson(
                    currentMesh
                )
            )
        }
    }

    /**
     * Clears group names, drops the current mesh, then removes the saved record with a synchronous
     * commit.
     */
    fun clearConnectRecord() {
        currentMesh?.let {
            GroupNameManagement.getInstance().clearMeshGroupNameInfo(it.id)
        }
        currentMesh = null
        SPUtils.getInstance().remove(
            KEY_CONNECT_RECORD + "_" + MySPUtils.getUserInfo()?.id,
            true
        )
    }

    /**
     * Returns null when the record is missing, empty or not valid JSON for MeshBean.
     */
    fun getConnectRecord(): MeshBean? {
        val recordJson = SPUtils.getInstance().getString(
            KEY_CONNECT_RECORD + "_" + MySPUtils.getUserInfo()?.id
        )
        if (!TextUtils.isEmpty(recordJson)) {
            try {
                return GsonUtils.fromJson(recordJson, MeshBean::class.java)
            } catch (e: Exception) {
                return null
            }
        }
        return null
    }

    /**
     * 修改名称
     */
    fun changeDeviceName(dev: DeviceBean, name: String) {
        MeshService.getInstance().deviceNameSet(dev.vAddr, Util.toUtf8(name), 1)
    }

    /**
     * 删除设备
     */
    fun delDevice(dev: MGDeviceBean) {
        MeshService.getInstance().deleteDevice(dev.deviceBean?.vAddr, 0, 2)
    }


    /**
     * 控制设备开关
     * @param control 设备或者组
     * @param ackType 应答类型 0：不用应答 1:表示一定要应答或者状态返回 2:自动应答或者状态返回
     */
    fun switchOnOff(control: IControl, ackType: Byte) {
        // Sends the opposite of the control's current onOff value; the control object itself is
        // not updated here.
        onOffSet(control, !control.onOff, ackType)
    }

    /**
     * 设置设备开关状态
     */
    fun onOffSet(control: IControl, onOff: Boolean, ackType: Byte) {
        // Devices are addressed by vAddr and loopIndex with the caller's ackType; groups go
        // through onOffSetGroup.
        if (control is IControlDevice) {
            LogUtils.e("sendonOffSet=" + onOff + " ackType=" + ackType + " dev>>" + control.vAddr)
            MeshService.getInstance()
                .onoffSet(control.vAddr, control.loopIndex, onOff, TRANSITION_TIME, DELAY, ackType)
        } else if (control is IControlGroup) {
            LogUtils.e("sendonOffSet=" + onOff + " ackType=" + ackType + " groupId>>" + control.groupId)
            onOffSetGroup(control.groupId, onOff, ackType)
        }
    }


    /**
     * 设置组开关状态
     */
    fun onOffSetGroup(groupId: Int, onOff: Boolean, ackType: Byte) {
        // groupId is cut to a byte before sending, so ids above 255 wrap.
        MeshService.getInstance().onoffSetGroup(groupId.toByte(), onOff, TRANSITION_TIME, DELAY, 0)
    }


    /**
     * 走temperature渐变控制
     */
    fun sendTemperature(control: IControl, temperature: Int, ackType: Byte) {
        // Same device-or-group split as onOffSet; group ids are cut to a byte.
        if (control is IControlDevice) {
            LogUtils.e("sendTemperature=" + temperature + " ackType=" + ackType + " dev>>" + control.vAddr)
            MeshService.getInstance().ctlTemperatureSet(
                control.vAddr,
                control.loopIndex,
                temperature,
                ackType
            )
        } else if (control is IControlGroup) {
            LogUtils.e("sendTemperature=" + temperature + " ackType=" + ackType + " groupId>>" + control.groupId)
            MeshService.getInstance().ctlTemperatureSetGroup(control.groupId.toByte(), temperature, 0)
        }
    }

    /**
     * 走Level进行亮度控制
     * @param control 设备或者组
     * @param lightness 亮度值
     * @param ackType 应答类型 0：不用应答 1:表示一定要应答或者状态返回 2:自动应答或者状态返回
     */
    fun sendLevel(control: IControl, lightness: Int, ackType: Byte) {
        sendLevel(control, lightness, true, ackType)
    }

    /**
     * 走Level进行亮度控制
     * @param control 设备或者组
     * @param lightness 亮度值
     * @param ackType 应答类型 0：不用应答 1:表示一定要应答或者状态返回 2:自动应答或者状态返回
     */
    fun sendLevel(control: IControl, lightness: Int, needOnOff: Boolean, ackType: Byte) {
        // For an MGDeviceBean whose product cannot set a level, the lightness becomes on/off when
        // needOnOff is true: above 65500 turns on, below 50 turns off, and values in between send
        // nothing. Example: 65535 turns on, 30 turns off, 30000 does nothing.
        if (control is IControlDevice) {
            if (control is MGDeviceBean) {
                if (control.productAttr.isCanLevel == false && needOnOff) {
                    if (lightness > 65500) {
                        onOffSet(control, true, ackType)
                    } else if (lightness < 50) {
                        onOffSet(control, false, ackType)
                    }
                    return
                }
            }
            LogUtils.e("sendLevel=" + lightness + " ackType=" + ackType + " dev>>" + control.vAddr)
            // lightness.toShort() wraps values above 32767, e.g. 65535 is sent as -1.
            MeshService.getInstance().levelSet(control.vAddr, control.loopIndex, lightness.toShort(), TRANSITION_TIME, DELAY, ackType)
        } else if (control is IControlGroup) {
            LogUtils.e("sendLevel=" + lightness + " ackType=" + ackType + " groupId>>" + control.groupId)
            MeshService.getInstance().levelSetGroup(control.groupId.toByte(), lightness.toShort(), TRANSITION_TIME, DELAY, 0)
            // Groups always get the level command; at the extremes an on/off command follows it.
            if (needOnOff) {
                if (lightness > 65500) {
                    onOffSet(control, true, ackType)
                } else if (lightness < 50) {
                    onOffSet(control, false, ackType)
                }
            }
        }
    }

    /**
     * 发送场景命令
     */
    fun sendScene(sceneId: Int) {
        // Broadcasts the scene recall to every node; sceneId is cut to a byte.
        MeshService.getInstance().sceneRecall(
            MeshService.broadcast_addr, -2147418113,
            sceneId.toByte(),
            TRANSITION_TIME,
            DELAY,
            2
        )
    }

    /**
     * 添加场景
     */
    fun addScene(sceneId: Int, dev: IControl) {
        // Only GroupBean and MGDeviceBean are handled; any other IControl is ignored.
        if (dev is GroupBean) {
            addGroupScene(sceneId, dev)
        } else if (dev is MGDeviceBean) {
            addDevScene(sceneId, dev)
        }
    }

    /**
     * 添加设备场景
     */
    fun addDevScene(sceneId: Int, dev: MGDeviceBean) {
        MeshService.getInstance().sceneAdd(
            dev.vAddr,
            dev.loopIndex,
            sceneId.toByte(),
            TRANSITION_TIME,
            DELAY.toShort(),
            1
        )
    }

    /**
     * 添加组场景
     */
    fun addGroupScene(sceneId: Int, group: GroupBean) {
        MeshService.getInstance().sceneAddGroup(
            group.groupId.toByte(),
            sceneId.toByte(),
            TRANSITION_TIME,
            DELAY.toShort(),
            2
        )
    }


    /**
     * 删除场景
     */
    fun delScene(sceneId: Int) {
        // Broadcasts the scene delete to all nodes.
        MeshService.getInstance().sceneDel(MeshService.broadcast_addr, -1, sceneId.toByte(), 2)
    }


    /**
     * 发送面板背光亮度
     */
    fun sendPanelLevel(device: MGDeviceBean, sleepLevel: Int, wakeUpLevel: Int) {
        // Both backlight values are cast to Short before going to the vendor helper.
        VendorInsona.getInstance().setBgLevel(
            device.vAddr,
            sleepLevel.toShort(),
            wakeUpLevel.toShort()
        )
    }

    /**
     * 发送面板传感器持续时间
     */
    fun sendPanelTimer(device: MGDeviceBean, timer: Int) {
        VendorInsona.getInstance().setMotionDuration(device.vAddr, timer.toShort())
    }


    /**
     * 设置面板按钮
     * @param panelDev 面板
     * @param btnIndex 按钮索引
     * @param sceneId 场景Id
     */
    fun sendPanelBtnFunScene(panelDev: MGDeviceBean, btnIndex: Int, sceneId: Int) {
        // A 7-byte payload with only the first byte set is sent, together with the scene id, for
        // the given button.
        val modelApp = ByteArray(7)
        modelApp[0] = 0xff.toByte()
        VendorInsona.getInstance().configInsonaSw(panelDev.deviceBean?.vAddr, 1, modelApp, btnIndex.toByte(), 6, false, sceneId)
    }

    /**
     * 设置面板按钮
     * @param panelDev 面板
     * @param btnIndex 按钮索引
     * @param groupId 组ID
     * @param func 组功能
     */
    fun sendPanelBtnFuncGroup(panelDev: MGDeviceBean, btnIndex: Int, groupId: Int, func: Int) {
        // Byte 0 is 1, byte 1 is the group id cut to a byte, and the rest stay zero.
        val modelApp = ByteArray(7)
        modelApp[0] = 1
        modelApp[1] = groupId.toByte()
        VendorInsona.getInstance().configInsonaSw(panelDev.vAddr, 1, modelApp, btnIndex.toByte(), func.toByte(), true, 0xffff)
    }

    /**
     * 设置面板按钮
     * @param panelDev 面板
     * @param btnIndex 按钮索引
     * @param dev 控制设备
     * @param func 设备功能
     */
    fun sendPanelBtnFuncDev(panelDev: MGDeviceBean, btnIndex: Int, dev: MGDeviceBean, func: Int) {
        val modelApp = ByteArray(7)
        // Bytes 0 to 5 come from Util.hexStringToBytesInv of the target's address, and byte 6 is
        // set below to a unit mask.
        System.arraycopy(Util.hexStringToBytesInv(dev.address), 0, modelApp, 0, 6)
        val loopIndex = dev.loopIndex
        val productAttr = dev.productAttr

        // 窗帘的开、关、停功能需转换成对应的窗帘功能码
        val finalFunc: Byte = if(productAttr.deviceType == DeviceType.curtain){
           when(func){
                1 -> 14.toByte()
                2 -> 15.toByte()
                3 -> 16.toByte()
                else -> func.toByte()
           }
        }else{
            func.toByte()
        }

        // A light with more than one unit gets mask 255; otherwise bit loopIndex is set, e.g.
        // loopIndex 2 gives 4. loopIndex must stay in 0..7, since 1 shl 8 = 256 becomes 0 as a
        // byte.
        modelApp[6] = if(productAttr.deviceType == DeviceType.light){
            if(productAttr.unitSize > 1){
                255
            }else{
                (1 shl loopIndex)
            }
        }else{
            (1 shl loopIndex)
        }.toByte()

        VendorInsona.getInstance().configInsonaSw(panelDev.vAddr, 0, modelApp, btnIndex.toByte(), finalFunc, true, 0xffff)
    }

    /**
     * 根据不同的SRC获取对象
     * @param srcType 表示地址类型，0为MAC地址，1为VID
     */
    fun getDeviceBean(srcType: Byte, addr: ByteArray): DeviceBean?{
        // srcType 1 looks the device up by virtual address; any other value looks it up by MAC.
        return if (srcType.toInt() == 1) {
            MeshService.getInstance().API_get_device_by_vaddr(addr)
        } else {
            MeshService.getInstance().API_get_device_by_mac(addr)
        }
    }

    fun getTemperatureK(progress: Int): Int {
        // Maps progress linearly before NumUtils rounding: 0 gives 2700, 50 gives 4500, 100 gives
        // 6300.
        return NumUtils.tempToInteger(progress * 36 + 2700)
    }

    fun writeLog(fileName : String,content : String) {
        LogUtils.e("writeLog>>" + content)

        val applicationContext = BaseApplication.instance.baseContext

        // Appends to <cache>/Log/<fileName>, creating the directory when it is missing; an
        // IOException is only printed.
        val path = getDiskCachePath(applicationContext) + "/Log/"
        LogUtils.e("writeLog>>" + path)
        try {
            val file = File(path)
            if(!file.exists()){
                file.mkdirs()
            }
            val writer = FileWriter(path+fileName, true)
            writer.write(content)
            writer.flush()
            writer.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }

    }


    /**
     * 获取外部缓存路径
     */
    fun getDiskCachePath(context: Context): String {
        // Uses the external cache when storage is mounted or not removable, otherwise the internal
        // cache; a null externalCacheDir throws at the !!.
        return if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState() || !Environment.isExternalStorageRemovable()) {
            context.externalCacheDir!!.path
        } else {
            context.cacheDir.path
        }
    }


    // Java-style property access that callers use for the functions above.
    fun getMeshId(): String = meshId
    /**
     * These JvmName-renamed getters let Kotlin properties sit beside the matching get/is functions
     * without clashing JVM signatures.
     */
    val isConnect: Boolean @JvmName("isConnectValue") get() = isConnect()
    val connectRecord: MeshBean? @JvmName("connectRecordValue") get() = getConnectRecord()
    val isMeshInitSuccess: Boolean @JvmName("isMeshInitSuccessValue") get() = isMeshInitSuccess()
    val isPingAllSuccess: Boolean @JvmName("isPingAllSuccessValue") get() = isPingAllSuccess()
    val noRoomList: List<DeviceBean> @JvmName("noRoomListValue") get() = getNoRoomList()
    val allDevInMesh: MutableList<DeviceBean> @JvmName("allDevInMeshValue") get() = getAllDevInMesh()
    /**
     * The getter returns the live cache map; the setter replaces its contents through
     * setGroupNamesMap.
     */
    var groupNamesMap: Map<Int, String>
        @JvmName("groupNamesMapValue") get() = groupNames
        @JvmName("groupNamesMapAssign") set(value) = setGroupNamesMap(value)
}
