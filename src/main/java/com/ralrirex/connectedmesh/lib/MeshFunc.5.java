package com.ralrirex.connectedmesh.lib;

import com.ralrirex.connectedmesh.lib.util.DeviceBean;
import com.ralrirex.connectedmesh.lib.util.GroupNameManagement;
import com.ralrirex.connectedmesh.lib.util.PlLog;
import com.ralrirex.connectedmesh.lib.util.Util;

public class MeshFunc {

    /**
     * addr holds 6 bytes; for virtual address types only the first 4 are copied into the device's
     * vAddr.
     */
    public static final class PacketSource {
        byte unit;
        byte addrType;
        byte[] addr = new byte[6];
        private void print() {
            PlLog.d("MeshFunc", "PacketSource unit:"+unit+", addrType: "+addrType+", addr:"+Util.byte2HexStr(addr));
        }
    }

    private void processPingResponse(final PacketSource addr, short offset, byte[] bdata, short len) {
        DeviceBean deviceBean = new DeviceBean();

        // Round-trip time is measured from MeshService.startTime up to this response.
        deviceBean.rtt = System.currentTimeMillis() - MeshService.startTime;
        if(1 == addr.addrType
           || 3 == addr.addrType) {	//virtual address
            System.arraycopy(addr.addr, 0, deviceBean.vAddr, 0, 4);
        }
        // The basic block is appId(2) + major(1) + minor(1) + company(2) + product(2) + bt addr(6)
        // + unit count(1) = 15 bytes. bdata.length >= len keeps every read bounded by len inside
        // the array.
        if(len - offset < 15 || bdata.length < len) {
            PlLog.e("MeshFunc", "ping response len err "+len+", offset "+offset);
            return;
        }
        deviceBean.appId = Util.byte2short(bdata, offset);
        offset += 2;
        deviceBean.versionMajor = bdata[offset++];
        deviceBean.versionMinor = bdata[offset++];

        // The masks print the fields unsigned. For example, appId -3834, major 1, minor 3 gives
        // "61702 1.3".
        deviceBean.ver = (deviceBean.appId & 0xffff) + " " + (deviceBean.versionMajor & 0xff) + "."
                +(deviceBean.versionMinor & 0xff);
        deviceBean.companyId = Util.byte2short(bdata, offset);
        offset += 2;
        deviceBean.productId = Util.byte2short(bdata, offset);
        offset += 2;
        deviceBean.btAddrStr = Util.byte2BtAddr(bdata, offset, offset + 6);
        offset += 6;

        deviceBean.unitNum = bdata[offset++];

        deviceBean.unitInfoList.clear();
        for(int i=0; i<deviceBean.unitNum; i++) {
            DeviceBean.UnitInfo info = new DeviceBean.UnitInfo();
            deviceBean.unitInfoList.add(info);
        }
        // these app ids carry their own layout after the basic info
        if(-3834 == deviceBean.appId) {
            // The handler gets the offset just past the unit count. This method neither prints nor
            // adds the device for these app ids.
            parseUnitInfo(addr, offset, bdata, len, deviceBean);
            return;
        }else if(-3835 == deviceBean.appId) {
            parseProKeyInfo(addr, offset, bdata, len, deviceBean);
            return;
        }else if(-3827 == deviceBean.appId) {
            parseGatewayType(addr, offset, bdata, len, deviceBean);
            return;
        }

        // A group length of 0, or no byte left, skips the function, name and group-name sections
        // entirely. A negative length skips only the bitmaps.
        byte groupLen = len - offset > 0 ? bdata[offset++] : 0;
        if(0 != groupLen) {
            // Bitmaps are read only when all unitNum * groupLen bytes are present; otherwise
            // offset is not advanced past them.
            if(groupLen > 0 && len - offset >= deviceBean.unitNum * groupLen) {
                for(int i=0; i<deviceBean.unitNum; i++){
                    DeviceBean.UnitInfo info = deviceBean.unitInfoList.get(i);

                    byte[] dst = new byte[groupLen];
                    System.arraycopy(bdata, offset, dst, 0, groupLen);
                    offset += groupLen;
                    info.groupList.clear();
                    // Bit n lives in byte n/8, least significant bit first. For example, groupLen
                    // 2 with bytes 05 80 gives groups 0, 2 and 15.
                    for(int n=0; n<(groupLen << 3); n++) {
                        if(0 != (dst[n/8] & (1 << (n%8)))) {
                            info.groupList.add(n);
                        }
                    }
                }
            }

            for(int i=0; i< deviceBean.unitNum && len - offset >= 2; i++) {	//parse function
                DeviceBean.UnitInfo info = deviceBean.unitInfoList.get(i);
                info.functionId = Util.byte2short(bdata, offset) & 0xffff;
                offset += 2;
                // An unknown function id has payload length 0, so only its 2-byte id is consumed
                // and the next unit's id follows directly.
                if(len - offset < functionDataLen(info.functionId)) {
                    break;
                }
                if(2 == info.functionId) {
                    info.onoff = 0 != bdata[offset++];
                }else if(3 == info.functionId) {
                    info.onoff = 0 != Util.byte2short2int(bdata, offset);
                    // A zero value means off and keeps the previous level; only a nonzero value is
                    // stored as the level.
                    info.level = info.onoff ? Util.byte2short2int(bdata, offset) : info.level;
                    offset += 2; //level
                }else if(4 == info.functionId) {
                    info.onoff = 0 != Util.byte2short2int(bdata, offset);
                    info.ctl.lightness = info.onoff ? Util.byte2short2int(bdata, offset) : info.ctl.lightness;
                    offset += 2; //level
                    info.ctl.temperature = Util.byte2short2int(bdata, offset);
                    offset += 2; //tempature
                    info.ctl.deltaUv = Util.byte2short2int(bdata, offset);
                    offset += 2; //uv
                }else if(5 == info.functionId) {
                    info.onoff = 0 != (Util.byte2short(bdata, offset) & 0xffff);
                    info.hsl.lightness = info.onoff ? Util.byte2short2int(bdata, offset) : info.hsl.lightness;
                    offset += 2; //level
                    info.hsl.hue = Util.byte2short(bdata, offset) & 0xffff;
                    offset += 2; //hue
                    info.hsl.saturation = Util.byte2short(bdata, offset) & 0xffff;
                    offset += 2; //Sat
                }
            }

            byte nameLen = 0;
            if(len - offset > 0) {
                nameLen = bdata[offset++];
            }
            // The name is prefixed by a signed length byte, so only 1 to 127 bytes are accepted,
            // and only when all of them are present.
            if(nameLen > 0 && len - offset >= nameLen){
                byte[] rdata = new byte[nameLen];
                System.arraycopy(bdata, offset, rdata, 0, nameLen);
                offset += nameLen;
                String nameString = Util.FromUtf8(rdata);
                deviceBean.setDeviceName(nameString);
            }

            int groupNum = 0;
            if(len - offset > 0) {
                groupNum = bdata[offset++] & 0xff;
            }

            // Each entry is group(1) + name version(2). If fewer than groupNum * 3 bytes remain,
            // no entry is processed.
            if(len - offset >= groupNum * 3) {
                for(int i=0; i<groupNum; i++) {
                    int group = bdata[offset++]&0xff;
                    int name_version = Util.byte2short(bdata, offset)&0xffff;
                    offset += 2; //name version

                    GroupNameManagement.getInstance().pingRespGroupNameCheck(group, name_version, Util.byte2HexStr(deviceBean.vAddr), deviceBean.btAddrStr);
                }
            }
        }

        deviceBean.print();
        addDeviceToList(deviceBean);
    }

