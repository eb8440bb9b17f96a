/*
 * Drives the phone's BLE central role for the mesh. It starts and stops scans in one of five modes
 * and interprets each advertisement according to the active mode. It connects to a chosen device,
 * maps link status codes onto MeshService status callbacks, and sends raw or encrypted frames on
 * the write characteristic that was found. The singleton's init must run first so
 * BleCentralService reports scans, status, characteristics, MTU and data back here. The scan mode,
 * scanning flag, counters and pending home id hand-over are shared by the start methods, the
 * rescan watchdog and onScanResult.
 */
package com.ralrirex.connectedmesh.lib.central;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ralrirex.connectedmesh.lib.MeshCommon;
import com.ralrirex.connectedmesh.lib.MeshService;
import com.ralrirex.connectedmesh.lib.util.AttributesManagement;
import com.ralrirex.connectedmesh.lib.util.DeviceBean;
import com.ralrirex.connectedmesh.lib.util.FingerPrintManager;
import com.ralrirex.connectedmesh.lib.util.GroupNameManagement;
import com.ralrirex.connectedmesh.lib.util.PlLog;
import com.ralrirex.connectedmesh.lib.util.Util;
import com.ralrirex.connectedmesh.lib.util.UtilLog;

import java.util.ArrayList;
import java.util.UUID;

public class PlMeshCentral implements CentralCallback, ScanResultListener {
    private static final String TAG = "PlMeshCentral";

    /**
     * Eager singleton returned by getInstance; init on it registers it as BleCentralService's
     * listener and scan listener.
     */
    private static PlMeshCentral instance = new PlMeshCentral();

    /**
     * get_mesh_homeid passes this to Util.byte_equal with 0 and 4 and checks byte 4 of the TLV
     * data separately.
     */
    private static final byte[] homeidTlvTag = new byte[]{(byte)0xff,(byte) 0xff,(byte) 0xc0,(byte) 0xff,0x02};
    /**
     * Recorded by connectDevice before connecting; status reports, received data and sendEncrypted
     * all read its address.
     */
    private BluetoothDevice connectedDevice;

    public static PlMeshCentral getInstance(){return instance;}
    /**
     * Null until init; the scan, connect, getStatus and writeRaw methods check it first.
     */
    public BleCentralService bleCentral = null;

    /**
     * Selects how onScanResult treats each result: 0 idle, 1 home id listing, 2 connectable
     * search, 3 discoverable search, 4 devices of the current home id, 5 share result check.
     */
    public int scanMode = 0;
    /** 0: once an added device joins, the phone stays joined through it. */
    public static int addDeviceMode = 0;

    /**
     * Set when a mode 1, 2 or 3 scan starts while homeidScanArmed is true. When that scan is
     * stopped, mode 4 takes over instead of the hardware stopping.
     */
    private boolean pendingHomeidScan = false;
    /**
     * Read by the mode 1 to 3 start methods; init and stopScanning clear it.
     */
    public boolean homeidScanArmed = false;

    // private state for scan loop management
    private boolean scanning = false;
    /**
     * Counts results received while scanning, before the MAC filter; rescanTask restarts the scan
     * only while this is still 0.
     */
    private int scanTicks = 0;
    private int callbackCount = 0;     // total scan callbacks
    private int matchedCount = 0;      // callbacks that passed mac filter

    // restarts the scan when no result arrived within the check period
    private static Handler mHandler = new Handler();
    /**
     * Runs 2000 ms after scheduleRescan(true). Example: a scan starts at 0 ms and gets no result,
     * so at 2000 ms the hardware scan restarts and a new check is set for 4000 ms. If one result
     * arrived at 1500 ms, scanTicks is 1 and no further check is posted.
     */
    private Runnable rescanTask = new Runnable() {
        @Override
        public void run() {
            if (scanning) {
                if (scanTicks == 0) {
                    // no result since the scan started, re scan
                    PlLog.e(TAG, "runable_scan_check re scan " + scanMode);
                    bleCentral.scanForDevices(true);
                    // reschedule
                    scheduleRescan(true);
                }
            }
        }
    };

