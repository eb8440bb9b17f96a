/*
 * Builds vendor mesh messages for wall switches under vendor opcode 0x05 and decodes their replies
 * into log lines. It also estimates sunrise and sunset times for a place and date. Each request
 * method fills a fresh byte packet whose byte 0 is a sub-opcode, passes it to
 * MeshService.vendorSend and returns that call's status. insonaDataHandler dispatches incoming
 * payloads on the same first byte but only logs the fields it decodes. For the solar part, the
 * sunRiseSetTime constructor computes exact times for Jan 1, Jun 21 and Dec 21, and
 * insonaSunRiseSet interpolates linearly between those anchors for the requested day.
 */
package com.calbenor.ble.mgsmart.utils.vendor;

import android.util.Log;

import com.ralrirex.connectedmesh.lib.MeshService;
import com.ralrirex.connectedmesh.lib.util.PlLog;
import com.ralrirex.connectedmesh.lib.util.Util;

import java.util.List;

/**
 * Singleton holding no per-device state; every request builds its own packet, so the methods can
 * be called in any order.
 */
public class VendorInsona {
    public static final byte INSONA_SW_CONTROL_TYPE_SINGLE = 0; // single button mode
    public static final byte INSONA_SW_CONTROL_TYPE_MULTI = 1;  // multi button mode

    public static final byte BTN_FUNC_DEFAULT = 0;                      // default
    public static final byte BTN_FUNC_ON = 1;                           // switch on
    public static final byte BTN_FUNC_OFF = 2;                          // switch off
    public static final byte BTN_FUNC_ONOFF_TOGGLE = 3;                 // switch on-off toggle
    public static final byte BTN_FUNC_LEVEL_DELTA = 4;                  // dimming, level increase or decrease
    public static final byte BTN_FUNC_LEVEL_TOGGLE = 5;                 // dim up-down toggle
    public static final byte BTN_FUNC_SCENE = 6;                        // select a scene
    public static final byte BTN_FUNC_ON_AUTO = 7;                      // switch on, auto mode
    public static final byte BTN_FUNC_OFF_AUTO = 8;                     // switch off, auto mode
    public static final byte BTN_FUNC_ONOFF_TOGGLE_AUTO = 9;            // switch on-off toggle, auto mode
    public static final byte BTN_FUNC_ONOFF_TOGGLE_OFF_AUTO = 10;       // switch on-off toggle, auto off mode
    public static final byte BTN_FUNC_TEMPERATURE_DELTA = 11;          // color temperature increase or decrease
    public static final byte BTN_FUNC_CURRTAIN_STOP = 12;               // curtain stop
    public static final byte BTN_FUNC_TEMPERATURE_TOGGLE = 13;          // color temperature toggle
    public static final byte BTN_FUNC_CURRTAIN_ON = 14;                 // curtain open
    public static final byte BTN_FUNC_CURRTAIN_OFF = 15;                // curtain close
    public static final byte BTN_FUNC_CURRTAIN_ONOFF_TOGGLE = 16;       // curtain open/close toggle
    public static final byte BTN_FUNC_CURRTAIN_LEVEL_DELTA = 17;        // curtain level increase or decrease
    public static final byte BTN_FUNC_CURRTAIN_LEVEL_TOGGLE = 18;       // curtain level toggle
    public static final byte BTN_FUNC_KEY_ACTION = 19;                  // key action
    public static final byte BTN_FUNC_SCENE_AUTO = 20;                  // select a scene, auto mode

    /**
     * Vendor opcode on every message this class sends; the sub-opcode travels in packet byte 0
     * instead.
     */
    public static final short VENDOR_OP_INSONA = 0x05;

    public static final byte INSONA_SUB_OP_SW_BG_LED_LEVEL = 7;
    public static final byte INSONA_SUB_OP_SW_KEY_LED_LEVEL = 8;
    public static final byte INSONA_SUB_OP_SW_MOTION_DURATION = 9;
    public static final byte INSONA_SUB_OP_SW_SETTING_GET = 10;
    public static final byte INSONA_SUB_OP_SW_SETTING_RET = 11;

    public static final byte INSONA_SUB_OP_BG_LED_TIME_GET = 0xC;
    public static final byte INSONA_SUB_OP_BG_LED_TIME_SET = 0xD;
    public static final byte INSONA_SUB_OP_BG_LED_TIME_RET = 0xE;

