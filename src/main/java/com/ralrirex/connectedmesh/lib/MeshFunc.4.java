package com.ralrirex.connectedmesh.lib;

import com.ralrirex.connectedmesh.lib.util.AttributesManagement;
import com.ralrirex.connectedmesh.lib.util.DeviceBean;
import com.ralrirex.connectedmesh.lib.util.GroupNameManagement;
import com.ralrirex.connectedmesh.lib.util.PlLog;
import com.ralrirex.connectedmesh.lib.util.Util;
import java.util.Collections;
import java.util.List;

public class MeshFunc {

    /**
     * Describes where a received packet came from: unit, address type and a 6-byte address.
     */
    public static final class PacketSource {
        byte unit;
        byte addrType;
        byte addr[] = new byte[6];

        private void print() {
            PlLog.d("MeshFunc", "PacketSource unit:" + unit
                    + ", addrType: " + addrType
                    + ", addr:" + Util.byte2HexStr(addr));
        }
    }

    public final void sendCommand1122(byte[] macAddr_be_byte, short destAddr_unicast, boolean broadcast, int usr_callback_addr) {
        sendProfileData(macAddr_be_byte, destAddr_unicast, (short)1122, null, 0, false, 0);
    }

    public final void sendCommand1168(byte[] macAddr_be_byte, short destAddr_unicast, boolean broadcast, byte usr_callback_addr) {
        sendProfileData(macAddr_be_byte, destAddr_unicast, (short)1168, null, 0, false, 0);
    }

    public final void setTime(byte[] macAddr_be_byte, short destAddr_unicast, short year, byte month, byte day, byte hour, byte minute, byte second, byte weekday, byte acknowledge, boolean broadcast, int usr_callback_addr) {
        // Payload is 8 bytes: the year as 2 bytes via Util.short2byte, then month, day, hour,
        // minute, second and weekday at one byte each.
        byte[] dateTimeByte = new byte[8];
        Util.short2byte(year, dateTimeByte, 0);
        dateTimeByte[2] = month;
        dateTimeByte[3] = day;
        dateTimeByte[4] = hour;
        dateTimeByte[5] = minute;
        dateTimeByte[6] = second;
        dateTimeByte[7] = weekday;
        PlLog.d("MeshFunc", "timeSet " + year +"-" + month + "-" + day + " " + hour + ":" + minute + ":" + second + " " + weekday);

        // acknowledge 0 selects the write-without-response opcode, 1 selects write and 2 selects
        // read. Any other value returns without sending. The other setters follow the same pattern
        // with their own opcode triples.
        short opPara = 0;
        if (acknowledge == 0) {//write no response
            opPara = 1170;
        } else if (1 == acknowledge) {//write
            opPara = 1169;
        } else if (2 == acknowledge) {//read
            opPara = 1171;
        } else {
            return;
        }
        sendProfileData(macAddr_be_byte, destAddr_unicast, (short)opPara, dateTimeByte, 8, broadcast, (byte)usr_callback_addr);
        
    }

    public final void setTimeSync(byte[] macAddr_be_byte, short destAddr_unicast, byte gatewayId, byte syncType, short syncInterval, byte deltaHour, byte deltaMinute, byte deltaSec, byte acknowledge, boolean broadcast, byte callbackArg) {
        // 7 bytes: gateway id, sync type, a 2-byte interval, then the hour, minute and second
        // deltas.
        byte[] syncSettingByte = new byte[7];
        syncSettingByte[0] = gatewayId;
        syncSettingByte[1] = syncType;
        Util.short2byte(syncInterval, syncSettingByte, 2);
        syncSettingByte[4] = deltaHour;
        syncSettingByte[5] = deltaMinute;
        syncSettingByte[6] = deltaSec;
        PlLog.d("MeshFunc", "timeSyncSettingSet " + gatewayId + ", " + syncType + ", " + syncInterval + ", " + deltaHour +":" + deltaMinute + ":" + deltaSec);
        int opPara = 0;
        if (acknowledge == 0) {//write no response
            opPara = 1175;
        } else if (1 == acknowledge) {//write
            opPara = 1174;
        } else if (2 == acknowledge) {//read
            opPara = 1176;
        } else {
            return;
        }
        sendProfileData(macAddr_be_byte, destAddr_unicast, (short)opPara, syncSettingByte, 7, broadcast, callbackArg);
    }

