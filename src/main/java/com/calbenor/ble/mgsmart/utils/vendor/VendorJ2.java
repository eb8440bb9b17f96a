/*
 * Builds the vendor payloads the mesh library sends to one device type, parses that device's
 * replies, and estimates sunrise and sunset times for logging. Each send method first checks
 * MeshService.connection_st, then fills a byte array whose first byte is a sub-opcode and hands it
 * to MeshService.vendorSend. Some send methods also update the matching DeviceBean's vendor data
 * before the message goes out. Incoming payloads enter through j2DataHandler, which dispatches on
 * their first byte, checks lengths, logs, and either updates a DeviceBean or forwards fields to
 * the single registered AbstractJ2Callback. All callers share one instance from getInstance, so
 * the callback and lookup tables are shared too.
 */
package com.calbenor.ble.mgsmart.utils.vendor;

import android.util.Log;

import com.ralrirex.connectedmesh.lib.MeshService;
import com.ralrirex.connectedmesh.lib.util.DeviceBean;
import com.ralrirex.connectedmesh.lib.util.PlLog;
import com.ralrirex.connectedmesh.lib.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no per-device state of its own. Device state lives in the mesh library's DeviceBean
 * objects, and the only mutable field here is the registered callback.
 */
public class VendorJ2 {
    private static final String TAG = "VendorJ2";

    /**
     * Used for every degree-to-radian and radian-to-degree conversion in sunRiseSet.
     */
    private static final double PI = 3.1415926;

    /**
     * Sub-opcodes always go in byte 0 of a payload and are matched against byte 0 of replies. Most
     * settable features come as a set, unacknowledged-set and status triple. The isAck flag of a
     * send method picks between the first two, and the status code is what j2DataHandler expects
     * back.
     */
    public static final byte J2_SUB_OP_SAVED_AUTO_GET = (byte) 0;
    public static final byte J2_SUB_OP_SAVE_AUTO = (byte) 1;
    public static final byte J2_SUB_OP_SAVE_AUTO_UNACK = (byte) 2;
    public static final byte J2_SUB_OP_SAVE_AUTO_STATUS = (byte) 3;

    public static final byte J2_SUB_OP_RECALL_AUTO = (byte) 4;
    public static final byte J2_SUB_OP_RECALL_AUTO_UNACK = (byte) 5;
    public static final byte J2_SUB_OP_RECALL_AUTO_STATUS = (byte) 6;

    public static final byte J2_SUB_OP_ONOFF_SET = (byte) 7;
    public static final byte J2_SUB_OP_ONOFF_SET_UNACK = (byte) 8;
    public static final byte J2_SUB_OP_ONOFF_STATUS = (byte) 9;

    public static final byte J2_SUB_OP_ONOFF_TOGGLE = (byte) 0x0A;
    public static final byte J2_SUB_OP_ONOFF_TOGGLE_UNACK = (byte) 0x0B;

    public static final byte J2_SUB_OP_SENSOR_SETTING_GET = (byte) 0x0C;
    public static final byte J2_SUB_OP_SENSOR_SETTING_SET = (byte) 0x0D;
    public static final byte J2_SUB_OP_SENSOR_SETTING_SET_UNACK = (byte) 0x0E;
    public static final byte J2_SUB_OP_SENSOR_SETTING_STATUS = (byte) 0x0F;

    public static final byte J2_SUB_OP_SW_TARGET_GET = (byte) 0x10;
    public static final byte J2_SUB_OP_SW_TARGET_SET = (byte) 0x11;
    public static final byte J2_SUB_OP_SW_TARGET_SET_UNACK = (byte) 0x12;
    public static final byte J2_SUB_OP_SW_TARGET_STATUS = (byte) 0x13;

    public static final byte J2_SUB_OP_SW_SCENE_GET = (byte) 0x14;
    public static final byte J2_SUB_OP_SW_SCENE_SET = (byte) 0x15;
    public static final byte J2_SUB_OP_SW_SCENE_SET_UNACK = (byte) 0x16;
    public static final byte J2_SUB_OP_SW_SCENE_STATUS = (byte) 0x17;

    public static final byte J2_SUB_OP_GROUP_LINKAGE_ONOFF_GET = (byte) 0x18;
    public static final byte J2_SUB_OP_GROUP_LINKAGE_ONOFF_SET = (byte) 0x19;
    public static final byte J2_SUB_OP_GROUP_LINKAGE_ONOFF_SET_UNACK = (byte) 0x1A;
    public static final byte J2_SUB_OP_GROUP_LINKAGE_ONOFF_STATUS = (byte) 0x1B;

    public static final byte J2_SUB_OP_GROUP_LINKAGE_SETTING_GET = (byte) 0x1C;
    public static final byte J2_SUB_OP_GROUP_LINKAGE_SETTING_SET = (byte) 0x1D;
    public static final byte J2_SUB_OP_GROUP_LINKAGE_SETTING_SET_UNACK = (byte) 0x1E;
    public static final byte J2_SUB_OP_GROUP_LINKAGE_SETTING_STATUS = (byte) 0x1F;

    public static final byte J2_SUB_OP_LINKAGE_GET_ALL = (byte) 0x20;
    public static final byte J2_SUB_OP_LINKAGE_STATUS_ALL = (byte) 0x21;
    public static final byte J2_SUB_OP_LINKAGE_MOTION_DETECTED = (byte) 0x22;

    public static final byte J2_SUB_OP_CALIBRATE_GET = (byte) 0x23;
    public static final byte J2_SUB_OP_CALIBRATE_START = (byte) 0x24;
    public static final byte J2_SUB_OP_CALIBRATE_STATUS = (byte) 0x25;

    public static final byte J2_SUB_OP_FADE_RATE_GET = (byte) 0x26;
    public static final byte J2_SUB_OP_FADE_RATE_SET = (byte) 0x27;
    public static final byte J2_SUB_OP_FADE_RATE_SET_UNACK = (byte) 0x28;
    public static final byte J2_SUB_OP_FADE_RATE_STATUS = (byte) 0x29;

    public static final byte J2_SUB_OP_DAILY_CYCLE_DEMO_START = (byte) 0x30;
    public static final byte J2_SUB_OP_DAILY_CYCLE_DEMO_STATUS = (byte) 0x31;

    public static final byte J2_SUB_OP_LIGHT_STATUS = (byte) 0x32;
    public static final byte J2_SUB_OP_CALIBRATED_STATUS = (byte) 0x34;
    public static final byte J2_SUB_OP_GET_CALIBRATED = (byte) 0x33;

