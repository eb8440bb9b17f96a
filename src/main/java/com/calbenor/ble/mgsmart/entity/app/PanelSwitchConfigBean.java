/*
 * Holds one panel button's binding: which button and press type, what kind of target it controls,
 * the target's id and name, the channel, and the panel and controlled-device MAC addresses. The
 * target may also be carried as a device, group, scene or room bean; the class exposes them as
 * they are and does not check that the one present matches funType.
 */
package com.calbenor.ble.mgsmart.entity.app;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PanelSwitchConfigBean implements Serializable {

    /**
     * Starts at -1 rather than 0, and the class has no setter for it, so code that builds a config
     * locally sees -1.
     */
    private long id = -1L;
    // 指示这是第几个按钮
    private int btnIndex;
    // 显示名
    private String btnName;

    private long allId;
    // 按钮类型 0短按1长按
    private int btnType;
    //关联类型0设备1场景2分组3房间
    private int funType;
    @SerializedName("allName")
    private String targetName;
    private String deviceType;
    // 通道
    private int unitIndex;
    // 开关对象为设备时关联mac
    private String controlDevMac;
    // 面板mac
    @SerializedName("mac")
    private String panelMac;

    private int para;

    /**
     * These four related beans have getters only and nothing in this class assigns them, so each
     * may be null.
     */
    private MGDeviceBean device;
    private GroupBean group;
    private SceneBean scene;
    private RoomBean room;

    /**
     * The only constructor: it sets btnIndex to the zero-based keyIndex and btnName to the
     * one-based number as text, e.g. keyIndex 0 gives "1" and keyIndex 2 gives "3".
     */
    public PanelSwitchConfigBean(int keyIndex) {
        this.btnIndex = keyIndex;
        btnName = String.valueOf(keyIndex + 1);
    }

    public GroupBean getGroup() {
        return group;
    }

    public MGDeviceBean getDevice() {
        return device;
    }

    public SceneBean getScene() {
        return scene;
    }

    public RoomBean getRoom() {
        return room;
    }

    public int getBtnIndex() {
        return btnIndex;
    }

    public void setBtnIndex(int btnIndex) {
        this.btnIndex = btnIndex;
    }

    public String getBtnName() {
        return btnName;
    }

    public void setBtnName(String btnName) {
        this.btnName = btnName;
    }

    public long getAllId() {
        return allId;
    }

    public void setAllId(long allId) {
        this.allId = allId;
    }

    public int getBtnType() {
        return btnType;
    }

    public void setBtnType(int btnType) {
        this.btnType = btnType;
    }

    public int getFunType() {
        return funType;
    }

    public void setFunType(int funType) {
        this.funType = funType;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public int getUnitIndex() {
        return unitIndex;
    }

    public void setUnitIndex(int unitIndex) {
        this.unitIndex = unitIndex;
    }

    public long getId() {
        return id;
    }

    public int getPara() {
        return para;
    }

    public void setPara(int para) {
        this.para = para;
    }

    public String getTargetName() {
        return targetName;
    }

    public String getControlDevMac() {
        return controlDevMac;
    }

    public String getPanelMac() {
        return panelMac;
    }
}
