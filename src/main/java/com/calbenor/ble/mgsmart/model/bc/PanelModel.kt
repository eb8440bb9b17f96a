/*
 * Maps panel settings and button configuration onto request bodies for the panel endpoints, each
 * sent through the inherited request helper with the caller's tag and callback. Local names are
 * renamed to the server's keys on the way out: sleepLevel becomes dormancyLevel, wakeUpLevel
 * becomes awakenLevel and the wake-up timer becomes awakenTime. Two methods share the same
 * switch-config update endpoint and differ only in how many fields they send.
 */
package com.calbenor.ble.mgsmart.model.bc

import com.calbenor.ble.mgsmart.base.BaseModel
import com.calbenor.ble.mgsmart.entity.app.MGDeviceBean
import com.calbenor.ble.mgsmart.entity.app.PanelDataBean
import com.calbenor.ble.mgsmart.entity.app.PanelSwitchConfigBean
import com.calbenor.ble.mgsmart.model.network.BaseRequestBack

class PanelModel: BaseModel() {

    /**
     * Keyed by the device's deviceId, whereas updatePanelOptions sends the same four settings
     * keyed by the panel's own id.
     */
    fun savePanelOptions(dev: MGDeviceBean, panelData: PanelDataBean, tag: Any, callback: BaseRequestBack<Map<String, PanelDataBean>>){
        val map = mutableMapOf<String, Any>()
        map["deviceId"] = dev.id
        map["dormancyLevel"] = panelData.sleepLevel
        map["awakenLevel"] = panelData.wakeUpLevel
        map["awakenTime"] = panelData.wakeUpTimer
        map["keyLevel"] = panelData.keyLevel
        request(mApi.savePanelOption(map),tag,callback)
    }

    fun getPanelSwitchConfig(dev: MGDeviceBean, tag: Any, callback: BaseRequestBack<Map<String, PanelDataBean>>){
        val map = mutableMapOf<String, Any>()
        map["deviceId"] = dev.id
        request(mApi.getPanelSwitchConfig(map),tag,callback)
    }

    fun updatePanelOptions(id: Long, sleepLevel: Int, wakeUpLevel: Int, timer: Int, keyLevel: Int, tag: Any, callback: BaseRequestBack<Any>){
        val map = mutableMapOf<String, Any>()
        map["id"] = id
        map["dormancyLevel"] = sleepLevel
        map["awakenLevel"] = wakeUpLevel
        map["awakenTime"] = timer
        map["keyLevel"] = keyLevel
        request(mApi.updatePanelOption(map),tag,callback)
    }

    /**
     * Sends all ten fields, with id and the button fields taken from swConfig and panelId taken
     * from the argument.
     */
    fun savePanelSwitchConfig(panelId: Long, swConfig: PanelSwitchConfigBean, tag: Any, callback: BaseRequestBack<Any>){
        val map = mutableMapOf<String, Any>()
        map["id"] = swConfig.id
        map["panelId"] = panelId
        map["allId"] = swConfig.allId
        map["btnName"] = swConfig.btnName
        map["btnType"] = swConfig.btnType
        map["funType"] = swConfig.funType
        map["deviceType"] = swConfig.deviceType
        map["unitIndex"] = swConfig.unitIndex
        map["btnIndex"] = swConfig.btnIndex
        map["para"] = swConfig.para

        request(mApi.updatePanelSwitchConfig(map),tag,callback)
    }

    /**
     * Uses the same endpoint as savePanelSwitchConfig but sends only id, panelId, btnName and
     * btnIndex, so it renames one button without sending its other fields.
     */
    fun updatePanelName(panelId: Long, swId: Long, btnName: String, btnIndex: Int, tag: Any, callback: BaseRequestBack<Any>){
        val map = mutableMapOf<String, Any>()
        map["id"] = swId
        map["panelId"] = panelId
        map["btnName"] = btnName
        map["btnIndex"] = btnIndex

        request(mApi.updatePanelSwitchConfig(map),tag,callback)
    }
}