    /**
     * As Java bytes these three are negative (0xFF is -1). The handler switches on the signed byte
     * par[0], so a reply byte 0xFF still matches J2_SUB_OP_DBG_STATUS.
     */
    public static final byte J2_SUB_OP_DBG_STATUS = (byte) 0xFF;
    public static final byte J2_SUB_OP_DBG_GET = (byte) 0xFE;
    public static final byte J2_SUB_OP_DBG_TIME_TEST = (byte) 0xFD;


    /**
     * Passed unchanged as byte 1 of the j2CalibrateStart payload.
     */
    public static final byte J2_CALIBRATE_TYPE_DELETE = (byte) 0x01;
    public static final byte J2_CALIBRATE_TYPE_NOW = (byte) 0x02;
    public static final byte J2_CALIBRATE_TYPE_SCHEDULE = (byte) 0x03;

    public static final byte J2_DAYLIGHT_FADE_RATE_0 = (byte) 0x0;
    public static final byte J2_DAYLIGHT_FADE_RATE_1 = (byte) 0x01;
    public static final byte J2_DAYLIGHT_FADE_RATE_2 = (byte) 0x2;
    public static final byte J2_DAYLIGHT_FADE_RATE_3 = (byte) 0x3;
    public static final byte J2_DAYLIGHT_FADE_RATE_4 = (byte) 0x4;
    public static final byte J2_DAYLIGHT_FADE_RATE_MAX = (byte) 0x5;


    /**
     * Pairs a numeric code with a readable name. As a non-static inner class, it can only be built
     * through a VendorJ2 instance, which the table below does.
     */
    public class J2ErrCode{
        public byte errCode;
        public String strErrCode;

        public J2ErrCode(byte errCode, String strErrCode) {
            this.errCode = errCode;
            this.strErrCode = strErrCode;
        }
    }

    /**
     * Built so that each entry's array index equals its errCode, for example j2ErrCode[6].errCode
     * is 6. Looking a code up by index therefore works for codes 0 through 9 only.
     */
    public J2ErrCode[] j2ErrCode = { new J2ErrCode((byte)0, "OK"),
                            new J2ErrCode((byte)1, "Flash"),
                            new J2ErrCode((byte)2, "SETTING"),
                            new J2ErrCode((byte)3, "AUTO_NOT_FOUND"),
                            new J2ErrCode((byte)4, "INPUT_LEN"),
                            new J2ErrCode((byte)5, "LINKAGE_LEVEL_NO_SET"),
                            new J2ErrCode((byte)6, "LINKAGE_NO_FOUND"),
                            new J2ErrCode((byte)7, "LINKAGE_FULL"),
                            new J2ErrCode((byte)8, "LINKAGE_UNKNOWN"),
                            new J2ErrCode((byte)9, "LINKAGE_NOT_IN_GROUP")};

    /**
     * Read together by angel_of_sun: g_solar_terms holds ascending day-of-year boundaries from
     * pl_days, and g_sun_angel holds the angle in degrees returned at the boundary with the same
     * index.
     */
    int[] g_solar_terms={81,173,266,356};
    double[]g_sun_angel={0,23.26,0,-23.26};

    /**
     * February is always 29 days here, so pl_days numbers every year as a leap year. For example,
     * 1 March is 31 + 29 + 1 = 61 and 31 December is 366.
     */
    int[] days_of_month_2 = {31,29,31,30,31,30,31,31,30,31,30,31};

    /**
     * Created once when the class is loaded, so getInstance never returns null and needs no
     * locking.
     */
    private static VendorJ2 ourInstance = new VendorJ2();

    /**
     * Updates only the app's cached "autoMode" vendor data, and sends nothing. When the first four
     * bytes of vaddr equal the broadcast address, every device in the service list is updated. The
     * address is then also looked up as a single device, and that bean is updated when one is
     * found.
     */
    void j2SetAutoMode(byte autoMode, byte[] vaddr) {
        if (vaddr != null && Util.byte_equal(vaddr, MeshService.broadcast_addr, 0, 4)) {
            for (int i = 0; i < MeshService.getInstance().API_get_list().size(); i++) {
                MeshService.getInstance().API_get_list().get(i).setVendorData("autoMode", autoMode + "");
            }
        }

        DeviceBean deviceBean = MeshService.getInstance().getDeviceBean(vaddr);
        if (deviceBean != null) {
            deviceBean.setVendorData("autoMode", "" + autoMode);
        }

    }

    /**
     * Updates the cached "autoMode" of every listed device whose first unit's group list contains
     * the group. The id is widened unsigned, so a byte value of -1 is looked up as 255.
     */
    void j2SetAutoModeGroup(byte autoMode, byte groupId) {
        for (int i = 0; i < MeshService.getInstance().API_get_list().size(); i++) {
            // unitInfoList.get(0) assumes each listed device has at least one unit; an empty list
            // throws IndexOutOfBoundsException here.
            if (MeshService.getInstance().API_get_list().get(i).unitInfoList.get(0).groupList.contains(groupId & 0xff)) {
                MeshService.getInstance().API_get_list().get(i).setVendorData("autoMode", autoMode + "");
            }
        }
    }

    /**
     * Returns the one instance created at class load, so any callback registered on it is seen by
     * every caller.
     */
    public static VendorJ2 getInstance() {

        return ourInstance;
    }

    /**
     * Single listener for parsed replies. Every dispatch in j2DataHandler checks it for null, so
     * leaving it null just drops those results.
     */
    public AbstractJ2Callback mCallback;

    /**
     * Sends a one-byte payload with only the sub-opcode. Like every send method here, it returns
     * Util.PL_MESH_NOT_JOINED without sending when the mesh is not connected, and otherwise
     * returns vendorSend's result.
     */
    public int j2SaveAuto(byte[] dstAddr, boolean isAck) {
        byte[] tmp = new byte[1];
        PlLog.w(TAG, "j2SaveAuto " + Util.byte2HexStr(dstAddr));

        if (!MeshService.connection_st) {
            return Util.PL_MESH_NOT_JOINED;
        }

        if (isAck) {
            tmp[0] = J2_SUB_OP_SAVE_AUTO;
        }
        else {
            tmp[0] = J2_SUB_OP_SAVE_AUTO_UNACK;
        }
        return MeshService.getInstance().vendorSend(dstAddr, 0, 0x02, tmp);
    }