    public final void setScheduleOnoff(byte[] macAddr_be_byte, short destAddr_unicast, byte index, byte onoff, byte acknowledge, boolean broadcast, byte usr_callback_addr) {
        byte[] scheduleOnoffByte = new byte[2];
        PlLog.d("MeshFunc", "scheduleOnoff " + index +", onoff " + onoff);
        scheduleOnoffByte[0] = index;
        scheduleOnoffByte[1] = onoff;
        int opPara = 0;
        if (acknowledge == 0) {//write no response
            opPara = 1218;
        } else if (1 == acknowledge) {//write
            opPara = 1217;
        } else if (2 == acknowledge) {//read
            opPara = 1219;
        } else {
            return;
        }
        sendProfileData(macAddr_be_byte, destAddr_unicast, (short)opPara, scheduleOnoffByte, 2, false, 0);
    }

    public final void addSchedule(byte[] macAddr_be_byte, short destAddr_unicast, byte index, byte onoff, byte event, byte week, byte hour, byte minute, byte action, byte[] resv, byte data1, byte data2, byte data3, byte acknowledge, boolean broadcast, byte usr_callback_addr) {
        // Only the first 17 bytes are sent. resv must hold at least 7 bytes, which are copied to
        // offsets 7..13.
        byte[] byteData = new byte[200];
        byteData[0] = (byte)index;
        byteData[1] = onoff;
        byteData[2] = event;
        byteData[3] = week;
        byteData[4] = hour;
        byteData[5] = minute;
        byteData[6] = action;
        System.arraycopy(resv, 0, byteData, 7, 7);
        byteData[14] = data1;
        byteData[15] = data2;
        byteData[16] = data3;
        PlLog.d("MeshFunc", "scheduleAdd " + hour +":" + minute+ " week: " + week);
        int opPara = 0;
        if (acknowledge == 0) {//write no response
            opPara = 1218;
        } else if (1 == acknowledge) {//write
            opPara = 1217;
        } else if (2 == acknowledge) {//read
            opPara = 1219;
        } else {
            return;
        }
        sendProfileData(macAddr_be_byte, destAddr_unicast, (short)opPara, byteData, 17, false, 0);
    }

    public final void sendOneByteSetting(byte[] macAddr_be_byte, short destAddr_unicast, byte byteValue, byte acknowledge, boolean broadcast, byte usr_callback_addr) {
        int opPara = 0;
        if (acknowledge == 0) {//write no response
            opPara = 1221;
        } else if (1 == acknowledge) {//write
            opPara = 1220;
        } else if (2 == acknowledge) {//read
            opPara = 1222;
        } else {
            return;
        }
        byte[] byteData = new byte[1];
        byteData[0] = byteValue;
        sendProfileData(macAddr_be_byte, destAddr_unicast, (short)opPara, byteData, 1, false, 0);
    }

    public final void sendCommand1216(byte[] macAddr_be_byte, short destAddr_unicast) {
        sendProfileData(macAddr_be_byte, destAddr_unicast, (short)1216, null, 0, false, 0);
    }

    public final void setAstro(byte[] macAddr_be_byte, short destAddr_unicast, boolean write, byte id, byte enable, float latitude, float longitude, byte timeZone, byte acknowledge, boolean broadcast, byte callbackArg) {
        // 11 bytes: id, enable, latitude at 2 and longitude at 6 as 4-byte floats, and time zone
        // at 10.
        int astroSettingLen = 11;
        byte[] astroSettingByte = new byte[astroSettingLen];
        astroSettingByte[0] = id;
        astroSettingByte[1] = enable;
        Util.float2byte(latitude, astroSettingByte, 2);
        Util.float2byte(longitude, astroSettingByte, 6);
        astroSettingByte[10] = timeZone;
        PlLog.d("MeshFunc", "astroSet " + id);

        int opPara = 0;
        if (acknowledge == 0) {//write no response
            opPara = 1266;
        } else if (1 == acknowledge) {//write
            opPara = 1265;
        } else if (2 == acknowledge) {//read
            opPara = 1267;
        } else {
            return;
        }
        // When write is true, only the id byte is sent; otherwise all 11 bytes are sent.
        sendProfileData(macAddr_be_byte, destAddr_unicast, (short)opPara, astroSettingByte, write ? 1 : astroSettingLen, broadcast, callbackArg);
    }

    public final void sendCommand1264(byte[] macAddr_be_byte, short destAddr_unicast) {
        sendProfileData(macAddr_be_byte, destAddr_unicast, (short)1264, null, 0, false, 0);
    }

