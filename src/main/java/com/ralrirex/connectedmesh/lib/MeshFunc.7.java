package com.ralrirex.connectedmesh.lib;

import com.ralrirex.connectedmesh.lib.util.DeviceBean;
import com.ralrirex.connectedmesh.lib.util.PlLog;
import com.ralrirex.connectedmesh.lib.util.Util;

import java.util.ArrayList;
import java.util.List;

public class MeshFunc {

    /**
     * This is the sender of a parsed packet. addr always has 6 bytes, and only the first 4 are
     * filled for 4-byte address types.
     */
    public static final class PacketSource {
        byte unit;
        byte addrType;
        byte[] addr = new byte[6];

        private void print() {
            PlLog.d("MeshFunc", "PacketSource unit:" + unit + ", addrType: " + addrType
                    + ", addr:" + Util.byte2HexStr(addr));
        }
    }

    /**
     * Parses one packet from data, with len as the count of payload bytes that count. A packet too
     * short for the next field ends parsing through hasBytes instead of throwing.
     */
    public final void handlePacket(byte packetType, byte[] data, short len, boolean isFromPublicService) {
        PacketSource packetSrc;

        short dataIndex;
        String scanedBtAddr = "";
        if (packetType == 1) {

            if (!hasBytes(data, 0, 13)) {
                return;
            }

            scanedBtAddr = Util.byte2BtAddr(data, 6, 12);

            if (32 != data[12]) {
                PlLog.d("MeshFunc", "public channel fail " + data[12]);
                return;
            }

            if (!scanedBtAddr.equals("FF:FF:FF:FF:FF:FF")) {
                if (!scanedBtAddr.equals(MeshService.getInstance().btMac)) {
                    boolean peerIsRemoteDevice = false;
                    // Any listed device whose address string matches marks the sender as known.
                    for (int i = 0; i < MeshService.getInstance().API_get_list().size(); i++) {
                        DeviceBean d = MeshService.getInstance().getDeviceBeanFromList(i);
                        if (d != null && d.getBtAddrStr().equals(scanedBtAddr)) {
                            peerIsRemoteDevice = true;
                        }
                    }
                    if (!peerIsRemoteDevice) {
                        // Sender is not a known device: only raw sensor reports are accepted
                        PlLog.d("MeshFunc", "public not found " + scanedBtAddr);
                        packetSrc = new PacketSource();
                        // This layout is fixed. data[13] is the destination type and must be 0,
                        // data[17] is the address type, and 18..23 hold the 6-byte address, so 26
                        // bytes are needed before the read at 24.
                        if (hasBytes(data, 0, 26) && data[13] == 0) {
                            packetSrc.addrType = data[17];
                            if (2 == packetSrc.addrType) {
                                System.arraycopy(data, 18, packetSrc.addr, 0, 6);

                                short opcode = Util.byte2short(data, 24);

                                if (1116 == opcode) {

                                    // The payload runs from byte 26, right after the two bytes
                                    // read at 24, up to len. For example, len 30 gives 4 bytes at
                                    // 26..29. A zero or negative length reports nothing.
                                    int rawDataLen = len - 25 - 1;
                                    if (rawDataLen > 0 && hasBytes(data, 24 + 2, rawDataLen)) {
                                        byte rawData[] = new byte[rawDataLen];
                                        System.arraycopy(data, 24 + 2, rawData, 0, rawDataLen);

                                        // A payload of exactly 4 bytes starting with 3, 2 is
                                        // reported as type-2 sensor data using its last two bytes.
                                        // Any other payload is passed on raw.
                                        if (4 == rawData.length && 3 == rawData[0] && 2 == rawData[1]) {
                                            MeshService.getInstance().mCallback.onSensorDataReceived(
                                                    (byte) 2, packetSrc.addr, (byte) 2,
                                                    Util.subBytes(rawData, 2, 2));
                                        } else {
                                            MeshService.getInstance().mCallback.onSensorRawDataReceived(
                                                    (byte) 2, packetSrc.addr, rawData);
                                        }
                                    }
                                }
                            }
                        }
                        return;
                    }
                }
                // A broadcast sender keeps the caller's flag. Packets from this phone's own
                // address or a listed device are treated as not coming from the public service.
                isFromPublicService = false;
            }

            // A public-channel payload starts after its 13-byte header. Other packets start after
            // 6 bytes.
            dataIndex = 13;
        } else {
            dataIndex = 6;
        }

        if (!hasBytes(data, dataIndex, 1)) {
            return;
        }
        byte packetDestType = data[dataIndex];
        dataIndex += 1;

        if (packetDestType == 0) {
            // These four bytes are the 2-byte opcode, the unit and the address type.
            if (!hasBytes(data, dataIndex, 4)) {
                return;
            }
            short opcode = Util.byte2short(data, dataIndex);
            dataIndex += 2;

            packetSrc = new PacketSource();
            packetSrc.unit = data[dataIndex];
            dataIndex += 1;

            packetSrc.addrType = data[dataIndex];
            dataIndex += 1;

            // Types 1 and 3 carry a 4-byte address, and types 2 and 4 a 6-byte one. Types 3 and 4
            // add a 2-byte uid that is only logged. For 4-byte types the last two bytes of addr
            // stay zero.
            if (1 == packetSrc.addrType) {

                if (!hasBytes(data, dataIndex, 4)) {
                    return;
                }
                System.arraycopy(data, dataIndex, packetSrc.addr, 0, 4);
                dataIndex += 4;

                dispatchStatus(packetSrc, dataIndex, data, len, isFromPublicService, opcode, scanedBtAddr);
            } else if (2 == packetSrc.addrType) {

                if (!hasBytes(data, dataIndex, 6)) {
                    return;
                }
                System.arraycopy(data, dataIndex, packetSrc.addr, 0, 6);
                dataIndex += 6;

                dispatchStatus(packetSrc, dataIndex, data, len, isFromPublicService, opcode, scanedBtAddr);

            } else if (3 == packetSrc.addrType) {

                if (!hasBytes(data, dataIndex, 6)) {
                    return;
                }
                System.arraycopy(data, dataIndex, packetSrc.addr, 0, 4);
                dataIndex += 4;
                int srcuid = Util.byte2short(data, dataIndex) & 0xFFFF;
                PlLog.d("MeshFunc", "src with uid " + srcuid);
                dataIndex += 2;

                dispatchStatus(packetSrc, dataIndex, data, len, isFromPublicService, opcode, scanedBtAddr);
            } else if (4 == packetSrc.addrType) {

                if (!hasBytes(data, dataIndex, 8)) {
                    return;
                }
                System.arraycopy(data, dataIndex, packetSrc.addr, 0, 6);
                dataIndex += 6;
                int srcuid = Util.byte2short(data, dataIndex) & 0xFFFF;
                PlLog.d("MeshFunc", "src with uid " + srcuid);
                dataIndex += 2;

                dispatchStatus(packetSrc, dataIndex, data, len, isFromPublicService, opcode, scanedBtAddr);
            } else {
                PlLog.d("MeshFunc", "packetSrc addrType err: " + packetSrc.addrType);
            }
        } else if (packetDestType == 1) {
            if (!hasBytes(data, dataIndex, 1)) {
                return;
            }
            // The count is read unsigned (0..255). The check covers every net id plus the unit and
            // address-type bytes.
            int netCount = data[dataIndex] & 0xFF;
            dataIndex += 1;

            if (!hasBytes(data, dataIndex, netCount + 2)) {
                return;
            }

            List<Integer> netList = new ArrayList<>();
            for (int i = 0; i < netCount; ++i) {
                int net_id = data[dataIndex] & 0xFF;
                netList.add(net_id);
                dataIndex += 1;
            }

            packetSrc = new PacketSource();
            packetSrc.unit = data[dataIndex];
            dataIndex += 1;

            packetSrc.addrType = data[dataIndex];
            dataIndex += 1;

            if (1 == packetSrc.addrType) {
                if (!hasBytes(data, dataIndex, 4)) {
                    return;
                }
                System.arraycopy(data, dataIndex, packetSrc.addr, 0, 4);
                dataIndex += 4;
            } else if (2 == packetSrc.addrType) {
                if (!hasBytes(data, dataIndex, 6)) {
                    return;
                }
                System.arraycopy(data, dataIndex, packetSrc.addr, 0, 6);
                dataIndex += 6;
            } else if (3 == packetSrc.addrType) {
                // short address followed by a 2-byte uid
                if (!hasBytes(data, dataIndex, 6)) {
                    return;
                }
                System.arraycopy(data, dataIndex, packetSrc.addr, 0, 4);
                dataIndex += 6;
            } else if (4 == packetSrc.addrType) {
                // long address followed by a 2-byte uid
                if (!hasBytes(data, dataIndex, 8)) {
                    return;
                }
                System.arraycopy(data, dataIndex, packetSrc.addr, 0, 6);
                dataIndex += 8;
            } else {
                // An unknown address type is only logged. Parsing goes on with addr left all zero
                // and no address bytes skipped.
                PlLog.e("MeshFunc", "group packetSrc addrType err: " + packetSrc.addrType);
            }

            if (!hasBytes(data, dataIndex, 2)) {
                return;
            }
            short opcode = Util.byte2short(data, dataIndex);
            dataIndex += 2;

            // rawData stays null when nothing follows the opcode or when len reaches past the
            // array. In that case controlGroups receives null.
            int rawDataLen = len - dataIndex;
            byte rawData[] = null;
            if (rawDataLen > 0 && hasBytes(data, dataIndex, rawDataLen)) {
                rawData = new byte[rawDataLen];
                System.arraycopy(data, dataIndex, rawData, 0, rawDataLen);
            }

            // Masking makes the opcode unsigned, so every opcode with its top bit set is treated
            // as vendor data.
            if ((opcode & 0xffff) >= 0x8000) {
                if (MeshService.getInstance().mCallback != null) {
                    // This copies up to data.length, not len, so every array byte after the opcode
                    // is passed. rawData above stops at len.
                    byte vendor_all[] = new byte[data.length - dataIndex];
                    System.arraycopy(data, dataIndex, vendor_all, 0, data.length - dataIndex);
                    MeshService.getInstance().mCallback.onVendorDataReceived(packetSrc.addrType, packetSrc.addr, opcode, vendor_all);
                }
            } else if (opcode == 833 || opcode == 834) {
                controlGroups(netList, (short) 0, rawData);
            } else if (opcode == 926 || opcode == 927) {
                controlGroups(netList, (short) 8, rawData);
            } else if (opcode == 935 || opcode == 936) {
                controlGroups(netList, (short) 9, rawData);
            } else if (opcode == 977 || opcode == 978) {
                controlGroups(netList, (short) 4, rawData);
            } else if (opcode == 1116 && rawData != null) {
                if (4 == rawData.length && 3 == rawData[0] && 2 == rawData[1]) {
                    MeshService.getInstance().mCallback.onSensorDataReceived(packetSrc.addrType, packetSrc.addr, (byte) 2,
                            Util.subBytes(rawData, 2, 2));
                } else {
                    MeshService.getInstance().mCallback.onSensorRawDataReceived(packetSrc.addrType, packetSrc.addr, rawData);
                }
            } else if (opcode == 837 || opcode == 838 || opcode == 846 || opcode == 847) {
                controlGroups(netList, (short) 1, null);
            } else if (opcode == 840 || opcode == 841) {
                // If the first payload byte is 1, there is at least one net and a callback exists,
                // the first net id goes into byte 0 of a 7-byte parameter block. The packet then
                // ends here whatever onAutoOnCheckDynamic answers. Otherwise it is handled like
                // 833/834.
                if (rawData != null && rawData.length > 0 && (0x01 == rawData[0]) &&
                        netList.size() > 0 && MeshService.getInstance().mCallback != null) {
                    byte paramValue[] = new byte[7];
                    paramValue[0] = (byte) (int) netList.get(0);
                    if (!MeshService.getInstance().mCallback.onAutoOnCheckDynamic(2, paramValue)) {
                        return;
                    }
                    return;
                }
                controlGroups(netList, (short) 0, rawData);
            } else if (opcode == 843 || opcode == 844) {
                controlGroups(netList, (short) 11, null);
            } else if (opcode == 865 || opcode == 866) {
                controlGroups(netList, (short) 2, rawData);
            } else if (opcode == 869 || opcode == 870) {
                controlGroups(netList, (short) 5, rawData);
            } else if (opcode == 872 || opcode == 873) {
                controlGroups(netList, (short) 6, rawData);
            } else if (opcode == 913 || opcode == 914) {
                controlGroups(netList, (short) 3, rawData);
            } else if (opcode == 923 || opcode == 924) {
                controlGroups(netList, (short) 7, rawData);
            } else {
                PlLog.d("MeshFunc", "group msg unHandled");
            }
        } else if (packetDestType == 2) {

            if (!hasBytes(data, dataIndex, 1)) {
                return;
            }
            byte nItems = data[dataIndex];
            dataIndex += 1;

            // nItems is a signed byte, so counts above 127 read as negative. Math.max keeps the
            // check non-negative, and the loop below then runs zero times. The two extra bytes are
            // unit and address type.
            if (!hasBytes(data, dataIndex, Math.max(nItems, 0) + 2)) {
                return;
            }

            // the last listed channel id is the one reported
            byte cid = 0;
            for (int i = 0; i < nItems; i++) {
                cid = data[dataIndex];
                dataIndex += 1;
            }

            packetSrc = new PacketSource();
            packetSrc.unit = data[dataIndex];
            dataIndex += 1;

            packetSrc.addrType = data[dataIndex];
            dataIndex += 1;

            // Only 6-byte addresses are handled for channel packets. Other address types end
            // parsing without a log.
            if (2 == packetSrc.addrType) {
                if (!hasBytes(data, dataIndex, 6)) {
                    return;
                }
                String macAddr = Util.byte2BtAddr(data, dataIndex, dataIndex + 6);
                dataIndex += 6;

                PlLog.d("MeshFunc", cid + " channel addr " + macAddr);

                if (MeshService.getInstance().mCallback != null) {
                    // If len is below dataIndex, the negative count fails this check and nothing
                    // is reported. If len equals dataIndex, the payload is empty.
                    if (!hasBytes(data, dataIndex, len - dataIndex)) {
                        return;
                    }
                    byte rawData[] = new byte[len - dataIndex];
                    System.arraycopy(data, dataIndex, rawData, 0, len - dataIndex);
                    MeshService.getInstance().mCallback.onChannelMsgReceived(macAddr, cid, rawData);
                }
            }
        }
    }