    /**
     * Returns the payload bytes that follow a 2-byte function id; 0 for ids with no known layout.
     */
    private static int functionDataLen(int functionId) {
        switch (functionId) {
            case 2: return 1;
            case 3: return 2;
            case 4:
            case 5: return 6;
            default: return 0;
        }
    }

    /** @brief parse basic info from tlv */
    static private void parseBasicTlv(final DeviceBean deviceBean, byte[] data) {
        // Same 15-byte basic layout as a plain ping response.
        if(data.length < 15) {
            PlLog.e("MeshFunc", "tlvBasic len err "+data.length);
            return;
        }

        int offset = 0;
        deviceBean.appId = Util.byte2short(data, offset);
        offset += 2;
        deviceBean.versionMajor = data[offset++];
        deviceBean.versionMinor = data[offset++];
        deviceBean.ver = (deviceBean.appId & 0xffff) + " " + (deviceBean.versionMajor & 0xff) + "."
                +(deviceBean.versionMinor & 0xff);
        deviceBean.companyId = Util.byte2short(data, offset);
        offset += 2;
        deviceBean.productId = Util.byte2short(data, offset);
        offset += 2;
        deviceBean.btAddrStr = Util.byte2BtAddr(data, offset, offset + 6);
        offset += 6;

        deviceBean.unitNum = data[offset++];

        // Later TLVs index unitInfoList by unit, so the basic TLV must come before them. A basic
        // TLV arriving after them replaces the list and drops what they filled in.
        deviceBean.unitInfoList.clear();
        for(int i=0; i<deviceBean.unitNum; i++) {
            DeviceBean.UnitInfo info = new DeviceBean.UnitInfo();
            deviceBean.unitInfoList.add(info);
        }
    }