    /**
     * Payload is [sub-opcode, autoMode]. The cached autoMode is written before vendorSend is
     * called, so the local value changes even when the send fails or the device never applies it.
     */
    public int j2RecallAuto(byte[] dstAddr, byte autoMode, boolean isAck) {
        byte[] tmp = new byte[2];
        PlLog.w(TAG, "j2RecallAuto " + Util.byte2HexStr(dstAddr));

        if (!MeshService.connection_st) {
            return Util.PL_MESH_NOT_JOINED;
        }

        if (isAck) {
            tmp[0] = J2_SUB_OP_RECALL_AUTO;
        }
        else {
            tmp[0] = J2_SUB_OP_RECALL_AUTO_UNACK;
        }

        tmp[1] = autoMode;
        j2SetAutoMode(autoMode, dstAddr);

        return MeshService.getInstance().vendorSend(dstAddr, 0, 0x02, tmp);
    }

    /**
     * Payload is [sub-opcode, 1 for on or 0 for off]. An explicit on/off also clears the cached
     * autoMode to 0 for the target, or for every device when the target is the broadcast address.
     */
    public int j2Onoff(byte[] dstAddr, boolean onoff, boolean isAck) {
        byte[] tmp = new byte[2];
        PlLog.w(TAG, "j2Onoff " + Util.byte2HexStr(dstAddr) + " " + onoff);

        if (!MeshService.connection_st) {
            return Util.PL_MESH_NOT_JOINED;
        }

        if (isAck) {
            tmp[0] = J2_SUB_OP_ONOFF_SET;
        }
        else {
            tmp[0] = J2_SUB_OP_ONOFF_SET_UNACK;
        }
        tmp[1] = onoff ? (byte)1 : 0;

        j2SetAutoMode((byte)0, dstAddr);

        return MeshService.getInstance().vendorSend(dstAddr, 0, 0x02, tmp);
    }

    /**
     * The toggle carries no target state, so unlike j2Onoff it leaves the cached autoMode alone.
     */
    public int j2OnoffToggle(byte[] dstAddr, boolean isAck) {
        byte[] tmp = new byte[1];
        PlLog.w(TAG, "j2OnoffToggle " + Util.byte2HexStr(dstAddr));

        if (!MeshService.connection_st) {
            return Util.PL_MESH_NOT_JOINED;
        }

        if (isAck) {
            tmp[0] = J2_SUB_OP_ONOFF_TOGGLE;
        }
        else {
            tmp[0] = J2_SUB_OP_ONOFF_TOGGLE_UNACK;
        }
        return MeshService.getInstance().vendorSend(dstAddr, 0, 0x02, tmp);
    }

    /**
     * Only an acknowledged get exists. The reply arrives as J2_SUB_OP_SENSOR_SETTING_STATUS and
     * reaches onSensorSettingStatus.
     */
    public int j2SensorGetSetting(byte[] dstAddr) {
        byte[] tmp = new byte[1];
        PlLog.w(TAG, "j2SensorGetSetting " + Util.byte2HexStr(dstAddr));

        if (!MeshService.connection_st) {
            return Util.PL_MESH_NOT_JOINED;
        }

        tmp[0] = J2_SUB_OP_SENSOR_SETTING_GET;
        return MeshService.getInstance().vendorSend(dstAddr, 0, 0x02, tmp);
    }

    /**
     * Builds a 7-byte payload: sub-opcode, then step1Time at bytes 1 to 2, step2Time at 3 to 4 and
     * step2Level at 5 to 6. The log masks each short with 0xffff, so a value such as (short) -1
     * prints as 65535.
     */
    public int j2SensorSetting(byte[] dstAddr, short step1Time, short step2Time, short step2Level, boolean isAck) {
        byte[] tmp = new byte[7];
        PlLog.w(TAG, "j2SensorSetting " + Util.byte2HexStr(dstAddr) + ", step1Time:" + (int)(step1Time & 0xffff) + ", step2Time:" +
                (int)(step2Time & 0xffff) + ", step2level:" + (int)(step2Level & 0xffff));

        if (!MeshService.connection_st) {
            return Util.PL_MESH_NOT_JOINED;
        }

        if (isAck) {
            tmp[0] = (byte)J2_SUB_OP_SENSOR_SETTING_SET;
        }
        else {
            tmp[0] = (byte)J2_SUB_OP_SENSOR_SETTING_SET_UNACK;
        }
        Util.short2byte(step1Time, tmp,1);
        Util.short2byte(step2Time, tmp, 3);
        Util.short2byte(step2Level, tmp, 5);

        return MeshService.getInstance().vendorSend(dstAddr, 0, 0x02, tmp);
    }

    /**
     * Unlike the other senders, this one fills the opcode before the connection check and writes
     * no log line; the result is the same.
     */
    public int j2SwSceneGet(byte[] dstAddr) {
        byte[] tmp = new byte[1];

        tmp[0] = J2_SUB_OP_SW_SCENE_GET;
        if (!MeshService.connection_st) {
            return Util.PL_MESH_NOT_JOINED;
        }

        return MeshService.getInstance().vendorSend(dstAddr, 0, 0x02, tmp);
    }

    /**
     * Payload is [sub-opcode, index, sceneNumber], three bytes.
     */
    public int j2SwSceneSet(byte[] dstAddr, byte index, byte sceneNumber, boolean isAck) {
        byte[] tmp = new byte[3];
        PlLog.w(TAG, "j2SwScene " + Util.byte2HexStr(dstAddr) + ", index:" + index + ", sceneNumber:" + sceneNumber);

        if (!MeshService.connection_st) {
            return Util.PL_MESH_NOT_JOINED;
        }

        if (isAck) {
            tmp[0] = J2_SUB_OP_SW_SCENE_SET;
        }
        else {
            tmp[0] = J2_SUB_OP_SW_SCENE_SET_UNACK;
        }
        tmp[1] = index;
        tmp[2] = sceneNumber;

        return MeshService.getInstance().vendorSend(dstAddr, 0, 0x02, tmp);
    }

    /**
     * Three-byte form: [sub-opcode, linkageId, 1 for on or 0 for off], without step times.
     */
    public int j2LinkageOnoff(byte[] dstAddr, boolean onoff, byte linkageId, boolean isAck) {
        byte[] tmp = new byte[3];
        PlLog.w(TAG, "j2LinkageOnoff " + Util.byte2HexStr(dstAddr) + " " + onoff);

        if (!MeshService.connection_st) {
            return Util.PL_MESH_NOT_JOINED;
        }

        if (isAck) {
            tmp[0] = J2_SUB_OP_GROUP_LINKAGE_ONOFF_SET;
        }
        else {
            tmp[0] = J2_SUB_OP_GROUP_LINKAGE_ONOFF_SET_UNACK;
        }

        tmp[1] = linkageId;
        tmp[2] = onoff ? (byte)1 : 0;

        return MeshService.getInstance().vendorSend(dstAddr, 0, 0x02, tmp);
    }