    public PlMeshCentral(){

    }

    /**
     * Must run before any scan or connection. Replacing mHandler with a main-looper handler makes
     * rescanTask run on the main thread. A repeat call resets the mode and flags but not the
     * counters.
     */
    public void init(Context context){
        bleCentral = BleCentralService.getInstance();
        bleCentral.init(context);
        bleCentral.listener = this;
        bleCentral.scanListener = this;

        mHandler = new Handler(Looper.getMainLooper());

        // reset all states
        scanMode = 0;
        pendingHomeidScan = false;
        homeidScanArmed = false;
        scanning = false;
    }

    @Override
    public void onPauseEvent() {
    }
    @Override
    public void onResumeEvent() {
    }

    @Override
    public void onScanResult(BluetoothDevice device, byte[] dataPackage, int rssi) {
        // These counters only throttle logging: callbacks 1, 3, 6, 9, 12, 15, 18 and every
        // hundredth are logged, even while idle.
        callbackCount++;
        if (callbackCount == 1) {
            Log.d(TAG, scanning + ", " + scanMode + " **scan sth " + (MeshService.getInstance().mCallback != null ? "cb" : "cb null"));
        } else if (callbackCount < 20 && callbackCount % 3 == 0) {
            Log.d(TAG, scanning + ", " + scanMode + "**scan sth " + matchedCount + "/" + callbackCount + (MeshService.getInstance().mCallback != null ? "cb" : "cb null"));
        } else if (callbackCount % 100 == 0) {
            Log.d(TAG, scanning + ", " + scanMode + "**scan sth " + matchedCount + "/" + callbackCount + (MeshService.getInstance().mCallback != null ? "cb" : "cb null"));
        }

        // ignore callbacks while not scanning
        if (!scanning) return;

        // Counted before the MAC filter, so any advertisement, matching or not, stops the watchdog
        // from rescanning.
        scanTicks++;

        // mac filter: only accept known address prefixes when the filter is enabled
        if (MeshService.scan_mac_check) {
            // Uppercased so that lowercase addresses still match the uppercase prefixes.
            String mac = device.getAddress().toUpperCase();
            if (!mac.startsWith("F0:AC:D7") && !mac.startsWith("EC:C5:7F") && !mac.startsWith("00:95:69")) {
                return;
            }
        }
        matchedCount++;

        // Nothing can be reported without MeshService's callback. This check also covers the
        // unguarded callback calls in modes 1, 4 and 5 below.
        if (MeshService.getInstance().mCallback == null)
            return;

        if (1 == scanMode) {    // scan homeid
            // callback immediately for each device, do NOT stop scan
            String nwkid = get_mesh_homeid(dataPackage);
            // device name without the "m_" prefix, empty when the prefix is missing
            String deviceName = device.getName();
            if (deviceName == null || !deviceName.startsWith("m_")) deviceName = "";
            else deviceName = deviceName.substring(2);

            // Advertisements without a recognised home id TLV give null; they are skipped, but
            // still end processing for this mode.
            if (null != nwkid) {
                MeshService.getInstance().mCallback.onHomeidFound(nwkid, deviceName);
            }
            return;
        }

        if (2 == scanMode) { // scan connectable
            // A non-connectable advertisement falls through; since scanMode is 2, it matches no
            // later branch.
            if (Util.isMeshConnectable(dataPackage, MeshService.getInstance().API_get_mesh_info())) {
                PlLog.d(TAG, "##device found " + device.getAddress());
                // When join_state is 1, the first connectable device ends the search.
                // stopScanning(true) resets the mode and stops the hardware, so later results are
                // ignored. join_state becomes 2 before status 1 is reported and connectDevice
                // runs.
                if(MeshService.join_state == 1){
                    PlLog.d(TAG, "device found, central join " + device.getAddress());
                    stopScanning(true);
                    MeshService.getInstance().clear_central_join_timeout();
                    MeshService.join_state = 2;
                    MeshService.join_mode = 0;
                    MeshCommon.debugTag = device.getAddress();
                    if (MeshService.getInstance().mCallback != null) {
                        MeshService.getInstance().mCallback.onMeshStatusChanged(1, device.getAddress());
                    }
                    PlLog.e(TAG, "onDeviceFound connect " + device.getAddress());
                    connectDevice(device);
                } else {
                    if (MeshService.getInstance().mCallback != null) {
                        MeshService.getInstance().mCallback.onConnectableDeviceFound(device);
                    }
                }
                return;
            }
        }

        if (3 == scanMode) { // scan discoverable device
            // -1 means not discoverable; any other value is the phone type passed to the callback.
            int discover_PhoneType = Util.is_device_discoverable(dataPackage);
            if(-1 != discover_PhoneType) {
                // Hits 1, 10, 20, 30 and 40 are logged; later hits are not.
                discoverableCount++;
                if (discoverableCount == 1) {
                    PlLog.d(TAG, scanMode + ", scan discoverable");
                } else if (discoverableCount < 50 && discoverableCount % 10 == 0) {
                    PlLog.d(TAG, scanMode + ", scan discoverable " + discoverableCount);
                }
                int product_id = Util.getProducID(dataPackage);
                int apperance = Util.getApperance(dataPackage);
                // When the advertisement carries no appearance, it is looked up from the product
                // id. The low 16 bits and the next 16 bits are passed as two shorts, so 0x00020001
                // gives 1 and 2.
                if(apperance == 0 && product_id != 0)
                    apperance = AttributesManagement.getInstance().getApperance((short) product_id, (short) (product_id >> 16));

                if (MeshService.getInstance().mCallback != null) {
                    MeshService.getInstance().mCallback.onDiscoverableDeviceFound(device, rssi, Util.getProducID(dataPackage), discover_PhoneType, apperance);
                }
                return;
            }
        }

        if(4 == scanMode){
            // callback each device of this home id, don't stop scan here
            String nwkid = get_mesh_homeid(dataPackage);
            // Util.byte2int of MeshService.homeid is written in decimal, the same form
            // get_mesh_homeid returns. Only devices advertising the current home id are handled.
            if (null != nwkid && nwkid.equals("" + Util.byte2int(MeshService.homeid))) {
                // update rssi
                for (int i = 0; i < MeshService.getInstance().API_get_list().size(); i++) {
                    DeviceBean temp = MeshService.getInstance().getDeviceBeanFromList(i);
                    if (temp != null && device.getAddress().equals(temp.btAddrStr)) {
                        temp.rssi = rssi;
                        break;
                    }
                }
                if (null != nwkid) {
                    MeshService.getInstance().mCallback.onHomeidDeviceFound(device.getAddress(), rssi);
                    return;
                }
            }
            return;
        }

        if(5 == scanMode){
            // The expected value is the home id followed by pwd, both in hex.
            // isShareAdvFromRemoteControl returns an empty string for non-share advertisements,
            // and the comparison ignores case.
            String orignId = Util.byte2HexStr(MeshService.homeid) + Util.byte2HexStr(MeshService.pwd);
            String shareAdv = Util.isShareAdvFromRemoteControl(dataPackage,false);
            if(shareAdv.length() > 0 && shareAdv.toUpperCase().equals(orignId.toUpperCase())){
                // MeshService's share-result scan and share runnable are stopped before result 0
                // is reported with the sender's address.
                MeshService.getInstance().scanShareHomeIdResult(false);
                MeshService.getInstance().stopRunableShareHomeid();
                MeshService.getInstance().mCallback.onHomeidShareSendResult(device.getAddress(),0);
            }
        }
    }