    /**
     * Debug sub-opcodes are negative bytes, so the switch on the signed data[0] in
     * insonaDataHandler must compare them as negatives.
     */
    public static final byte INSONA_SUB_OP_DBG_BG_LED_RET = -1;
    public static final byte INSONA_SUB_OP_DBG_BG_LED_SET = -2;
    public static final byte INSONA_SUB_OP_DBG_BG_LED_GET = -3;

    public static final byte INSONA_SUB_OP_DBG_BTN_STATE_RET = -9;
    public static final byte INSONA_SUB_OP_DBG_BTN_STATE_SET = -10;
    public static final byte INSONA_SUB_OP_DBG_BTN_STATE_GET = -11;

    public static final byte INSONA_SUB_OP_DBG_I2C_RET = -12;
    public static final byte INSONA_SUB_OP_DBG_I2C_OPERATION = -13;

    public static final byte INSONA_SUB_OP_DBG_REINIT_RET = -14;
    public static final byte INSONA_SUB_OP_DBG_REINIT = -15;

    /**
     * SET is sent by configInsonaSw, GET by getInsonaSwConfig, and insonaDataHandler parses the
     * RET layout.
     */
    public static final byte INSONA_SUBOP_SET_BTNFUNC = 0;
    public static final byte INSONA_SUBOP_GET_BTNFUNC = 1;
    public static final byte INSONA_SUBOP_RET_BTNFUNC = 2;

    public static final byte INSONA_SUB_OP_MERRY_SENSOR_GROUP_GET = 0xf;
    public static final byte INSONA_SUB_OP_MERRY_SENSOR_GROUP_SET = 0x10;
    public static final byte INSONA_SUB_OP_MERRY_SENSOR_GROUP_RET = 0x11;

    public static final short APP_ID_INSONA_D8_4BTN = (short)0xF114;
    public static final short APP_ID_INSONA_D8_6BTN = (short)0xF112;
    public static final short APP_ID_INSONA_K7 = (short)0xF117;
    public static final short APP_ID_INSONA_K7_R = (short)0xF121;

    private static final String TAG = "VendorInsona";
    private static VendorInsona ourInstance = new VendorInsona();

    /**
     * Seven-decimal approximation used for every degree/radian conversion below in place of
     * Math.PI.
     */
    static final double PI  = 3.1415926;

    /**
     * Anchor days of the year under days_of_month_2 (Mar 21, Jun 21, Sep 22, Dec 21); angel_of_sun
     * returns the matching g_sun_angel degrees exactly on these days and interpolates between
     * them.
     */
    static int[] g_solar_terms = {81, 173, 266, 356};
    static double[] g_sun_angel = {0, 23.26, 0, -23.26};

    /**
     * February counts 29 days, so day-of-year runs on a 366-day calendar; insonaSunRiseSet relies
     * on this when it uses 366 as the last day.
     */
    static int[] days_of_month_2 = {31, 29, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};

    public static VendorInsona getInstance() {
        return ourInstance;
    }