    public final void setDynamic(byte[] macAddr_be_byte, short destAddr_unicast, boolean write, byte id, byte enable, int targetLightness, int targetTemp, int targetDeltaUv, int currentLightness, int currentTemp, int currentDeltaUv, byte acknowledge, boolean broadcast, byte callbackArg) {
        int dynamicSettingLen = 14;
        byte[] dynamicSetByte = new byte[dynamicSettingLen];
        dynamicSetByte[0] = id;
        dynamicSetByte[1] = enable;
        // Each int is cast to short, keeping its low 16 bits, so 70000 is sent as 4464. The layout
        // is id, enable, then six 2-byte values from offset 2.
        Util.short2byte((short)targetLightness, dynamicSetByte, 2);
        Util.short2byte((short)targetTemp, dynamicSetByte, 4);
        Util.short2byte((short)targetDeltaUv, dynamicSetByte, 6);
        Util.short2byte((short)currentLightness, dynamicSetByte, 8);
        Util.short2byte((short)currentTemp, dynamicSetByte, 10);
        Util.short2byte((short)currentDeltaUv, dynamicSetByte, 12);
        PlLog.d("MeshFunc", "dynamicSet " + id);

        int opPara = 0;
        if (acknowledge == 0) {//write no response
            opPara = 1283;
        } else if (1 == acknowledge) {//write
            opPara = 1282;
        } else if (2 == acknowledge) {//read
            opPara = 1284;
        } else {
            return;
        }
        // As in setAstro, write set to true sends only the id byte.
        sendProfileData(macAddr_be_byte, destAddr_unicast, (short)opPara, dynamicSetByte, write ? 1 : dynamicSettingLen, broadcast, callbackArg);
    }

    public final void sendCommand1281(byte[] macAddr_be_byte, short destAddr_unicast) {
        sendProfileData(macAddr_be_byte, destAddr_unicast, (short)1281, null, 0, false, 0);
    }

    public final void setDynamicDayNight(byte[] macAddr_be_byte, short destAddr_unicast, int dayLightness, int dayTemp, int dayDeltaUv, int nightLightness, int nightTemp, int nightDeltaUv, byte acknowledge, boolean broadcast, byte callbackArg) {
        int dynamicDayNightSettingLen = 12;
        byte[] dynamicDayNightSetByte = new byte[dynamicDayNightSettingLen];
        // Each value keeps only its low 16 bits. Day values go at 0..5 and night values at 6..11.
        Util.short2byte((short)dayLightness, dynamicDayNightSetByte, 0);
        Util.short2byte((short)dayTemp, dynamicDayNightSetByte, 2);
        Util.short2byte((short)dayDeltaUv, dynamicDayNightSetByte, 4);
        Util.short2byte((short)nightLightness, dynamicDayNightSetByte, 6);
        Util.short2byte((short)nightTemp, dynamicDayNightSetByte, 8);
        Util.short2byte((short)nightDeltaUv, dynamicDayNightSetByte, 10);
        PlLog.d("MeshFunc", "dynamicDayNightSet " + Util.byte2HexStr(dynamicDayNightSetByte));

        int opPara = 0;
        if (acknowledge == 0) {//write no response
            opPara = 1278;
        } else if (1 == acknowledge) {//write
            opPara = 1277;
        } else if (2 == acknowledge) {//read
            opPara = 1279;
        } else {
            return;
        }
        sendProfileData(macAddr_be_byte, destAddr_unicast, (short)opPara, dynamicDayNightSetByte, dynamicDayNightSettingLen, broadcast, callbackArg);
    }

    public final void sendCommand1276(byte[] macAddr_be_byte, short destAddr_unicast) {
        sendProfileData(macAddr_be_byte, destAddr_unicast, (short)1276, null, 0, false, 0);
    }

    public final void setAstroRegister(byte[] macAddr_be_byte, short destAddr_unicast, List<DeviceBean.AstroClock> astroClockList, byte acknowledge, boolean broadcast, byte callbackArg) {
        int byteIndex = 0;
        // One count byte plus 11 bytes per clock: index (1), offset minutes (2), function id (2),
        // function parameters (6). Three clocks need 34 bytes. Packets are capped at 200 bytes, so
        // at most 17 clocks fit with a 4-byte destination or a broadcast, and 16 with a 6-byte
        // MAC. With more, nothing is sent.
        byte[] astroRegSetByte =  new byte[1 + astroClockList.size() * 11];
        // The count is truncated to a byte, so a list of 256 or more entries wraps.
        astroRegSetByte[byteIndex++] = (byte)astroClockList.size();
        for (int i = 0; i < astroClockList.size(); i++) {
            astroRegSetByte[byteIndex++] = (byte) astroClockList.get(i).index;
            Util.short2byte((short)astroClockList.get(i).offsetMinute, astroRegSetByte, byteIndex);
            byteIndex += 2;
            Util.short2byte((short)astroClockList.get(i).funcId, astroRegSetByte, byteIndex);
            byteIndex += 2;
            // funcPara must hold at least 6 bytes; only the first 6 are copied.
            System.arraycopy(astroClockList.get(i).funcPara, 0, astroRegSetByte, byteIndex, 6);
            byteIndex += 6;
        }
        PlLog.d("MeshFunc", "astroRegSet " + astroClockList.size());

        int opPara = 0;
        if (acknowledge == 0) {//write no response
            opPara = 1271;
        } else if (1 == acknowledge) {//write
            opPara = 1270;
        } else if (2 == acknowledge) {//read
            opPara = 1272;
        } else {
            return;
        }
        sendProfileData(macAddr_be_byte, destAddr_unicast, (short)opPara, astroRegSetByte, byteIndex, broadcast, callbackArg);
    }