    /**
     * Seven-byte form that appends both step times as shorts at bytes 3 and 5. The int arguments
     * are cast to short, which keeps only their low 16 bits, so 70000 is sent as 4464.
     */
    public int j2LinkageOnoff(byte[] dstAddr, boolean onoff, byte linkageId, int step1Time, int step2Time, boolean isAck) {
        byte[] tmp = new byte[7];
        PlLog.w(TAG, "j2LinkageOnoff " + Util.byte2HexStr(dstAddr) + " " + onoff);

        if (!MeshService.connection_st) {
            return Util.PL_MESH_NOT_JOINED;
        }

        if (isAck) {
            tmp[0] = J2_SUB_OP_GROUP_LINKAGE_ONOFF_SET;
        }
        else {
            tmp[0] = J2_SUB_OP_GROUP_LINKAGE_ONOFF_SET_UNACK;
        }

        tmp[1] = linkageId;
        tmp[2] = onoff ? (byte)1 : 0;
        Util.short2byte((short)step1Time, tmp, 3);
        Util.short2byte((short) step2Time, tmp, 5);

        return MeshService.getInstance().vendorSend(dstAddr, 0, 0x02, tmp);
    }


    /**
     * Payload is [sub-opcode, tarLid, linkageSetting as two bytes at offset 2]. The setting is
     * logged unsigned.
     */
    public int j2LinkageSetting(byte[] dstAddr, short linkageSetting, byte tarLid,boolean isAck) {
        byte[] tmp = new byte[4];
        PlLog.w(TAG, "j2LinkageSetting " + Util.byte2HexStr(dstAddr) + " " + (linkageSetting & 0xffff));

        if (!MeshService.connection_st) {
            return Util.PL_MESH_NOT_JOINED;
        }


        if (isAck) {
            tmp[0] = J2_SUB_OP_GROUP_LINKAGE_SETTING_SET;
        }
        else {
            tmp[0] = J2_SUB_OP_GROUP_LINKAGE_SETTING_SET_UNACK;
        }
        tmp[1] = tarLid;
        Util.short2byte(linkageSetting, tmp, 2);

        return MeshService.getInstance().vendorSend(dstAddr, 0, 0x02, tmp);
    }


    /**
     * The reply, J2_SUB_OP_LINKAGE_STATUS_ALL, is parsed into lists and passed to onLinkageStatus.
     */
    public int j2LinkageGetAll(byte[] dstAddr) {
        byte[] tmp = new byte[1];
        PlLog.w(TAG, "j2LinkageGetAll " + Util.byte2HexStr(dstAddr));

        if (!MeshService.connection_st) {
            return Util.PL_MESH_NOT_JOINED;
        }

        tmp[0] = J2_SUB_OP_LINKAGE_GET_ALL;
        return MeshService.getInstance().vendorSend(dstAddr, 0, 0x02, tmp);
    }

    /**
     * Requests debug state. The J2_SUB_OP_DBG_STATUS reply is decoded into strings for
     * onDbgReceived.
     */
    public int j2Dbg(byte[] dstAddr) {
        byte[] tmp = new byte[1];

        if (!MeshService.connection_st) {
            return Util.PL_MESH_NOT_JOINED;
        }

        tmp[0] = J2_SUB_OP_DBG_GET;
        return MeshService.getInstance().vendorSend(dstAddr, 0, 0x02, tmp);
    }

    /**
     * Always uses the acknowledged start opcode. Payload is [sub-opcode, type, startHour,
     * startMinute], with no range checks on hour or minute.
     */
    public int j2CalibrateStart(byte[] dstAddr,byte type, byte startHour, byte startMinute) {
        byte[] tmp = new byte[4];

        if (!MeshService.connection_st) {
            return Util.PL_MESH_NOT_JOINED;
        }

        tmp[0] = J2_SUB_OP_CALIBRATE_START;
        tmp[1] = type;
        tmp[2] = startHour;
        tmp[3] = startMinute;
        return MeshService.getInstance().vendorSend(dstAddr, 0, 0x02, tmp);
    }

    /**
     * Caches both rates in the target's DeviceBean before sending, so the cache reflects the
     * request and not a confirmed device state. Only the acknowledged set opcode is used.
     */
    public int j2FadeRateSet(byte[] dstAddr, byte fadeRateUp, byte fadeRateDown) {
        byte[] tmp = new byte[3];

        if (!MeshService.connection_st) {
            return Util.PL_MESH_NOT_JOINED;
        }

        tmp[0] = J2_SUB_OP_FADE_RATE_SET;
        tmp[1] = fadeRateUp;
        tmp[2] = fadeRateDown;

        DeviceBean deviceBean = MeshService.getInstance().getDeviceBean(dstAddr);
        if (deviceBean != null) {
            deviceBean.setVendorData("fadeUpRate", "" + fadeRateUp);
            deviceBean.setVendorData("fadeDownRate", "" + fadeRateDown);
        }

        return MeshService.getInstance().vendorSend(dstAddr, 0, 0x02, tmp);
    }

    /**
     * Payload is [sub-opcode, demoMode]. The matching status reply is only logged.
     */
    public int j2DailyCycleDemo(byte[] dstAddr, byte demoMode) {
        byte[] tmp = new byte[2];

        if (!MeshService.connection_st) {
            return Util.PL_MESH_NOT_JOINED;
        }

        tmp[0] = J2_SUB_OP_DAILY_CYCLE_DEMO_START;
        tmp[1] = demoMode;

        return MeshService.getInstance().vendorSend(dstAddr, 0, 0x02, tmp);
    }

    /**
     * Sends J2_SUB_OP_GET_CALIBRATED. Its answer, J2_SUB_OP_CALIBRATED_STATUS, is logged as six
     * lux readings by j2DataHandler.
     */
    public int j2CalibrateGet(byte[] dstAddr) {
        byte[] tmp = new byte[1];

        if (!MeshService.connection_st) {
            return Util.PL_MESH_NOT_JOINED;
        }

        tmp[0] = J2_SUB_OP_GET_CALIBRATED;

        return MeshService.getInstance().vendorSend(dstAddr, 0, 0x02, tmp);
    }