    /** @brief parse function info from tlv */
    static private void parseFunctionTlv(final DeviceBean deviceBean, byte[] data) {
        int offset = 0;

        // Each unit is a 2-byte function id followed by its payload. Parsing stops when fewer than
        // 2 bytes remain or the payload is short.
        for(int i=0; i<deviceBean.unitNum && data.length - offset >= 2; i++) {	//parse function
            DeviceBean.UnitInfo info = deviceBean.unitInfoList.get(i);
            info.functionId = 0xffff & Util.byte2short(data, offset);
            offset += 2;
            if(data.length - offset < functionDataLen(info.functionId)) {
                break;
            }
            if(2 == info.functionId) {
                info.onoff = 0 != data[offset++];
            }else if(3 == info.functionId) {
                info.onoff = 0 != Util.byte2short2int(data, offset);
                info.level = info.onoff ? Util.byte2short2int(data, offset) : info.level;
                offset += 2; //level
            }else if(4 == info.functionId) {
                info.onoff = 0 != Util.byte2short2int(data, offset);
                info.ctl.lightness = info.onoff ? Util.byte2short2int(data, offset) : info.ctl.lightness;
                info.level = info.ctl.lightness;
                offset += 2; //level
                info.ctl.temperature = Util.byte2short2int(data, offset);
                offset += 2; //tempature
                info.ctl.deltaUv = Util.byte2short2int(data, offset);
                offset += 2; //uv
            }else if(5 == info.functionId) {
                info.onoff = 0 != Util.byte2short2int(data, offset);
                info.hsl.lightness = info.onoff ? Util.byte2short2int(data, offset) : info.hsl.lightness;
                info.level = info.hsl.lightness;
                offset += 2; //level
                info.hsl.hue = Util.byte2short2int(data, offset);
                offset += 2; //hue
                info.hsl.saturation = Util.byte2short2int(data, offset);
                offset += 2; //Sat
            }
        }
    }

    /** @brief parse restore info from tlv */
    static private void parseRestoreTlv(final DeviceBean deviceBean, byte[] data) {
        int offset = 0;

        for(int i=0; i<deviceBean.unitNum&& data.length - offset >= 2; i++) {
            DeviceBean.UnitInfo info = deviceBean.unitInfoList.get(i);

            info.restoreFunctionId = 0xffff & Util.byte2short(data, offset);
            offset += 2;
            if(3 == info.restoreFunctionId) {
                if(data.length - offset < 2) {
                    break;
                }
                info.restoreLevel = Util.byte2short2int(data, offset);
            }else if(4 == info.functionId) {
                if(data.length - offset < 6) {
                    break;
                }
                info.restoreCtl.lightness = Util.byte2short2int(data, offset);
                offset += 2; //level
                info.restoreCtl.temperature = Util.byte2short2int(data, offset);
                offset += 2; //tempature
                info.restoreCtl.deltaUv = Util.byte2short2int(data, offset);
            }else if(5 == info.functionId) {
                if(data.length - offset < 6) {
                    break;
                }
                info.restoreHsl.lightness = Util.byte2short2int(data, offset);
                offset += 2; //totalLevel
                info.restoreHsl.hue = Util.byte2short2int(data, offset);
                offset += 2; //hue
                info.restoreHsl.saturation = Util.byte2short2int(data, offset);
            }else {
                continue;
            }

            // This consumes the last 2-byte field that each branch reads but does not step over.
            // The else branch continues before reaching this line, so an unknown restore id
            // consumes only its own 2 bytes.
            offset += 2;
        }
    }

