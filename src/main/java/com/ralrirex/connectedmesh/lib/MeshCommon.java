/*
 * Connects Android Bluetooth LE traffic to a native mesh engine. processReceivedBytes takes
 * incoming bytes, reassembles segmented PDUs and passes the result to the native processData. It
 * then dispatches the returned response on its first byte to command, response or data-event
 * handling. sendData routes outgoing native frames either to the single central link (join mode 0)
 * or to the peripheral-side devices (join mode 1). Results reach the app through MeshService's
 * callback and broadcasts, and most shared state lives in fields of MeshService and
 * PlMeshPeripheral: device list, device count, join flags, own virtual address and fingerprint
 * state. After a device-count update a fingerprint request with a 500 ms timeout can run, and the
 * class also starts and stops BLE advertising of a manufacturer-data payload.
 */
package com.ralrirex.connectedmesh.lib;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.os.Handler;

import com.ralrirex.connectedmesh.lib.central.PlMeshCentral;
import com.ralrirex.connectedmesh.lib.peripheral.PlMeshPeripheral;
import com.ralrirex.connectedmesh.lib.util.DeviceBean;
import com.ralrirex.connectedmesh.lib.util.GroupNameManagement;
import com.ralrirex.connectedmesh.lib.util.PlLog;
import com.ralrirex.connectedmesh.lib.util.TestLog;
import com.ralrirex.connectedmesh.lib.util.Util;
import com.ralrirex.connectedmesh.lib.util.UtilLog;
import com.ralrirex.connectedmesh.lib.util.LibInitializer;
import com.ralrirex.connectedmesh.lib.util.FingerPrintManager;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Collections;

/**
 * Eager singleton: the segment buffer, handler, fingerprint timer and advertiser are per-instance,
 * so they are only shared when every caller goes through getInstance.
 */
public class MeshCommon {
    private static final String TAG = "MeshCommon";
    /**
     * Join-mode values compared with MeshService.join_mode. Only JOIN_MODE_NOMAL is referenced by
     * name here; elsewhere the literals 0 and 1 are used, and 1 (the value of JOIN_MODE_ENCRYPT)
     * selects the PlMeshPeripheral paths.
     */
    private static int JOIN_MODE_NOMAL = 0;
    private static int JOIN_MODE_ENCRYPT = 1;
    private static int JOIN_MODE_END = 2;
    private static int JOIN_MODE_PING = 3;
    /**
     * Event type passed to ProcessEvent for a provisioning device-capability report.
     */
    static final int PLM_CB_DEVICE_CAPABILITY   = 0;

    /**
     * Created during class initialization, which also builds mHandler. A no-argument Handler binds
     * to the Looper of the current thread and throws if that thread has none, so the class must
     * first be touched on a Looper thread such as the main thread.
     */
    private static MeshCommon instance = new MeshCommon();

    public static MeshCommon getInstance() {
        return instance;
    }

    // Used to load the 'native-lib' library on application startup.
    static {
        // The static initializer finishes before getInstance can return, so the library is loaded
        // before any native method below is reachable through the singleton.
        System.loadLibrary("native-lib");
    }
    private static int temp1;
    /**
     * Values stored in DeviceEntry.state. 0 lets a get-password command through; 1 is set once a
     * frame starting 0x01 0x19 arrives from that device.
     */
    private static int MESH_STATE_ENCRYPTION = 0;
    private static int MESH_STATE_ENCRYPTED = 1;
    private Handler mHandler = new Handler();
    public static String MESHF;
    public static String debugTag;
    public int mtuSize = 20;

    public native String  helloFromJNI();

    /**
     * Hands a received frame and its sender's address bytes to the native engine. A non-empty
     * result is a response whose first byte selects the handling in processReceivedBytes; null or
     * empty means the engine consumed the frame.
     */
    public native byte[]  processData(byte [] addr, byte [] data, int len);
    public native void  deviceDisconnected(byte [] address);
    public native void  meshExited();
    public native void  meshNumChanged(byte [] data, int len);
    public native byte [] genCreateData(byte [] addr, int cid);
    public native byte [] genCreateDataCidPid(byte [] addr, int cid, int pid);
    public native void setHomeidPassword(byte [] homeid, byte [] psw);
    public native void setHomeidVariablePassword(byte [] homeid, byte [] psw, int len);
    public native void  provisionInit(byte [] data, int len);
    public native void  provisionSetOOb(int type, int length, int ouput_size, byte [] data, int len);
    public native void  provisionOobInput(byte [] data, int len);
    public native byte [] sendEncry(byte [] data, byte [] addr, int len);

    /**
     * Per-connection record kept in PlMeshPeripheral.deviceEntries; state holds 0 or 1 as
     * described for MESH_STATE_ENCRYPTION and MESH_STATE_ENCRYPTED.
     */
    public static final class DeviceEntry
    {
        public int state = 0;
        public BluetoothDevice device;

    }

    /**
     * Linear scan comparing Bluetooth address strings. Each entry with a matching address gets
     * state 1; no entry is created for a device that is not in the list.
     */
    public static void setDeviceState(BluetoothDevice device, int st){
        for (int j = 0; j < PlMeshPeripheral.deviceEntries.size(); j++) {
            if (device.getAddress().equals(PlMeshPeripheral.deviceEntries.get(j).device.getAddress()) == true){
                PlMeshPeripheral.deviceEntries.get(j).state = 1;
            }
        }
    }
    /**
     * Returns the state of the first entry whose address matches, or 0 when none does, so an
     * unregistered device is treated like one not yet marked encrypted.
     */
    public static int getDeviceState(BluetoothDevice device){
        for (int j = 0; j < PlMeshPeripheral.deviceEntries.size(); j++) {
            if (device.getAddress().equals(PlMeshPeripheral.deviceEntries.get(j).device.getAddress()) == true){
               return PlMeshPeripheral.deviceEntries.get(j).state;
            }
        }
        return 0;
    }

