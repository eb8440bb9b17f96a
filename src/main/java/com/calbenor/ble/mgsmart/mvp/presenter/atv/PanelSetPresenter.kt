/*
 * Reads and writes one panel's settings for the IPanelSet view. loadPanelData queries the device
 * itself through VendorInsona, while getPanelConfig, syncPanelData and updatePanelOption go
 * through PanelModel to the server. Each request's disposable is registered with addDisposable, so
 * pending calls are tied to the presenter's lifetime. Config and sync responses carry the panel
 * record under the "devicePanel" key.
 */
package com.calbenor.ble.mgsmart.mvp.presenter.atv

import com.calbenor.ble.mgsmart.base.BasePresenter
import com.calbenor.ble.mgsmart.entity.ResultBean
import com.calbenor.ble.mgsmart.entity.app.PanelDataBean
import com.calbenor.ble.mgsmart.model.bc.PanelModel
import com.calbenor.ble.mgsmart.model.network.BaseRequestBack
import com.calbenor.ble.mgsmart.mvp.iv.atv.IPanelSet
import com.calbenor.ble.mgsmart.utils.vendor.VendorInsona
import io.reactivex.disposables.Disposable

/**
 * Description 面板设置P层
 */
class PanelSetPresenter : BasePresenter<IPanelSet>() {
    private val panelModel = PanelModel()

    /**
     *  获取当前面板数据
     */
    fun loadPanelData() {
        VendorInsona.getInstance().getSwitchSetting(mView.getDevice().vAddr)
    }

    /**
     *  获取面板配置信息
     */
    fun getPanelConfig() {
        // On code 200, the returned panel record goes to setServicePanelData and its
        // panelConfigList goes to setSwitchConfig. A missing key or data updates nothing, and a
        // non-200 code shows no message here.
        panelModel.getPanelSwitchConfig(mView.getDevice(), mView.mContext(), object : BaseRequestBack<Map<String, PanelDataBean>>() {
            override fun requestBefore(d: Disposable) {
                addDisposable(d)
                mView.showProgress("正在读取面板配置信息...")
            }

            override fun requestError(throwable: Throwable) {
                mView.showErr(throwable.message ?: "数据读取失败")
            }

            override fun requestComplete() {
                mView.hintProgress()
            }

            override fun requestSuccess(result: ResultBean<Map<String, PanelDataBean>>) {
                if (result.code == 200) {
                    result.data?.let {
                        val data = it["devicePanel"]
                        data?.let {
                            mView.setServicePanelData(data)
                            mView.setSwitchConfig(it.panelConfigList)
                        }
                    }
                }
            }
        })
    }

    /**
     *  同步设置面板
     */
    fun syncPanelData() {

        // Sends the view's current panel data for the device. On success, the server's returned
        // copy replaces the view's stored server data, so the view reflects what was saved.
        panelModel.savePanelOptions(mView.getDevice(), mView.getPanelData(), mView.mContext(), object : BaseRequestBack<Map<String, PanelDataBean>>() {
            override fun requestBefore(d: Disposable) {
                addDisposable(d)
            }

            override fun requestError(throwable: Throwable) {
                mView.showErr(throwable.message ?: "同步失败")
            }

            override fun requestComplete() {
                mView.hintProgress()
            }

            override fun requestSuccess(result: ResultBean<Map<String, PanelDataBean>>) {
                if (result.code == 200) {
                    result.data?.let {
                        it["devicePanel"]?.let { data -> mView.setServicePanelData(data) }
                    }
                } else {
                    mView.showErr(result.msg)
                }
            }
        })
    }

    /**
     *  跟新面板参数
     */
    fun updatePanelOption(id: Long, sleepLevel: Int, wakeUpLevel: Int, timer: Int, keyLevel: Int) {
        // Only failures reach the view: a thrown error or a non-200 code shows a message, while
        // success and completion change nothing on screen.
        panelModel.updatePanelOptions(id, sleepLevel, wakeUpLevel, timer, keyLevel, mView.mContext(), object : BaseRequestBack<Any>() {
            override fun requestBefore(d: Disposable) {
                addDisposable(d)
            }

            override fun requestError(throwable: Throwable) {
                mView.showErr(throwable.message ?: "更新失败")
            }

            override fun requestComplete() {

            }

            override fun requestSuccess(result: ResultBean<Any>) {
                if (result.code != 200) {
                    mView.showErr(result.msg)
                }
            }
        })
    }

}