    public final void sendByteCommand(byte[] macAddr_be_byte, short destAddr_unicast, byte param, boolean broadcast, byte usr_callback_addr) {
        int opPara = 1269;
        byte[] byteData = new byte[1];
        byteData[0] = param;
        sendProfileData(macAddr_be_byte, destAddr_unicast, (short)opPara, byteData, 1, false, 0);
    }

    public final void setDynamicFast(byte[] macAddr_be_byte, short destAddr_unicast, byte id, boolean broadcast, byte callbackArg) {
        int opPara = 1274;

        byte[] dynamicFastSetByte = new byte[1];
        dynamicFastSetByte[0] = id;
        PlLog.d("MeshFunc", "dynamicFastSet " + id);
        sendProfileData(macAddr_be_byte, destAddr_unicast, (short)opPara, dynamicFastSetByte, 1, broadcast, callbackArg);
    }

    public final void setClientControlTarget(byte[] macAddr_be_byte, short destAddr_unicast, byte enable, byte[] birdgeName, byte acknowledge, boolean broadcast, byte callbackArg) {
        int bridgeCtlSetLen = 8;
        byte[] bridgeCtlSetByte = new byte[bridgeCtlSetLen];
        bridgeCtlSetByte[0] = enable;
        // birdgeName must hold at least 7 bytes; bytes after the seventh are not sent.
        System.arraycopy(birdgeName, 0, bridgeCtlSetByte, 1, 7);
        PlLog.d("MeshFunc", "clientControlTargetSet " + Util.byte2HexStr(bridgeCtlSetByte));

        int opPara = 0;
        if (acknowledge == 0) {//write no response
            opPara = 1346;
        } else if (1 == acknowledge) {//write
            opPara = 1345;
        } else if (2 == acknowledge) {//read
            opPara = 1347;
        } else {
            return;
        }
        sendProfileData(macAddr_be_byte, destAddr_unicast, (short)opPara, bridgeCtlSetByte, bridgeCtlSetLen, broadcast, callbackArg);
    }

    public final void sendCommand1344(byte[] macAddr_be_byte, short destAddr_unicast, boolean broadcast, byte usr_callback_addr) {
        sendProfileData(macAddr_be_byte, destAddr_unicast, (short)1344, null, 0, false, 0);
    }

    /**
     * These setters broadcast through buildExtendedPacket, and a null MAC uses this device's own
     * MAC.
     */
    public final void sendByteSetting(byte mutiRuleIndex, byte acknowledge, byte[] macAddr_be_byte) {
        short opPara = 0;
        if (acknowledge == 0) {//write no response
            opPara = 834;
        } else if (1 == acknowledge) {//write
            opPara = 833;
        } else if (2 == acknowledge) {//read
            opPara = 835;
        } else {
            return;
        }

        byte[] multiRuleByte = new byte[1];
        multiRuleByte[0] = mutiRuleIndex;
        broadcastProfileData((byte)0, (short)opPara, multiRuleByte, 1, macAddr_be_byte);
    }

    public final void sendIntSetting(int dstIndex, byte cmd, byte[] macAddr_be_byte) {
        short opPara = 0;
        if (cmd == 0) {//write no response
            opPara = 870;
        } else if (1 == cmd) {//write
            opPara = 869;
        } else if (2 == cmd) {//read
            opPara = 871;
        } else {
            return;
        }

        byte[] data = new byte[4];
        Util.int2byte(dstIndex, data, 0);
        broadcastProfileData((byte)0, (short)opPara, data, 4, macAddr_be_byte);
    }

    public final void sendIntValue(int value, byte cmd, byte[] macAddr_be_byte) {
        short opPara = 0;
        if (cmd == 0) {//write no response
            opPara = 927;
        } else if (1 == cmd) {//write
            opPara = 926;
        } else if (2 == cmd) {//read
            opPara = 928;
        } else {
            return;
        }

        byte[] data = new byte[4];
        Util.int2byte(value, data, 0);
        broadcastProfileData((byte)0, (short)opPara, data, 4, macAddr_be_byte);
    }