    @Override
    public void onDeviceStatusChanged(String deviceAddress, int newSt) {
        PlLog.d(TAG, "onDeviceStatusChanged status:" + newSt + ", addr:" + deviceAddress);
        if(newSt == 2){
            if(MeshService.g_is_add_device) {// add node req
                PlLog.d(TAG, "start add device " + MeshService.deviceAddLevel);
                // Levels 0 and 1 send a 13-byte frame: 0x01, 0x22 and the first 11 bytes of
                // genMeshSetData, which must hold at least 11 bytes. A null result exits the mesh
                // instead. Higher levels reinitialise provisioning for the home id and send 01 31
                // 00.
                if (1 >= MeshService.deviceAddLevel)
                {   // join mesh
                    byte[] tmp = MeshService.getInstance().genMeshSetData();
                    if(tmp == null){
                        MeshService.getInstance().API_exit_mesh();
                        return;
                    }
                    byte[] maddr = new byte[13];
                    maddr[0] = 0x01; maddr[1] = 0x22;
                    System.arraycopy(tmp, 0, maddr, 2, 11);
                    PlLog.e(TAG, "add " + deviceAddress + ", addlevel:"+MeshService.deviceAddLevel + ", add_flag:"+MeshService.g_is_add_device);
                    writeRaw(maddr);
                }
                else{
                    MeshCommon.getInstance().provisionInit(MeshService.homeid, 4);
                    byte[] maddr = new byte[]{0x01, 0x31, 0x00};
                    writeRaw(maddr);
                }

            } else{ // normal
                MeshService.connection_st = true;
                byte[] folderTest = new byte[0x02];
                folderTest[0] = 0x01;
                folderTest[1] = 0x20;
                writeRaw(folderTest);

                MeshService.getInstance().g_central_joined = true;
                UtilLog.writeData(UtilLog.refFormatNowDate() + "#Central READY");
                if(MeshService.getInstance().mCallback != null){
                    MeshService.getInstance().mCallback.onMeshStatusChanged(4, connectedDevice.getAddress());
                }
            }
        }
        else if(newSt == 0){
            if(MeshService.getInstance().mCallback != null){
                MeshService.getInstance().mCallback.onMeshStatusChanged(3, connectedDevice.getAddress());
            }
        }
        else if(newSt == 5){
            if(MeshService.getInstance().mCallback != null){
                MeshService.getInstance().mCallback.onMeshStatusChanged(2, connectedDevice.getAddress());
            }
        }
        else{
            if((newSt == 6 || newSt == 3 || newSt == 4) && MeshService.getInstance().mCallback != null){
                MeshService.getInstance().mCallback.onMeshStatusChanged(12, connectedDevice.getAddress());
            }
            MeshService.connection_st = false;
            MeshCommon.getInstance().meshExited();

            MeshService.getInstance().broadcastUpdate("com.example.bluetooth.le.LOCAL_GATT_SERVER_DISCONNECTED", "");
            PlLog.w(TAG, "Central Exited " + newSt);
            UtilLog.writeData(UtilLog.refFormatNowDate() + "#Central Exited");
            // sendEncrypted then fragments for a 20-byte MTU until setMtu runs again.
            MeshCommon.getInstance().mtuSize = 20;
            GroupNameManagement.getInstance().stopGroupNameUpdate();
            FingerPrintManager.getInstance().saveIfChanged();
            MeshService.getInstance().API_get_list().clear();
            if(MeshService.getInstance().mCallback != null){
                MeshService.getInstance().mCallback.onMeshStatusChanged(5, ""); //exit mesh
            }
        }
    }