    /**
     * Payload is [sub-opcode, enable], with enable passed through unchecked.
     */
    public int j2TimeTest(byte[] dstAddr, byte enable) {
        byte[] tmp = new byte[2];

        if (!MeshService.connection_st) {
            return Util.PL_MESH_NOT_JOINED;
        }

        tmp[0] = J2_SUB_OP_DBG_TIME_TEST;
        tmp[1] = enable;
        return MeshService.getInstance().vendorSend(dstAddr, 0, 0x02, tmp);
    }

    /**
     * Copies the device state block that starts at offset in par into the bean's vendor data, then
     * logs the whole bean. The block is two shorts followed by seven single bytes, so 11 bytes
     * from offset are needed. Inputs that are too short, and negative offsets, are ignored without
     * changing anything.
     */
    public void j2PingStatus(DeviceBean bean,short offset, byte[] par, int len) {
        // With offset 1, as j2DataHandler passes it, par must hold at least 12 bytes.
        if (par == null || offset < 0 || par.length < offset + 11) {
            return;
        }

        DeviceBean.UnitInfo unitInfo = bean.unitInfoList.get(0);

        // Step times are stored as unsigned decimal strings, so the two bytes of (short) -1 are
        // stored as "65535".
        bean.setVendorData("step1Time", "" + (Util.byte2short(par, offset) & 0xffff) );
        offset += 2;
        bean.setVendorData("step2Time", "" + (Util.byte2short(par, offset) & 0xffff) );
        offset += 2;

        // These seven values are stored as signed bytes turned into strings, so a raw byte 0xC8
        // becomes "-56". Readers must mask it back if they want 0 to 255.
        bean.setVendorData("fadeUpRate", "" + par[offset++]);
        bean.setVendorData("fadeDownRate", "" + par[offset++]);
        bean.setVendorData("calibrationStatus", "" + par[offset++]);
        bean.setVendorData("calibrateHour", "" + par[offset++]);
        bean.setVendorData("calibrateMinute", "" + par[offset++]);
        bean.setVendorData("autoMode", "" + par[offset++]);
        bean.setVendorData("dailyCycle", "" + par[offset++]);

        printj2(bean);
    }


    /**
     * Builds a single debug log line from the bean: group list, light state, sensors and every
     * vendor data entry. It reads unitInfoList.get(0), so the bean needs at least one unit.
     */
    public void printj2(DeviceBean bean) {
        String strGroup = "";
        String strLight = "";
        String strSensor= "";
        String strVendor = "";

        DeviceBean.UnitInfo unitInfo = bean.unitInfoList.get(0);

        strGroup += "group:" + unitInfo.groupList.toString();

        // Function id 3 prints the level, 4 prints the three ctl values, and any other id prints
        // only "vendor.".
        if (unitInfo.functionId == 3) {
            strLight += "level:" + unitInfo.level;
        }
        else if (unitInfo.functionId == 4){
            strLight += "ctl. " + unitInfo.ctl.lightness + ", " + unitInfo.ctl.temperature + ", " + unitInfo.ctl.deltaUv;
        }
        else {
            strLight += "vendor.";
        }


        strSensor += ", Sensor ";
        if (unitInfo.sensorList.size() > 0) {
            for (int i =0; i<unitInfo.sensorList.size(); i++) {
                strSensor = strSensor + "(Property " + unitInfo.sensorList.get(i).property + ", onoff " + unitInfo.sensorList.get(i).onoff + ", Sensitivity " + unitInfo.sensorList.get(i).sensitivity + ")";
            }
        }

        strVendor += ", vendor: ";
        for (int i =0; i<bean.vendorList.size(); i++) {
            strVendor = strVendor + bean.vendorList.get(i).type +": " +bean.vendorList.get(i).data + ", ";
        }


        PlLog.d("J2 DeviceBean", "ver:" + bean.ver + ", pid:" + (bean.productId & 0xffff)
        + ", btAddrStr: " + bean.btAddrStr
        + ", vAddr:" + Util.byte2HexStr(bean.vAddr)
        + strGroup + " " + strLight
                + strSensor + strVendor);
    }