    private static boolean hasBytes(byte[] data, int offset, int count) {
        // This is written as offset <= length - count rather than offset + count <= length, so a
        // large count cannot overflow int. Negative offsets and counts are rejected. For a 13-byte
        // array, offset 0 with count 13 passes and count 14 fails.
        if (offset >= 0 && count >= 0 && offset <= data.length - count) {
            return true;
        }
        PlLog.d("MeshFunc", "packet too short at " + offset);
        return false;
    }

    /**
     * Returns the new level, or -1 when index or id is out of range. The current level is added
     * only when the unit is on, so an off unit starts from 0. The result is clamped to 0..0xFFFF;
     * for example, level 0xFF00 with delta 0x200 gives 0xFFFF.
     */
    private static int adjustLevel(int index, int id, int deltaLevel) {
        if (index < MeshService.getInstance().API_get_list().size()
                && id < ((DeviceBean) MeshService.getInstance().API_get_list().get(index)).unitInfoList.size()) {
            if (((DeviceBean) MeshService.getInstance().API_get_list().get(index)).unitInfoList.get(id).onoff) {
                deltaLevel += ((DeviceBean) MeshService.getInstance().API_get_list().get(index)).unitInfoList.get(id).level;
            }
            if (deltaLevel > 0xFFFF)
                deltaLevel = 0xFFFF;
            else if (deltaLevel < 0)
                deltaLevel = 0x0000;
        } else {
            deltaLevel = -1;
        }
        return deltaLevel;
    }