    public final void sendByteValue(byte value, byte cmd, byte[] macAddr_be_byte) {
        int opPara = 0;
        if (cmd == 0) {//write no response
            opPara = 780;
        } else if (1 == cmd) {//write
            opPara = 779;
        } else if (2 == cmd) {//read
            opPara = 781;
        } else {
            return;
        }

        byte[] onoffByte = new byte[1];
        onoffByte[0] = value;
        broadcastProfileData((byte)0, (short)opPara, onoffByte, 1, macAddr_be_byte);
    }

    public final void sendShiftedCommand(short opcode, byte[] pData, byte[] macAddr_be_byte) {
        // Subtracting 0x8000 and truncating to short flips the top bit: 0x8123 becomes 0x0123, and
        // 0x0123 becomes 0x8123. A null pData sends an empty payload.
        broadcastProfileData((byte)0, (short)(opcode - 0x8000), pData, pData == null ? 0 : pData.length, macAddr_be_byte);
    }

    // macAddr_be_byte - byteList for the single/bridge mac
    // destAddr_unicast - unicast device address when macAddr_be_byte is singleMac
    // opcode - command
    // pData - byteList for payload
    // len - payload length
    public final void sendProfileData(byte[] macAddr_be_byte, short destAddr_unicast, short opcode, byte[] pData, int len, boolean broadcast, int usr_callback_addr) {
        // 0x00c8 is 200 bytes, the same limit the packet builders check against.
        byte[] packetBody = new byte[0x00c8];
        if (!broadcast) {
            // Unicast needs a 4- or 6-byte address. Anything else, including null, drops the
            // command without sending.
            if (macAddr_be_byte == null || (macAddr_be_byte.length != 4 && macAddr_be_byte.length != 6)) {
                return;
            }
            short packetLen = 0;
            // A 6-byte target is a Bluetooth MAC, so the source is this device's own MAC,
            // byte-reversed from MeshService's hex string (groupTarget 2). A 4-byte target uses
            // own_vAddr (groupTarget 1). The length test below picks the matching send call, so
            // both tests must change together.
            if (6 == macAddr_be_byte.length) {
                byte[] macBleBytes = Util.hexStringToBytesInv(MeshService.getInstance().btMac);
                packetLen = buildProfilePacket(packetBody, destAddr_unicast, (byte) 0, (byte) 2, macBleBytes, opcode, pData, (short)len);
            } else {
                packetLen = buildProfilePacket(packetBody, destAddr_unicast, (byte) 0, (byte) 1, MeshService.own_vAddr, opcode, pData, (short)len);
            }
            // buildProfilePacket returns 0 when the packet would exceed 200 bytes.
            if (packetLen <= 0){
                return;
            }
            if (6 == macAddr_be_byte.length) {
                MeshService.getInstance().API_send_btmac_profile_data(macAddr_be_byte, packetBody, packetLen);
            } else {
                MeshService.getInstance().API_send_profile_data(macAddr_be_byte, packetBody, packetLen);
            }
        }else {
            // With broadcast set, the MAC and unicast address are not used. usr_callback_addr is
            // truncated to a byte and sent as the reference id.
            sendBroadcastPacket((byte)usr_callback_addr, (byte) 0, (byte) 1, MeshService.own_vAddr, opcode, pData, (short)len);
        }
    }

    /**
     * Always sent to MeshService.broadcast_addr. A null MAC means this device's own Bluetooth MAC;
     * a non-null one must be exactly 6 bytes, or nothing is sent.
     */
    public final void broadcastProfileData(byte broadcastId, short opcode, byte[] pData, int len, byte[] macAddr_be_byte) {
        byte[] packetBody = new byte[0x00c8];
        if (macAddr_be_byte != null && 6 != macAddr_be_byte.length) {
            return;
        }
        byte[] bleMacBytes = macAddr_be_byte == null ? Util.hexStringToBytesInv(MeshService.getInstance().btMac) : macAddr_be_byte;
        short packetLen = buildExtendedPacket(broadcastId, packetBody, (byte) 0, bleMacBytes, opcode, pData, (short)len);
        if (packetLen > 0){
            MeshService.getInstance().API_send_profile_data(MeshService.broadcast_addr, packetBody, packetLen);
        }
    }