    /**
     * Entry point for incoming vendor payloads. par[0] selects the sub-opcode, and each case
     * checks the length it reads before parsing. A byte that matches no case is ignored, as are
     * null and empty payloads. Several status types are only logged.
     */
    public void j2DataHandler(byte type, byte[] src_adr, byte[] par) {
        if (par == null || par.length < 1) {
            return;
        }

        byte cmd = par[0];
        switch (cmd) {
            case J2_SUB_OP_ONOFF_STATUS:
                Log.w(TAG, "J2 ONOFF_STATUS " + Util.byte2HexStr(par, 1, par.length));

                break;

            case J2_SUB_OP_SAVE_AUTO_STATUS:
                Log.w(TAG, "J2 SAVE_AUTO_STATUS " + Util.byte2HexStr(par, 1, par.length));

                break;

            case J2_SUB_OP_RECALL_AUTO_STATUS:
                Log.w(TAG, "J2 RECALL_AUTO_STATUS " + Util.byte2HexStr(par, 1, par.length));
                break;

            case J2_SUB_OP_SENSOR_SETTING_STATUS:
                // Needs 8 bytes: opcode, status and three shorts.
                if (par.length < 8) {
                    break;
                }
                // Declared inside the switch block, so this variable is in scope for the cases
                // below. That is why they assign offset = 1 without declaring it again.
                byte offset = 1;
                byte status = par[offset++];
                short step1Time = Util.byte2short(par, offset);
                offset += 2;
                short step2Time = Util.byte2short(par, offset);
                offset += 2;
                short step2Level = Util.byte2short(par, offset);

                Log.w(TAG, "J2 SETTING_STATUS " + status + ", " + step1Time + ", " + step2Time + ", " + step2Level);

                if (null != mCallback) {
                    mCallback.onSensorSettingStatus(type, src_adr, status, step1Time, step2Time, step2Level);
                }

                break;

            case J2_SUB_OP_SW_TARGET_STATUS:
                Log.w(TAG, "J2 SW_TARGET_STATUS " + Util.byte2HexStr(par, 1, par.length));
                break;

            case J2_SUB_OP_SW_SCENE_STATUS:
                // Needs 5 bytes: opcode, index and three priority bytes. The priorities are masked
                // to 0 to 255 before the callback gets them.
                if (par.length < 5) {
                    break;
                }
                offset = 1;
                byte index = par[offset++];
                int activeLowPriority = par[offset++]&0xff;
                int activeHighPriority = par[offset++]&0xff;
                int inactiveHighPriority = par[offset++]&0xff;

                Log.w(TAG, "J2 SW_SCENE_STATUS " + activeLowPriority + ", " + activeHighPriority + ", " + inactiveHighPriority);

                if (null != mCallback) {
                    mCallback.onSceneStatus(type, src_adr, index, activeLowPriority, activeHighPriority, inactiveHighPriority);
                }

                break;

            case J2_SUB_OP_GROUP_LINKAGE_ONOFF_STATUS:
                Log.w(TAG, "J2 LINKAGE_ONOFF_STATUS " + Util.byte2HexStr(par, 1, par.length));

                // Parsing happens only when a callback is registered. The break statements inside
                // this block leave the whole switch, so short payloads are dropped without a
                // callback.
                if (null != mCallback) {
                    if (par.length < 2) {
                        break;
                    }
                    offset = 1;
                    byte errNo = par[offset++];
                    if (0 == errNo) {
                        // A successful reply needs 6 bytes: opcode, errNo, id, status and a
                        // two-byte level. A non-zero errNo is reported with id, status and level
                        // all set to 0.
                        if (par.length < 6) {
                            break;
                        }
                        byte linkageId = par[offset++];
                        byte linkageStatus = par[offset++];
                        short linkageLevel = Util.byte2short(par, offset);

                        mCallback.onLinkageChanged(type, src_adr, (byte) 0, linkageId, linkageStatus, linkageLevel);
                    }
                    else {
                        mCallback.onLinkageChanged(type, src_adr, errNo, (byte) 0, (byte) 0, (short) (0));
                    }
                }

                break;

            case J2_SUB_OP_GROUP_LINKAGE_SETTING_STATUS:
                Log.w(TAG, "J2 LINKAGE_SETTING_STATUS " + Util.byte2HexStr(par, 1, par.length));

                // Same layout and rules as the linkage on/off status case above, and delivered
                // through the same onLinkageChanged callback.
                if (null != mCallback) {
                    if (par.length < 2) {
                        break;
                    }
                    offset = 1;
                    byte errNo = par[offset++];
                    if (0 == errNo) {
                        if (par.length < 6) {
                            break;
                        }
                        byte linkageId = par[offset++];
                        byte linkageStatus = par[offset++];
                        short linkageLevel = Util.byte2short(par, offset);

                        mCallback.onLinkageChanged(type, src_adr, (byte)0, linkageId, linkageStatus, linkageLevel);
                    }
                    else {
                        mCallback.onLinkageChanged(type, src_adr, errNo, (byte)0, (byte)0, (short)(0));
                    }
                }

                break;

            case J2_SUB_OP_LINKAGE_STATUS_ALL:
                Log.w(TAG, "J2 J2_SUB_OP_LINKAGE_STATUS_ALL " + Util.byte2HexStr(par, 1, par.length));

                if (null != mCallback) {
                    if (par.length < 2) {
                        break;
                    }
                    offset = 1;
                    // cnt is a signed byte. A count byte of 0x80 or more is negative, which passes
                    // the length check, skips the loop, and reaches the callback with a negative
                    // cnt and empty lists.
                    byte cnt = par[offset++];
                    // Each entry is 4 bytes: id, status and a two-byte value. For example, cnt 2
                    // needs 2 + 8 = 10 bytes.
                    if (par.length < offset + cnt * 4) {
                        break;
                    }
                    int pos = offset;
                    List<Integer> linkageId = new ArrayList<>();
                    List<Integer> linkageStatus = new ArrayList<>();
                    List<Integer> linkageValue = new ArrayList<>();
                    for (int i=0; i<cnt; i++) {
                        // Ids and statuses are widened without masking and can be negative, while
                        // values are masked to 0 to 65535.
                        linkageId.add((int)par[pos++]);
                        linkageStatus.add((int)par[pos++]);
                        linkageValue.add(Util.byte2short(par, pos) & 0xffff);
                        pos += 2;
                    }
                    mCallback.onLinkageStatus(type, src_adr, cnt, linkageId, linkageStatus, linkageValue);
                }
                break;

            case J2_SUB_OP_LINKAGE_MOTION_DETECTED:
                // par[1] is treated as a length n, and the short after it is read at n + 2. So n =
                // 3 reads bytes 5 to 6 and needs 7 bytes, and a negative n is rejected.
                if (par.length < 2 || par[1] < 0 || par.length < par[1] + 4) {
                    break;
                }
                Log.w(TAG, "J2 J2_SUB_OP_LINKAGE_MOTION_DETECTED " + (Util.byte2short(par, par[1] + 2) & 0xffff));
                break;

            case J2_SUB_OP_CALIBRATE_STATUS:
                if (par.length < 2) {
                    break;
                }
                Log.w(TAG, "J2_SUB_OP_CALIBRATE_STATUS" + ", status:" + par[1]);
                break;

            case J2_SUB_OP_FADE_RATE_STATUS:
                if (par.length < 3) {
                    break;
                }
                Log.w(TAG, "J2_SUB_OP_FADE_RATE_STATUS" + ", up:" + par[1] + ", down:" + par[2]);
                break;

            case J2_SUB_OP_DAILY_CYCLE_DEMO_STATUS:
                if (par.length < 2) {
                    break;
                }
                Log.w(TAG, "J2_SUB_OP_DAILY_CYCLE_DEMO_STATUS " + (int)par[1]);
                break;

            // Every light status is logged, but only type 1 updates the stored device.
            case J2_SUB_OP_LIGHT_STATUS:
                Log.w(TAG, "J2_SUB_OP_LIGHT_STATUS:" + Util.byte2HexStr(src_adr));
                if (1 == type) {
                    DeviceBean bean = MeshService.getInstance().API_get_device_by_vaddr(src_adr);
                    if (null != bean) {
                        // The state block starts right after the opcode, so offset is 1.
                        j2PingStatus(bean, (short) 1, par, par.length - 1);
                    }
                }

                break;

            case J2_SUB_OP_CALIBRATED_STATUS:
                // Needs 13 bytes: opcode plus six unsigned shorts at offsets 1, 3, 5, 7, 9 and 11,
                // printed in that order against 0% to 100%.
                if (par.length < 13) {
                    break;
                }
                Log.w(TAG, "J2_SUB_OP_CALIBRATED_STATUS:" +
                                        "\n" + "0%:    " + (Util.byte2short(par, 1) & 0xffff) + " lux" +
                                        "\n" + "20%:   " + (Util.byte2short(par, 3) & 0xffff) + " lux" +
                                        "\n" + "40%:   " + (Util.byte2short(par, 5) & 0xffff) + " lux" +
                                        "\n" + "60%:   " + (Util.byte2short(par, 7) & 0xffff) + " lux" +
                                        "\n" + "80%:   " + (Util.byte2short(par, 9) & 0xffff) + " lux" +
                                        "\n" + "100%:  " + (Util.byte2short(par, 11) & 0xffff) + " lux");
                break;

            case J2_SUB_OP_DBG_STATUS:
                // Needs 15 bytes. Bytes 1 to 4 are two shorts, bytes 5 to 8 are single bytes,
                // bytes 9 to 12 are two more shorts, and bytes 13 and 14 are single bytes.
                if (par.length < 15) {
                    break;
                }

                int autoOnTime = Util.byte2short(par, 1) & 0xffff;
                int autoOffTime = Util.byte2short(par, 3) & 0xffff;
                byte autoOnOffCtrlSta = par[5];
                byte autoOnOffCtrlStep = par[6];
                byte autoOnOffCntrlRsvd = par[7];
                byte autoOnOffIndicator = par[8];
                int realOnTime = Util.byte2short(par, 9) & 0xffff;
                int realOffTime = Util.byte2short(par, 11) & 0xffff;
                byte onOffType = par[13];
                byte motionTrigger = par[14];


                String strStep;
                String strIndicator = " ";
                String strTrigger;

                // The step label is chosen from byte 6.
                if (0 == autoOnOffCtrlStep) {
                    strStep = "None";
                }
                else if (1 == autoOnOffCtrlStep) {
                    strStep = "Step 1";
                }
                else if (2 == autoOnOffCtrlStep) {
                    strStep = "Step 2";
                }
                else {
                    strStep = "Err";
                }

                // strIndicator stays a single space unless the indicator byte is 1.
                if (1 == autoOnOffIndicator) {
                    strIndicator = "Working";
                }

                if (0 == motionTrigger) {
                    strTrigger = " ,";
                }
                else if (1 == motionTrigger) {
                    strTrigger = "Local, ";
                }
                else if (2 == motionTrigger) {
                    strTrigger = "Linkage, ";
                }
                else {
                    strTrigger = " ";
                }



                // Gives the callback two display strings and the two raw times. The first string
                // is "on/off" followed by ", Working" when byte 5 is 1 and ", None" otherwise. The
                // second joins step, trigger and indicator, and ends with "(A)" when byte 13 is 1
                // and "(D)" otherwise. Without a callback, only a warning is logged.
                if (null != mCallback) {
                    mCallback.onDbgReceived(autoOnTime + "/" + autoOffTime + (1 == autoOnOffCtrlSta ? ", Working" : ", None"),
                   strStep + "," + strTrigger + strIndicator + (1 == onOffType ? "(A)" : "(D)"), realOnTime, realOffTime);

                }
                else {
                    Log.w(TAG, "J2 cb null ");
                }
                break;
        }
    }