    /** @brief parse toggle info from tlv */
    static private void parseToggleTlv(final DeviceBean deviceBean, byte[] data) {
        int offset = 0;
        for(int i=0; i<deviceBean.unitNum && data.length - offset >= 2; i++) {
            DeviceBean.UnitInfo info = deviceBean.unitInfoList.get(i);

            // Each unit takes 2 bytes: level toggle, then temperature toggle. Only the value 1
            // means up.
            info.levelToggleUP = (1 == data[offset++]);
            info = deviceBean.unitInfoList.get(i);
            info.temperatureToggleUP = (1 == data[offset++]);
        }
    }
    static private void parseSceneTlv(final DeviceBean deviceBean, byte[] data) {
        int offset = 0;
        for(int i=0; i<deviceBean.unitNum && data.length - offset >= 2; i++) {
            DeviceBean.UnitInfo info = deviceBean.unitInfoList.get(i);

            // Each unit takes 2 bytes, stored as a signed short.
            info.sceneToggle = Util.byte2short(data, offset);
            offset += 2;
        }
    }

    static private void parseGroupTlv(final DeviceBean deviceBean, byte[] data) {
        int offset = 0;
        if(data.length < 1) {
            PlLog.e("MeshFunc", "tlvGroup len err "+data.length);
            return;
        }
        byte groupLen = data[offset++];

        // The length must be exact: 1 + unitNum * groupLen. For example, 2 units with 4-byte
        // bitmaps need 9 bytes.
        if(groupLen <= 0 || data.length != deviceBean.unitNum * groupLen + 1) {
            PlLog.e("MeshFunc", "tlvGroup group len err "+groupLen + ", total "+ data.length);
            return;
        }

        for(int i=0; i<deviceBean.unitNum; i++){
            DeviceBean.UnitInfo info = deviceBean.unitInfoList.get(i);

            byte[] dst = new byte[groupLen];
            System.arraycopy(data, offset, dst, 0, groupLen);
            offset += groupLen;
            info.groupList.clear();
            for(int n=0; n<(groupLen << 3); n++) {
                if(0 != (dst[n/8] & (1 << (n%8)))) {
                    info.groupList.add(n);
                }
            }
        }
    }

    static private void parseGroupListTlv(final DeviceBean deviceBean, byte[] data) {
        int offset = 0;

        // Each unit has a count byte followed by that many group ids. A count of 0 leaves the
        // unit's list untouched.
        for(int i=0; i<deviceBean.unitNum && offset < data.length; i++){
            int groupNum = data[offset++];

            if(0 == groupNum) {
                continue;
            }
            // An overrun stops the whole TLV; units parsed before it keep their new lists.
            if(groupNum > data.length - offset) {
                PlLog.e("MeshFunc", "tlvGroupList len err "+data.length+", count "+groupNum);
                return;
            }
            DeviceBean.UnitInfo info = deviceBean.unitInfoList.get(i);
            info.groupList.clear();
            for(int g=0; g < groupNum; g++) {
                int group = data[offset++] & 0xff;
                info.groupList.add(group);
            }
        }
    }

    static private void parseGroupNameTlv(final DeviceBean deviceBean, byte[] data) {
        int offset = 0;
        if(data.length < 1) {
            PlLog.e("MeshFunc", "tlvGroupNameVer len err " + data.length);
            return;
        }
        byte groupNum = data[offset++];

        // The length must be exact: 1 + groupNum * 3. For example, 2 groups need 7 bytes.
        if(groupNum < 0 || data.length != groupNum * 3 + 1) {
            PlLog.e("MeshFunc", "tlvGroupNameVer len err " + data.length+", count "+groupNum);
            return;
        }

        for(int i=0; i<groupNum; i++) {
            int group = data[offset++]&0xff;
            int name_version = Util.byte2short(data, offset)&0xffff;
            offset += 2; //name version

            GroupNameManagement.getInstance().pingRespGroupNameCheck(group, name_version, Util.byte2HexStr(deviceBean.vAddr), deviceBean.btAddrStr);
        }
    }