    /**
     *
     * @param addr : device vitual address
     * @param addrType : target address type
     * @param targetAddrContent : target device virtual address
     * @param index : button index
     * @param func : button function
     * @param ackType : whether the target is acknowledged
     * @param para
     *      scene_number       : func = BTN_FUNC_SCENE, scene number
     *      level_delta        : func = BTN_FUNC_LEVEL_DELTA, level delta
     * @return MeshStatus
     */
    public int configInsonaSw(byte[] addr, byte addrType, byte[] targetAddrContent, byte index, byte func, boolean ackType, int para) {
        PlLog.w(TAG, "configInsonaSw "+ Util.byte2HexStr(addr) + ", func:" + func + ", ackType:" + ackType + ", addr_type:" + addrType + ", index:" + index + ", para:" + para);
        // 18 bytes: sub-op, button index, func, ack flag, address type, 7-byte target at 5..11,
        // then parameter bytes 12..17. Bytes 2..17 match one 16-byte button record of the RET
        // reply, with the scene at 12 and the 4-byte delta at 14. Slots unused by a given func
        // stay 0.
        byte[]packet = new byte[18];

        packet[0] = INSONA_SUBOP_SET_BTNFUNC;
        packet[1] = index;
        packet[2] = func;
        packet[3] = (byte)(ackType ? 1 : 0);
        packet[4] = addrType;
        // Only an exactly 7-byte target is accepted; otherwise nothing is sent and PL_INPUT_ERR is
        // returned. A null target throws here.
        if (targetAddrContent.length != 7) {
            return Util.PL_INPUT_ERR;
        }
        System.arraycopy(targetAddrContent, 0, packet, 5, 7);
        // These functions carry no parameter, so bytes 12..17 go out as zeros.
        switch (func) {
            case VendorInsona.BTN_FUNC_OFF:
            case VendorInsona.BTN_FUNC_ON:
            case VendorInsona.BTN_FUNC_ON_AUTO:
            case VendorInsona.BTN_FUNC_ONOFF_TOGGLE:
            case VendorInsona.BTN_FUNC_OFF_AUTO:
            case VendorInsona.BTN_FUNC_ONOFF_TOGGLE_AUTO:
            case VendorInsona.BTN_FUNC_ONOFF_TOGGLE_OFF_AUTO:
            case VendorInsona.BTN_FUNC_DEFAULT:
            case VendorInsona.BTN_FUNC_CURRTAIN_STOP:
            case VendorInsona.BTN_FUNC_CURRTAIN_ON:
            case VendorInsona.BTN_FUNC_CURRTAIN_OFF:
            case VendorInsona.BTN_FUNC_CURRTAIN_ONOFF_TOGGLE:
                break;
            case VendorInsona.BTN_FUNC_LEVEL_DELTA:
            case VendorInsona.BTN_FUNC_TEMPERATURE_DELTA:
            case VendorInsona.BTN_FUNC_CURRTAIN_LEVEL_DELTA:
                // Delta functions send the whole int in the 4-byte slot that the reply parser
                // reads as level_delta.
                Util.int2byte(para, packet, 14);
                break;
            case VendorInsona.BTN_FUNC_LEVEL_TOGGLE:
            case VendorInsona.BTN_FUNC_TEMPERATURE_TOGGLE:
            case VendorInsona.BTN_FUNC_CURRTAIN_LEVEL_TOGGLE:
                // Toggle functions keep only the low 16 bits of para, e.g. 0x12345 is written as
                // 0x2345.
                Util.short2byte((short)para, packet, 14);
                break;
            case VendorInsona.BTN_FUNC_SCENE:
            case VendorInsona.BTN_FUNC_SCENE_AUTO:
                // Scene functions write to offset 12, the slot the reply parser reads as
                // scene_number.
                Util.short2byte((short)para, packet, 12);
                break;
            // An unknown func is only logged; the packet is still sent below with an empty
            // parameter area.
            default:
                PlLog.e(TAG, "func set err " + func);
                break;
        }
        PlLog.d(TAG, "func set: " + Util.byte2HexStr((packet)));
        return MeshService.getInstance().vendorSend(addr, 0, VENDOR_OP_INSONA, packet);
    }

    /**
     *
     * @param addr device virtual address
     * @return MeshStatus
     */
    public int getInsonaSwConfig(byte[] addr) {
        // Request carries only the sub-op; insonaDataHandler decodes the RET_BTNFUNC layout.
        byte[]packet = new byte[1];
        packet[0] = VendorInsona.INSONA_SUBOP_GET_BTNFUNC;

        return MeshService.getInstance().vendorSend(addr, 0, VENDOR_OP_INSONA, packet);
    }