    /**
     * Replaces any earlier callback, since only one is kept. Passing null stops all callback
     * delivery.
     */
    public void registerJ2Callback(AbstractJ2Callback cb) {
        mCallback = cb;
    }


    /**
     * Turns a month (1 to 12) and day into a day-of-year count using the leap-year table. For
     * example, 15 February gives 31 + 15 = 46. A month of 0 or less returns day unchanged, and a
     * month above 13 indexes past the table and throws.
     */
    int pl_days(int month,int day) {
        int d=0;
        int i=0;

        for(i=0;i<(month-1);i++) {
            d=d+days_of_month_2[i];
        }

        d=d+day;
        return d;
    }

    /**
     * Returns an angle in degrees for a day-of-year, as piecewise straight lines between the four
     * boundary days. An exact boundary day returns its table value directly. The loop leaves i as
     * the number of boundaries passed, and that i picks the segment below.
     */
    double angel_of_sun(int d) {
        int i=0;
        double angel;

        for(i=0;i<4;i++) {
            if(d< g_solar_terms[i]) {
                break;
            }
            else if(d== g_solar_terms[i]) {
                return g_sun_angel[i];
            }
        }

        // Worked values: d = 61 gives i = 0 and -23.26 * 20 / 91 ≈ -5.11. d = 100 gives i = 1 and
        // 23.26 * 19 / 92 ≈ 4.80. d = 200 gives i = 2 and 23.26 * 66 / 93 ≈ 16.51. d = 300 gives i
        // = 3 and -23.26 * 34 / 90 ≈ -8.79. d = 360 runs the loop to i = 4 and gives -23.26 * 87 /
        // 91 ≈ -22.24.
        if(0==i) {
            angel=(double) g_sun_angel[3]*(81-d)/91;
        }
        else if(1==i) {
            angel=(double) g_sun_angel[1]*(92-( g_solar_terms[1]-d))/92;
        }
        else if(2==i) {
            angel=(double) g_sun_angel[1]*( g_solar_terms[2]-d)/93;
        }
        else if(3==i) {
            angel=(double) g_sun_angel[3]*(d- g_solar_terms[2])/90;
        }
        else {
            angel=(double) g_sun_angel[3]*(91-(d- g_solar_terms[3]))/91;
        }

        return angel;
    }

    /**
     * Months 4 to 10 are always true and months 1, 2 and 12 always false. Only March and November
     * depend on the day, using the first-Sunday result from getMonthFisrtSunday.
     */
    public boolean isUSASummerTime(int month, int day, int day_of_week) {
        if (month > 3 && month < 11) {
            return true;
        }

        if (3 == month) {
           // True from the second Sunday on. If March's first Sunday is day 3, days 10 to 31
           // return true.
           return (day >= getMonthFisrtSunday(month, day, day_of_week) + 7);
        }

        if (11 == month) {
            // True only before the first Sunday. If it is day 5, days 1 to 4 return true.
            return (day < getMonthFisrtSunday(month, day, day_of_week));
        }

        return false;
    }