    /**
     * 0 selects UUID_SERVICE with UUID_WRITE, and 1 selects UUID_SERVICE_LP with UUID_WRITE_LP,
     * for both writeRaw and sendEncrypted. Being static, it keeps its value until onCharFound runs
     * again.
     */
    public static int writeCharSelector = 0;

    @Override
    public void onCharFound(ArrayList<UUID> writeCharUuids, ArrayList<UUID> readCharUuids, ArrayList<UUID> notifyCharUuids) {
        Log.w(TAG, "onCharFound write:"+writeCharUuids.toString()+", read:"+readCharUuids.toString()+", notify:"+notifyCharUuids.toString());
        // The standard write characteristic wins when both are present; when neither is found, the
        // error is logged and 0 is kept.
        if(writeCharUuids.contains(Util.UUID_WRITE)){
            writeCharSelector = 0;
        }else if(writeCharUuids.contains(Util.UUID_WRITE_LP)){
            writeCharSelector = 1;
        }else{
            PlLog.e(TAG, "char err");
            writeCharSelector = 0;
        }
    }

    @Override
    public void setMtu(int mtu) {
        // sendEncrypted compares each frame with this value and puts mtuSize - 3 data bytes in
        // each fragment.
        MeshCommon.getInstance().mtuSize = mtu;
    }