    /**
     * Vendor data handler, logs the data returned by the switch.
     * @param data vendor data
     */
    public void insonaDataHandler(byte[] data) {
        // Empty or null payloads are dropped before the sub-op byte is read.
        if (data == null || data.length == 0) {
            return;
        }
        byte subOp = data[0];
        // Fields start after the sub-op byte; each case advances startIndex as it consumes bytes.
        int startIndex = 1;
        Log.w(TAG, data.length + ", insonaDataHandler in " + Util.byte2HexStr(data));

        // Sub-ops without a case here are only shown by the raw log line above.
        switch (subOp) {
            case INSONA_SUBOP_RET_BTNFUNC:
                // Switch cases share one scope, so the SW_SETTING_RET case below assigns these
                // shorts.
                short bgLevel = 0, motionLevel = 0, keyLevel = 0, motionDuration = 0;
                int btn_cnt;
                // One buffer is reused for each button record; its contents are logged before
                // being overwritten.
                byte[] addrContent = new byte[7];
                byte swType;
                if (data.length < 2) {
                    return;
                }
                swType = data[1];
                // After the type byte, the payload must be whole 16-byte records (func, ack, addr
                // type, 7-byte address, 2-byte scene, 4-byte delta). Length 34 gives 2 buttons,
                // length 2 gives none, and length 33 is dropped silently.
                if ((data.length - 2) % 16 != 0) {
                    return;
                }

                startIndex = 2;
                btn_cnt = (data.length - 2) / 16;
                for (int i = 0; i < btn_cnt; i++) {
                    byte func, isAck, addrType;
                    short sceneNo = 0;
                    int levelDelta = 0;
                    func = data[startIndex++];
                    isAck = data[startIndex++];
                    addrType = data[startIndex++];

                    System.arraycopy(data, startIndex, addrContent, 0, 7);
                    startIndex += 7;
                    sceneNo = Util.byte2short(data, startIndex);
                    startIndex += 2;
                    levelDelta = Util.byte2int(data, startIndex);
                    startIndex += 4;
                    Log.w(TAG, "status " + swType + ", btn " + i + ", func: " + func + ", is_ack: " + isAck + ", addr_type: "+ addrType+ ", addr_content: " + Util.byte2HexStr(addrContent)
                            + ", scene_number: " + sceneNo + ", level_delta: " + levelDelta);
                }
                break;
            case INSONA_SUB_OP_BG_LED_TIME_RET:
                // Reads a status byte, then start hour:minute and end hour:minute as signed bytes,
                // the four values setBgLedTime sends. Any bytes after index 5 are ignored.
                if (data.length < 6) {
                    Log.w(TAG, "len err " + data.length);
                    return;
                }
                Log.w(TAG, "BG_LED_TIME, status " + data[1] + ", time: "+data[2]+":"+data[3]+" - " + data[4] + ":" + data[5]);
                break;
            case INSONA_SUB_OP_SW_SETTING_RET:
                // Needs four 16-bit values after the sub-op, so at least 9 bytes. The & 0xffff
                // masks print them unsigned, e.g. a raw -1 shows as 65535.
                if (data.length < startIndex + 8) {
                    Log.w(TAG, "len err " + data.length);
                    return;
                }
                bgLevel = Util.byte2short(data, startIndex);
                startIndex += 2;
                motionLevel = Util.byte2short(data, startIndex);
                startIndex += 2;
                keyLevel = Util.byte2short(data, startIndex);
                startIndex += 2;
                motionDuration = Util.byte2short(data, startIndex);
                startIndex += 2;
                Log.w(TAG, "bgLevel " + (bgLevel & 0xffff) + ", motionLevel " + (motionLevel & 0xFFFF) + ", keyLevel " + (keyLevel & 0xffff) +", motionDuration " + (motionDuration & 0xFFFF));
                break;
            case INSONA_SUB_OP_DBG_BTN_STATE_RET:
                // After the sub-op come 7-byte records: primary value, secondary value, state and
                // a 4-byte hold count. Length 15 gives 2 buttons.
                if ((data.length - 1) % 7 != 0) {
                    Log.w(TAG, "len err " + data.length);
                    return;
                }
                btn_cnt = (data.length - 1) / 7;
                for (int i = 0; i < btn_cnt; i++) {
                    byte pri_val = data[startIndex++];
                    byte sec_val = data[startIndex++];
                    byte state = data[startIndex++];
                    int hold_cnt = Util.byte2int(data, startIndex);
                    startIndex += 4;
                    Log.w(TAG, "btn " + i + ", " + pri_val + ", " + sec_val + ", " + state + ", " + hold_cnt);
                }
                break;
        }
    }

    /**
     *
     * @param addr   device virtual address
     * @param bgLevel   background led level
     * @param motionLevel motion level
     * @return MeshStatus
     */
    public int setBgLevel(byte[] addr, short bgLevel, short motionLevel) {
        // Both 16-bit values are written back to back at offsets 1 and 3; getSwitchSetting's reply
        // reports bgLevel and motionLevel among its fields.
        byte[]packet = new byte[5];

        packet[0] = INSONA_SUB_OP_SW_BG_LED_LEVEL;
        Util.short2byte(bgLevel, packet, 1);
        Util.short2byte(motionLevel, packet, 3);
        return MeshService.getInstance().vendorSend(addr, 0, VENDOR_OP_INSONA, packet);
    }