    /**
     * Outgoing path for frames built by the native engine. In join mode 0 everything goes over the
     * central link and mac is ignored. In mode 1 the first six bytes of mac are compared with each
     * peripheral entry's address, converted from its hex string, and the frame goes to the first
     * match or, if none matches, to every connected device. Any other mode sends nothing, and len
     * only limits what is logged.
     */
    static void sendData(byte[] mac, byte[] data, int len)
    {
        byte[] link_data = data;

        PlLog.d(TAG, Util.byte2HexStr(mac) + ", jni send: " + Util.byte2HexStr_haspace(link_data, 0, len));
        if (MeshService.getInstance().join_mode == 0) {
            PlMeshCentral.getInstance().writeRaw(link_data);
            return;
        }
        if (1 == MeshService.getInstance().join_mode){
            for (int j = 0; j < PlMeshPeripheral.deviceEntries.size(); j++) {
                    if (Util.byte_equal(mac, Util.hexStringToBytes(PlMeshPeripheral.deviceEntries.get(j).device.getAddress()), 0, 6) == true){
                        PlMeshPeripheral.getInstance().writeToDevice(link_data, PlMeshPeripheral.deviceEntries.get(j).device);
                        return;
                    }
            }
            PlMeshPeripheral.getInstance().writeAll(link_data);
        }
    }
    /**
     * Only PLM_CB_DEVICE_CAPABILITY is handled. It forwards bytes 0, 1 and 4 of data as unsigned
     * values, so data must hold at least five bytes; other event types are only logged.
     */
    static void ProcessEvent(short type, byte[] data, int len)
    {
        PlLog.d(TAG, "jni event " + type +", " + Util.byte2HexStr(data, 0, len));
        switch (type){
            case PLM_CB_DEVICE_CAPABILITY:
                if (MeshService.getInstance().mCallback != null) {
                    MeshService.getInstance().mCallback.onProvisionDeviceCapbility(data[0] & 0xff, data[1] & 0xff, data[4] & 0xff);
                }
                break;
        }
    }

    private BluetoothAdapter bluetoothAdapter;
    private BluetoothLeAdvertiser advertiser;
    /**
     * Must be set before startAdvertise. Without it startAdvertise reports 101, and stopAdvertise
     * never has an advertiser to stop.
     */
    public final void setBluetoothAdapter(BluetoothAdapter adapter)
    {
        bluetoothAdapter = adapter;
    }


    /**
     * Lays out a frame as type byte 3, then dest from index 1, the control byte right after dest,
     * the own virtual address at 6 to 9 and pdu from 10. dest is expected to be 4 bytes so that
     * the control byte sits at index 5 next to the address. A 3-byte pdu gives a 13-byte frame.
     */
    public static byte[] buildMeshPacket(byte[] dest,byte control, byte[] pdu)
    {
        byte[] buffer = new byte[10 + pdu.length];
        if(buffer.length < 8)
            return null;
        buffer[0] = 3;
        System.arraycopy(dest, 0, buffer, 1, dest.length);
        buffer[dest.length + 1] = control;
        // own_vAddr is written by the 0x0a command handling in processReceivedBytes and
        // processCommand.
        System.arraycopy(MeshService.own_vAddr, 0, buffer, 6, 4);
        System.arraycopy(pdu, 0, buffer, 10, pdu.length);
        return buffer;
    }


    /**
     * Reassembly state for processSegmentPDU. The 255-byte buffer caps the reassembled PDU, and
     * mesh_segment_seq is the last accepted segment number, 0 when idle.
     */
    private byte[]   mesh_segment_buffer = new byte[255];
    private int      mesh_segment_buffer_len = 0;
    private  int        mesh_segment_seq = 0;

    // Reassembles segmented PDUs; returns the full PDU once the last segment arrives.
    public byte[] processSegmentPDU(byte[] pdu)
    {
        byte ret_pdu[] = null;
        if(pdu.length < 3)
            return null;
        // Byte 2 packs the segment number in its low nibble and the segment count in its high
        // nibble; the payload starts at byte 3. A three-part PDU arrives with byte 2 equal to
        // 0x31, 0x32 and 0x33, and the third call returns the three payloads joined.
        int seq = pdu[2] & 0x0f;
        int seq_max = (pdu[2] >> 4) & 0x0f;
        PlLog.d(TAG, "segment packet, in seq:" + seq + ", local seq:" + mesh_segment_seq);
        // Segment 1 restarts reassembly every time and discards any partial PDU, so a sender that
        // starts over mid-stream is picked up cleanly.
        if(seq == 1)
        {
            mesh_segment_seq = 0;
            mesh_segment_buffer_len = 0;
        }
        // Only the next expected segment is appended. Duplicates, gaps and out-of-order segments
        // are dropped without resetting the state, and null is returned for them.
        if(seq == (mesh_segment_seq + 1))
        {
            // Checks against the space left in the 255-byte buffer; on overflow the whole partial
            // PDU is discarded and the next PDU must start again from segment 1.
            if(pdu.length - 3 > mesh_segment_buffer.length - mesh_segment_buffer_len)
            {
                PlLog.e(TAG, "segment packet too long, len:" + (mesh_segment_buffer_len + pdu.length - 3));
                mesh_segment_seq = 0;
                mesh_segment_buffer_len = 0;
                return null;
            }
            System.arraycopy(pdu, 3, mesh_segment_buffer, mesh_segment_buffer_len, pdu.length - 3);
            mesh_segment_buffer_len += (pdu.length - 3);
            mesh_segment_seq = seq;

            // When the segment number reaches the announced count, a copy of exactly
            // mesh_segment_buffer_len bytes is returned and the state is cleared. A count nibble
            // of 0 never completes, because accepted segments are numbered from 1.
            if(seq_max == mesh_segment_seq)
            {
                ret_pdu = new byte[mesh_segment_buffer_len];
                System.arraycopy(mesh_segment_buffer, 0, ret_pdu, 0, mesh_segment_buffer_len);
                PlLog.d(TAG, "unsegment ok." + Util.byte2HexStr(ret_pdu));
                mesh_segment_seq = 0;
                mesh_segment_buffer_len = 0;
            }
        }

        return ret_pdu;
    }