    /**
     * Fixed 11-byte header with a 4-byte vAddr at 5 and the model at 9, always sent to the
     * broadcast address. A payload over 189 bytes makes it return without sending.
     */
    private static void sendBroadcastPacket(byte refId, byte withoutResp, byte groupTarget, byte[] vAddr, short model, byte[] pData, short len) {
        byte[] packet = new byte[0x00c8];
        packet[0] = 1;
        packet[1] = 1;

        packet[2] = refId;  //reference id
        packet[3] = 0; //not ota
        packet[4] = 1;

        System.arraycopy(vAddr, 0, packet, 5, 4);
        Util.short2byte(model, packet, 9);

        if (11 + len > 200) {
            return;
        }

        short packetLen = 0;
        if (len > 0) {
            System.arraycopy(pData, 0, packet, 11, len);
            packetLen = (short)(11+len);
        }else {
            packetLen = 11;
        }
        MeshService.getInstance().API_send_profile_data(MeshService.broadcast_addr, packet, packetLen);
    }

    /**
     * Layout: [0]=0, [1..2]=pid, [3]=0, [4]=groupTarget, then the address, a 2-byte model and the
     * payload. groupTarget 1 copies 4 address bytes and 2 copies 6. 3 copies 4 and 4 copies 6,
     * each followed by two zero bytes. Any other value writes no address. packet must hold at
     * least 200 bytes. The return value is the total length, or 0 if that would exceed 200. For
     * groupTarget 1 and an 8-byte payload, it is 5 + 4 + 2 + 8 = 19.
     */
    public static short buildProfilePacket(byte[] packet, short pid, byte refId, byte groupTarget, byte[] vAddr, short model, byte[] pData, short len) {
        packet[0] = 0;
        Util.short2byte(pid, packet, 1);
        packet[3] = 0; //not ota
        packet[4] = groupTarget;

        int i = 5;
        if (1 == groupTarget) {
            System.arraycopy(vAddr, 0, packet, 5, 4);
            i += 4;
        } else if (2 == groupTarget) {
            System.arraycopy(vAddr, 0, packet, 5, 6);
            i += 6;
        }else if (3 == groupTarget) {
            System.arraycopy(vAddr, 0, packet, 5, 4);
            packet[9] = 0;
            packet[10] = 0;
            i += 6;
        }else if (4 == groupTarget) {
            System.arraycopy(vAddr, 0, packet, 5, 6);
            packet[11] = 0;
            packet[12] = 0;
            i += 8;
        }
        Util.short2byte(model, packet, i);
        i += 2;

        // This check runs after the header is written. On failure, packet already holds a header
        // but 0 is returned, and callers then send nothing.
        if (i + len > 200) {
            return 0;
        }

        if (len > 0) {
            System.arraycopy(pData, 0, packet, i, len);
            i += len;
        }

        return (short)i;
    }

    /**
     * Fixed 13-byte header: 0x02, 1, broadcastId, 0 (not OTA), 2, a 6-byte address, and the model
     * at 11. A 4-byte payload gives 17 bytes. A payload that would take the total past 200 returns
     * 0.
     */
    private static short buildExtendedPacket(byte broadcastId, byte[] packet, byte refId, byte[] vAddr, short model, byte[] pData, short len) {
        packet[0] = 0x02;
        packet[1] = 1;

        packet[2] = (byte)broadcastId;

        packet[3] = 0; //not ota
        packet[4] = 2;

        System.arraycopy(vAddr, 0, packet, 5, 6);
        Util.short2byte(model, packet, 11);

        int i = 13;
        if (i + len > 200) {
            return 0;
        }

        if (len > 0) {
            System.arraycopy(pData, 0, packet, i, len);
            i += len;
        }

        return (short)i;
    }