    @Override
    public void onDataReceived(byte[] data) {
        // Received bytes are handed on with the device recorded by connectDevice.
        MeshCommon.getInstance().processReceivedBytes(data, connectedDevice);
    }

    private static boolean hasPendingScan = false;
    private static int pendingScanMode;
    private static int defaultScanMode = 1;
    private int discoverableCount = 0;

    /**
     * Cancels any queued rescanTask before optionally posting a new one. This is the only place
     * rescanTask is posted, so at most one check is queued at a time.
     */
    private void scheduleRescan(boolean start) {
        mHandler.removeCallbacks(rescanTask);
        if (start) {
            mHandler.postDelayed(rescanTask, 2000);
        }
    }

    /**
     * Leaves any queued rescanTask in place; it then finds scanning false and does nothing. With
     * stopHardware false, only the mode state is reset and the hardware scan keeps running.
     */
    public void stopScanning(boolean stopHardware) {
        if (bleCentral == null) return;
        // reset ALL states to prevent old mode callbacks from firing any more
        scanMode = 0;
        pendingHomeidScan = false;
        homeidScanArmed = false;
        scanning = false;
        if (stopHardware) bleCentral.scanForDevices(false);
    }

    /**
     * Returns PL_INTERNAL_ERR before init. A stop while another mode is active returns PL_OK
     * without changes. Otherwise it returns the result of scanForDevices.
     */
    public int startHomeidScan(boolean enSt){
        if(bleCentral == null){
            return Util.PL_INTERNAL_ERR;
        }
        // a stop request is ignored while another scan mode is active
        if(!enSt && scanMode != 1) {
            PlLog.d(TAG, "ret scanHomeid " + enSt + ", " + scanMode);
            return Util.PL_OK;
        }
        // Only records the request; mode 4 begins when this scan is stopped.
        if (enSt && homeidScanArmed) {
            pendingHomeidScan = true;
        }
        if (!enSt && pendingHomeidScan) {
            // a home id device scan was pending, it takes over when this scan stops
            pendingHomeidScan = false;
            // scanForDevices is not called, so the hardware scan started for mode 1 keeps running
            // under mode 4, with fresh counters and watchdog.
            scanMode = 4;
            scanning = true;
            scanTicks = 0;
            callbackCount = 0;
            matchedCount = 0;
            scheduleRescan(true);
            PlLog.d(TAG, "go scan homeid dev from homeid");
            return Util.PL_OK;
        }
        // Start and stop share this path. After a stop the mode stays 1 but scanning is false, so
        // the watchdog post is cancelled and late results are ignored.
        scanning = enSt;
        scanMode = 1;
        scanTicks = 0;
        callbackCount = 0;
        matchedCount = 0;
        scheduleRescan(enSt);
        return bleCentral.scanForDevices(enSt);
    }

    /**
     * Same flow as startHomeidScan for mode 2: a stop for another mode is ignored, and a pending
     * home id scan takes over on stop.
     */
    public int startConnectableScan(boolean enSt){
        if(bleCentral == null){
            return Util.PL_INTERNAL_ERR;
        }
        if(!enSt && scanMode != 2) {
            PlLog.d(TAG, "ret scanConnectable " + enSt + ", " + scanMode);
            return Util.PL_OK;
        }
        if (enSt && homeidScanArmed) {
            pendingHomeidScan = true;
        }
        if (!enSt && pendingHomeidScan) {
            pendingHomeidScan = false;
            scanMode = 4;
            scanning = true;
            scanTicks = 0;
            callbackCount = 0;
            matchedCount = 0;
            scheduleRescan(true);
            PlLog.d(TAG, "go scan homeid dev from connected");
            return Util.PL_OK;
        }
        scanning = enSt;
        scanMode = 2;
        scanTicks = 0;
        callbackCount = 0;
        matchedCount = 0;
        scheduleRescan(enSt);
        return bleCentral.scanForDevices(enSt);
    }

