/*
 * Loads the current mesh's panel devices from the server, renames a device, and blinks a panel's
 * backlight so the user can find it. Network calls go through DeviceModel with BaseRequestBack
 * callbacks that report progress, errors and results to the IPanelList view. startFindDev runs a
 * 20-tick timer whose handle is kept in findTimer, so a restart or stopFindDev can cancel it. Both
 * the timer's normal completion and stopFindDev resend the sleep and wake-up levels held in the
 * view's panel data, so the panel does not stay on the blink level.
 */
package com.calbenor.ble.mgsmart.mvp.presenter.atv

import android.annotation.SuppressLint
import com.calbenor.ble.mgsmart.base.BasePresenter
import com.calbenor.ble.mgsmart.entity.ResultBean
import com.calbenor.ble.mgsmart.entity.app.DeviceType
import com.calbenor.ble.mgsmart.entity.app.MGDeviceBean
import com.calbenor.ble.mgsmart.model.bc.DeviceModel
import com.calbenor.ble.mgsmart.model.bc.PanelModel
import com.calbenor.ble.mgsmart.model.network.BaseRequestBack
import com.calbenor.ble.mgsmart.mvp.iv.atv.IPanelList
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil
import com.calbenor.ble.mgsmart.utils.vendor.VendorInsona
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.Comparator
import java.util.concurrent.TimeUnit

/**
 * Description 面板设备列表P层
 */
class PanelListPresenter : BasePresenter<IPanelList>() {
    private val panelModel = PanelModel()
    private val deviceModel = DeviceModel()

    fun getAllPanelDev() {
        // Requests only devices of the panel type in the current mesh.
        deviceModel.getAllDeviceByType(MeshUtil.getInstance().meshId, DeviceType.panel, mView.mContext(), object : BaseRequestBack<Map<String, Any>>() {
            override fun requestBefore(d: Disposable) {

            }

            override fun requestError(throwable: Throwable) {
                mView.showErr(throwable.message ?: "获取面板设备失败")
            }

            override fun requestComplete() {
                mView.hintProgress()
            }

            override fun requestSuccess(result: ResultBean<Map<String, Any>>) {
                if (result.code == 200) {
                    result.data?.let {
                        // The cast is unchecked. A missing or null "deviceList" entry becomes an
                        // empty list, so the view always receives a list.
                        var devList = it["deviceList"] as List<MGDeviceBean>?
                        if (devList == null) {
                            devList = arrayListOf()
                        }
                        //排序
                        mView.setPanelList(devList!!.sortedWith(Comparator { o1, o2 ->
                            (o1.deviceBean == null).compareTo(o2.deviceBean == null)
                        }))
                    }
                } else {
                    mView.showErr(result.msg)
                }
            }
        })
    }

    /**
     *  获取当前面板数据
     */
    fun loadPanelData() {
        // Asks the panel at the current device's vAddr for its switch settings. The address is
        // null when the view has no current device.
        VendorInsona.getInstance().getSwitchSetting(mView.getCurrentDev()?.vAddr)
    }

    /**
     *  修改设备名字
     *
     *  @name 修改的名称
     */
    fun updateDeviceName(mgDevice: MGDeviceBean, name: String) {
        deviceModel.updateDeviceName(MeshUtil.getInstance().meshId, mgDevice, name, mView.mContext(), object : BaseRequestBack<Any>() {
            override fun requestBefore(d: Disposable) {
                mView.showProgress("正在修改名字..")
            }

            override fun requestError(throwable: Throwable) {
                mView.showErr(throwable.message ?: "修改失败")
            }

            override fun requestComplete() {
                mView.hintProgress()
            }

            override fun requestSuccess(result: ResultBean<Any>) {
                if (result.code == 200) {
                    // The local mesh record is renamed only when a deviceBean exists. The page
                    // model and view are updated either way.
                    mgDevice.deviceBean?.let {
                        //更新本地
                        MeshUtil.getInstance().changeDeviceName(it, name)
                    }
                    //更新页面
                    mgDevice.deviceName = name
                    mView.showSuccess("修改成功！")
                    mView.updateNameSuccess(mgDevice)
                } else {
                    mView.showErr(result.msg)
                }
            }
        })
    }

    //查找设备的定时器
    @SuppressLint("CheckResult")
    private var findTimer: Disposable? = null

    /**
     *  开启定时不断发指令让面板背光闪烁
     */
    @SuppressLint("CheckResult")
    fun startFindDev() {
        // Cancels any earlier blink run so two sequences cannot interleave their backlight
        // commands.
        findTimer?.dispose()
        //第一步立即执行
        Observable.intervalRange(0, 20, 0, 500, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : Observer<Long> {
            override fun onComplete() {
                // The timer ran to its end, so the stored levels are resent, defaulting to 0 when
                // the view has no panel data.
                val sleepLevel = mView.getCurrentDevPanelData()?.sleepLevel ?: 0
                val wakeUpLevel = mView.getCurrentDevPanelData()?.wakeUpLevel ?: 0
                VendorInsona.getInstance().setBgLevel(mView.getCurrentDev()?.vAddr, sleepLevel.toShort(), wakeUpLevel.toShort())
                mView.onFindDevComplete()
            }

            override fun onSubscribe(d: Disposable) {
                // The handle is kept for stopFindDev and registered with the presenter so that
                // teardown also cancels it.
                findTimer = d
                addDisposable(d)
            }

            // Holds per-subscription blink state, starting at 0.
            private var percent = 0
            override fun onNext(t: Long) {
                //闪烁
                percent = if (percent > 0) 0 else 100
                // 100 * 0xFFFF / 100 = 65535, which toShort turns into -1 (bits 0xFFFF); 0 stays
                // 0. The intermediate value 6,553,500 fits in an Int.
                val sleepLevel = percent * 0xFFFF / 100
                val wakeUpLevel = mView.getCurrentDevPanelData()?.wakeUpLevel ?: 0
                VendorInsona.getInstance().setBgLevel(mView.getCurrentDev()?.deviceBean?.vAddr, sleepLevel.toShort(), wakeUpLevel.toShort())
            }

            override fun onError(e: Throwable) {}
        })
    }

    fun stopFindDev() {
        // Disposing the timer stops onComplete from running, so this resend is the only restore
        // when the search is stopped early.
        val sleepLevel = mView.getCurrentDevPanelData()?.sleepLevel ?: 0
        val wakeUpLevel = mView.getCurrentDevPanelData()?.wakeUpLevel ?: 0
        VendorInsona.getInstance().setBgLevel(mView.getCurrentDev()?.vAddr, sleepLevel.toShort(), wakeUpLevel.toShort())
        findTimer?.dispose()
    }

}