    //return next byte index
    private static short parseDeviceData(short bitOffset, byte[] data, short datalen, DeviceBean deviceBean) {
        // Reads from byte index bitOffset up to min(datalen, data.length), and returns -1 as soon
        // as a required field does not fit. Layout: one bitmap length byte, then unitNum group
        // bitmaps of that length, a name length byte and the name, then a count byte and that many
        // 3-byte group name entries. deviceBean.unitInfoList must already hold unitNum entries.
        short i = bitOffset;
        int end = Math.min(datalen, data.length);
        if (i < 0 || end - i < 1) {
            return -1;
        }
        int gplistbytelen = data[i++] & 0xff;
        if (end - i < gplistbytelen * deviceBean.unitNum) {
            return -1;
        }
        byte[] tmpbyte = new byte[gplistbytelen];
        for (int unitIndex = 0; unitIndex < deviceBean.unitNum; unitIndex++) {
            DeviceBean.UnitInfo unitInfo = deviceBean.unitInfoList.get(unitIndex);
            System.arraycopy(data, i, tmpbyte, 0, gplistbytelen);
            i += gplistbytelen;
            // Bit k of the bitmap marks membership in group k, lowest bit of each byte first. With
            // a length of 2 and bytes 0x05 0x80, the unit gets groups 0, 2 and 15.
            int groupIdMax = gplistbytelen << 3;
            // Cleared first so that groups missing from this report do not linger from an earlier
            // one.
            unitInfo.groupList.clear();
            for (int tmpIndex = 0; tmpIndex < groupIdMax; tmpIndex++) {
                if (0 != (tmpbyte[tmpIndex / 8] & (1 << (tmpIndex % 8)))) {
                    // Now add tmpIndex to the group_list for this unit
                    unitInfo.groupList.add(tmpIndex);
                }
            }
        }
        if (end - i < 1) {
            return -1;
        }
        // The length is read as a signed byte. A length byte of 0x80 or more is negative, so no
        // name is read, though the index has still moved past the length byte.
        byte namelen = data[i++];
        if ((namelen > 0) && (end - i) >= namelen) {
            byte nameByte[] = new byte[namelen];
            System.arraycopy(data, i, nameByte, 0, namelen);
            i += namelen;
            String name = Util.FromUtf8(nameByte);
            deviceBean.setDeviceName(name);
        }
        if (end - i < 1) {
            return -1;
        }
        int tmpNumAndIndex = (data[i++] & 0xff);
        final int tmpLength = 3 * tmpNumAndIndex;
        // Each entry is a group id (1 byte) plus a group name index (2 bytes). When fewer than 3 *
        // count bytes remain, no entry is read and the returned index stays just past the count
        // byte.
        if ((end - i) >= tmpLength) {
            for (int idx = 0; idx < tmpNumAndIndex; idx++) {
                int group_id = (data[i++] & 0xff);
                int group_name_index = (0xffff & Util.byte2short(data, i));
                i += 2;
                GroupNameManagement.getInstance().pingRespGroupNameCheck(group_id, group_name_index, Util.byte2HexStr(deviceBean.vAddr), deviceBean.btAddrStr);
            }
        }
        return i;
    }

    /**
     * Entries with the same Bluetooth address as the new bean are removed before it is added. The
     * list is then sorted by DeviceBean's natural order.
     */
    private static void addDeviceToList(DeviceBean deviceBean) {
        for (int i = 0; i < MeshService.getInstance().API_get_list().size(); i++) {
            DeviceBean temp = MeshService.getInstance().getDeviceBeanFromList(i);
            if (temp == null) {
                continue;
            }
            if (temp.getBtAddrStr().equals(deviceBean.btAddrStr)) { // delete device which exists in device list with same bt address
                try {
                    MeshService.getInstance().API_get_list().remove(i);
                } catch (IndexOutOfBoundsException e) {
                    PlLog.d("MeshFunc", "remove IndexOutOfBoundsException " + i + ", " + MeshService.getInstance().API_get_list().size());
                }
            }
        }
        MeshService.getInstance().API_get_list().add(deviceBean);//add to device list
        Collections.sort(MeshService.getInstance().API_get_list());
        int numInList = MeshService.getInstance().API_get_list().size();
        // Once the list size reaches the expected device count, attribute management starts.
        // Fingerprint state 2 moves to 3 after saving, so the save runs once each time the state
        // is set to 2.
        if (numInList == MeshService.getInstance().API_get_dev_num()) {
            AttributesManagement.getInstance().start();
            if (2 == MeshService.getInstance().getFingerPrintState) {
                MeshCommon.getInstance().saveFingerPrint();
                MeshService.getInstance().getFingerPrintState = 3;
            }
        }
    }

    /**
     * A property already in unit 0's sensor list is not added again. New sensors start off, with
     * sensitivity 0.
     */
    private static void addSensor(DeviceBean deviceBean, int unitIndex, byte property) {
        for (int index = 0; index < deviceBean.unitInfoList.get(0).sensorList.size(); index++) {
            if (property == deviceBean.unitInfoList.get(0).sensorList.get(index).property) {

                return;
            }
        }
        DeviceBean.SensorSetting tmp = new DeviceBean.SensorSetting();
        tmp.property = property;
        tmp.onoff = false;
        tmp.sensitivity = 0;
        deviceBean.unitInfoList.get(0).sensorList.add(tmp);
    }

