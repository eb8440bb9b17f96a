/*
 * Holds what is known about one mesh device: its addresses, product identity and version, the
 * state of each unit, vendor data, sensor settings, links and diagnostic counters. The nested
 * classes are plain value holders grouped under UnitInfo or the bean. setVendorData and the sensor
 * setters update entries in place by key. compareTo orders beans by rtt and then by Bluetooth
 * address, so a sorted list puts the smallest round-trip time first.
 */
package com.ralrirex.connectedmesh.lib.util;

import java.util.ArrayList;
import java.util.List;

/**
 * One mesh device as its ping answer and later status packets describe it. The device list is
 * kept sorted by round-trip time, nearest first.
 */
public class DeviceBean implements Comparable<DeviceBean> {

    public static class Ctl {
        public int lightness;
        public int temperature;
        public int deltaUv;
    }

    public static class Hsl {
        public int lightness;
        public int hue;
        public int saturation;
    }

    public static class SensorSetting {
        public byte property;
        public boolean onoff;
        public int sensitivity;
    }

    public static class SensorCadence {
        public int publishPeriod;
        public short periodDivisor;
        public short deltaDown;
        public short deltaUp;
        public short minInterval;
        public short fastLow;
        public short fastHigh;
    }

    public static class AstroClock {
        public int index;
        public int offsetMinute;
        public int funcId;
        public byte[] funcPara = new byte[6];
    }

    public static class QuickLink {
        public String vaddr;
        public String scVaddr;
    }

    public static class VendorData {
        public String type;
        public String data;
    }

    /** State of one unit (loop) of the device. */
    public static class UnitInfo {
        public String name = "";
        public int functionId;
        public List<Integer> functionList = new ArrayList<>();
        public boolean onoff;
        public int level;
        public Ctl ctl = new Ctl();
        public Hsl hsl = new Hsl();
        public int restoreFunctionId;
        public int restoreLevel;
        public Ctl restoreCtl = new Ctl();
        public Hsl restoreHsl = new Hsl();
        public boolean levelToggleUP;
        public boolean temperatureToggleUP;
        /**
         * Starts at 0xFFFF, which as a short reads as -1.
         */
        public short sceneToggle = (short) 0xFFFF;
        public List<Integer> groupList = new ArrayList<>();
        public List<SensorSetting> sensorList = new ArrayList<>();
    }

    /**
     * getvAddr hands out this array itself, so a caller writing into it changes the bean; setvAddr
     * stores a copy.
     */
    public byte[] vAddr = new byte[4];
    public String btAddrStr = "";
    private String deviceName = "";
    public String meshName = "";
    public int appId;
    /**
     * Signed shorts; readers mask them with 0xffff, so 0x8001 reads as 32769 rather than -32767.
     */
    public short companyId;
    public short productId;
    public byte versionMajor;
    public byte versionMinor;
    public String ver = "";
    public int appearance;
    public int unitNum;
    public List<UnitInfo> unitInfoList = new ArrayList<>();
    public String vendorData = "";
    public List<VendorData> vendorList = new ArrayList<>();
    public long rtt;
    public long rtt2;
    public int rssi;
    public int setting_rssi;
    public List<String> child_rssi_list = new ArrayList<>();
    public List<QuickLink> linkList = new ArrayList<>();
    public int reboot_times;
    public int mesh_changed_times;
    public String logLevel = "";
    public String mlibVer = "";
    public String signStatus = "";

    public byte[] getvAddr() {
        return vAddr;
    }

    public void setvAddr(byte[] vAddr) {
        // Cloning keeps later changes to the caller's array out of the bean; a null argument
        // throws.
        this.vAddr = vAddr.clone();
    }

    public String getBtAddrStr() {
        return btAddrStr;
    }

    public void setBtAddrStr(String btAddrStr) {
        this.btAddrStr = btAddrStr;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setRtt(long rtt) {
        this.rtt = rtt;
    }

    /** Sets the entry named type in vendorList, adding it when missing. */
    public void setVendorData(String type, String data) {
        // The first entry whose type equals the given one is updated, so a type added only through
        // this method appears once.
        for (VendorData entry : vendorList) {
            if (entry.type.equals(type)) {
                entry.data = data;
                return;
            }
        }
        VendorData entry = new VendorData();
        entry.type = type;
        entry.data = data;
        vendorList.add(entry);
    }

    private SensorSetting findSensor(byte property, int unit) {
        // An out-of-range unit gives null, so both sensor setters do nothing; with two units, unit
        // 2 is ignored.
        if (unit < 0 || unit >= unitInfoList.size()) {
            return null;
        }
        for (SensorSetting sensor : unitInfoList.get(unit).sensorList) {
            // The first sensor of the unit with a matching property byte is the one changed.
            if (sensor.property == property) {
                return sensor;
            }
        }
        return null;
    }

    public void setSensorOnoff(byte property, int unit, boolean onoff) {
        SensorSetting sensor = findSensor(property, unit);
        if (sensor != null) {
            sensor.onoff = onoff;
        }
    }

    public void setSensorSensitivity(byte property, int unit, int sensitivity) {
        SensorSetting sensor = findSensor(property, unit);
        if (sensor != null) {
            sensor.sensitivity = sensitivity;
        }
    }

    public void print() {
        StringBuilder units = new StringBuilder();
        for (int i = 0; i < unitInfoList.size(); i++) {
            UnitInfo unit = unitInfoList.get(i);
            units.append(" [").append(i).append(" f").append(unit.functionId).append(" on ").append(unit.onoff)
                    .append(" lv ").append(unit.level).append(" groups ").append(unit.groupList).append(']');
        }
        PlLog.d("DeviceBean", btAddrStr + " " + Util.byte2HexStr(vAddr) + " " + deviceName + " ver " + ver
                + " cid " + (companyId & 0xffff) + " pid " + (productId & 0xffff) + " rtt " + rtt + units);
    }

    @Override
    public int compareTo(DeviceBean other) {
        // Long.compare avoids the overflow that subtracting rtts could cause: rtt 30 against 45
        // gives -1. Ties fall back to the address, and String.valueOf turns a null address into
        // "null" instead of throwing.
        int byRtt = Long.compare(rtt, other.rtt);
        return byRtt != 0 ? byRtt : String.valueOf(btAddrStr).compareTo(String.valueOf(other.btAddrStr));
    }
}
