package com.ralrirex.connectedmesh.lib;

import com.ralrirex.connectedmesh.lib.util.AttributesManagement;
import com.ralrirex.connectedmesh.lib.util.DeviceBean;
import com.ralrirex.connectedmesh.lib.util.GroupNameManagement;
import com.ralrirex.connectedmesh.lib.util.PlLog;
import com.ralrirex.connectedmesh.lib.util.TestLog;
import com.ralrirex.connectedmesh.lib.util.Util;

import java.util.ArrayList;
import java.util.List;

public class MeshFunc {

    /**
     * One 13-byte entry of a motion active-limit list: type, lux limit, MAC, and start and end
     * time.
     */
    public static class MotionActiveLimit {
        public int endHour;
        public int endMinute;
        public int luxLimit;
        public byte[] mac = new byte[6];
        public int startHour;
        public int startMinute;
        public int type;
    }

    /**
     * One 16-byte schedule entry. controlTarget always holds 7 bytes.
     */
    public static class ScheduleParameter {
        public byte action;
        public byte actionPara;
        public byte actionTransitionTIme;
        public byte controlTargetType;
        public byte[] controlTarget;
        public byte dayOfWeek;
        public byte hour;
        public byte minute;
        public byte onoff;
        public byte scheduleType;

        public ScheduleParameter() {
            this.controlTarget = new byte[7];
        }
    }

    /**
     * One 7-byte channel entry: a channel byte followed by a 6-byte address.
     */
    public static class ChannelConfigParameter {
        public byte channel;
        public byte[] btAddr = new byte[6];
    }

    /**
     * Sender of a status packet. addrType selects how addr is resolved to a device, and unit
     * indexes that device's unitInfoList.
     */
    public static final class PacketSource {
        byte unit;
        byte addrType;
        byte[] addr = new byte[6];

        private void print() {
            PlLog.d("MeshFunc", "PacketSource unit:" + this.unit + ", addrType: " + this.addrType + ", addr:" + Util.byte2HexStr(this.addr));
        }
    }