    /**
     * Parses the common device data, then functionId and function-specific state. Any early return
     * leaves the device out of the device list.
     */
    private void parseUnitInfo(PacketSource packetSource, short byteOffset, byte[] data, short datalen, DeviceBean deviceBean) {
        short i = parseDeviceData(byteOffset, data, datalen, deviceBean);
        if (i < 0 || data.length - i < 2) {
            return;
        }
        // Makes sure unit 0 has sensors for properties 1 and 2 before their flags and
        // sensitivities are read.
        addSensor(deviceBean, 0, (byte)1);
        addSensor(deviceBean, 0, (byte)2);
        DeviceBean.UnitInfo unitInfo = deviceBean.unitInfoList.get(0);
        int functionId = Util.byte2short2int(data, i);
        unitInfo.functionId = functionId;
        i += 2;
        // Function 3 carries a 2-byte level; function 4 carries lightness, temperature and delta
        // UV. A nonzero level or lightness counts as on.
        if (3 == functionId) {
            if (data.length - i < 2) {
                return;
            }
            unitInfo.level = Util.byte2short2int(data, i);
            i += 2;
            unitInfo.onoff = (0 != unitInfo.level) ? true : false;
        } else if (4 == functionId) {
            if (data.length - i < 6) {
                return;
            }
            unitInfo.ctl.lightness = Util.byte2short2int(data, i);
            i += 2;
            unitInfo.ctl.temperature = Util.byte2short2int(data, i);
            i += 2;
            unitInfo.ctl.deltaUv = Util.byte2short2int(data, i);
            i += 2;
            unitInfo.onoff = (0 != unitInfo.ctl.lightness) ? true : false;
        }
        if (unitInfo.sensorList.size() >= 2) {
            if (data.length - i < 2) {
                return;
            }
            // One byte per sensor; only the value 1 means on.
            unitInfo.sensorList.get(0).onoff = (1 == data[i++]);
            unitInfo.sensorList.get(1).onoff = (1 == data[i++]);
        } else {
            i += 2;
        }
        // Optional trailing blocks, each read only if datalen leaves room. First comes the ADC
        // byte, first sensor sensitivity and auto mode (4 bytes). Next come two step times (4
        // bytes), then the second sensor's sensitivity (2 bytes).
        if (datalen - i >= 4) {
            deviceBean.setVendorData("sensorAdc", "" + data[i++]);
            if (unitInfo.sensorList.size() > 0) {
                unitInfo.sensorList.get(0).sensitivity = (Util.byte2short(data, i) & 0xffff);
            }
            i += 2;
            deviceBean.setVendorData("autoMode", "" + data[i++]);
        }
        if (datalen - i >= 4) {
            deviceBean.setVendorData("step1Time", "" + (Util.byte2short(data, i) & 0xffff));
            i += 2;
            deviceBean.setVendorData("step2Time", "" + (Util.byte2short(data, i) & 0xffff));
            i += 2;
        }

        if (datalen - i >= 2 && unitInfo.sensorList.size() >= 2) {
            unitInfo.sensorList.get(1).sensitivity = (Util.byte2short(data, i) & 0xffff);
        }
        addDeviceToList(deviceBean);
    }

    private void parseProKeyInfo(PacketSource packetSource, short byteOffset, byte[] data, short datalen, DeviceBean deviceBean) {
        short i = parseDeviceData(byteOffset, data, datalen, deviceBean);
        if (i < 0) {
            return;
        }
        //pro_key
        if (data.length - i >= 16) {
            // A 16-byte key, followed by the remaining bytes as MCU version text. Without those 16
            // bytes, the device is still listed with vendorData unchanged.
            String proKey = Util.FromUtf8(data, i, i + 16);
            i += 16;
            String mcuVersion = "";
            if (data.length - i > 0) {
                mcuVersion = Util.FromUtf8(data, i, data.length);
            }
            deviceBean.vendorData = "PRO_KEY:" + proKey + " MCU_ver:" + mcuVersion;
        }
        addDeviceToList(deviceBean);
    }

    private void parseGatewayType(PacketSource packetSource, short byteOffset, byte[] data, short datalen, DeviceBean deviceBean) {
        short pos = parseDeviceData(byteOffset, data, datalen, deviceBean);
        if (pos < 0 || pos >= data.length) {
            return;
        }
        // One type byte follows the device data. Values 0, 1 and 2 map to fixed names, and
        // anything else maps to the fallback label.
        if (data[pos] == 0) {
            deviceBean.vendorData = "Normal";
        } else if (1 == data[pos]) {
            deviceBean.vendorData = "Gateway";
        } else if (2 == data[pos]) {
            deviceBean.vendorData = "Gateway_T";
        } else {
            deviceBean.vendorData = "Unkonwn";
        }
        addDeviceToList(deviceBean);
    }
}