    /**
     *
     * @param addr device virtual address
     * @param duration   motion duration
     * @return MeshStatus
     */
    public int setMotionDuration(byte[] addr, short duration) {
        // The duration travels as one 16-bit value after the sub-op.
        byte[]packet = new byte[3];

        packet[0] = INSONA_SUB_OP_SW_MOTION_DURATION;
        Util.short2byte(duration, packet, 1);
        return MeshService.getInstance().vendorSend(addr, 0, VENDOR_OP_INSONA, packet);
    }

    /**
     *
     * @param addr device virtual address
     * @return MeshStatus
     */
    public int getSwitchSetting(byte[] addr) {
        // The reply's layout is the one the SW_SETTING_RET case of insonaDataHandler decodes.
        byte[]packet = new byte[1];

        packet[0] = INSONA_SUB_OP_SW_SETTING_GET;

        return MeshService.getInstance().vendorSend(addr, 0, VENDOR_OP_INSONA, packet);
    }

    /**
     *
     * @param addr device virtual address
     * @param startHour hour of the bg led work start time
     * @param startMin minute of the bg led work start time
     * @param endHour hour of the bg led work end time
     * @param endMin minute of the bg led work end time
     * @return MeshStatus
     */
    public int setBgLedTime(byte[] addr, int startHour, int startMin, int endHour, int endMin) {
        // Only the low 8 bits of each value are sent, e.g. 300 goes out as 44.
        byte[]packet = new byte[5];

        packet[0] = INSONA_SUB_OP_BG_LED_TIME_SET;
        packet[1] = (byte)startHour;
        packet[2] = (byte)startMin;
        packet[3] = (byte)endHour;
        packet[4] = (byte)endMin;

        return MeshService.getInstance().vendorSend(addr, 0, VENDOR_OP_INSONA, packet);
    }

    /**
     *
     * @param addr device virtual address
     * @return MeshStatus
     */
    public int getBgLedTime(byte[] addr) {
        // The reply's layout is the one the BG_LED_TIME_RET case of insonaDataHandler decodes.
        byte[]packet = new byte[1];

        packet[0] = INSONA_SUB_OP_BG_LED_TIME_GET;

        return MeshService.getInstance().vendorSend(addr, 0, VENDOR_OP_INSONA, packet);
    }

    /**
     *
     * @param addr device virtual address
     * @param bg_level background led level
     * @param period period
     * @return MeshStatus
     */
    public int setDbgBgLed(byte[] addr, int bg_level, int period) {
        // Both values are cut to their low byte.
        byte[]packet = new byte[3];

        packet[0] = INSONA_SUB_OP_DBG_BG_LED_SET;
        packet[1] = (byte)bg_level;
        packet[2] = (byte)period;
        return MeshService.getInstance().vendorSend(addr, 0, VENDOR_OP_INSONA, packet);
    }

    /**
     *
     * @param addr device virtual address
     * @return MeshStatus
     */
    public int getDbgBgLed(byte[] addr) {
        // DBG_BG_LED_RET has no case in insonaDataHandler, so a reply reaches only its raw log
        // line.
        byte[]packet = new byte[1];

        packet[0] = INSONA_SUB_OP_DBG_BG_LED_GET;
        return MeshService.getInstance().vendorSend(addr, 0, VENDOR_OP_INSONA, packet);
    }

    /**
     *
     * @param addr device virtual address
     * @return MeshStatus
     */
    public int getMerryGroup(byte[] addr) {
        // GROUP_RET also has no decoding case in insonaDataHandler.
        byte[]packet = new byte[1];

        packet[0] = INSONA_SUB_OP_MERRY_SENSOR_GROUP_GET;
        return MeshService.getInstance().vendorSend(addr, 0, VENDOR_OP_INSONA, packet);
    }

