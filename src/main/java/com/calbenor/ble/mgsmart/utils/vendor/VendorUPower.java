/*
 * Sends single-frame vendor commands to a power and lighting device over the mesh and decodes the
 * replies it sends back. Each sender returns Util.PL_MESH_NOT_JOINED if MeshService.connection_st
 * is false; otherwise it builds a payload with the opcode in byte 0 (plus at most one argument
 * byte) and returns the result of MeshService.vendorSend. Incoming frames go to upowerDataHandler,
 * which switches on data[0] and passes the decoded values to the single AbstractUpowerCallback
 * held in mCallback. A reply that arrives while no callback is registered is decoded but then
 * dropped.
 */
package com.calbenor.ble.mgsmart.utils.vendor;

import android.util.Log;

import com.ralrirex.connectedmesh.lib.MeshService;
import com.ralrirex.connectedmesh.lib.util.PlLog;
import com.ralrirex.connectedmesh.lib.util.Util;

public class VendorUPower {
    private static final String TAG = "VendorUPower";
    /**
     * One-byte opcodes written into byte 0 of outgoing payloads and matched against byte 0 of
     * incoming data; only five of the RET codes are decoded by upowerDataHandler.
     */
    public static final byte UPOWER_OP_B_M_GET_PID = 0x00;
    public static final byte UPOWER_OP_M_B_RET_PID = 0x01;
    public static final byte UPOWER_OP_B_M_SET_LED_INDICATOR = 0x02;
    public static final byte UPOWER_OP_B_M_SET_LIGHT_MODE = 0x03;
    public static final byte UPOWER_OP_B_M_GET_LIGHT_MODE = 0x04;
    public static final byte UPOWER_OP_M_B_RET_LIGHT_MODE = 0x05;
    public static final byte UPOWER_OP_B_M_SET_CTL_IMMEDIATELY = 0x06;
    public static final byte UPOWER_OP_B_M_SET_CTL_CHANGE_TIME = 0x07;
    public static final byte UPOWER_OP_B_M_GET_CTL_CHANGE_TIME = 0x08;
    public static final byte UPOWER_OP_M_B_RET_CTL_CHANGE_TIME = 0x09;
    public static final byte UPOWER_OP_B_M_SET_CTL_SLOWLY = 0x0a;
    public static final byte UPOWER_OP_B_M_GET_CTL = 0x0b;
    public static final byte UPOWER_OP_M_B_RET_CTL = 0x0c;
    public static final byte UPOWER_OP_B_M_GET_PIR_STATUS = 0x0d;
    public static final byte UPOWER_OP_M_B_RET_PIR_STATUS = 0x0e;
    public static final byte UPOWER_OP_B_M_SET_PIR_MODE = 0x0f;
    public static final byte UPOWER_OP_B_M_GET_PIR_MODE = 0x10;
    public static final byte UPOWER_OP_M_B_RET_PIR_MODE = 0x11;
    public static final byte UPOWER_OP_B_M_SET_PIR_SENSITIVITY = 0x12;
    public static final byte UPOWER_OP_B_M_GET_PIR_SENSITIVITY = 0x13;
    public static final byte UPOWER_OP_M_B_RET_PIR_SENSITIVITY = 0x14;
    public static final byte UPOWER_OP_B_M_SET_PIR_DELAY = 0x15;
    public static final byte UPOWER_OP_B_M_GET_PIR_DELAY = 0x16;
    public static final byte UPOWER_OP_M_B_RET_PIR_DELAY = 0x17;
    public static final byte UPOWER_OP_B_M_SET_RELAY = 0x18;
    public static final byte UPOWER_OP_B_M_GET_RELAY = 0x19;
    public static final byte UPOWER_OP_M_B_RET_RELAY = 0x1a;
    public static final byte UPOWER_OP_B_M_SET_CDS_THRESHOLD = 0x1b;
    public static final byte UPOWER_OP_B_M_GET_CDS_THRESHOLD = 0x1c;
    public static final byte UPOWER_OP_M_B_RET_CDS_THRESHOLD = 0x1d;
    public static final byte UPOWER_OP_B_M_GET_POWER = 0x1e;
    public static final byte UPOWER_OP_M_B_RET_POWER = 0x1f;
    public static final byte UPOWER_OP_B_M_RESET_POWER = 0x20;

    /**
     * Created eagerly when the class loads, so getInstance never returns null and callers that use
     * it share one mCallback.
     */
    private static VendorUPower ourInstance = new VendorUPower();

    public static VendorUPower getInstance() {
        return ourInstance;
    }