    /**
     * levelToggleUP picks the direction and is flipped, in the stored unit, on reaching either
     * end, so repeated calls sweep back and forth. Reaching exactly 0xFFFF already turns it
     * downward. Example: an on unit at 0xFFF0 going up by 0x20 gives 0xFFFF and clears the flag,
     * and the next call with 0x20 gives 0xFFDF.
     */
    private static int adjustLevelWithToggle(int index, int id, int deltaLevel) {
        if (index < MeshService.getInstance().API_get_list().size()
                && id < ((DeviceBean) MeshService.getInstance().API_get_list().get(index)).unitInfoList.size()) {
            if (!((DeviceBean) MeshService.getInstance().API_get_list().get(index)).unitInfoList.get(id).levelToggleUP) {
                deltaLevel = -deltaLevel;
            }
            if (((DeviceBean) MeshService.getInstance().API_get_list().get(index)).unitInfoList.get(id).onoff) {
                deltaLevel += ((DeviceBean) MeshService.getInstance().API_get_list().get(index)).unitInfoList.get(id).level;
            }
            if (deltaLevel >= 0xFFFF) {
                ((DeviceBean) MeshService.getInstance().API_get_list().get(index)).unitInfoList.get(id).levelToggleUP = false;
                deltaLevel = 0xFFFF;
            } else if (deltaLevel < 0) {
                ((DeviceBean) MeshService.getInstance().API_get_list().get(index)).unitInfoList.get(id).levelToggleUP = true;
                deltaLevel = 0x0000;
            }
        } else {
            deltaLevel = -1;
        }
        return deltaLevel;
    }