    // Decodes a status opcode, updates the cached device state and notifies the callback.
    private void dispatchStatus(PacketSource packetSource, short offset, byte[] data, short dataLen, boolean isTargetAddr, short addr, String stb) {
        // offset points at the 2-byte opcode inside data, and dataLen marks the end of valid
        // bytes. isTargetAddr, addr and stb are only read by the control-forwarding cases.
        DeviceBean device;
        short opcode = Util.byte2short(data, offset);
        // Offsets are kept as short, so positions beyond 32767 would wrap negative. Packets are
        // expected to stay well below that.
        short offset2 = (short) (offset + 2);
        // Counts only the bytes between the opcode and dataLen. It is zero or negative when the
        // packet holds only an opcode, and then vendorData stays null, so the control cases below
        // that forward vendorData can pass null.
        int paramLen = dataLen - offset2;
        byte[] vendorData = null;
        if (paramLen > 0) {
            vendorData = new byte[paramLen];
            System.arraycopy(data, offset2, vendorData, 0, paramLen);
        }
        // Address types 1 and 3 are looked up by virtual address, 2 and 4 by MAC. Any other type
        // leaves device null, so state updates below are skipped while most callbacks still fire.
        if (1 == packetSource.addrType || 3 == packetSource.addrType) {
            device = MeshService.getInstance().API_get_device_by_vaddr(packetSource.addr);
        } else if (2 == packetSource.addrType || 4 == packetSource.addrType) {
            device = MeshService.getInstance().API_get_device_by_mac(packetSource.addr);
        } else {
            device = null;
        }
        // Opcodes are compared unsigned: 0x8000 and above (32768 after masking the signed short)
        // are vendor messages and go straight to the callback, bypassing every case below and all
        // device state updates.
        if ((opcode & 65535) >= 32768) {
            PlLog.d("MeshFunc", "vendor :0x" + Integer.toHexString(opcode & 65535) + ", data:" + Util.byte2HexStr(data, offset2, data.length));
            if (MeshService.getInstance().mCallback != null) {
                // The vendor payload is copied up to data.length, not dataLen, so any bytes past
                // dataLen are passed on too.
                byte[] vendorData2 = new byte[(data.length - offset2)];
                System.arraycopy(data, offset2, vendorData2, 0, data.length - offset2);
                MeshService.getInstance().mCallback.onVendorDataReceived(packetSource.addrType, packetSource.addr, opcode, vendorData2);
            }
            return;
        }
        switch (opcode) {
            // Layout: 2-byte appearance, a unit-count byte, then for each unit a function-count
            // byte followed by 2-byte function ids. The minimum of 3 bytes covers appearance and
            // unit count with no units.
            case 1:
                if (device != null && paramLen >= 3) {
                    device.appearance = Util.byte2short(data, offset2) & 65535;
                    short offset3 = (short) (offset2 + 2);
                    byte unitCount = data[offset3];
                    int pos = (short) (offset3 + 1);
                    // Both counts are signed bytes, so a count of 128 or more reads negative and
                    // its loop is skipped. Units beyond unitInfoList are skipped without consuming
                    // bytes. Since later indices are also out of range, no misaligned reads
                    // follow.
                    for (int unitIdx = 0; unitIdx < unitCount; unitIdx++) {
                        if (device.unitInfoList.size() > unitIdx) {
                            if (pos >= dataLen) {
                                break;
                            }
                            byte functionCount = data[pos];
                            // Each unit's function list is replaced, not merged. If the packet
                            // runs out part-way, the unit keeps only the ids read so far.
                            device.unitInfoList.get(unitIdx).functionList.clear();
                            pos = (short) (pos + 1);
                            for (int funcIdx = 0; funcIdx < functionCount && pos + 2 <= dataLen; funcIdx++) {
                                device.unitInfoList.get(unitIdx).functionList.add(Integer.valueOf(Util.byte2short(data, pos) & 65535));
                                pos = (short) (pos + 2);
                            }
                        }
                    }
                    AttributesManagement.getInstance().add(device);
                }
                return;
            case 3:
                // After the ping data is processed, status 8 is always reported, even when the
                // callback has no device to refer to. Case 4 behaves the same.
                processPingResponse(packetSource, offset2, data, dataLen);
                if (MeshService.getInstance().mCallback != null) {
                    MeshService.getInstance().mCallback.onMeshStatusChanged(8, "");
                }
                return;
            case 4:
                processPingTlvs(packetSource, offset2, data, dataLen);
                if (MeshService.getInstance().mCallback != null) {
                    MeshService.getInstance().mCallback.onMeshStatusChanged(8, "");
                }
                return;
            case 6:
                processLowPowerTlvs(packetSource, offset2, data, dataLen);
                return;
            case 20: {
                // The group bitmap must be exactly 32 bytes: 256 bits, one per group id.
                if (device != null && device.unitInfoList.size() > packetSource.unit && 32 == paramLen) {
                    device.unitInfoList.get(packetSource.unit).groupList.clear();
                    for (int i = 0; i < 256; i++) {
                        // Bit i % 8 of byte i / 8 marks group i. For example, a first byte of 0x05
                        // selects groups 0 and 2, and bit 0 of the second byte is group 8.
                        if ((data[(i / 8) + offset2] & (1 << (i % 8))) != 0) {
                            device.unitInfoList.get(packetSource.unit).groupList.add(Integer.valueOf(i));
                        }
                    }
                    if (MeshService.getInstance().mCallback != null) {
                        PlLog.d("MeshFunc", "onGroupStatus# ");
                        // A full bitmap has no single status or group, so 0 and 0 are passed in
                        // those slots.
                        MeshService.getInstance().mCallback.onGroupStatus(packetSource.addrType, packetSource.addr, (byte) 0, (byte) 0, device);
                    }
                }
                return;
            }
            case 25: {
                if (paramLen < 4) {
                    return;
                }
                short offset7 = (short) (offset2 + 1);
                byte status2 = data[offset2];
                short offset8 = (short) (offset7 + 1);
                int groupId2 = data[offset7] & 255;
                // The 2-byte mask is sign-extended to int. When bit 15 is set, units 16 and above
                // also test as set.
                int unitMask = (int) Util.byte2short(data, offset8);
                PlLog.d("MeshFunc", "groupId:" + groupId2 + ", unitMask:" + unitMask);
                if (device != null) {
                    // Bit i set adds the group to unit i without duplicating it, and bit i clear
                    // removes it. Only units below both unitNum and the list size are touched.
                    for (int i2 = 0; i2 < device.unitNum && i2 < device.unitInfoList.size(); i2++) {
                        if (((1 << i2) & unitMask) != 0) {
                            if (!device.unitInfoList.get(i2).groupList.contains(Integer.valueOf(groupId2))) {
                                device.unitInfoList.get(i2).groupList.add(Integer.valueOf(groupId2));
                                PlLog.d("MeshFunc", "add to unit:" + i2 + ", " + device.unitInfoList.get(i2).groupList.toString());
                            }
                        } else {
                            int index = device.unitInfoList.get(i2).groupList.indexOf(Integer.valueOf(groupId2));
                            if (-1 != index) {
                                // Removes by position. indexOf already found the slot, and passing
                                // an int avoids List.remove(Object).
                                device.unitInfoList.get(i2).groupList.remove(index);
                            }
                        }
                    }
                }
                // This and most later callbacks are skipped for address type 0. The state update
                // above still happens.
                if (MeshService.getInstance().mCallback != null && packetSource.addrType != 0) {
                    PlLog.d("MeshFunc", "onGroupStatus");
                    MeshService.getInstance().mCallback.onGroupStatus(packetSource.addrType, packetSource.addr, status2, (byte) groupId2, device);
                }
                return;
            }
            case 51: {
                if (paramLen < 1) {
                    return;
                }
                byte status3 = data[offset2];
                PlLog.d("MeshFunc", "exit ok:" + status3);
                if (MeshService.getInstance().mCallback != null && packetSource.addrType != 0) {
                    MeshService.getInstance().mCallback.onDeviceExited(packetSource.addrType, packetSource.addr, status3);
                }
                return;
            }
            case 55: {
                if (paramLen < 1) {
                    return;
                }
                byte status4 = data[offset2];
                PlLog.d("MeshFunc", "delete_status:" + status4);
                if (MeshService.getInstance().mCallback != null && packetSource.addrType != 0) {
                    MeshService.getInstance().mCallback.onDeviceDeleted(packetSource.addrType, packetSource.addr, status4);
                }
                return;
            }
            case 59: {
                if (paramLen < 1) {
                    return;
                }
                byte status5 = data[offset2];
                PlLog.d("MeshFunc", "reboot_status:" + status5);
                if (MeshService.getInstance().mCallback != null && packetSource.addrType != 0) {
                    MeshService.getInstance().mCallback.onDeviceRebooted(packetSource.addrType, packetSource.addr, status5);
                }
                return;
            }
            case 64: {
                if (paramLen < 1) {
                    return;
                }
                short offset9 = (short) (offset2 + 1);
                byte status6 = data[offset2];
                // The name is every byte after the status up to dataLen and may be empty. The same
                // applies to the device name at 226.
                byte[] meshNameBytes = new byte[(dataLen - offset9)];
                System.arraycopy(data, offset9, meshNameBytes, 0, meshNameBytes.length);
                PlLog.d("MeshFunc", "mesh name_status:" + status6 + ", name:" + Util.FromUtf8(meshNameBytes));
                if (device != null) {
                    device.meshName = Util.FromUtf8(meshNameBytes);
                }
                if (MeshService.getInstance().mCallback != null && packetSource.addrType != 0) {
                    MeshService.getInstance().mCallback.onMeshNameChanged(packetSource.addrType, packetSource.addr, status6, Util.FromUtf8(meshNameBytes));
                }
                return;
            }
            case 69: {
                if (paramLen < 1) {
                    return;
                }
                short offset10 = (short) (offset2 + 1);
                byte status7 = data[offset2];
                byte[] deviceNameBytes = new byte[(dataLen - offset10)];
                System.arraycopy(data, offset10, deviceNameBytes, 0, deviceNameBytes.length);
                PlLog.d("MeshFunc", "device name_status:" + status7 + ", device_name:" + Util.FromUtf8(deviceNameBytes));
                if (device != null) {
                    device.setDeviceName(Util.FromUtf8(deviceNameBytes));
                }
                if (MeshService.getInstance().mCallback != null && packetSource.addrType != 0) {
                    MeshService.getInstance().mCallback.onDeviceNameChanged(packetSource.addrType, packetSource.addr, status7, Util.FromUtf8(deviceNameBytes));
                }
                return;
            }
            case 74: {
                if (paramLen < 2) {
                    return;
                }
                short offset3 = (short) (offset2 + 1);
                byte status = data[offset2];
                short offset4 = (short) (offset3 + 1);
                int groupId = data[offset3] & 255;
                String groupName = "";
                // Version, name length and name are read only on status 0 with at least 5
                // parameter bytes: status, id, 2-byte version, length byte.
                if (status == 0 && paramLen >= 5) {
                    int version = Util.byte2short(data, offset4) & 65535;
                    short offset5 = (short) (offset4 + 2);
                    short offset6 = (short) (offset5 + 1);
                    int nameLen = data[offset5] & 255;
                    // The name is accepted only when its length byte equals exactly the remaining
                    // byte count. Otherwise the callback still fires, but with an empty name, and
                    // the group name cache is left unchanged.
                    if (dataLen - offset6 == nameLen) {
                        byte[] groupNameBytes = new byte[nameLen];
                        System.arraycopy(data, offset6, groupNameBytes, 0, nameLen);
                        groupName = Util.FromUtf8(groupNameBytes);
                        PlLog.d("MeshFunc", "group name_status:" + status + ", group id: " + groupId + ", ver:" + version + ", group_name:" + Util.FromUtf8(groupNameBytes));
                        GroupNameManagement.getInstance().onGroupNameChanged(groupId, version, groupName);
                    }
                }
                if (!(MeshService.getInstance().mCallback == null || packetSource.addrType == 0)) {
                    MeshService.getInstance().mCallback.onGroupNameChanged(packetSource.addrType, packetSource.addr, status, groupId, groupName);
                }
                return;
            }
            case 79:
            case 858: {
                if (paramLen < 1) {
                    return;
                }
                short offset11 = (short) (offset2 + 1);
                byte status8 = data[offset2];
                // Both 2-byte range values must be present (4 bytes after the status). Otherwise
                // no callback is made. Address type 0 is not filtered here.
                if (4 <= dataLen - offset11) {
                    short hRange = Util.byte2short(data, offset11);
                    short lRange = Util.byte2short(data, (short) (offset11 + 2));
                    if (MeshService.getInstance().mCallback != null) {
                        MeshService.getInstance().mCallback.onLightnessRangeChanged(packetSource.addrType, packetSource.addr, status8, hRange, lRange);
                    }
                }
                return;
            }
            case 85: {
                if (paramLen < 1) {
                    return;
                }
                short offset13 = (short) (offset2 + 1);
                byte status10 = data[offset2];
                int paraLen = dataLen - offset13;
                // After the status, entries are 7 bytes each: a channel byte and a 6-byte address.
                // For example, 14 bytes give two entries, while 13 are rejected outright.
                if (paraLen % 7 != 0) {
                    PlLog.e("MeshFunc", "CHANNEL status len err " + paraLen);
                    return;
                }
                int num = paraLen / 7;
                List<ChannelConfigParameter> channelConfigList = new ArrayList<>();
                for (int i3 = 0; i3 < num; i3++) {
                    ChannelConfigParameter ccp = new ChannelConfigParameter();
                    int tmp2 = (i3 * 7) + offset13;
                    ccp.channel = data[tmp2];
                    System.arraycopy(data, tmp2 + 1, ccp.btAddr, 0, 6);
                    channelConfigList.add(ccp);
                    PlLog.d("MeshFunc", i3 + ", channel " + ((int) ccp.channel) + ", addr " + Util.byte2HexStr(ccp.btAddr));
                }
                if (MeshService.getInstance().mCallback != null) {
                    // The status byte is sign-extended before masking, so a status of 0xFF is
                    // reported as 65535, not 255.
                    MeshService.getInstance().mCallback.onChannelConfigStatus(packetSource.addrType, packetSource.addr, packetSource.unit, status10 & 65535, channelConfigList);
                }
                return;
            }
            case 93: {
                if (paramLen < 2) {
                    return;
                }
                short offset14 = (short) (offset2 + 1);
                byte status11 = data[offset2];
                short offset15 = (short) (offset14 + 1);
                int unit = data[offset14] & 255;
                // stb is reused here as the unit name. It becomes empty when no name bytes follow,
                // when the device is unknown, or when the unit index is out of range. The callback
                // receives it either way.
                if (dataLen - offset15 <= 0 || device == null || unit >= device.unitNum || unit >= device.unitInfoList.size()) {
                    stb = "";
                } else {
                    stb = Util.FromUtf8(data, offset15, dataLen);
                    device.unitInfoList.get(unit).name = stb;
                }
                if (MeshService.getInstance().mCallback != null && packetSource.addrType != 0) {
                    MeshService.getInstance().mCallback.onUnitNameChanged(packetSource.addrType, packetSource.addr, status11, unit, stb);
                }
                return;
            }
            case 760:
                if (device != null && paramLen >= 4) {
                    // Two 2-byte counters; the debug callback fires only when the device is known.
                    device.reboot_times = Util.byte2short2int(data, offset2);
                    device.mesh_changed_times = Util.byte2short2int(data, (short) (offset2 + 2));
                    if (MeshService.getInstance().mCallback != null) {
                        MeshService.getInstance().mCallback.onDbgInfo(device);
                    }
                }
                return;
            case 766: {
                if (paramLen < 4) {
                    return;
                }
                // A 4-byte counter, written to the test log only for a known device.
                int tmp = Util.byte2int(data, offset2);
                if (device != null) {
                    TestLog.writeData(MeshService.test_func, device.btAddrStr + ", counter:" + tmp);
                }
                return;
            }
            case 769: {
                if (paramLen < 1) {
                    return;
                }
                short offset16 = (short) (offset2 + 1);
                byte status12 = data[offset2];
                List<Integer> sceneList = new ArrayList<>();
                // The scene bitmap is read only on status 0 with at least 32 bytes after the
                // status. It uses the same bit order as the group bitmap. Otherwise an empty list
                // is reported.
                if (status12 == 0 && dataLen - offset16 >= 32) {
                    for (int i6 = 0; i6 < 256; i6++) {
                        if ((data[(i6 / 8) + offset16] & (1 << (i6 % 8))) != 0) {
                            sceneList.add(Integer.valueOf(i6));
                        }
                    }
                }
                PlLog.d("MeshFunc", "scene reg status:" + status12 + ", sceneList:" + sceneList.toString());
                if (MeshService.getInstance().mCallback != null && packetSource.addrType != 0) {
                    MeshService.getInstance().mCallback.onSceneRegStatus(packetSource.addrType, packetSource.addr, packetSource.unit, status12, sceneList);
                }
                return;
            }
            case 773: {
                if (paramLen < 2) {
                    return;
                }
                short offset17 = (short) (offset2 + 1);
                byte status13 = data[offset2];
                byte sceneIdx = data[offset17];
                PlLog.d("MeshFunc", "scene store status:" + status13);
                if (MeshService.getInstance().mCallback != null && packetSource.addrType != 0) {
                    MeshService.getInstance().mCallback.onSceneRegStoreStatus(packetSource.addrType, packetSource.addr, packetSource.unit, status13, sceneIdx);
                }
                return;
            }
            case 777: {
                if (paramLen < 2) {
                    return;
                }
                short offset18 = (short) (offset2 + 1);
                byte status14 = data[offset2];
                byte sceneIdx2 = data[offset18];
                PlLog.d("MeshFunc", "scene delete status:" + status14);
                if (MeshService.getInstance().mCallback != null && packetSource.addrType != 0) {
                    MeshService.getInstance().mCallback.onSceneRegDeleteStatus(packetSource.addrType, packetSource.addr, packetSource.unit, status14, sceneIdx2);
                }
                return;
            }
            case 779:
            case 780:
            case 783:
            case 784: {
                if (paramLen <= 0) {
                    return;
                }
                // Only the first parameter byte is forwarded. With no parameters the message is
                // dropped.
                byte[] payload = {data[offset2]};
                // A targeted message is applied to every match of addr. Otherwise it needs a
                // non-empty stb to pick a single device. When neither holds, nothing is applied.
                if (isTargetAddr) {
                    applyAllControl(addr, (short) 10, payload);
                    return;
                }
                if (stb != null && stb.length() > 0) {
                    applySingleControl(stb, addr, (short) 10, payload);
                }
                return;
            }
            case 782: {
                if (paramLen < 2) {
                    return;
                }
                short offset19 = (short) (offset2 + 1);
                byte status15 = data[offset2];
                short offset20 = (short) (offset19 + 1);
                byte sceneIdx3 = data[offset19];
                PlLog.d("MeshFunc", "scene status:" + status15);
                if (device != null && device.unitInfoList.size() > packetSource.unit) {
                    // The recalled scene index is stored even when no function data follows.
                    device.unitInfoList.get(packetSource.unit).sceneToggle = sceneIdx3;
                    // A function id is read only when more than 2 bytes follow the scene index.
                    // Each branch then checks its own length: 1 byte for on/off, 2 for level, 6
                    // for CTL or HSL (lightness plus two 2-byte fields).
                    if (dataLen - offset20 > 2) {
                        int funcId = Util.byte2short(data, offset20) & 65535;
                        short offset21 = (short) (offset20 + 2);
                        int tmp3 = dataLen - offset21;
                        PlLog.d("MeshFunc", "scene status functionId:" + funcId + " " + tmp3);
                        if (2 == funcId && tmp3 > 0) {
                            device.unitInfoList.get(packetSource.unit).onoff = data[offset21] != 0;
                        } else if (3 == funcId && tmp3 >= 2) {
                            int level = Util.byte2short2int(data, offset21);
                            PlLog.d("MeshFunc", "scene status set level:" + funcId);
                            device.unitInfoList.get(packetSource.unit).functionId = 3;
                            // A zero level keeps the previous level and only clears onoff, so the
                            // last nonzero level survives for the next switch-on. Lines 434, 442,
                            // 564, 617 and 686 follow the same rule.
                            device.unitInfoList.get(packetSource.unit).level = level == 0 ? device.unitInfoList.get(packetSource.unit).level : level;
                            device.unitInfoList.get(packetSource.unit).onoff = level != 0;
                        } else if (4 == funcId && tmp3 >= 6) {
                            int lightness = Util.byte2short2int(data, offset21);
                            device.unitInfoList.get(packetSource.unit).functionId = 4;
                            device.unitInfoList.get(packetSource.unit).ctl.lightness = lightness == 0 ? device.unitInfoList.get(packetSource.unit).ctl.lightness : lightness;
                            device.unitInfoList.get(packetSource.unit).onoff = lightness != 0;
                            short offset22 = (short) (offset21 + 2);
                            device.unitInfoList.get(packetSource.unit).ctl.temperature = Util.byte2short(data, offset22) & 65535;
                            device.unitInfoList.get(packetSource.unit).ctl.deltaUv = Util.byte2short(data, (short) (offset22 + 2)) & 65535;
                        } else if (5 == funcId && tmp3 >= 6) {
                            int lightness2 = Util.byte2short2int(data, offset21);
                            device.unitInfoList.get(packetSource.unit).functionId = 5;
                            device.unitInfoList.get(packetSource.unit).hsl.lightness = lightness2 == 0 ? device.unitInfoList.get(packetSource.unit).hsl.lightness : lightness2;
                            device.unitInfoList.get(packetSource.unit).onoff = lightness2 != 0;
                            short offset23 = (short) (offset21 + 2);
                            device.unitInfoList.get(packetSource.unit).hsl.hue = Util.byte2short(data, offset23) & 65535;
                            device.unitInfoList.get(packetSource.unit).hsl.saturation = Util.byte2short(data, (short) (offset23 + 2)) & 65535;
                        }
                    }
                }
                if (MeshService.getInstance().mCallback != null && packetSource.addrType != 0) {
                    MeshService.getInstance().mCallback.onSceneRecallStatus(packetSource.addrType, packetSource.addr, packetSource.unit, status15, sceneIdx3);
                }
                return;
            }
            case 791:
            case 792:
            case 794:
            case 795: {
                if (paramLen <= 0) {
                    return;
                }
                byte[] payload = {data[offset2]};
                if (isTargetAddr) {
                    applyAllControl(addr, (short) 12, payload);
                    return;
                }
                if (stb != null && stb.length() > 0) {
                    applySingleControl(stb, addr, (short) 12, payload);
                }
                return;
            }
            case 833:
            case 834:
            case 840:
            case 841:
                if (isTargetAddr) {
                    applyAllControl(addr, (short) 0, vendorData);
                    return;
                }
                if (stb != null && stb.length() > 0) {
                    applySingleControl(stb, addr, (short) 0, vendorData);
                }
                return;
            case 836: {
                if (paramLen < 1) {
                    return;
                }
                short offset25 = (short) (offset2 + 1);
                byte status17 = data[offset2];
                PlLog.d("MeshFunc", "onoff status:" + status17);
                if (device != null && device.unitInfoList.size() > packetSource.unit) {
                    device.unitInfoList.get(packetSource.unit).onoff = status17 != 0;
                    if (dataLen - offset25 > 2) {
                        int functionId = Util.byte2short(data, offset25) & 65535;
                        short offset26 = (short) (offset25 + 2);
                        if (3 == functionId && dataLen - offset26 >= 2) {
                            device.unitInfoList.get(packetSource.unit).functionId = 3;
                            device.unitInfoList.get(packetSource.unit).level = 1 == status17 ? Util.byte2short2int(data, offset26) : device.unitInfoList.get(packetSource.unit).level;
                        } else if (4 == functionId && dataLen - offset26 >= 6) {
                            device.unitInfoList.get(packetSource.unit).functionId = 4;
                            device.unitInfoList.get(packetSource.unit).ctl.lightness = 1 == status17 ? Util.byte2short2int(data, offset26) : device.unitInfoList.get(packetSource.unit).ctl.lightness;
                            short offset27 = (short) (offset26 + 2);
                            device.unitInfoList.get(packetSource.unit).ctl.temperature = Util.byte2short2int(data, offset27);
                            device.unitInfoList.get(packetSource.unit).ctl.deltaUv = Util.byte2short2int(data, (short) (offset27 + 2));
                        } else if (5 == functionId && dataLen - offset26 >= 6) {
                            device.unitInfoList.get(packetSource.unit).functionId = 5;
                            device.unitInfoList.get(packetSource.unit).hsl.lightness = 1 == status17 ? Util.byte2short2int(data, offset26) : device.unitInfoList.get(packetSource.unit).hsl.lightness;
                            short offset27 = (short) (offset26 + 2);
                            device.unitInfoList.get(packetSource.unit).hsl.hue = Util.byte2short2int(data, offset27);
                            device.unitInfoList.get(packetSource.unit).hsl.saturation = Util.byte2short2int(data, (short) (offset27 + 2));
                        }
                    }
                }
                if (MeshService.getInstance().mCallback != null && packetSource.addrType != 0) {
                    MeshService.getInstance().mCallback.onOnoffStatus(packetSource.addrType, packetSource.addr, packetSource.unit, status17);
                }
                return;
            }
            case 837:
            case 838:
            case 843:
            case 844:
            case 846:
            case 847:
                if (isTargetAddr) {
                    // These opcodes carry no payload into the control call.
                    applyAllControl(addr, (short) 1, null);
                    return;
                }
                if (stb != null && stb.length() > 0) {
                    applySingleControl(stb, addr, (short) 1, null);
                }
                return;
            case 853:
                if (MeshService.getInstance().mCallback != null && paramLen >= 1) {
                    short offset27 = (short) (offset2 + 1);
                    byte status18 = data[offset2];
                    if (4 > dataLen - offset27) {
                        // Fewer than 4 bytes after the status reports a transition time of 0.
                        MeshService.getInstance().mCallback.onLightDefaultTransitionTimeChanged(packetSource.addrType, packetSource.addr, status18, 0);
                        return;
                    }
                    MeshService.getInstance().mCallback.onLightDefaultTransitionTimeChanged(packetSource.addrType, packetSource.addr, status18, Util.byte2int(data, offset27));
                }
                return;
            case 865:
            case 866:
                if (isTargetAddr) {
                    applyAllControl(addr, (short) 2, vendorData);
                    return;
                }
                if (stb != null && stb.length() > 0) {
                    applySingleControl(stb, addr, (short) 2, vendorData);
                }
                return;
            case 868: {
                if (paramLen < 2) {
                    return;
                }
                int lightness6 = Util.byte2short2int(data, offset2);
                short offset28 = (short) (offset2 + 2);
                PlLog.d("MeshFunc", "level status:" + lightness6);
                if (device != null && device.unitInfoList.size() > packetSource.unit) {
                    device.unitInfoList.get(packetSource.unit).functionId = 3;
                    device.unitInfoList.get(packetSource.unit).onoff = lightness6 != 0;
                    device.unitInfoList.get(packetSource.unit).level = lightness6 == 0 ? device.unitInfoList.get(packetSource.unit).level : lightness6;
                    // The trailing byte is stored as autoMode only for this appId and only if
                    // present. The same rule applies at 621.
                    if (dataLen - offset28 > 0 && device.appId == -3834) {
                        device.setVendorData("autoMode", "" + ((int) data[offset28]));
                    }
                }
                if (MeshService.getInstance().mCallback != null && packetSource.addrType != 0) {
                    MeshService.getInstance().mCallback.onLevelStatus(packetSource.addrType, packetSource.addr, packetSource.unit, (short) lightness6);
                }
                return;
            }
            case 869:
            case 870:
                if (isTargetAddr) {
                    applyAllControl(addr, (short) 5, vendorData);
                    return;
                }
                if (stb != null && stb.length() > 0) {
                    applySingleControl(stb, addr, (short) 5, vendorData);
                }
                return;
            case 872:
            case 873:
                if (isTargetAddr) {
                    applyAllControl(addr, (short) 6, vendorData);
                    return;
                }
                if (stb != null && stb.length() > 0) {
                    applySingleControl(stb, addr, (short) 6, vendorData);
                }
                return;
            case 913:
            case 914:
                if (isTargetAddr) {
                    applyAllControl(addr, (short) 3, vendorData);
                    return;
                }
                if (stb != null && stb.length() > 0) {
                    applySingleControl(stb, addr, (short) 3, vendorData);
                }
                return;
            case 916: {
                if (paramLen < 6) {
                    return;
                }
                short ctlLightness = Util.byte2short(data, offset2);
                short offset29 = (short) (offset2 + 2);
                short temperature = Util.byte2short(data, offset29);
                short offset30 = (short) (offset29 + 2);
                short deltaUv = Util.byte2short(data, offset30);
                short offset31 = (short) (offset30 + 2);
                if (device != null && device.unitInfoList.size() > packetSource.unit) {
                    device.unitInfoList.get(packetSource.unit).functionId = 4;
                    device.unitInfoList.get(packetSource.unit).onoff = ctlLightness != 0;
                    device.unitInfoList.get(packetSource.unit).ctl.lightness = ctlLightness == 0 ? device.unitInfoList.get(packetSource.unit).ctl.lightness : ctlLightness & 65535;
                    device.unitInfoList.get(packetSource.unit).ctl.temperature = 65535 & temperature;
                    device.unitInfoList.get(packetSource.unit).ctl.deltaUv = 65535 & deltaUv;
                    // The unit's generic level mirrors the CTL lightness after the
                    // zero-keeps-previous rule. Line 689 does the same for HSL.
                    device.unitInfoList.get(packetSource.unit).level = device.unitInfoList.get(packetSource.unit).ctl.lightness;
                    if (dataLen - offset31 > 0 && device.appId == -3834) {
                        device.setVendorData("autoMode", "" + ((int) data[offset31]));
                    }
                }
                PlLog.d("MeshFunc", "ctl lightness:" + (ctlLightness & 65535) + ",temperature:" + (temperature & 65535) + ",delta_uv:" + (65535 & deltaUv));
                if (MeshService.getInstance().mCallback != null && packetSource.addrType != 0) {
                    MeshService.getInstance().mCallback.onCTLStatus(packetSource.addrType, packetSource.addr, packetSource.unit, ctlLightness, temperature, deltaUv);
                }
                return;
            }
            case 923:
            case 924:
                if (isTargetAddr) {
                    applyAllControl(addr, (short) 7, vendorData);
                    return;
                }
                if (stb != null && stb.length() > 0) {
                    applySingleControl(stb, addr, (short) 7, vendorData);
                }
                return;
            case 926:
            case 927:
                if (isTargetAddr) {
                    applyAllControl(addr, (short) 8, vendorData);
                    return;
                }
                if (stb != null && stb.length() > 0) {
                    applySingleControl(stb, addr, (short) 8, vendorData);
                }
                return;
            case 935:
            case 936:
                if (isTargetAddr) {
                    applyAllControl(addr, (short) 9, vendorData);
                    return;
                }
                if (stb != null && stb.length() > 0) {
                    applySingleControl(stb, addr, (short) 9, vendorData);
                }
                return;
            case 977:
            case 978:
                // Exactly the first 6 parameter bytes are forwarded. Shorter messages are dropped.
                if (paramLen >= 6) {
                    byte[] rgbv = new byte[6];
                    System.arraycopy(data, offset2, rgbv, 0, 6);
                    if (isTargetAddr) {
                        applyAllControl(addr, (short) 4, rgbv);
                        return;
                    }
                    if (stb != null && stb.length() > 0) {
                        applySingleControl(stb, addr, (short) 4, rgbv);
                    }
                }
                return;
            case 980: {
                if (paramLen < 6) {
                    return;
                }
                short lightness = Util.byte2short(data, offset2);
                short offset32 = (short) (offset2 + 2);
                short hue = Util.byte2short(data, offset32);
                short saturation = Util.byte2short(data, (short) (offset32 + 2));
                if (device != null && device.unitInfoList.size() > packetSource.unit) {
                    device.unitInfoList.get(packetSource.unit).functionId = 5;
                    device.unitInfoList.get(packetSource.unit).onoff = lightness != 0;
                    device.unitInfoList.get(packetSource.unit).hsl.lightness = lightness == 0 ? device.unitInfoList.get(packetSource.unit).hsl.lightness : lightness & 65535;
                    device.unitInfoList.get(packetSource.unit).hsl.hue = 65535 & hue;
                    device.unitInfoList.get(packetSource.unit).hsl.saturation = 65535 & saturation;
                    device.unitInfoList.get(packetSource.unit).level = device.unitInfoList.get(packetSource.unit).hsl.lightness;
                }
                PlLog.d("MeshFunc", "hsl lightness:" + (lightness & 65535) + ",hue:" + (hue & 65535) + ",saturation:" + (65535 & saturation));
                if (MeshService.getInstance().mCallback != null && packetSource.addrType != 0) {
                    MeshService.getInstance().mCallback.onHSLStatus(packetSource.addrType, packetSource.addr, packetSource.unit, lightness, hue, saturation);
                }
                return;
            }
            case 1108: {
                if (paramLen < 1) {
                    return;
                }
                short offset46 = (short) (offset2 + 1);
                byte status20 = data[offset2];
                // The minimum of 4 bytes after the status covers sensor id, on/off and a 2-byte
                // sensitivity.
                if (4 <= dataLen - offset46) {
                    short offset47 = (short) (offset46 + 1);
                    byte sensorId = data[offset46];
                    DeviceBean.SensorCadence cadence = new DeviceBean.SensorCadence();
                    short offset48 = (short) (offset47 + 1);
                    byte on_off2 = data[offset47];
                    short sensitivity = Util.byte2short(data, offset48);
                    short offset49 = (short) (offset48 + 2);
                    if (device != null) {
                        device.setSensorOnoff(sensorId, packetSource.unit, on_off2 != 0);
                        device.setSensorSensitivity(sensorId, packetSource.unit, sensitivity & 65535);
                    }
                    // Cadence needs 16 bytes: a 4-byte publish period plus six 2-byte fields (4 +
                    // 6 × 2 = 16). When shorter, the callback receives a cadence with default
                    // fields.
                    if (dataLen - offset49 >= 16) {
                        cadence.publishPeriod = Util.byte2int(data, offset49);
                        short offset50 = (short) (offset49 + 4);
                        cadence.periodDivisor = Util.byte2short(data, offset50);
                        short offset51 = (short) (offset50 + 2);
                        cadence.deltaDown = Util.byte2short(data, offset51);
                        short offset52 = (short) (offset51 + 2);
                        cadence.deltaUp = Util.byte2short(data, offset52);
                        short offset53 = (short) (offset52 + 2);
                        cadence.minInterval = Util.byte2short(data, offset53);
                        short offset54 = (short) (offset53 + 2);
                        cadence.fastLow = Util.byte2short(data, offset54);
                        cadence.fastHigh = Util.byte2short(data, (short) (offset54 + 2));
                    }
                    if (MeshService.getInstance().mCallback != null) {
                        MeshService.getInstance().mCallback.onSensorSettingChanged(packetSource.addrType, packetSource.addr, status20, sensorId, on_off2, sensitivity, cadence);
                    }
                }
                return;
            }
            case 1116:
                if (MeshService.getInstance().mCallback != null) {
                    // The sensor payload runs from after the opcode to data.length and is handed
                    // over even when empty.
                    handleSensorData(packetSource, Util.subBytes(data, offset2, data.length - offset2));
                }
                return;
            case 1121:
                // 20 bytes: status, sensor id and nine 2-byte values (2 + 9 × 2 = 20). The second
                // value stays signed, while the others are masked to 0–65535.
                if (MeshService.getInstance().mCallback != null && paramLen >= 20) {
                    MeshCallback meshCallback3 = MeshService.getInstance().mCallback;
                    byte sourceType = packetSource.addrType;
                    byte[] sourceAddr = packetSource.addr;
                    byte stepStatus = data[offset2];
                    byte stepSensorId = data[offset2 + 1];
                    int stepValue1 = Util.byte2short(data, offset2 + 2) & 65535;
                    short stepValue2 = Util.byte2short(data, offset2 + 4);
                    int stepValue3 = Util.byte2short(data, offset2 + 6) & 65535;
                    int stepValue4 = Util.byte2short(data, offset2 + 8) & 65535;
                    int stepValue5 = Util.byte2short(data, offset2 + 10) & 65535;
                    int stepValue6 = Util.byte2short(data, offset2 + 12) & 65535;
                    int stepValue7 = Util.byte2short(data, offset2 + 14) & 65535;
                    int stepValue8 = Util.byte2short(data, offset2 + 16) & 65535;
                    meshCallback3.onSensorMotionStepSettingChanged(sourceType, sourceAddr, stepStatus, stepSensorId, stepValue1, stepValue2, stepValue3, stepValue4, stepValue5, stepValue6, stepValue7, stepValue8, Util.byte2short(data, offset2 + 18) & 65535);
                }
                return;
            case 1126:
                // 6 bytes: two single bytes, then two unsigned 2-byte values.
                if (MeshService.getInstance().mCallback != null && paramLen >= 6) {
                    MeshService.getInstance().mCallback.onSensorLuxTargetChanged(packetSource.addrType, packetSource.addr, data[offset2], data[offset2 + 1], Util.byte2short(data, offset2 + 2) & 65535, Util.byte2short(data, offset2 + 4) & 65535);
                }
                return;
            case 1131: {
                if (132 != paramLen) {
                    PlLog.e("MeshFunc", "ACTIVE_LIMIT len err " + paramLen);
                    return;
                }
                short offset55 = (short) (offset2 + 1);
                byte status21 = data[offset2];
                byte activeLimitTotalNum = data[offset55];
                PlLog.d("MeshFunc", "MOTION_ACTIVE_LIMIT_STATUS:" + status21 + ", limitTotalNum: " + activeLimitTotalNum);
                List<MotionActiveLimit> activeLimitList = new ArrayList<>();
                short offset56 = (short) (offset55 + 1);
                // Stops at the declared count or when fewer than 13 bytes remain, so a count above
                // 10 still yields at most 10 entries. A count of 128 or more is negative as a byte
                // and yields none.
                for (int i23 = 0; i23 < activeLimitTotalNum && offset56 + 13 <= dataLen; i23++) {
                    MotionActiveLimit activeLimit = new MotionActiveLimit();
                    short offset57 = (short) (offset56 + 1);
                    activeLimit.type = data[offset56];
                    activeLimit.luxLimit = Util.byte2short(data, offset57);
                    short offset58 = (short) (offset57 + 2);
                    System.arraycopy(data, offset58, activeLimit.mac, 0, 6);
                    short offset59 = (short) (offset58 + 6);
                    short offset60 = (short) (offset59 + 1);
                    activeLimit.startHour = data[offset59];
                    short offset61 = (short) (offset60 + 1);
                    activeLimit.startMinute = data[offset60];
                    short offset62 = (short) (offset61 + 1);
                    activeLimit.endHour = data[offset61];
                    offset56 = (short) (offset62 + 1);
                    activeLimit.endMinute = data[offset62];
                    activeLimitList.add(activeLimit);
                }
                if (MeshService.getInstance().mCallback != null) {
                    MeshService.getInstance().mCallback.onSensorMotionActiveLimit(packetSource.addrType, packetSource.addr, status21, activeLimitList);
                }
                return;
            }
            case 1159:
                // Nothing is done for this opcode; leaving the switch ends the method.
                break;
            case 1172:
                PlLog.d("MeshFunc", "PL_PROFILE_CORE_OP_TIME_STATUS " + paramLen);
                if (MeshService.getInstance().mCallback != null) {
                    if (1 == paramLen) {
                        MeshService.getInstance().mCallback.onTimeStatus(packetSource.addrType, packetSource.addr, data[offset2], 0, 0, 0, 0, 0, 0, 0);
                        return;
                    }
                    if (9 <= paramLen) {
                        MeshService.getInstance().mCallback.onTimeStatus(packetSource.addrType, packetSource.addr, data[offset2], Util.byte2short(data, offset2 + 1), data[offset2 + 3] + 1, data[offset2 + 4], data[offset2 + 5], data[offset2 + 6], data[offset2 + 7], data[offset2 + 8]);
                        // Leaving the switch here ends the method, the same as returning.
                        break;
                    }
                }
                return;
            case 1223:
                if (MeshService.getInstance().mCallback != null && paramLen >= 1) {
                    MeshService.getInstance().mCallback.onScheduleStatus(packetSource.addrType, packetSource.addr, data[offset2]);
                }
                return;
            case 1224:
            case 1225: {
                if (160 != paramLen) {
                    PlLog.e("MeshFunc", "SCHEDULE_LIST len err " + paramLen);
                    return;
                }
                List<ScheduleParameter> scheduleList = new ArrayList<>();
                for (int i14 = 0; i14 < 10; i14++) {
                    ScheduleParameter sp = new ScheduleParameter();
                    int tmp4 = (i14 * 16) + offset2;
                    sp.onoff = data[tmp4];
                    sp.scheduleType = data[tmp4 + 1];
                    sp.dayOfWeek = data[tmp4 + 2];
                    sp.hour = data[tmp4 + 3];
                    sp.minute = data[tmp4 + 4];
                    sp.controlTargetType = data[tmp4 + 5];
                    System.arraycopy(data, tmp4 + 6, sp.controlTarget, 0, 7);
                    sp.action = data[tmp4 + 13];
                    sp.actionPara = data[tmp4 + 14];
                    // The status byte doubles as the on/off value. Level and lightness are
                    // refreshed only when it equals exactly 1, so any other nonzero status sets
                    // onoff true but keeps the stored level. Temperature, deltaUv, hue and
                    // saturation are always overwritten.
                    sp.actionTransitionTIme = data[tmp4 + 15];
                    scheduleList.add(sp);
                    PlLog.d("MeshFunc", i14 + ", onoff " + ((int) sp.onoff) + ", schedule_type " + ((int) sp.scheduleType) + ", dayofweek:" + Integer.toHexString(sp.dayOfWeek & 255) + ", time:" + ((int) sp.hour) + ":" + ((int) sp.minute));
                    PlLog.d("MeshFunc", "control_type " + ((int) sp.controlTargetType) + ", target:" + Util.byte2HexStr(sp.controlTarget) + ", action:" + ((int) sp.action) + " " + ((int) sp.actionPara) + ", transition:" + ((int) scheduleList.get(i14).actionTransitionTIme));
                }
                if (MeshService.getInstance().mCallback != null) {
                    MeshService.getInstance().mCallback.onScheduleList(packetSource.addrType, packetSource.addr, opcode == 1224 ? 0 : 1, scheduleList);
                }
                return;
            }
            case 1268: {
                if (paramLen < 1) {
                    return;
                }
                short offset35 = (short) (offset2 + 1);
                int tag = data[offset2] & 255;
                // A tag with nothing after it is reported with zero index, function and offsets.
                if (dataLen - offset35 == 0) {
                    if (MeshService.getInstance().mCallback != null) {
                        MeshService.getInstance().mCallback.onAstroStatus(packetSource.addrType, packetSource.addr, (byte) tag, (byte) 0, (byte) 0, 0.0f, 0.0f, (byte) 0);
                    }
                    return;
                }
                // A full record is 11 bytes: index 1, function 1, two 4-byte floats, interval 1.
                // Anything between 1 and 10 bytes is dropped without a callback.
                if (dataLen - offset35 < 11) {
                    return;
                }
                short offset36 = (short) (offset35 + 1);
                byte index = data[offset35];
                short offset37 = (short) (offset36 + 1);
                byte functionId2 = data[offset36];
                float offset_high = Util.byte2float(data, offset37);
                short offset38 = (short) (offset37 + 4);
                float offset_low = Util.byte2float(data, offset38);
                byte offset_interval = data[(short) (offset38 + 4)];
                PlLog.d("MeshFunc", "astro status " + ((int) index) + ", " + ((int) functionId2) + ", " + offset_high + ", " + offset_low + ", " + ((int) offset_interval));
                if (MeshService.getInstance().mCallback != null) {
                    MeshService.getInstance().mCallback.onAstroStatus(packetSource.addrType, packetSource.addr, (byte) tag, index, functionId2, offset_high, offset_low, offset_interval);
                }
                return;
            }
            case 1273: {
                if (paramLen < 1) {
                    return;
                }
                List<DeviceBean.AstroClock> clockList = new ArrayList<>();
                short offset39 = (short) (offset2 + 1);
                int tag2 = data[offset2] & 255;
                // A tag alone reports a null list, which differs from an empty list. An empty list
                // results when the count is zero or no entry fits.
                if (dataLen - offset39 == 0) {
                    if (MeshService.getInstance().mCallback != null) {
                        MeshService.getInstance().mCallback.onAstroRegStatus(packetSource.addrType, packetSource.addr, (byte) tag2, (List<DeviceBean.AstroClock>) null);
                    }
                    return;
                }
                byte count6 = data[offset39];
                short offset40 = (short) (offset39 + 1);
                for (int i13 = 0; i13 < count6; i13++) {
                    DeviceBean.AstroClock astroclock = new DeviceBean.AstroClock();
                    // Each clock needs 11 bytes: index 1, offset minutes 2, function id 2,
                    // parameters 6. Once fewer remain, the loop runs on but adds nothing more.
                    if (dataLen - offset40 >= 11) {
                        short offset41 = (short) (offset40 + 1);
                        astroclock.index = data[offset40];
                        astroclock.offsetMinute = Util.byte2short(data, offset41);
                        short offset42 = (short) (offset41 + 2);
                        astroclock.funcId = Util.byte2short(data, offset42);
                        short offset43 = (short) (offset42 + 2);
                        System.arraycopy(data, offset43, astroclock.funcPara, 0, 6);
                        offset40 = (short) (offset43 + 6);
                        clockList.add(astroclock);
                    }
                }
                if (MeshService.getInstance().mCallback != null) {
                    MeshService.getInstance().mCallback.onAstroRegStatus(packetSource.addrType, packetSource.addr, (byte) tag2, clockList);
                }
                return;
            }
            case 1280:
                // Exactly 13 bytes: one byte then six 2-byte values (1 + 6 × 2 = 13).
                if (vendorData != null && 13 == vendorData.length && MeshService.getInstance().mCallback != null) {
                    MeshService.getInstance().mCallback.onDayNightStatus(packetSource.addrType, packetSource.addr, vendorData[0], Util.byte2short2int(vendorData, 1), Util.byte2short2int(vendorData, 3), Util.byte2short2int(vendorData, 5), Util.byte2short2int(vendorData, 7), Util.byte2short2int(vendorData, 9), Util.byte2short2int(vendorData, 11));
                }
                return;
            case 1285:
                // Exactly 15 bytes: three single bytes then six 2-byte values (3 + 6 × 2 = 15).
                if (vendorData != null && 15 == vendorData.length && MeshService.getInstance().mCallback != null) {
                    MeshService.getInstance().mCallback.onDynamicStatus(packetSource.addrType, packetSource.addr, vendorData[0], vendorData[1], vendorData[2], Util.byte2short2int(vendorData, 3), Util.byte2short2int(vendorData, 5), Util.byte2short2int(vendorData, 7), Util.byte2short2int(vendorData, 9), Util.byte2short2int(vendorData, 11), Util.byte2short2int(vendorData, 13));
                }
                return;
            case 1348: {
                if (paramLen < 1) {
                    return;
                }
                short offset45 = (short) (offset2 + 1);
                byte status19 = data[offset2];
                int paraLen2 = dataLen - offset45;
                if (paraLen2 != 0 && 1 != paraLen2) {
                    if (8 <= paraLen2) {
                        byte id = data[offset45];
                        byte[] target = new byte[7];
                        System.arraycopy(data, (short) (offset45 + 1), target, 0, 7);
                        PlLog.d("MeshFunc", "CONTROL_TARGET_STATUS " + ((int) id) + ", " + Util.byte2HexStr(target));
                        if (MeshService.getInstance().mCallback != null) {
                            MeshService.getInstance().mCallback.onClientControlTargetStatus(packetSource.addrType, packetSource.addr, status19, id, target);
                        }
                    }
                    return;
                }
                if (MeshService.getInstance().mCallback != null) {
                    MeshService.getInstance().mCallback.onClientControlTargetStatus(packetSource.addrType, packetSource.addr, status19, (byte) 1, null);
                }
                return;
            }
            case 1473:
                // The whole payload is passed on once it reaches 12 bytes. Longer payloads are not
                // trimmed. The same holds at 954 with 14 bytes.
                if (vendorData != null && 12 <= vendorData.length && MeshService.getInstance().mCallback != null) {
                    MeshService.getInstance().mCallback.onIpSettingGet(packetSource.addrType, packetSource.addr, vendorData);
                }
                return;
            case 1476:
                if (vendorData != null && 1 <= vendorData.length && MeshService.getInstance().mCallback != null) {
                    MeshService.getInstance().mCallback.onIpSetStatus(packetSource.addrType, packetSource.addr, vendorData[0]);
                }
                return;
            case 1478:
                if (vendorData != null && 14 <= vendorData.length && MeshService.getInstance().mCallback != null) {
                    MeshService.getInstance().mCallback.onIpCurrentGet(packetSource.addrType, packetSource.addr, vendorData);
                }
                return;
            default:
                PlLog.d("MeshFunc", "unknow op 0x" + Integer.toHexString(opcode & 65535));
                return;
        }
    }

}