    /**
     * Written by registerUpowerCallback and read only by upowerDataHandler, which checks it for
     * null before every call, so null turns delivery off.
     */
    public AbstractUpowerCallback mCallback ;


    /**
     * Like every sender here, this returns Util.PL_MESH_NOT_JOINED without sending when
     * MeshService.connection_st is false. Otherwise it returns whatever vendorSend returns. The
     * payload is the opcode byte, then 1 for on or 0 for off.
     */
    public int upowerSetLedInidicator(byte[] dst, boolean onOff){
        byte[] buf = new byte[2];

        PlLog.w(TAG, "upowerSetLedInidicator " + Util.byte2HexStr(dst));

        if(!MeshService.connection_st){
            return Util.PL_MESH_NOT_JOINED;
        }

        buf[0] = UPOWER_OP_B_M_SET_LED_INDICATOR;
        buf[1] = onOff ? (byte)1 : 0;

        // Every sender passes the same 0 and 3 arguments; only dst and buf differ between
        // commands.
        return MeshService.getInstance().vendorSend(dst, 0, 3, buf);
    }

    /**
     * set the light change time
     */
    public int upowerSetLightChangeTime(byte[] dst, byte time, boolean fade){
        byte[] buf = new byte[2];

        PlLog.w(TAG, "upowerSetLightChangeTime " + Util.byte2HexStr(dst) + " " + time);

        if(!MeshService.connection_st){
            return Util.PL_MESH_NOT_JOINED;
        }

        buf[0] = UPOWER_OP_B_M_SET_CTL_CHANGE_TIME;
        // The time byte goes out unchanged, so the payload is {0x07, time}; a reply under
        // UPOWER_OP_M_B_RET_CTL_CHANGE_TIME comes back through onFadeTimeReceived.
        buf[1] = time;

        return MeshService.getInstance().vendorSend(dst, 0, 3, buf);
    }

    /**
     * A one-byte request; any reply is routed by upowerDataHandler to onFadeTimeReceived.
     */
    public int upowerGetLightChangeTime(byte[] dst){
        byte[] buf = new byte[1];

        PlLog.w(TAG, "upowerGetLightChangeTime " + Util.byte2HexStr(dst));

        if(!MeshService.connection_st){
            return Util.PL_MESH_NOT_JOINED;
        }

        buf[0] = UPOWER_OP_B_M_GET_CTL_CHANGE_TIME;

        return MeshService.getInstance().vendorSend(dst, 0, 3, buf);
    }


    public int upowerGetPIRStatus(byte[] dst){
        byte[] buf = new byte[1];

        PlLog.w(TAG, "upowerGetPIRStatus " + Util.byte2HexStr(dst));

        if(!MeshService.connection_st){
            return Util.PL_MESH_NOT_JOINED;
        }

        buf[0] = UPOWER_OP_B_M_GET_PIR_STATUS;

        return MeshService.getInstance().vendorSend(dst, 0, 3, buf);
    }


    public int upowerSetPIRMode(byte[] dst, byte mode, boolean fade){
        byte[] buf = new byte[2];

        PlLog.w(TAG, "upowerSetPIRMode " + Util.byte2HexStr(dst) + " " + mode);

        if(!MeshService.connection_st){
            return Util.PL_MESH_NOT_JOINED;
        }

        buf[0] = UPOWER_OP_B_M_SET_PIR_MODE;
        // The mode byte is sent as is; the value read back arrives through onPIRModeReceived.
        buf[1] = mode;

        return MeshService.getInstance().vendorSend(dst, 0, 3, buf);
    }

    public int upowerGetPIRMode(byte[] dst){
        byte[] buf = new byte[1];

        PlLog.w(TAG, "upowerGetPIRMode " + Util.byte2HexStr(dst));

        if(!MeshService.connection_st){
            return Util.PL_MESH_NOT_JOINED;
        }

        buf[0] = UPOWER_OP_B_M_GET_PIR_MODE;

        return MeshService.getInstance().vendorSend(dst, 0, 3, buf);
    }


    public int upowerSetPIRDelay(byte[] dst, byte delay, boolean fade){
        byte[] buf = new byte[2];

        PlLog.w(TAG, "upowerSetPIRDelay " + Util.byte2HexStr(dst) + " " + delay);

        if(!MeshService.connection_st){
            return Util.PL_MESH_NOT_JOINED;
        }

        buf[0] = UPOWER_OP_B_M_SET_PIR_DELAY;
        // The delay byte is sent as is; the value read back arrives through onPIRDelayReceived.
        buf[1] = delay;

        return MeshService.getInstance().vendorSend(dst, 0, 3, buf);
    }