    private void parseSensorTlv(final DeviceBean deviceBean, byte[] data) {
        if(data.length % 4 != 0) { //hard code here, sen_id(1) + sen_enable(1) + sen_sens(2)
            PlLog.e("MeshFunc", "tlvSensor len err "+data.length);
        }

        int offset = 0;
        // Only whole 4-byte records are read; all sensors are registered on unit 0.
        for(int i=0; i<data.length / 4; i++) {
            byte sen_id = data[offset++];
            boolean enable = 0 != data[offset++];
            int sens = 0xffff & Util.byte2short(data, offset);
            offset += 2;
            addSensor(deviceBean, 0, sen_id);
            deviceBean.setSensorOnoff(sen_id, 0, enable);
            deviceBean.setSensorSensitivity(sen_id, 0, sens);
        }
    }

    static private void parseUnitNameTlv(final DeviceBean deviceBean, byte[] data) {
        int offset = 0;
        // Each unit's name is a length byte followed by UTF-8 bytes. The first bad length stops
        // parsing, and names already read are kept.
        for(int i=0; i<deviceBean.unitNum && offset < data.length; i++) {
            byte nameLen = data[offset++];
            if(nameLen < 0 || nameLen > data.length - offset) {
                PlLog.e("MeshFunc", "tlvUnitName len err "+nameLen);
                break;
            }
            DeviceBean.UnitInfo info = deviceBean.unitInfoList.get(i);

            info.name = Util.FromUtf8(data, offset, offset + nameLen);
            offset += nameLen;
            PlLog.w("MeshFunc", "unit "+i+", name: "+deviceBean.unitInfoList.get(i).name);
        }
    }

    private void dispatchTlv(DeviceBean deviceBean, byte type, short offset, byte[] pData, int tlvLen) {
        // Parsers get a copy of the payload indexed from 0. The vendor callback instead receives
        // the whole buffer with the payload's offset and length.
        byte[] tlvData = new byte[tlvLen];
        System.arraycopy(pData, offset, tlvData, 0, tlvLen);

        switch (type) {
            case 0: {
                parseBasicTlv(deviceBean, tlvData);
                break;
            }
            case 2: {
                deviceBean.setDeviceName(Util.FromUtf8(tlvData));
                break;
            }
            case 3: {
                parseGroupTlv(deviceBean, tlvData);
                break;
            }
            case 1: {
                parseFunctionTlv(deviceBean, tlvData);
                break;
            }
            case 8: {
                parseRestoreTlv(deviceBean, tlvData);
                break;
            }
            case 9: {
                parseToggleTlv(deviceBean, tlvData);
                break;
            }
            case 10: {
                parseSceneTlv(deviceBean, tlvData);
                break;
            }
            case 7: {
                parseGroupListTlv(deviceBean, tlvData);
                break;
            }
            case 4: {
                parseGroupNameTlv(deviceBean, tlvData);
                break;
            }

            case 5: {
                parseSensorTlv(deviceBean, tlvData);
                break;
            }

            // The type byte is signed, so case -3 matches 0xFD on the wire.
            case -3: { // reboot and mesh change counters
                if(tlvLen < 4) {
                    PlLog.e("MeshFunc", "tlvCounter len err "+tlvLen);
                    break;
                }
                deviceBean.reboot_times = Util.byte2short2int(tlvData, 0);
                deviceBean.mesh_changed_times = Util.byte2short2int(tlvData, 2);
                break;
            }

            case 6: {
                parseUnitNameTlv(deviceBean, tlvData);
                break;
            }

            default: {
                if(null != MeshService.getInstance().mCallback) {
                    MeshService.getInstance().mCallback.onPingStatusVendorHandler(deviceBean, type, offset, pData, tlvLen);
                }else {
                    PlLog.d("MeshFunc", "vendor: "+Util.byte2HexStr(pData, offset, offset + tlvLen));
                }
                break;
            }
        }
    }