    /**
     * Entry point for bytes received on either side of a link. The native response is dispatched
     * on rsp[0]: 0x01 carries commands, 0x02 carries responses keyed by rsp[1], and 0x03 carries
     * mesh data events. Each handler reads fixed byte offsets within rsp.
     */
    public final void processReceivedBytes(byte[] value, BluetoothDevice device)
    {

        if(value.length == 0)
            return ;

        // Marks the sending peripheral entry encrypted. From then on getDeviceState returns 1, and
        // later get-password commands from that device are skipped.
        if(1 == value[0] && 25 == value[1]) {
            setDeviceState(device, MESH_STATE_ENCRYPTED);
        }
        // Segment frames return here until the last segment completes. value is then replaced by
        // the reassembled PDU, which excludes every three-byte segment header, before it reaches
        // processData.
        if(4 == value[0] && 4 == value[1]){
            value = processSegmentPDU(value);
            if(value == null ) {
                PlLog.d(TAG, "segment return");
                return;
            }
        }

        String mac = null;
        if(null != device)
            mac = device.getAddress();
        byte[] rsp = processData(Util.hexStringToBytes(mac), value, value.length);
        if(rsp != null && rsp.length != 0){
            PlLog.d(TAG, "mesh recv: " + Util.byte2HexStr_haspace(rsp));
            switch(rsp[0]){
                case 0x01:
                {
                    if(rsp.length >= 2)
                        switch(rsp[1]){
                            // Get-password request: handled only on the peripheral side, and only
                            // while the device has not been marked encrypted.
                            case 0x00:
                                if (1 == MeshService.join_mode) {
                                    if(getDeviceState(device) == MESH_STATE_ENCRYPTION){
                                        PlMeshPeripheral.getInstance().handleGetPassword(rsp, device);
                                    } else {
                                        PlLog.d(TAG, "skip no encry get pwd");
                                    }
                                }
                                break;
                            // In join mode 1 the peripheral side replies to this device through
                            // sendEncrypted.
                            case 0x01:
                                if (1 == MeshService.join_mode) {
                                    PlMeshPeripheral.getInstance().sendEncrypted(device);
                                }
                                break;
                            // Device-count update: the count is little-endian in bytes 8 and 9.
                            // For example, rsp[8] = 0x05 and rsp[9] = 0x01 give 0x0105 = 261, so
                            // rsp must hold at least ten bytes; a count of 0 is stored as 1.
                            case 0x02:
                                MeshService.device_num = (rsp[8+1] & 0xff) << 8 | (rsp[8] & 0xff);

                                if(MeshService.device_num == 0)
                                {
                                    MeshService.device_num = 1;
                                }
                                // The native engine learns the new count before the follow-up
                                // below runs.
                                meshNumChanged(rsp, rsp.length);
                                PlLog.w(TAG, "mesh dev_num: " + MeshService.device_num);
                                UtilLog.writeData(UtilLog.refFormatNowDate() + "#mesh dev_num: " + MeshService.device_num);

                                GroupNameManagement.getInstance().stopGroupNameUpdate();

                                // With a non-zero join check type, all devices are pinged.
                                // Otherwise, if fingerprints are enabled and none has been
                                // requested yet (state 0), state becomes 1, a fingerprint is
                                // requested and the 500 ms timeout starts. In every other case the
                                // app is told at once with a broadcast and status 7.
                                if(MeshJoinMethod.getInstance().getJoinCheckType() != 0){
                                    MeshService.getInstance().API_ping_all();
                                }
                                else if(MeshService.getInstance().enableFingerPrint && MeshService.getInstance().getFingerPrintState == 0)
                                {
                                    MeshService.getInstance().getFingerPrintState = 1;
                                    MeshService.getInstance().apiGetFingerPrint();
                                    startFingerPrintTimer();
                                }else {
                                    MeshService.getInstance().broadcastUpdate("com.example.bluetooth.le.MESHINFO_UPDATE", "");
                                    if(MeshService.getInstance().mCallback != null)
                                        MeshService.getInstance().mCallback.onMeshStatusChanged(7, "");
                                }
                                break;
                            // Set-state command, applied by the peripheral side only in join mode
                            // 1.
                            case 0x12:
                                if (1 == MeshService.join_mode) {
                                    PlMeshPeripheral.getInstance().handleSetState(rsp, device);
                                }
                                break;
                            case 0x19:
                                if (1 == MeshService.join_mode) {
                                    if(MeshService.getInstance().mCallback != null)
                                        MeshService.getInstance().mCallback.onMeshStatusChanged(9, "");
                                }
                                break;

                            // Own virtual address: bytes 2 to 5 are copied into
                            // MeshService.own_vAddr, which buildMeshPacket writes into each frame
                            // it builds.
                            case 0x0a:
                            {
                                System.arraycopy(rsp, 2, MeshService.own_vAddr, 0, 4);
                                PlLog.d(TAG, "get own vaddr " + Util.byte2HexStr(rsp, 2, 6));
                            }
                                break;

                            default:{
                                PlLog.e(TAG, "Unknow CMD " +  Integer.toHexString(rsp[1] & 0xff) + " " + Util.byte2HexStr(rsp));

                            }
                                break;
                        }
                }
                break;
                // Responses: rsp[1] names the request being answered; anything shorter than two
                // bytes is rejected.
                case 0x02:
                {
                    if(rsp.length < 2) {
                        PlLog.e(TAG, "process_mesh_response len err " + rsp.length);
                        break;
                    }
                    switch(rsp[1]){
                        // Fingerprint reply, acted on only while a request is pending (state 1).
                        // The timeout is cancelled first, even when the reply arrives in another
                        // state. A match moves to state 3 and replaces MeshService's device list
                        // with the stored record's devices. A mismatch keeps the hex for
                        // saveFingerPrint and moves to state 2, and the ping path then saves it
                        // once the list is full.
                        case 0x42:
                        {
                            if(rsp.length >= 10)
                            {
                                PlLog.w(TAG, MeshService.getInstance().getFingerPrintState + " GET_FINGERPRINT " + Util.byte2HexStr(rsp, 2 , 10));
                                mHandler.removeCallbacks(runableFingerPrintTimeout);
                                if(1 == MeshService.getInstance().getFingerPrintState) {
                                    if (FingerPrintManager.getInstance().checkFingerPrint(Util.byte2HexStr(rsp, 2, 10))) {
                                        MeshService.getInstance().getFingerPrintState = 3;
                                        FingerPrintManager fingerPrintManager = FingerPrintManager.getInstance();
                                        // The list is cleared before the stored devices are added,
                                        // so no entry from the current session remains next to
                                        // them.
                                        MeshService.getInstance().API_get_list().clear();
                                        MeshService.getInstance().API_get_list().addAll(fingerPrintManager.record.devices);
                                        PlLog.d("FingerPrint","load:"+fingerPrintManager.record.devices.size()+", "+ MeshService.getInstance().API_get_list().size());
                                        if(MeshService.getInstance().mCallback != null)
                                            MeshService.getInstance().mCallback.onMeshStatusChanged(8, "");
                                    } else {
                                        fingerPrintHex = Util.byte2HexStr(rsp, 2, 10);
                                        MeshService.getInstance().getFingerPrintState = 2;
                                        if (MeshService.getInstance().mCallback != null)
                                                MeshService.getInstance().mCallback.onMeshStatusChanged(7,"");
                                    }
                                }
                            }
                        }
                        break;
                        // Add-device result, used only while g_is_add_device is set. 8 means
                        // joined: the central link is sent 0x01 0x20, the joined flags are set,
                        // and the app gets PL_OK and status 4. 9 with a fourth byte means failure:
                        // the mesh is exited and rsp[3] is reported as the error. Other values are
                        // only logged.
                        case 0x31:
                            if(rsp.length < 3)
                                break;
                            if(!MeshService.g_is_add_device)
                                break;
                            if(rsp[2] == 8) {
                                PlLog.w(TAG, "Add success ");
                                MeshService.g_is_add_device = false;
                                MeshService.connection_st = true;
                                PlMeshCentral.getInstance().writeRaw(new byte[]{0x01, 0x20});
                                MeshService.getInstance().g_central_joined = true;
                                UtilLog.writeData(UtilLog.refFormatNowDate() + "#Central READY");
                                if (MeshService.getInstance().mCallback != null) {
                                    MeshService.getInstance().mCallback.onDeviceAddStatus(MeshService.g_add_device_str, Util.PL_OK);
                                    MeshService.getInstance().mCallback.onMeshStatusChanged(4, "");
                                }
                                return;
                            } else if(rsp[2] == 9 && rsp.length >= 4) {
                                MeshService.getInstance().API_exit_mesh();
                                if (MeshService.getInstance().mCallback != null) {
                                    MeshService.getInstance().mCallback.onDeviceAddStatus(MeshService.g_add_device_str, rsp[3]);
                                }
                                return;
                            }
                            PlLog.w(TAG, "Add unknown data ");
                            break;
                        // Alternative add-device result, where 0 is success. With
                        // PlMeshCentral.addDeviceMode 0, success completes the central join as in
                        // the 0x31 case. In any other mode only PL_OK is reported and the join
                        // flags stay as they are. A non-zero rsp[2] exits the mesh and is reported
                        // as the error code.
                        case 0x22:
                            if(rsp.length < 3)
                                break;
                            if(!MeshService.g_is_add_device)
                                break;
                            if(rsp[2] == 0) {
                                PlLog.w(TAG, "Add success ");
                                MeshService.g_is_add_device = false;
                                if(PlMeshCentral.addDeviceMode == 0){
                                    MeshService.connection_st = true;
                                    PlMeshCentral.getInstance().writeRaw(new byte[]{0x01, 0x20});
                                    MeshService.getInstance().g_central_joined = true;
                                    UtilLog.writeData(UtilLog.refFormatNowDate() + "#Central READY");
                                    if (MeshService.getInstance().mCallback != null) {
                                        MeshService.getInstance().mCallback.onDeviceAddStatus(MeshService.g_add_device_str, Util.PL_OK);
                                        MeshService.getInstance().mCallback.onMeshStatusChanged(4, "");
                                    }
                                    return;
                                }

                                if (MeshService.getInstance().mCallback != null) {
                                    MeshService.getInstance().mCallback.onDeviceAddStatus(MeshService.g_add_device_str, Util.PL_OK);
                                }
                            } else {
                                MeshService.getInstance().API_exit_mesh();
                                if (MeshService.getInstance().mCallback != null) {
                                    MeshService.getInstance().mCallback.onDeviceAddStatus(MeshService.g_add_device_str, rsp[2]);
                                }
                            }
                            break;
                        case 0x20:
                            if (MeshService.getInstance().mCallback != null)
                                MeshService.getInstance().mCallback.onMeshStatusChanged(9,"");
                            break;

                        // Central welcome, acted on only in join mode 0. 0 marks the connection
                        // up, empties the device list, reports status 6, asks the app for a join
                        // method if one is needed, and optionally starts an RSSI scan of home-id
                        // devices. 8 reports status 10; any other value reports status 9.
                        case 0x16:
                            if(rsp.length < 3)
                                break;
                            if(MeshService.join_mode != JOIN_MODE_NOMAL)
                                break;

                            if(rsp[2] == 0)
                            {
                                MeshService.connection_st = true;
                                MeshService.getInstance().API_get_list().clear();
                                MeshService.getInstance().broadcastUpdate("com.example.bluetooth.le.LOCAL_GATT_SERVER_CONNECTED", "");
                                if(MeshService.getInstance().mCallback != null) {
                                    MeshService.getInstance().mCallback.onMeshStatusChanged(6,"");
                                    if (MeshService.need_ask_join_method) {
                                        MeshService.getInstance().mCallback.onJoinMethodAutoSelect(0, 0);
                                    }
                                }
                                PlLog.w(TAG, "Central Welcome ");
                                UtilLog.writeData(UtilLog.refFormatNowDate() + "#Central Welcome");
                                if (MeshService.scan_rssi_enable)
                                    PlMeshCentral.getInstance().scanHomeIdDevices(true);
                                return;
                            }
                            else if(8 == rsp[2])
                            {
                                PlLog.w(TAG, "Already Connected ");
                                if (MeshService.getInstance().mCallback != null)
                                    MeshService.getInstance().mCallback.onMeshStatusChanged(10, "");
                            }
                            else {
                                if (MeshService.getInstance().mCallback != null)
                                    MeshService.getInstance().mCallback.onMeshStatusChanged(9,"");
                            }
                        break;
                        default:
                            PlLog.w(TAG, "unhandled response");
                    }
                }
                break;
                // Data events: in join mode 1 the peripheral side is notified first; then the
                // payload is decoded by handleDataEvent in every mode.
                case 0x03:
                {
                    if(1 == MeshService.join_mode) {
                        PlMeshPeripheral.getInstance().onMeshDataReceived();
                    }
                    handleDataEvent(rsp);
                }
                break;
            }
        }
        else {
            PlLog.d(TAG, "jni processed: " + Util.byte2HexStr_haspace(value));
        }

    }
    /**
     * Mirrors the rsp[0] == 0x01 branch of processReceivedBytes, keyed on data[1]. The 0x02
     * device-count case reads bytes 8 and 9, so it needs at least ten bytes.
     */
    private void processCommand(byte[] data, BluetoothDevice device){
        if(data.length < 2)
            return;
        switch(data[1]){
            case 0x00:
                if (1 == MeshService.join_mode) {
                    if(getDeviceState(device) == MESH_STATE_ENCRYPTION){
                        PlMeshPeripheral.getInstance().handleGetPassword(data, device);
                    }
                    else {
                        PlLog.d(TAG, "skip no encry get pwd");
                    }
                }
                break;
            case 0x01:
                if (1 == MeshService.join_mode) {
                    PlMeshPeripheral.getInstance().sendEncrypted(device);
                }
            break;
            case 0x12:
                if (1 == MeshService.join_mode) {
                    PlMeshPeripheral.getInstance().handleSetState(data, device);
                }
                break;
            case 0x19:
                if (1 == MeshService.join_mode) {
                    if(MeshService.getInstance().mCallback != null)
                        MeshService.getInstance().mCallback.onMeshStatusChanged(9, "");
                }
                break;

            case 0x0a:
            {
                System.arraycopy(data, 2, MeshService.own_vAddr, 0, 4);
                PlLog.d(TAG, "get own vaddr " + Util.byte2HexStr(data, 2, 6));
            }
            break;
            case 0x02:
                MeshService.device_num = (data[8+1] & 0xff) << 8 | (data[8] & 0xff);

                if(MeshService.device_num == 0)
                {
                    MeshService.device_num = 1;
                }
                meshNumChanged(data, data.length);
                PlLog.w(TAG, "mesh dev_num: " + MeshService.device_num);
                UtilLog.writeData(UtilLog.refFormatNowDate() + "#mesh dev_num: " + MeshService.device_num);

                GroupNameManagement.getInstance().stopGroupNameUpdate();

                if(MeshJoinMethod.getInstance().getJoinCheckType() != 0){
                    MeshService.getInstance().API_ping_all();
                }
                else if(MeshService.getInstance().enableFingerPrint && MeshService.getInstance().getFingerPrintState == 0)
                {
                    MeshService.getInstance().getFingerPrintState = 1;
                    MeshService.getInstance().apiGetFingerPrint();
                    startFingerPrintTimer();
                }else {
                    MeshService.getInstance().broadcastUpdate("com.example.bluetooth.le.MESHINFO_UPDATE", "");
                    if(MeshService.getInstance().mCallback != null)
                        MeshService.getInstance().mCallback.onMeshStatusChanged(7, "");
                }
                break;

            default:
                PlLog.e(TAG, "Unknow CMD " + Integer.toHexString(data[1] & 0xff) + " " + Util.byte2HexStr(data));
        }
    }