    /**
     * The stored temperature is added whether or not the unit is on. Returns -1 when index or id
     * is out of range.
     */
    private static int adjustColorTemperature(int index, int id, int deltaTemperature) {
        if (index < MeshService.getInstance().API_get_list().size()
                && id < ((DeviceBean) MeshService.getInstance().API_get_list().get(index)).unitInfoList.size()) {
            deltaTemperature += ((DeviceBean) MeshService.getInstance().API_get_list().get(index)).unitInfoList.get(id).ctl.temperature;
            if (deltaTemperature > 0xFFFF)
                deltaTemperature = 0xFFFF;
            else if (deltaTemperature < 0)
                deltaTemperature = 0x0000;
        } else {
            deltaTemperature = -1;
        }
        return deltaTemperature;
    }

    /**
     * This is the same sweep as adjustLevelWithToggle, driven by temperatureToggleUP, and it
     * always starts from ctl.temperature.
     */
    private static int adjustColorTemperatureWithToggle(int index, int id, int deltaTemperature) {
        if (index < MeshService.getInstance().API_get_list().size()
                && id < ((DeviceBean) MeshService.getInstance().API_get_list().get(index)).unitInfoList.size()) {
            if (!((DeviceBean) MeshService.getInstance().API_get_list().get(index)).unitInfoList.get(id).temperatureToggleUP) {
                deltaTemperature = -deltaTemperature;
            }
            deltaTemperature += ((DeviceBean) MeshService.getInstance().API_get_list().get(index)).unitInfoList.get(id).ctl.temperature;
            if (deltaTemperature >= 0xFFFF) {
                ((DeviceBean) MeshService.getInstance().API_get_list().get(index)).unitInfoList.get(id).temperatureToggleUP = false;
                deltaTemperature = 0xFFFF;
            } else if (deltaTemperature < 0) {
                ((DeviceBean) MeshService.getInstance().API_get_list().get(index)).unitInfoList.get(id).temperatureToggleUP = true;
                deltaTemperature = 0x0000;
            }
        } else {
            deltaTemperature = -1;
        }
        return deltaTemperature;
    }
}