    /**
     * Same flow for mode 3; discoverableCount is reset on every accepted call, start or stop.
     */
    public int startDiscoverableScan(boolean enSt){
        if(bleCentral == null){
            return Util.PL_INTERNAL_ERR;
        }
        if(!enSt && scanMode != 3) {
            PlLog.d(TAG, "ret scanDiscoverable " + enSt + ", " + scanMode);
            return Util.PL_OK;
        }
        discoverableCount = 0;
        if (enSt && homeidScanArmed) {
            pendingHomeidScan = true;
        }
        if (!enSt && pendingHomeidScan) {
            pendingHomeidScan = false;
            scanMode = 4;
            scanning = true;
            scanTicks = 0;
            callbackCount = 0;
            matchedCount = 0;
            scheduleRescan(true);
            PlLog.d(TAG, "go scan homeid dev from discoverable");
            return Util.PL_OK;
        }
        scanning = enSt;
        scanMode = 3;
        scanTicks = 0;
        callbackCount = 0;
        matchedCount = 0;
        scheduleRescan(enSt);
        return bleCentral.scanForDevices(enSt);
    }

    /**
     * Refuses with PL_OK while another mode is scanning. Unlike the other start methods, it also
     * accepts a stop when nothing is scanning, and leaves scanMode at 4.
     */
    public int scanHomeIdDevices(boolean enSt){
        PlLog.d(TAG, "scanHomeIdDevices " + enSt + ", " + scanMode);
        if(bleCentral == null){
            return Util.PL_INTERNAL_ERR;
        }
        if(scanning && scanMode != 4) {
            PlLog.d(TAG, "ret scanHomeIdDevices , pls disable " + scanMode);
            return Util.PL_OK;
        }
        scanning = enSt;
        scanMode = 4;
        scanTicks = 0;
        callbackCount = 0;
        matchedCount = 0;
        scheduleRescan(enSt);
        return bleCentral.scanForDevices(enSt);
    }

    /**
     * Mode 5 has no pending home id hand-over; a stop is honoured only while mode 5 is set.
     */
    public int scanShareHomeIdResult(boolean enSt){
        if(bleCentral == null){
            return Util.PL_INTERNAL_ERR;
        }
        if(!enSt && scanMode != 5) {
            PlLog.d(TAG, "ret scanShareHomeIdResult " + enSt + ", " + scanMode);
            return Util.PL_OK;
        }
        scanning = enSt;
        scanMode = 5;
        scanTicks = 0;
        callbackCount = 0;
        matchedCount = 0;
        scheduleRescan(enSt);
        return bleCentral.scanForDevices(enSt);
    }

