/*
 * Mutable holder that bundles a device's record, its scenes, its panel data and its panel switch
 * configurations. Each setter stores the caller's reference, and each getter returns it as is.
 */
package com.calbenor.ble.mgsmart.entity.app;

import java.util.List;

/**
 * Everything the server holds about a device that is to be replaced.
 */
public class DevAllInfoBean {

    private MGDeviceBean mgDeviceBean;
    private List<SceneBean> sceneList;
    private PanelDataBean panelDataBean;
    private List<PanelSwitchConfigBean> panelSwitchConfigBeans;

    public MGDeviceBean getMgDeviceBean() {
        return mgDeviceBean;
    }

    public void setMgDeviceBean(MGDeviceBean mgDeviceBean) {
        this.mgDeviceBean = mgDeviceBean;
    }

    /**
     * May return null when not set; unlike FloorBean and GroupBean, no empty list is created here.
     */
    public List<SceneBean> getSceneList() {
        return sceneList;
    }

    public void setSceneList(List<SceneBean> sceneList) {
        this.sceneList = sceneList;
    }

    public PanelDataBean getPanelDataBean() {
        return panelDataBean;
    }

    public void setPanelDataBean(PanelDataBean panelDataBean) {
        this.panelDataBean = panelDataBean;
    }

    public List<PanelSwitchConfigBean> getPanelSwitchConfigBeans() {
        return panelSwitchConfigBeans;
    }

    public void setPanelSwitchConfigBeans(List<PanelSwitchConfigBean> panelSwitchConfigBeans) {
        this.panelSwitchConfigBeans = panelSwitchConfigBeans;
    }
}
