/*
 * Describes one function a panel button can carry: a display name, an address type byte, a
 * function byte and an int parameter, optionally tagged with a device type.
 */
package com.calbenor.ble.mgsmart.entity.app;

public class PanelBtnFuncBean {

    private DeviceType deviceType;
    private String showName;
    private byte addr_type;
    private byte func;
    private int para;


    public PanelBtnFuncBean() {
    }

    /**
     * Leaves deviceType null, so getDevType returns null for beans built this way.
     */
    public PanelBtnFuncBean(String showName, byte addr_type, byte func, int para) {
        this.showName = showName;
        this.addr_type = addr_type;
        this.func = func;
        this.para = para;
    }

    public PanelBtnFuncBean(DeviceType deviceType, String showName, byte addr_type, byte func, int para) {
        this.deviceType = deviceType;
        this.showName = showName;
        this.addr_type = addr_type;
        this.func = func;
        this.para = para;
    }

    public DeviceType getDevType() {
        return deviceType;
    }

    public String getShowName() {
        return showName;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    public byte getAddr_type() {
        return addr_type;
    }

    public void setAddr_type(byte addr_type) {
        this.addr_type = addr_type;
    }

    /**
     * Widens the stored byte to int with sign extension, so a byte set from 0x80 comes back as
     * -128, not 128.
     */
    public int getFunc() {
        return func;
    }

    public void setFunc(byte func) {
        this.func = func;
    }

    public int getPara() {
        return para;
    }

    public void setPara(int para) {
        this.para = para;
    }
}
