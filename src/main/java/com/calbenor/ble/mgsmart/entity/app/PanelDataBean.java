/*
 * Carries a panel's brightness settings and its list of button configurations as read by Gson,
 * whose SerializedName tags map the JSON keys dormancyLevel, awakenLevel and awakenTime onto the
 * sleep, wake-up and timer fields. Level fields are kept raw; the percent getters convert them
 * through Util.plLevel2Percent on every call, so the stored level stays the source of truth.
 */
package com.calbenor.ble.mgsmart.entity.app;

import com.google.gson.annotations.SerializedName;
import com.ralrirex.connectedmesh.lib.util.Util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PanelDataBean implements Serializable {


    private long id;
    @SerializedName("dormancyLevel")
    private int sleepLevel;
    private List<PanelSwitchConfigBean> panelConfigList;
    /**
     * 按键亮度
     */
    @SerializedName("awakenLevel")
    private int wakeUpLevel;
    @SerializedName("awakenTime")
    private int wakeUpTimer;
    /**
     * 多键面板按键背光
     */
    private int keyLevel;


    /**
     * Returns a fresh empty list when the field is null without storing it, so items added to that
     * returned list do not reach the bean.
     */
    public List<PanelSwitchConfigBean> getPanelConfigList() {
        return panelConfigList == null ? new ArrayList<>() : panelConfigList;
    }

    public long getId() {
        return id;
    }

    public int getSleepLevel() {
        return sleepLevel;
    }

    public int getSleepPercent() {
        return Util.plLevel2Percent(sleepLevel);
    }

    public void setSleepLevel(int sleepLevel) {
        this.sleepLevel = sleepLevel;
    }

    public int getWakeUpLevel() {
        return wakeUpLevel;
    }

    public int getWakeUpPercent() {
        return Util.plLevel2Percent(wakeUpLevel);
    }

    public void setWakeUpLevel(int wakeUpLevel) {
        this.wakeUpLevel = wakeUpLevel;
    }

    public int getWakeUpTimer() {
        return wakeUpTimer;
    }

    public void setWakeUpTimer(int wakeUpTimer) {
        this.wakeUpTimer = wakeUpTimer;
    }

    public int getKeyLevel() {
        return keyLevel;
    }

    public void setKeyLevel(int keyLevel) {
        this.keyLevel = keyLevel;
    }
}