    static private void handleLowPowerStatus(final PacketSource addr, byte type, short offset, byte[] pData, int tlvLen) {
        byte[] tlvData = new byte[tlvLen];
        System.arraycopy(pData, offset, tlvData, 0, tlvLen);

        switch (type) {
            case 0: {
                // app id(2) + version(2) + company id(2) + product id(2) + bt addr, at least 11 bytes
                if(tlvLen >= 11 && null != MeshService.getInstance().mCallback) {
                    MeshService.getInstance().mCallback.onLowPowerDeviceFound(Util.byte2BtAddr(addr.addr, 0, 6),
                            Util.byte2short(tlvData, 0) & 0xffff, tlvData[2] & 0xff, tlvData[3] & 0xff,
                            Util.byte2short(tlvData, 4) & 0xffff, Util.byte2short(tlvData, 6) & 0xffff,
                            Util.byte2short(tlvData, 8) & 0xffff);
                }else {
                    PlLog.d("MeshFunc", "lp ping status ignore: "+Util.byte2HexStr(tlvData));
                }

                break;
            }

            default: {
                PlLog.d("MeshFunc", "lp ping status default: "+Util.byte2HexStr(tlvData));
                break;
            }
        }
    }

    private void processPingTlvs(final PacketSource adr, short offset, byte[] data, short len) {
        DeviceBean deviceBean = new DeviceBean();

        deviceBean.rtt = System.currentTimeMillis() - MeshService.startTime;
        if(1 == adr.addrType || 3 == adr.addrType) {
            System.arraycopy(adr.addr, 0, deviceBean.vAddr, 0, 4);
        }

        // At least 4 bytes must remain (length, type and some payload) before another TLV is read.
        while(len - offset > 3) {
            int tlvLen = data[offset++] & 0xff;
            byte type = data[offset++];

            // A TLV's length byte counts its type byte plus the payload, so the payload is tlvLen
            // - 1 bytes. For example, 05 02 61 62 63 64 is type 2 with a 4-byte name. A length of
            // 0, or a payload that runs past len or past the array, stops parsing; TLVs already
            // dispatched keep their effect.
            if(tlvLen < 1 || tlvLen - 1 > len - offset || tlvLen - 1 > data.length - offset) {
                PlLog.e("MeshFunc", "tlv len err "+tlvLen);
                break;
            }
            dispatchTlv(deviceBean, type, offset, data, tlvLen - 1);
            offset += tlvLen - 1;
        }
        deviceBean.print();

        // If no basic TLV (type 0) set appId, companyId and productId, the device is not added;
        // all three being zero counts as missing.
        if(0 == deviceBean.appId && 0 == deviceBean.companyId && 0 == deviceBean.productId) {
            PlLog.e("MeshFunc","basic not get, " + Util.byte2HexStr(data, offset, offset + len));
            return;
        }
        addDeviceToList(deviceBean);
    }

    private void processLowPowerTlvs(final PacketSource adr, short offset, byte[] data, short len) {
        // Same framing as ping TLVs: the length byte covers the type byte plus the payload.
        while(len - offset > 3) {
            int tlvLen = data[offset++] & 0xff;
            byte type = data[offset++];

            if(tlvLen < 1 || tlvLen - 1 > len - offset || tlvLen - 1 > data.length - offset) {
                PlLog.e("MeshFunc", "lp tlv len err "+tlvLen);
                break;
            }
            handleLowPowerStatus(adr, type, offset, data, tlvLen - 1);
            offset += tlvLen - 1;
        }
    }

    static private void handleSensorData(final PacketSource adr, byte[] data) {
        int offset = 0;
        // Same length/type framing over the whole array. Only types 1 and 2 are forwarded; other
        // types are skipped by their length.
        while(data.length - offset >= 3) {
            int datalen = data[offset++] & 0xff;
            byte type = data[offset++];
            if(datalen < 1 || datalen - 1 > data.length - offset) {
                PlLog.e("MeshFunc", "sensor data len err "+datalen);
                break;
            }
            if(1 == type || 2 == type) {
                MeshService.getInstance().mCallback.onSensorDataReceived(adr.addrType, adr.addr, type, Util.subBytes(data, offset, datalen - 1));
            }
            offset += datalen - 1;
        }
    }

}