    /**
     * Both the standard and the LP write and notify UUIDs are passed to the central service.
     * onCharFound later chooses between them from the write UUIDs it receives. connectedDevice is
     * stored before connecting so that later callbacks can read its address.
     */
    public int connectDevice(BluetoothDevice device){
        if(bleCentral == null){
            return Util.PL_INTERNAL_ERR;
        }

        ArrayList<UUID> writeCharUuids = new ArrayList();  //uuid_write_lp  uuid_write
        ArrayList<UUID> readCharUuids = new ArrayList();   //UUID_NOTIFY_LP UUID_NOTIFY

        writeCharUuids.clear();
        writeCharUuids.add(Util.UUID_WRITE);
        writeCharUuids.add(Util.UUID_WRITE_LP);
        readCharUuids.clear();
        readCharUuids.add(Util.UUID_NOTIFY);
        readCharUuids.add(Util.UUID_NOTIFY_LP);

        connectedDevice = device;
        return bleCentral.connect(device, 214, writeCharUuids, readCharUuids, null);
    }
    /**
     * Calls bleCentral.disconnect() and returns its result; returns PL_INTERNAL_ERR before init.
     */
    public int getStatus(){
        if(bleCentral == null){
            return Util.PL_INTERNAL_ERR;
        }
        return bleCentral.disconnect();
    }
    /**
     * Encrypts data with the connected device's address bytes and writes it whole when it fits
     * mtuSize, otherwise in numbered fragments. Nothing is sent when encryption returns null or an
     * empty array.
     */
    public void sendEncrypted(byte[] data){
        byte[] LpData = MeshCommon.getInstance().sendEncry(Util.hexStringToBytes(connectedDevice.getAddress()),data,data.length);
        if(LpData != null && LpData.length != 0) {
            PlLog.d(TAG, LpData.length + "/" + MeshCommon.getInstance().mtuSize + ", sendBtDataEncry:"+Util.byte2HexStr_haspace(LpData));
            if(MeshCommon.getInstance().mtuSize >= LpData.length) {
                if(writeCharSelector == 0){
                    BleCentralService.getInstance().sendPacket(LpData, 0, true, Util.UUID_SERVICE, Util.UUID_WRITE);
                }else{
                    BleCentralService.getInstance().sendPacket(LpData, 0, true, Util.UUID_SERVICE_LP, Util.UUID_WRITE_LP);
                }
            }else{
                // split into packets of at most mtuSize bytes with a 3 byte header
                byte packetNum = (byte) (LpData.length % (MeshCommon.getInstance().mtuSize-3) == 0 ? LpData.length/(MeshCommon.getInstance().mtuSize-3) : LpData.length/(MeshCommon.getInstance().mtuSize-3) + 1);
                byte readyNum = 1;
                int partLength = 0;
                byte[] head_b = new byte[3];
                head_b[0] = 1; head_b[1] = 0x21;
                for(int i = 0; i<LpData.length; ){
                    // A full fragment fills mtuSize bytes; the last one is its leftover data plus
                    // the 3 header bytes.
                    partLength = LpData.length-i >= MeshCommon.getInstance().mtuSize-3 ? MeshCommon.getInstance().mtuSize : LpData.length-i+3;
                    byte[] tmp_data = new byte[partLength];
                    byte tempByte = readyNum;
                    readyNum++;
                    // The low nibble is the 1-based fragment index and the high nibble the
                    // fragment count. Each keeps only 4 bits, so the three fragments above get
                    // 0x31, 0x32 and 0x33.
                    head_b[2] = (byte) (tempByte & 0x0F);
                    head_b[2] = (byte) (head_b[2] | ((packetNum << 4) & 0xF0));
                    System.arraycopy(head_b, 0, tmp_data, 0, 3);
                    System.arraycopy(LpData, i, tmp_data, 3, partLength-3);
                    i += partLength-3;
                    if(writeCharSelector == 0){
                        BleCentralService.getInstance().sendPacket(tmp_data, 0, true, Util.UUID_SERVICE, Util.UUID_WRITE);
                    }else{
                        BleCentralService.getInstance().sendPacket(tmp_data, 0, true, Util.UUID_SERVICE_LP, Util.UUID_WRITE_LP);
                    }
                    // The 15 ms pause blocks the calling thread between fragments.
                    Util.sleep(15);
                }
            }
        }
    }
    /**
     * Sends data unencrypted on the characteristic chosen by writeCharSelector; does nothing
     * before init.
     */
    public void writeRaw(byte[] data) {
        if(bleCentral != null){
            if(writeCharSelector == 0){
                BleCentralService.getInstance().sendPacket(data, 0, true, Util.UUID_SERVICE, Util.UUID_WRITE);
            }else{
                BleCentralService.getInstance().sendPacket(data, 0, true, Util.UUID_SERVICE_LP, Util.UUID_WRITE_LP);
            }
        }
    }
    /**
     * Reads the TLV data of type 0xff. It needs at least 9 bytes, the tag match and byte 4 equal
     * to 0x01 or 0x02. It then returns Util.byte2int from offset 5 as a decimal string, or null
     * when any check fails.
     */
    private String get_mesh_homeid(byte[] buf){
        byte[] tmp = Util.tlvGetData(buf, (byte) 0xff);
        if(tmp != null && tmp.length >= 9){
            if(Util.byte_equal(tmp, homeidTlvTag, 0, 4) && (tmp[4] == 0x01 || tmp[4] == 0x02)){
                return String.valueOf(Util.byte2int(tmp,5));
            }
        }
        return null;
    }
}