    /**
     * Converts a solar-noon offset and day length, both in hours, into clock times and only logs
     * them. Sunrise is noon + 12 - half the day length, and sunset is noon + 12 + half.
     */
    void print_sun_time(double longitude, double d_sun_noon, double day_length, int month, int day, int day_of_week) {
        double h1=( d_sun_noon+12)-day_length/2;
        double h2=( d_sun_noon+12)+day_length/2;
        double s1,s2, s1_24, s2_24;
        int m;

        // Moves sunrise earlier by a fixed 0.167 hours on every date. Sunset gets the same amount
        // added only from 1 August through 14 September.
        h1=h1-0.167;

        if (month == 8 || (9 == month && day < 15)) {
            h2=h2+0.167;
        }

        // A negative longitude during the date range that isUSASummerTime accepts shifts both
        // times one hour later.
        if ((longitude < 0) && isUSASummerTime(month, day, day_of_week)) {
            h1++;
            h2++;
        }

        // Minutes come from the first two decimal digits of the hour, scaled by 60/100. For
        // example, h1 = 6.333 gives 633 % 100 = 33, then 33 * 60 / 100 = 19.8, which prints as
        // 6:19.
        s1_24 = h1*100;
        s2_24 = h2*100;
        s1=(int)h1;
        s2=(int)h2;

        s1_24=(int)s1_24%100;
        s2_24=(int)s2_24%100;
        s1_24=s1_24*60/100;
        s2_24=s2_24*60/100;

        Log.w(TAG, "sun rise " + (int)s1 + ":" + (int)s1_24 );
        Log.w(TAG, "sun set " +  (int)s2 + ":" + (int)s2_24);
    }



    /**
     * Estimates sunrise and sunset for a date and place, then logs them through print_sun_time.
     * Solar noon is offset from 12:00 by the gap between the zone's meridian (zone * 15 degrees)
     * and the longitude. Day length comes from the half-day hour angle.
     */
    public void sunRiseSet(double longitude,
                           double latitude,
                           int zone,
                           int month,
                           int day, int day_of_week) {

        double d_sun_noon_time;
        double actual_earth_pos_angel;
        double angel_half_day;
        double day_length;

        int easy_time_zone=0;
        double longitude_offset=0;
        double longitude_zone;

        easy_time_zone= zone;

        // Longitude and zone are both taken as absolute values here. The west/east sign is applied
        // again afterwards by flipping longitude_offset.
        if(longitude>0) {
            longitude_zone=longitude;
        }
        else {
            longitude_zone=0-longitude;
        }
        if(easy_time_zone<=0) {
            easy_time_zone=0-easy_time_zone;
        }

        actual_earth_pos_angel=angel_of_sun(  pl_days(month,day));

        // Hour angle as acos(tan(latitude) * tan(angle)) in degrees. At latitude 0, tan is 0, acos
        // gives 90 and the day is 12 hours. When the product leaves [-1, 1], Math.acos returns
        // NaN, and NaN then flows into the day length and the logged times.
        angel_half_day=Math.acos(Math.tan(latitude*PI/180)*Math.tan(actual_earth_pos_angel*PI/180))*180/PI;
        // For example, zone 8 at longitude 116.4 gives (120 - 116.4) / 15 = 0.24 hours. That value
        // is then used directly as the solar-noon offset.
        longitude_offset=(easy_time_zone*15-longitude_zone)/15;
        if(longitude<0) {
            longitude_offset=0-longitude_offset;
        }

        // The recomputed zone is only written into the log line below; the times use
        // easy_time_zone.
        zone=get_zone(longitude_zone);
        d_sun_noon_time=longitude_offset;
        // Converts the unlit part of the circle to hours. A hour angle of 68.86 degrees gives (360
        // - 137.72) / 360 * 24 ≈ 14.82 hours.
        day_length=(360-angel_half_day*2)/360*24;

        Log.w(TAG, "longitude:" + longitude + ", latitude:" + latitude + ", zone:" + zone + ", data:" + month + "-" + day);

        print_sun_time(longitude, d_sun_noon_time, day_length, month, day, day_of_week);
    }

    /**
     * Returns the day-of-month of the month's first Sunday, given any date and that date's
     * day_of_week, with 0 counted as Sunday. For example, date 10 with day_of_week 3 steps back to
     * day 1 as weekday 1, so the result is 7 - 1 + 1 = 7.
     */
    public int getMonthFisrtSunday(int data, int date, int day_of_week) {
        int j, ret;
        int day_of_week_1;
        day_of_week_1 = day_of_week;

        // Subtracts whole weeks until j is between 1 and 7. That leaves a day in the first week
        // with the same weekday as date, so 14 becomes 7 and 10 becomes 3.
        for(j = date; j > 7; j -= 7) ;
        // Steps the weekday back one day at a time, wrapping 0 to 6, until it matches day 1 of the
        // month.
        for(j=j; j > 1; j--) {
            if( day_of_week_1 > 0 )
                day_of_week_1--;
            else
                day_of_week_1 = 6;

        }

        ret = 0;
        // A month starting on Sunday (0) keeps ret 0, so the result is day 1.
        if( day_of_week_1 != 0 )
            ret = 7 - day_of_week_1;

        return ret + 1;
    }

    /**
     * Maps an absolute longitude to a zone number with borders at 7.5 degrees plus multiples of
     * 15. Up to 7.5 gives 0, and 116.4 gives (int)(1 + 108.9 / 15) = 8. Negative input also
     * returns 0.
     */
    int get_zone(double longitude_offset){
        if(longitude_offset>=0) {
            if(longitude_offset<=7.5) {
                return 0;
            }
            else {
                return (int) (1+((longitude_offset-7.5)/15));
            }
        }
        return 0;
    }

    /**
     * Listener for parsed replies. Every method has an empty body, so a subclass overrides only
     * the events it needs and the rest are ignored. The parameters carry the raw signed or
     * unsigned values exactly as j2DataHandler produced them.
     */
    public static abstract class AbstractJ2Callback {
        public void onSensorSettingStatus(byte type, byte[] src_adr, byte status, short step1Time, short step2Time, short step2Level) {

        }

        public void onSceneStatus(byte type, byte[]src_adr, byte index, int activeLowPriority, int activeHighPriority, int inactiveHighPriority) {

        }

        public void onLinkageChanged(byte type, byte[]src_adr, byte errNo, byte linkageId, byte linkageStatus, short linkageLevel) {

        }

        public void onLinkageStatus(byte type, byte[]src_adr, byte cnt, List<Integer> linkageId, List<Integer> linkageStatus, List<Integer> linkageValue) {
            
        }

        public void onDbgReceived(String strAutoOnoffStatus, String strHumanMotionDetectStep, int realOnTime, int realOffTime) {

        }
    }
}