    /**
     * Mirrors the rsp[0] == 0x02 branch of processReceivedBytes, with two differences. A 0x22
     * failure returns right after reporting. A matching fingerprint is restored through
     * FingerPrintManager.load() instead of copying the record's devices here.
     */
    private void handleResponse(final byte[] response)
    {
        if(response.length < 2)
        {
            PlLog.e(TAG, "process_mesh_response len err " + response.length);
            return ;
        }

        switch(response[1])
        {
            case 0x16:
                if(response.length < 3)
                    break;
                if(MeshService.join_mode != JOIN_MODE_NOMAL)
                    break;

                if(response[2] == 0)
                {

                    MeshService.connection_st = true;
                    MeshService.getInstance().API_get_list().clear();
                    MeshService.getInstance().broadcastUpdate("com.example.bluetooth.le.LOCAL_GATT_SERVER_CONNECTED", "");
                    if(MeshService.getInstance().mCallback != null) {
                        MeshService.getInstance().mCallback.onMeshStatusChanged(6,"");
                        if (MeshService.need_ask_join_method) {
                            MeshService.getInstance().mCallback.onJoinMethodAutoSelect(0, 0);
                        }
                    }
                    PlLog.w(TAG, "Central Welcome ");
                    UtilLog.writeData(UtilLog.refFormatNowDate() + "#Central Welcome");
                    if (MeshService.scan_rssi_enable)
                        PlMeshCentral.getInstance().scanHomeIdDevices(true);
                }
                else if(8 == response[2])
                {
                    PlLog.w(TAG, "Already Connected ");
                    if (MeshService.getInstance().mCallback != null)
                        MeshService.getInstance().mCallback.onMeshStatusChanged(10, "");
                } else {
                    if (MeshService.getInstance().mCallback != null)
                        MeshService.getInstance().mCallback.onMeshStatusChanged(9,"");
                }
                break;
            case 0x22:
                if(response.length < 3)
                    break;
                if(!MeshService.g_is_add_device)
                    break;
                if(response[2] == 0) {
                    PlLog.w(TAG, "Add success ");
                    MeshService.g_is_add_device = false;
                    if(PlMeshCentral.addDeviceMode == 0){
                        MeshService.connection_st = true;
                        PlMeshCentral.getInstance().writeRaw(new byte[]{0x01, 0x20});
                        MeshService.getInstance().g_central_joined = true;
                        UtilLog.writeData(UtilLog.refFormatNowDate() + "#Central READY");
                        if (MeshService.getInstance().mCallback != null) {
                            MeshService.getInstance().mCallback.onDeviceAddStatus(MeshService.g_add_device_str, Util.PL_OK);
                            MeshService.getInstance().mCallback.onMeshStatusChanged(4, "");
                        }
                        return;
                    }

                    if (MeshService.getInstance().mCallback != null) {
                        MeshService.getInstance().mCallback.onDeviceAddStatus(MeshService.g_add_device_str, Util.PL_OK);
                    }
                } else {
                    MeshService.getInstance().API_exit_mesh();
                    if (MeshService.getInstance().mCallback != null) {
                        MeshService.getInstance().mCallback.onDeviceAddStatus(MeshService.g_add_device_str, response[2]);
                    }
                    return;
                }
                break;
            case 0x31:
                if(response.length < 3)
                    break;
                if(!MeshService.g_is_add_device)
                    break;
                if(response[2] == 8) {
                    PlLog.w(TAG, "Add success ");
                    MeshService.g_is_add_device = false;
                    MeshService.connection_st = true;
                    PlMeshCentral.getInstance().writeRaw(new byte[]{0x01, 0x20});
                    MeshService.getInstance().g_central_joined = true;
                    UtilLog.writeData(UtilLog.refFormatNowDate() + "#Central READY");
                    if (MeshService.getInstance().mCallback != null) {
                        MeshService.getInstance().mCallback.onDeviceAddStatus(MeshService.g_add_device_str, Util.PL_OK);
                        MeshService.getInstance().mCallback.onMeshStatusChanged(4, "");
                    }
                    return;
                } else if(response[2] == 9 && response.length >= 4) {
                    MeshService.getInstance().API_exit_mesh();
                    if (MeshService.getInstance().mCallback != null) {
                        MeshService.getInstance().mCallback.onDeviceAddStatus(MeshService.g_add_device_str, response[3]);
                    }
                    return;
                }
                PlLog.w(TAG, "Add unknown data ");
                break;
            case 0x20:
                if (MeshService.getInstance().mCallback != null)
                    MeshService.getInstance().mCallback.onMeshStatusChanged(9,"");
                break;
            case (byte)0x42:  //get fingerprint
                if(response.length >= 10)
                {
                    PlLog.w(TAG, MeshService.getInstance().getFingerPrintState + " GET_FINGERPRINT " + Util.byte2HexStr(response, 2 , 10));
                    cancelFingerPrintTimer();
                    if(1 == MeshService.getInstance().getFingerPrintState) {
                        if (FingerPrintManager.getInstance().checkFingerPrint(Util.byte2HexStr(response, 2, 10))) {
                            MeshService.getInstance().getFingerPrintState = 3;
                            FingerPrintManager.getInstance().load();
                            if (MeshService.getInstance().mCallback != null)
                                MeshService.getInstance().mCallback.onMeshStatusChanged(8, "");
                        } else {
                            fingerPrintHex = Util.byte2HexStr(response, 2, 10);
                            MeshService.getInstance().getFingerPrintState = 2;
                            if (MeshService.getInstance().mCallback != null)
                                MeshService.getInstance().mCallback.onMeshStatusChanged(7,"");
                        }
                    }
                }
                break;
            default:
                PlLog.w(TAG, "unhandled response");
        }
    }