    public int upowerGetPIRDelay(byte[] dst){
        byte[] buf = new byte[1];

        PlLog.w(TAG, "upowerGetPIRDelay " + Util.byte2HexStr(dst));

        if(!MeshService.connection_st){
            return Util.PL_MESH_NOT_JOINED;
        }

        buf[0] = UPOWER_OP_B_M_GET_PIR_DELAY;

        return MeshService.getInstance().vendorSend(dst, 0, 3, buf);
    }

    /**
     * Any reply is decoded by the UPOWER_OP_M_B_RET_POWER branch of upowerDataHandler into five
     * scaled values.
     */
    public int upowerGetPower(byte[] dst){
        byte[] buf = new byte[1];

        PlLog.w(TAG, "upowerGetPower " + Util.byte2HexStr(dst));

        if(!MeshService.connection_st){
            return Util.PL_MESH_NOT_JOINED;
        }

        buf[0] = UPOWER_OP_B_M_GET_POWER;

        return MeshService.getInstance().vendorSend(dst, 0, 3, buf);
    }

    public int upowerResetPower(byte[] dst){
        byte[] buf = new byte[1];

        PlLog.w(TAG, "upowerResetPower " + Util.byte2HexStr(dst));

        if(!MeshService.connection_st){
            return Util.PL_MESH_NOT_JOINED;
        }

        buf[0] = UPOWER_OP_B_M_RESET_POWER;

        return MeshService.getInstance().vendorSend(dst, 0, 3, buf);
    }


    public void upowerDataHandler(byte op, byte mac[], byte[] data){
        double kw = 0, v = 0 , kpa = 0, power_fac = 0 , wh = 0;
        int temp = 0;
        long temp_wh = 0;

        // The switch uses data[0], and every case reads data[1] or beyond, so an empty or one-byte
        // array throws ArrayIndexOutOfBoundsException. Unmatched codes change nothing.
        switch (data[0]){

            case UPOWER_OP_M_B_RET_CTL_CHANGE_TIME:
                if(mCallback != null){
                    mCallback.onFadeTimeReceived(data[1]);
                }
                break;

            case UPOWER_OP_M_B_RET_PIR_MODE:
                if(mCallback != null){
                    mCallback.onPIRModeReceived(data[1]);
                }
                break;

            case UPOWER_OP_M_B_RET_PIR_STATUS:
                if(mCallback != null){
                    mCallback.onPIRStatusReceived(data[1]);
                }
                break;

            case UPOWER_OP_M_B_RET_PIR_DELAY:
                if(mCallback != null){
                    mCallback.onPIRDelayReceived(data[1]);
                }
                break;

            case UPOWER_OP_M_B_RET_POWER:
                Log.w(TAG, "J2 UPOWER_OP_M_B_RET_POWER " + Util.byte2HexStr(data,1,data.length));

                // 功率P
                temp =  Util.byte2short(data, 1) & 0x0000FFFF;
                kw = (temp / 10.0 );

                // 电压V
                temp =  Util.byte2short(data, 3) & 0x0000FFFF;
                v = (temp / 100.0 );

                // 电流A
                temp =  Util.byte2short(data, 5) & 0x0000FFFF;
                kpa= (temp / 1000.0 );

                // 功率因素PF
                temp = (((data[9] & 0xff) << 16 )| ((data[8] & 0xff) << 8) | (data[7] & 0xff))  & 0x00FFFFFF;
                power_fac= (temp / 100.0 );

                // Masking into a long keeps the full unsigned 32-bit range, so a negative int from
                // byte2int becomes a large positive count rather than a negative energy.
                temp_wh = Util.byte2int(data,10) & 0x00000000FFFFFFFFL;

                // Scaled by 100, so a raw value of 12345 gives 123.45.
                wh = (temp_wh/100.0);


                if(mCallback != null){
                    mCallback.onPowerReceived(kw,v,kpa,power_fac,wh);
                }
                break;
        }
    }

    /**
     * Each method has an empty body, so a subclass overrides only the replies it needs.
     */
    public abstract static class AbstractUpowerCallback {

        public void onFadeTimeReceived(byte time){}

        public void onPIRModeReceived(byte mode){}

        public void onPIRStatusReceived(byte status){}

        public void onPIRDelayReceived(byte delay){}

        public void onPowerReceived(double kw,double v,double kpa,double pf,double wh){}

    }

    /**
     * Replaces any earlier callback; only the latest one receives replies.
     */
    public void registerUpowerCallback(AbstractUpowerCallback callback){
        this.mCallback = callback;
    }
}