    /**
     *
     * @param addr device virtual address
     * @param groups group numbers, one byte each
     * @return MeshStatus
     */
    public int setMerryGroup(byte[] addr, List<Integer> groups) {
        // Packet length follows the list, so an empty list sends the sub-op alone. Each Integer is
        // cut to one byte, e.g. group 256 goes out as 0, and a null element throws on byteValue.
        byte[]packet = new byte[groups.size() + 1];

        packet[0] = INSONA_SUB_OP_MERRY_SENSOR_GROUP_SET;
        for (int i = 0; i < groups.size(); i++) {
            packet[i + 1] = groups.get(i).byteValue();
        }
        return MeshService.getInstance().vendorSend(addr, 0, VENDOR_OP_INSONA, packet);
    }

    /**
     * Both fields hold minutes after midnight, e.g. 390 means 6:30.
     */
    public static class sunRiseSetTime {
        public int sunRiseTime, sunSetTime;
        /**
         * Empty instance that getOffsetSunRiseSetTime fills with interpolated values.
         */
        public sunRiseSetTime() {};
        public sunRiseSetTime(double Longitude, double Latitude,int time_zone, int month, int day) {
            // Only the zone's magnitude is used; the east/west sign is applied from the longitude
            // below.
            int g_zone_utc = (time_zone > 0) ? time_zone: -time_zone;
            int g_days = pl_days(month, day);

            // Declination in degrees for the day, converted here to radians for the trig calls.
            double d_g_sun_angel = angel_of_sun(g_days);
            double d_temp_sun_angle = d_g_sun_angel * PI / 180;
            double d_temp_latitude = Latitude * PI / 180;

            // With zero declination or latitude the product is 0 and acos gives 90 degrees, so the
            // half-day below is (360-180)/360*24/2 = 6 hours. Beyond the polar circles the product
            // can exceed 1, acos returns NaN, and the (int) casts below then yield 0.
            double temp_a = Math.acos(Math.tan(d_temp_latitude) * Math.tan(d_temp_sun_angle));
            double temp_acc = temp_a * 180 / PI;

            // half of the day length, in hours
            double g_day_length = (360 - temp_acc * 2) / 360 * 24 / 2;

            double abs_longitude = (Longitude > 0) ? Longitude : -Longitude;
            get_zone(abs_longitude);

            // Offset of local solar noon from clock noon: the zone meridian (15 degrees per hour)
            // minus the longitude. For zone 8 at longitude 116.4 this is (120-116.4)/15 = 0.24 h.
            // West longitudes flip the sign.
            double temp_sub = (15 * g_zone_utc) - abs_longitude;
            temp_sub = temp_sub / 15;
            temp_sub = (Longitude < 0) ?  0-temp_sub : temp_sub;

            // temp_8 and temp_14 are the same solar noon; sunrise is noon minus the half-day and
            // sunset is noon plus it.
            double temp_8 = 12 + temp_sub;
            double temp_1130 = temp_8 - g_day_length;

            double temp_14 = 12 + temp_sub;
            double temp_1430 = temp_14 + g_day_length;
            double riseTime = temp_1130;
            int h = (int) riseTime;
            // Takes the first two decimal digits of the hour fraction and scales them by 60/100
            // into minutes; 6.5 h gives h 6 and m 50, hence 6*60 + 30 = 390.
            int m = (int) (riseTime * 100) % 100;
            sunRiseTime = h * 60 + m * 60 / 100;
            double setTime = temp_1430;
            h = (int) setTime;
            m = (int) (setTime * 100) % 100;
            sunSetTime = h * 60 + m * 60 / 100;
        }
    }

    /**
     * Sums the full months before month and then adds day, e.g. (6, 21) gives 31+29+31+30+31+21 =
     * 173. Month 1 returns day itself, and months past 13 index beyond the table and throw.
     */
    static int pl_days(int month, int day) {
        int g_days = 0;
        for(int i = 0; i < (month - 1); i++) {
            g_days += days_of_month_2[i];
        }
        g_days += day;
        return g_days;
    }

    /**
     * Bands of 15 degrees are centred on multiples of 15: 0..7.5 gives 0, and 116.4 gives
     * (108.9/15 + 1) truncated to 8. Negative input gives 0.
     */
    static int get_zone(double long_angle) {
        if (long_angle >= 0) {
            if (long_angle <= 7.5) {
                return 0;
            }
            else {
                return (int)((long_angle - 7.5) / 15 + 1 );
            }
        }
        else {
            return 0;
        }
    }