    /**
     * Runs 500 ms after a fingerprint request unless a reply cancelled it. It settles the
     * fingerprint state at 3 and reports status 7, so the app proceeds without a fingerprint
     * result.
     */
    private Runnable runableFingerPrintTimeout = new Runnable() {
        @Override
            public void run() {
            PlLog.w(TAG, "runableFingerPrintTimeout ");
            MeshService.getInstance().getFingerPrintState = 3;
            if (MeshService.getInstance().mCallback != null)
                MeshService.getInstance().mCallback.onMeshStatusChanged(7, "");
            }
    };

    /**
     * Removing before posting keeps at most one timeout pending, so a repeated request restarts
     * the 500 ms window instead of adding a second timer.
     */
    private void startFingerPrintTimer(){
        mHandler.removeCallbacks(runableFingerPrintTimeout);
        mHandler.postDelayed(runableFingerPrintTimeout, 500);
    }
    private void cancelFingerPrintTimer(){
        mHandler.removeCallbacks(runableFingerPrintTimeout);
    }

    /**
     * Hex fingerprint from the last mismatching reply; empty until one arrives, and
     * saveFingerPrint stores whatever it holds.
     */
    private String fingerPrintHex = "";
    /**
     * Within this class, called from the ping path once the device list has reached the mesh
     * device count while the fingerprint state is 2.
     */
    public final void saveFingerPrint(){
        PlLog.w(TAG, "saveFingerPrint " + fingerPrintHex);
        FingerPrintManager.getInstance().saveFingerPrint(fingerPrintHex);
    }

