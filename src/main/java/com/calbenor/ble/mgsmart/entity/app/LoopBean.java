package com.calbenor.ble.mgsmart.entity.app;

import com.ralrirex.connectedmesh.lib.util.DeviceBean;

/**
 * One unit (loop) of a device: its unitIndex picks the unit, unitId is the server's record of it.
 */
public class LoopBean extends MGDeviceBean {

    private long unitId;
    private String unitName;
    private String roomName;
    private transient MGDeviceBean device;
    private transient MGDeviceBean deviceInfo;

    public LoopBean() {
    }

    public LoopBean(DeviceBean bean) {
        super(bean);
    }

    public long getUnitId() {
        return unitId;
    }

    public String getUnitName() {
        return unitName;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }

    public String getRoomName() {
        return roomName;
    }

    /** The loop's own name, or the device's name when it has none. */
    public String getShowName() {
        return unitName == null || unitName.isEmpty() ? deviceName : unitName;
    }

    public MGDeviceBean getDevice() {
        return device;
    }

    public void setDevice(MGDeviceBean device) {
        this.device = device;
    }

    /** The device this loop belongs to. */
    public MGDeviceBean getParent() {
        return device != null ? device : deviceInfo;
    }

    public MGDeviceBean getDeviceInfo() {
        return deviceInfo;
    }

    public void setDeviceInfo(MGDeviceBean deviceInfo) {
        this.deviceInfo = deviceInfo;
    }
}
