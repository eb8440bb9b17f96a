package com.ralrirex.connectedmesh.lib;
import com.ralrirex.connectedmesh.lib.util.PlLog;
import com.ralrirex.connectedmesh.lib.util.Util;

import java.util.ArrayList;

public class MeshFunc {

    public final void sendProfileRequest(byte[] dstAddr, boolean self_unit) {
        final int MAX_PACKET_SIZE = 200;
        // This is a fixed 200-byte scratch buffer. Only the first packetSize bytes are passed on
        // to be sent.
        byte[] packetData = new byte[MAX_PACKET_SIZE];
        ArrayList<Integer> arrayList = new ArrayList<Integer>();
        arrayList.add(0);
        short bitmask = toBitmask(arrayList);
        final byte unit = 0;
        final byte mode = 1;
        final short cmdId = 0x02F9;
        // This carries no payload, so it passes null with a length of 0.
        short packetSize = buildProfilePacket(packetData, bitmask, unit, mode, MeshService.own_vAddr, cmdId, null, (short) 0);
        // The packet is sent only when the builder returns a positive size, so a zero or negative
        // result drops the request silently.
        if(packetSize > 0)
        {
            MeshService.getInstance().API_send_profile_data(dstAddr, packetData, packetSize);
        }
    }

    public final void sendProfileWrite(byte[] dstAddr, byte[] data, boolean self_unit) {
        final  int MAX_PACKET_SIZE =  200;
        byte[] packetData = new byte[MAX_PACKET_SIZE];
        ArrayList<Integer> arrayList = new ArrayList<Integer>();
        arrayList.add(0);
        short bitmask = toBitmask(arrayList);
        final   byte unit = 0;
        final   byte mode = 1;
        final   short cmdId = 0x02FC;
        // data must be non-null, because data.length is read here before any packet is built.
        short packetSize = buildProfilePacket(packetData, bitmask, unit, mode, MeshService.own_vAddr, cmdId, data, (short) data.length);
        if(packetSize > 0)
        {
            MeshService.getInstance().API_send_profile_data(dstAddr, packetData, packetSize);
        }
    }

    public final void sendProfileQuery(byte[] dstAddr, boolean self_unit) {
        final  int MAX_PACKET_SIZE =  200;
        byte[] packetData = new byte[MAX_PACKET_SIZE];
        ArrayList<Integer> arrayList = new ArrayList<Integer>();
        arrayList.add(0);
        short bitmask = toBitmask(arrayList);
        final   byte unit = 0;
        final   byte mode = 1;
        final   short cmdId = 0x02FA;
        short packetSize = buildProfilePacket(packetData, bitmask, unit, mode, MeshService.own_vAddr, cmdId, null, (short) 0);
        if(packetSize > 0)
        {
            MeshService.getInstance().API_send_profile_data(dstAddr, packetData, packetSize);
        }
    }

    public final void dbgClear(byte[] dstAddr) {

        // No payload is sent, so it passes null data with a length of 0.
        this.sendProfileData(dstAddr, (short) 1, (short) 0x02F6, null, 0, false, 0);
    }
    public final void dbgGet(byte[] dstAddr) {
        this.sendProfileData(dstAddr, (short) 1, (short) 0x02F7, null, 0, false, 0);
    }

    public final void sendCommand1477(byte[] dstAddr) {
        this.sendProfileData(dstAddr, (short) 1, (short) 0x05C5, null, 0, false, 0);
    }

    public final void sendCommand1472(byte[] dstAddr) {
        this.sendProfileData(dstAddr, (short) 1, (short) 0x05C0, null, 0, false, 0);
    }

    public final void sendCommand1475(byte[] dstAddr) {
        this.sendProfileData(dstAddr, (short) 1, (short) 0x05C3, null, 0, false, 0);
    }

    public final void sendCommand1474WithData(byte[] dstAddr, byte[] destData) {
        // Anything but exactly 12 bytes, including null, returns without sending and gives the
        // caller no error.
        if(destData == null || 12 != destData.length)
        {
            return;
        }

        this.sendProfileData(dstAddr, (short) 1, (short) 0x05C2, destData, destData.length, false, 0);
    }

    public static class MotionActiveLimit {
        public byte[] mac;
        public int endHour,startHour;
        public int endMinute, startMinute;
        public int type;
        public int luxLimit;

        public MotionActiveLimit(){
            // The address is fixed at 6 zeroed bytes until a caller fills it.
            mac = new byte[6];
        }
    }

    public static class ConditionParameter {
        /**
         * Both slots start as null. Callers must assign each IfPairParameter before reading
         * pair[0] or pair[1].
         */
        public IfPairParameter[] pair = new IfPairParameter[2];
        public byte andOr;

        public ConditionParameter(){
            andOr = 0;
        }
    }

    public static class IfPairParameter {
        public IfParameter if0, if1;
        public byte andOr;

        public IfPairParameter(){
            if0 = new IfParameter();
            if1 = new IfParameter();

            andOr = 0;
        }
    }

    public static class IfParameter {
        public int plIf;
        public int type;
        public byte[] para;

        public IfParameter(){
            // Starts as 2 zeroed bytes.
            para = new byte[2];
        }
    }

    public static class ScheduleParameter
    {
        public byte action;
        public byte actionPara;
        public byte scheduleType;
        public byte hour;
        public byte minute;
        public byte dayOfWeek;
        public byte onoff;
        public byte actionTransitionTIme;
        public byte controlTargetType;
        public byte[] controlTarget;

        public ScheduleParameter(){
            // The target is a fixed 7-byte array, zeroed until a caller sets it.
            controlTarget = new byte[7];
        }
    }

    public static class ChannelConfigParameter
    {
        public byte channel;
        public byte[] btAddr;

        public ChannelConfigParameter(){
            btAddr = new byte[6];
        }
    }

    public static final class PacketSource {
        byte unit;
        byte addrType;
        /**
         * The 6-byte address is allocated with the object, so print() never sees a null addr.
         */
        byte[] addr = new byte[6];
        private void print(){
            PlLog.d("MeshFunc","PacketSource unit:" + unit + ", addrType: " + addrType + ", addr:" + Util.byte2HexStr(addr));
        }
    }

}
