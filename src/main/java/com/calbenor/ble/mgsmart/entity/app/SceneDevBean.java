/*
 * Records one device's target state within a scene: on/off, brightness, color temperature and
 * color, plus sensor readings and identity copied from the device. It can be built from a live
 * MGDeviceBean, snapshotting its state through DeviceUtil, or refreshed later with syncStateData
 * from its own loop data; the JSON keys switchType, deviceBrightness, deviceTemperature and
 * lightColor map onto the state fields.
 */
package com.calbenor.ble.mgsmart.entity.app;

import com.google.gson.annotations.SerializedName;
import com.calbenor.ble.mgsmart.utils.ble.DeviceUtil;
import com.ralrirex.connectedmesh.lib.util.Util;

public class SceneDevBean extends LoopBean {

    private long deviceId;
    /**
     * Defaults to true, so a scene device counts as on unless JSON or a setter says otherwise.
     */
    @SerializedName("switchType")
    private boolean isOpen = true;
    @SerializedName("deviceBrightness")
    private int lightness;
    @SerializedName("deviceTemperature")
    private int colorTemperature;
    @SerializedName("lightColor")
    private int color;

    private double temp;
    private double humidity;

    private int sceneId;

    public SceneDevBean() {
    }

    public SceneDevBean(MGDeviceBean device) {
        deviceId = device.id;
        address = device.address;
        deviceName = device.deviceName;
        // A LoopBean source keeps its channel index and name, and any other device gets unitIndex
        // -1; that index is passed to DeviceUtil below, so it must be set before the two lookups.
        if (device instanceof LoopBean deviceLoop) {
            setUnitName(deviceLoop.getUnitName());
            unitIndex = device.unitIndex;
        } else {
            unitIndex = -1;
        }
        appId = device.appId;
        productId = device.productId;
        companyId = device.companyId;

        isOpen = device.getOnOff();
        lightness = DeviceUtil.INSTANCE.getDevLevel(device, unitIndex);
        colorTemperature = DeviceUtil.INSTANCE.getDevColorTemperatureK(device, unitIndex);
    }

    /**
     * 同步状态数据
     */
    public void syncStateData() {
        // Does nothing while getDeviceBean returns null, leaving the previous state values as they
        // were.
        if (getDeviceBean() != null) {
            isOpen = getOnOff();
            lightness = DeviceUtil.INSTANCE.getDevLevel(this, getLoopIndex());
            colorTemperature = DeviceUtil.INSTANCE.getDevColorTemperatureK(this, getLoopIndex());
        }
    }

    public long getDeviceId() {
        return deviceId;
    }

    public boolean isOpen() {
        return isOpen;
    }

    public void setOpen(boolean open) {
        isOpen = open;
    }

    public int getLightness() {
        return lightness;
    }

    public int getLightnessPercent() {
        return Util.plLevel2Percent(lightness);
    }

    @Override
    public int getColorTemperatureLevel() {
        // Returns the stored colorTemperature value without conversion.
        return colorTemperature;
    }

    public void setColorTemperature(int colorTemperature) {
        this.colorTemperature = colorTemperature;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public double getTemp() {
        return temp;
    }

    public void setTemp(double temp) {
        this.temp = temp;
    }

    public double getHumidity() {
        return humidity;
    }

    public void setHumidity(double humidity) {
        this.humidity = humidity;
    }

    public int getSceneId() {
        return sceneId;
    }
}