    /**
     * Piecewise-linear declination through the four anchor days. Day 1 gives (81-1)*-23.26/91 =
     * -20.45, day 173 returns 23.26 exactly, and day 300 gives (300-266)*-23.26/90 = -8.79.
     */
    static double angel_of_sun(int g_days) {
        double target_angel = 0;
        for (int i = 0; i < 4; i++) {
            if (g_days < g_solar_terms[i]) {
                if (0 == i) {
                    target_angel = (81 - g_days) * g_sun_angel[3];
                    target_angel /= 91;
                    return target_angel;
                }
                else if (1 == i) {
                    target_angel = (92 - (g_solar_terms[1] - g_days)) * g_sun_angel[1];
                    target_angel /= 92;
                    return target_angel;
                }
                else if (2 == i) {
                    target_angel = (g_solar_terms[2] - g_days) * g_sun_angel[1];
                    target_angel /= 93;
                    return target_angel;
                }
                else if (3 == i) {
                    target_angel = (g_days - g_solar_terms[2]) * g_sun_angel[3];
                    target_angel /= 90;
                    return target_angel;
                }
            }
            else if (g_days == g_solar_terms[i]) {
                return g_sun_angel[i];
            }
        }
        // Reached only after the last anchor; day 366 gives (91-10)*-23.26/91 = -20.70.
        target_angel = (91 - (g_days - g_solar_terms[3])) * g_sun_angel[3];
        target_angel /= 91;
        return target_angel;
    }

    /**
     * Scales the difference by 60 before the integer divisions so less precision is lost. cnt must
     * be nonzero. Example: start 360, end 300, cur_day 46, cnt 92 gives -3600*46/92/60 = -30, so
     * 330.
     */
    public sunRiseSetTime getOffsetSunRiseSetTime(sunRiseSetTime start, sunRiseSetTime end, int cur_day, int cnt) {
        sunRiseSetTime offset_time = new sunRiseSetTime();
        int sunrise_diff = (end.sunRiseTime - start.sunRiseTime) * 60 ;
        int sunset_diff = (end.sunSetTime - start.sunSetTime) * 60;
        offset_time.sunRiseTime = start.sunRiseTime +  sunrise_diff * cur_day / cnt / 60;
        offset_time.sunSetTime = start.sunSetTime + sunset_diff * cur_day / cnt / 60;
        return offset_time;
    }

    public sunRiseSetTime insonaSunRiseSet(double longitude, double latitude, int timezone, int month, int day, int get_day_of_year) {
        // Anchors are Jun 21, Dec 21 and Jan 1. The Jan 1 instance closes the last segment as well
        // as opening the first, so the curve wraps around the year.
        sunRiseSetTime start = new sunRiseSetTime(longitude, latitude, timezone, 6, 21);
        sunRiseSetTime end = new sunRiseSetTime(longitude, latitude, timezone, 12, 21);
        sunRiseSetTime year_end = new sunRiseSetTime(longitude, latitude, timezone, 1, 1);
        int d_6_21 = pl_days(6, 21);
        int d_12_21 = pl_days(12, 21);
        int g_days = pl_days(month, day);
        sunRiseSetTime target_day;

        // Day 1..172 uses step g_days-1 of 172, day 173..355 uses a step of 183, and day 356..366
        // uses step g_days-356 of 10.
        if (g_days < d_6_21) {
            target_day  = getOffsetSunRiseSetTime(year_end, start, g_days - 1,  d_6_21 - 1);
        }
        else if (g_days < d_12_21) {
            target_day  = getOffsetSunRiseSetTime(start, end, g_days - d_6_21,  d_12_21 - d_6_21);
        }
        else {
            target_day  = getOffsetSunRiseSetTime(end, year_end, g_days - d_12_21,  366 - d_12_21);
        }

        // Minutes are printed as hour:minute via /60 and %60, without zero padding.
        Log.w(TAG, "##" + month + "-"+ day + ", rise " + target_day.sunRiseTime / 60 + ":"+ target_day.sunRiseTime % 60 + ", set " + target_day.sunSetTime / 60 + ":" + target_day.sunSetTime % 60);
        return target_day;
    }
}