    /**
     * Decodes a mesh data event laid out as byte 0 type, bytes 1 to 4 destination virtual address,
     * byte 5 channel, and payload from byte 6. Events shorter than six bytes are rejected. A
     * destination equal to MeshService.broadcast_addr is flagged as broadcast for the consumers
     * below.
     */
    private void handleDataEvent(byte[] data){
        byte[] toDev;
        if(data.length < 6)
        {
            PlLog.e(TAG, "process_mesh_data_event len err " + data.length);
            return ;
        }
        toDev = Arrays.copyOfRange(data, 1, 1 + 4);
        boolean is_broadcast = Util.compareVAddr(MeshService.broadcast_addr, toDev);

        // Channels the app registered in type_list go straight to onDataReceived with the bytes
        // after byte 5, ahead of any built-in handling. Without a callback, every channel uses the
        // built-in handling.
        if(MeshService.getInstance().mCallback != null &&MeshService.getInstance().type_list.contains(data[5]))
        {
            byte ope = data[5];
            byte[] user_data;
            user_data = Arrays.copyOfRange(data, 6, data.length);
            MeshService.getInstance().mCallback.onDataReceived(ope, user_data, is_broadcast);
            return ;
        }

        switch(data[5]){
            // Channels 0x20 and 0x14 are both passed whole to MeshFunc and told apart by the first
            // argument, 0 or 1.
            case 0x20:
                MeshFunc.getInstance().handlePacket((byte) 0, data, (short)data.length, is_broadcast);
                break;
            case 0x14:
                MeshFunc.getInstance().handlePacket((byte) 1, data, (short)data.length, is_broadcast);
                break;
            // Ping reply. With a join check type set, it is only counted by MeshJoinMethod.
            // Otherwise the device list is updated. When the list size then equals the device
            // count while the state is 2, the fingerprint is saved and the state moves to 3, so
            // the save happens once.
            case (byte)0xFF:
                if(MeshJoinMethod.getInstance().getJoinCheckType() != 0){
                    MeshJoinMethod.getInstance().pingReceived();
                }else {
                    handlePingResponse(data);
                    MeshService.getInstance().broadcastUpdate("com.example.bluetooth.le.UPDATE_DEVICE_LIST", "");
                    if(MeshService.getInstance().mCallback != null)
                        MeshService.getInstance().mCallback.onMeshStatusChanged(8, "");
                    if((MeshService.getInstance().API_get_list().size() == MeshService.getInstance().API_get_dev_num()) && (2 == MeshService.getInstance().getFingerPrintState))
                    {
                        saveFingerPrint();
                        MeshService.getInstance().getFingerPrintState = 3;
                    }
                }
                break;
            // Channel 0x11 with 0x17 as the first payload byte is reported as mesh busy, status
            // 14.
            case 0x11:
                if(data.length > 6 && 0x17 == data[6]){  //mesh busy
                    if (MeshService.getInstance().mCallback != null)
                        MeshService.getInstance().mCallback.onMeshStatusChanged(14, "");
                    else
                        PlLog.d(TAG, "mesh busy ");
                }
                break;
            // Channel 0x12 carries a sub-command in byte 6, with its fields from byte 7.
            case 0x12:
                // 37: RSSI report, see handleRssi; status 8 follows even when no device matched.
                if(data[6] == 37) {
                    handleRssi(data);
                    if (MeshService.getInstance().mCallback != null)
                        MeshService.getInstance().mCallback.onMeshStatusChanged(8, "");
                } else if(data[6] == 40 && data.length == 12) {
                    byte[] vaddr = Arrays.copyOfRange(data, 7, 11);
                    DeviceBean bean = MeshService.getInstance().API_get_device_by_vaddr(vaddr);
                    if(bean != null) {
                        bean.logLevel = "" + (data[11] & 0xff);
                        if (MeshService.getInstance().mCallback != null)
                            MeshService.getInstance().mCallback.onMeshStatusChanged(8, "");
                    }
                    if (MeshService.getInstance().mCallback != null)
                        MeshService.getInstance().mCallback.onLogLevelGet(vaddr, data[11]);
                } else if(data[6] == 39 && data.length == 12) {
                    byte[] vaddr = Arrays.copyOfRange(data, 7, 11);
                    if (MeshService.getInstance().mCallback != null)
                        MeshService.getInstance().mCallback.onLogLevelStatus(vaddr, data[11]);
                } else if(data[6] == 41 && data.length > 14) {
                    Arrays.copyOfRange(data, 7, 13);
                    byte logType = data[13];
                    int logIndex = Util.byte2int(data, 14);
                    // byte 18 holds the length of the log payload starting at byte 20
                    if((data[18] & 0xff) == data.length - 20) {
                        if(logType == 1)
                            LibInitializer.addLogData(logIndex, Util.byte2HexStrInv(data, 7, 13), Util.FromUtf8(data, 20, data.length));
                        else if(logType == 2)
                            LibInitializer.addLogData(logIndex, Util.byte2HexStrInv(data, 7, 13), Util.byte2HexStr(data, 20, data.length));
                    }
                    // Each chunk restarts a one-second timer, so onLogDataFinish fires once, one
                    // second after the last chunk arrives.
                    mHandler.removeCallbacks(logFinishTask);
                    mHandler.postDelayed(logFinishTask, 1000);
                } else if(data[6] == 36) {
                    byte[] vaddr = Arrays.copyOfRange(data, 7, 11);
                    DeviceBean bean = MeshService.getInstance().API_get_device_by_vaddr(vaddr);
                    if(bean != null) {
                        bean.rtt2 = System.currentTimeMillis() - MeshService.startTime;
                        PlLog.d(TAG, "rtt2 " + bean.rtt2);
                        bean.mlibVer = Util.FromUtf8(data, 11, data.length);
                        if (MeshService.getInstance().mCallback != null)
                            MeshService.getInstance().mCallback.onMeshStatusChanged(8, "");
                    }
                } else if(data[6] == 48) {
                    byte[] mac = Arrays.copyOfRange(data, 7, 13);
                    DeviceBean bean = MeshService.getInstance().API_get_device_by_mac(mac);
                    if(bean != null) {
                        bean.signStatus = data[13] == 0 ? "unsign" : "signed";
                        if (MeshService.getInstance().mCallback != null)
                            MeshService.getInstance().mCallback.onMeshStatusChanged(8, "");
                    }
                } else if(data[6] == 64) {
                    DeviceBean bean = MeshService.getInstance().API_get_list().size() > 0 ? (DeviceBean) MeshService.getInstance().API_get_list().get(0) : null;
                    PlLog.w(TAG, "get link " + data.length + " " + (bean != null));
                    if(bean != null) {
                        // vaddr entries come first, followed by the matching sc vaddr entries
                        int linkCount = (data.length - 8) / 8;
                        // Byte 7 gives how many links are read, and linkCount counts the 4-byte
                        // slot pairs after byte 7, so sc entries start linkCount slots after the
                        // first vaddr. For a 24-byte event with byte 7 = 2, linkCount is 2: vaddrs
                        // sit at 8-11 and 12-15, and sc vaddrs at 16-19 and 20-23.
                        int size = data[7] & 0xff;
                        String st = "size " + size + "\n";
                        for (int i = 0; i < size; i++) {
                            DeviceBean.QuickLink link = new DeviceBean.QuickLink();
                            link.vaddr = Util.byte2HexStrInv(data, i * 4 + 8, (i + 1) * 4 + 8);
                            int scIndex = i + linkCount;
                            link.scVaddr = Util.byte2HexStrInv(data, scIndex * 4 + 8, (scIndex + 1) * 4 + 8);
                            bean.linkList.add(link);
                            st = st + "(" + link.vaddr + ", " + link.scVaddr + ")\n";
                        }
                        PlLog.w(TAG, "link " + st);
                        if (MeshService.getInstance().mCallback != null)
                            MeshService.getInstance().mCallback.onMeshStatusChanged(8, "");
                    }
                } else if(data[6] == 80) {
                    PlLog.w(TAG, "link enable" + data[11]);
                } else if(data[6] == 65) {
                    PlLog.w(TAG, "PUBLISH_FINGERPRINT ");
                } else if(data[6] == 67 && data.length >= 12) {
                    if (MeshService.getInstance().mCallback != null)
                        MeshService.getInstance().mCallback.onBeaconConfig(Arrays.copyOfRange(data, 7, 11), data[11] & 0xff);
                } else if(data[6] == 68 && data.length >= 12) {
                    if (MeshService.getInstance().mCallback != null)
                        MeshService.getInstance().mCallback.onBeaconStart(Arrays.copyOfRange(data, 7, 11), data[11] & 0xff);
                } else if(data[6] == 69 && data.length >= 15 && MeshService.getInstance().mCallback != null) {
                    if(data.length >= 17)
                        MeshService.getInstance().mCallback.onBeaconCheck(Arrays.copyOfRange(data, 7, 11), data[11] & 0xff,
                                Util.byte2short(data, 12), data[14] & 0xff, Arrays.copyOfRange(data, 16, data.length));
                    else
                        MeshService.getInstance().mCallback.onBeaconCheck(Arrays.copyOfRange(data, 7, 11), data[11] & 0xff,
                                Util.byte2short(data, 12), data[14] & 0xff, null);
                }
                break;
            default:
                PlLog.d(TAG, "ignore channel " + Integer.toHexString(data[5] & 0xff) + " " + Util.byte2HexStr(data));
        }
    }

