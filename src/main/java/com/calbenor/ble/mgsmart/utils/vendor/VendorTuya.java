/*
 * Parses a chain of length-type-value elements from a device's payload and stores the text values
 * on the DeviceBean. tuyaPingStatus walks the elements from a start offset and hands each one to
 * tlvHandler. tlvHandler decodes the value as UTF-8 and records it under a key chosen by the type.
 * Afterwards printTuya logs the device's fields, group list and collected vendor data.
 */
package com.calbenor.ble.mgsmart.utils.vendor;

import android.util.Log;

import com.ralrirex.connectedmesh.lib.util.DeviceBean;
import com.ralrirex.connectedmesh.lib.util.PlLog;
import com.ralrirex.connectedmesh.lib.util.Util;

public class VendorTuya {
    private static final String TAG = "VendorTuya";
    private static VendorTuya ourInstance = new VendorTuya();

    public static VendorTuya getInstance() {
        return ourInstance;
    }

    public static final byte VENDOR_TUYA_GET = 0;
    public static final byte VENDOR_TUYA_SET = 1;
    public static final byte VENDOR_TUYA_SET_UNACK = 2;
    public static final byte VENDOR_TUYA_SET_ACKALL = 3;
    public static final byte VENDOR_TUYA_SET_STATUS = 4;
    public static final byte VENDOR_TUYA_GET_PID = 5;
    public static final byte VENDOR_TUYA_PID_STATUS = 6;

    public static final byte VENDOR_TUYA_PING_STATUS_TYPE_PKTYPE = 0;
    public static final byte VENDOR_TUYA_PING_STATUS_TYPE_PID = 1;
    public static final byte VENDOR_TUYA_PING_STATUS_TYPE_VERSION = 2;
    /**
     * Value bytes are data[pos, pos+len). Types other than the three listed are logged but not
     * stored.
     */
    private void tlvHandler(DeviceBean device, byte type, short pos, byte[] data, int len) {
        Log.w(TAG, "tlvHandler type " + type + ", " + Util.byte2HexStr(data, pos, len + pos));
        switch (type) {
            case VENDOR_TUYA_PING_STATUS_TYPE_PKTYPE:
                device.setVendorData("tuya_pk_type", Util.FromUtf8(data, pos, len+pos));
                break;
            case VENDOR_TUYA_PING_STATUS_TYPE_PID:
                device.setVendorData("tuya_pid", Util.FromUtf8(data, pos, len+pos));
                break;
            case VENDOR_TUYA_PING_STATUS_TYPE_VERSION:
                device.setVendorData("tuya_ver", Util.FromUtf8(data, pos, len+pos));
                break;
        }
    }

    public void tuyaPingStatus(DeviceBean device, short pos, byte[] data, int len) {
        Log.w(TAG, "len:"+len + ", offset:"+pos+", "+Util.byte2HexStr(data, pos, len + pos));
        // Element layout: a length byte L, a type byte, then L-1 value bytes. The loop runs only
        // while more than 3 bytes remain, so a final element shorter than 4 bytes in total is
        // never read.
        while (pos >= 0 && data.length - pos > 3) {
            int type;
            int ele_len;
            short c_len; // start of the next element

            ele_len = data[pos] & 0xff;
            int ele_end = pos + 1 + ele_len;
            // Stops on zero length, an element running past the array, or an end position that
            // would not fit in the short offset.
            if (ele_len < 1 || ele_end > data.length || ele_end > Short.MAX_VALUE) {
                Log.w(TAG, "tlv len err " + ele_len + ", offset:" + pos);
                break;
            }
            pos += 2;
            // The next element starts at oldPos + 1 + L. For example, 04 01 'a' 'b' 'c' at offset
            // 0 stores "abc" as tuya_pid and continues at offset 5.
            c_len = (short)(pos + ele_len - 1);
            type = data[pos - 1];

            tlvHandler(device, (byte)type, pos, data, ele_len - 1);

            pos = c_len;
        }
        printTuya(device);
    }

    public void printTuya(DeviceBean device) {
        String deviceInfo = "", groupInfo = "group:", vendorInfo = ", vendor: ";
        // Reads the first unit entry, so the device needs at least one.
        groupInfo += device.unitInfoList.get(0).groupList.toString();

        for (int i = 0; i < device.vendorList.size(); i++) {
            vendorInfo += device.vendorList.get(i).type + ": " + device.vendorList.get(i).data + ", ";
        }
        // The & 0xFFFF mask prints productId as unsigned.
        deviceInfo = "ver:" + device.ver + ", pid:" + (device.productId & 0xFFFF) + ", btAddrStr: " + device.btAddrStr + ", vAddr:" + Util.byte2HexStr(device.vAddr);
        PlLog.d("Tuya DeviceBean", deviceInfo+groupInfo+" "+vendorInfo);
    }
}