    /**
     * Records a ping reply of at least 20 bytes, returning 0 for shorter replies and 1 otherwise.
     * Round-trip time is now minus MeshService.startTime, so it counts from whenever that start
     * time was last set. A known device gets its virtual address and rtt refreshed; an unknown one
     * is added with a version string. The list is re-sorted by DeviceBean's natural ordering after
     * each change.
     */
    private static int handlePingResponse(byte[] data){
        if(data.length < 20)
        {
            return 0;
        }

        final byte[] mac = new byte[6];
        // The MAC sits in bytes 6 to 11 and the virtual address in bytes 12 to 15; the MAC is
        // turned into the address string used to match DeviceBean entries.
        System.arraycopy(data, 6, mac, 0, 6);
        final String addr = Util.byte2BtAddr(mac, 0, 6);

        long now = System.currentTimeMillis();
        long rtt = now - MeshService.startTime;

        byte[] vaddr = new byte[4];
        System.arraycopy(data, 12, vaddr, 0, 4);

        // In peripheral mode the address-to-virtual-address mapping is also cached by
        // PlMeshPeripheral.
        if(1 == MeshService.getInstance().join_mode)
            PlMeshPeripheral.getInstance().cacheVAddr(addr, vaddr);

        for (int i = 0; i < MeshService.getInstance().API_get_list().size(); i++) {
            DeviceBean bean = MeshService.getInstance().getDeviceBeanFromList(i);
            if (null != bean && bean.getBtAddrStr().equals(addr)) {
                System.arraycopy(data, 12, vaddr, 0, 4);
                bean.setvAddr(vaddr);
                bean.setRtt(rtt);
                Collections.sort(MeshService.getInstance().API_get_list());
                return 1;
            }
        }

        DeviceBean bean = new DeviceBean();
        bean.setvAddr(vaddr);
        // The version is bytes 16 and 17 little-endian, then bytes 18 and 19 as signed numbers.
        // For example 0x02, 0x01, 1, 3 give "258 1.3".
        bean.ver = String.valueOf(((data[17] & 0xff) << 8) | (data[16] & 0xff)) + " " + (String.valueOf(data[18])) + "." + (String.valueOf(data[19]));
        bean.setBtAddrStr(addr);
        bean.setRtt(rtt);
        MeshService.getInstance().API_get_list().add(bean);
        Collections.sort(MeshService.getInstance().API_get_list());
        PlLog.d(TAG, "ping response received, size:" + MeshService.getInstance().API_get_list().size() + ", rtt   " + rtt);

        TestLog.writeData(MeshService.getInstance().test_func, "#  #   @@ping_resp in " + rtt + "ms, list size: " + MeshService.getInstance().API_get_list().size() + "/" + MeshService.getInstance().device_num);

        return 1;
    }



    /**
     * The settings built here are low latency, connectable, high transmit power and without a
     * timeout, so advertising runs until stopAdvertise is called.
     */
    private static AdvertiseSettings buildAdvertiseSettings(boolean connectable, int timeoutMillis) {
        AdvertiseSettings.Builder settingsBuilder = new AdvertiseSettings.Builder();
        settingsBuilder.setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY);
        settingsBuilder.setConnectable(true);
        settingsBuilder.setTimeout(0);
        settingsBuilder.setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_HIGH);
        return settingsBuilder.build();
    }


    /**
     * Manufacturer-data payload: a flag byte (0xc1 with flow control, 0xc0 without), then 0xFF,
     * the command byte and userData, registered under manufacturer id 0. The 32-byte buffer leaves
     * room for 29 user bytes; more make ByteBuffer.put throw BufferOverflowException.
     */
    private static AdvertiseData buildAdvertiseData(byte[] userData, byte cmd) {
        ByteBuffer manufacturerData = ByteBuffer.allocate(32);
        manufacturerData.clear();
        if(MeshService.getInstance().flow_control_enable)
            manufacturerData.put((byte)0xc1);
        else
            manufacturerData.put((byte)0xc0);
        manufacturerData.put((byte) 0xFF);
        manufacturerData.put(cmd);  //cmd

        for (int i = 0; i < userData.length; i++) {
            manufacturerData.put(userData[i]);
        }
        // flip sets the limit to the number of bytes written and the position to 0, so uData
        // receives exactly 3 plus userData.length bytes; 5 user bytes give 8.
        manufacturerData.flip();

        byte[] uData = new byte[manufacturerData.limit()];
        manufacturerData.get(uData, manufacturerData.position(), manufacturerData.limit());
        AdvertiseData.Builder dataBuilder = new AdvertiseData.Builder();
        dataBuilder.addManufacturerData(0, uData);
        AdvertiseData mAdvertiseData = dataBuilder.build();
        return mAdvertiseData;
    }

    /**
     * Starts advertising the built payload. Failures before the platform call are reported through
     * onAdvertiseCallback as 101 (no adapter set), 102 (Bluetooth off) or 103 (no advertiser),
     * distinct from the platform codes that advertiseCallback forwards. Command 35 alone keeps
     * MeshService's discoverable-control timeout. Command 5 also resets PlMeshPeripheral's
     * discoverableState to 0.
     */
    public final void startAdvertise(byte[] userData, byte cmd) {
        if (cmd != 35) {
            MeshService.getInstance().clearDiscoverableControlTimeout();
        }

        if (bluetoothAdapter == null) {
            if (MeshService.getInstance().mCallback != null)
                MeshService.getInstance().mCallback.onAdvertiseCallback(101);
            PlLog.e(TAG, "mBTAdapter is null.");
            return;
        }
        // The advertiser is fetched on first use and then reused; while the platform returns none
        // it stays null and is fetched again on the next call.
        if (advertiser == null) {
            advertiser = bluetoothAdapter.getBluetoothLeAdvertiser();
        }
        // With Bluetooth off the app hears 102 here; 103 follows only when no advertiser could be
        // obtained.
        if (!bluetoothAdapter.isEnabled() && MeshService.getInstance().mCallback != null) {
            MeshService.getInstance().mCallback.onAdvertiseCallback(102);
        }

        if (advertiser != null && bluetoothAdapter.isEnabled()) {
            if (cmd == 5)
                PlMeshPeripheral.getInstance().discoverableState = 0;
            AdvertiseSettings settings = buildAdvertiseSettings(true, 0);
            AdvertiseData data = buildAdvertiseData(userData, cmd);
            // stopAdvertise passes this same advertiseCallback object, which the platform uses to
            // identify the advertising to stop.
            advertiser.startAdvertising(settings, data, advertiseCallback);
        } else {
            if (MeshService.getInstance().mCallback != null && advertiser == null) {
                MeshService.getInstance().mCallback.onAdvertiseCallback(103);
            }
            PlLog.e(TAG, "mBTAdvertiser = null. can't use mesh function.");
        }
    }

    /**
     * Does nothing before an advertiser exists or while Bluetooth is off.
     */
    public final void stopAdvertise() {
        if (advertiser != null && bluetoothAdapter.isEnabled()) {
            PlLog.d(TAG, "stopAdvertise");
            advertiser.stopAdvertising(advertiseCallback);
        }
    }

    /**
     * Posted with a one-second delay after every log chunk, see sub-command 41 in handleDataEvent.
     */
    private Runnable logFinishTask = new Runnable() {
        @Override
        public void run() {
            if (MeshService.getInstance().mCallback != null)
                MeshService.getInstance().mCallback.onLogDataFinish();
        }
    };

    /**
     * RSSI report: virtual address in bytes 7 to 10, RSSI in byte 11, a MAC in bytes 12 to 17, and
     * byte 18 appended to the child entry text. Only the first device with that virtual address is
     * updated. Its child list gains an entry unless MAC bytes 3 to 5 are all zero, and reports for
     * unknown addresses are dropped.
     */
    private static void handleRssi(byte[] data)
    {
        byte[] vaddr = new byte[4];
        System.arraycopy(data, 7, vaddr, 0, 4);

        byte rssi = data[11];

        byte[] mac = new byte[6];
        System.arraycopy(data, 12, mac, 0, 6);

        String st = Util.byte2Btaddr(mac) + " " + data[18];
        for (int i = 0; i < MeshService.getInstance().API_get_list().size(); i++) {
            DeviceBean bean = MeshService.getInstance().getDeviceBeanFromList(i);
            if (null != bean && Util.byte_equal(vaddr, bean.getvAddr(), 0, vaddr.length) == true) {
                bean.setting_rssi = rssi;
                if((0 == mac[5]) && (0 == mac[4]) && (0 == mac[3]))
                {}
                else {
                    bean.child_rssi_list.add(st);
                }
                PlLog.d(TAG, "rssi:" + bean.setting_rssi + ", child:" + bean.child_rssi_list);
                return;
            }
        }
    }

    /**
     * Receives the platform result of startAdvertising: success is reported as 0, and a failure
     * forwards Android's error code unchanged.
     */
    private AdvertiseCallback advertiseCallback = new AdvertiseCallback() {
        @Override
        public void onStartSuccess(AdvertiseSettings settingsInEffect) {
            PlLog.d(TAG, "AdvertiseCallback onStartSuccess");
            if (MeshService.getInstance().mCallback != null)
                MeshService.getInstance().mCallback.onAdvertiseCallback(0);
        }

        @Override
        public void onStartFailure(int errorCode) {
            PlLog.e(TAG, "AdvertiseCallback onStartFailure errorCode=" +  errorCode);
            if (MeshService.getInstance().mCallback != null)
                MeshService.getInstance().mCallback.onAdvertiseCallback(errorCode);
        }
    };

}
