/*
 * Drives replacing one mesh device with another: it fetches the old device's stored details from
 * the server, asks the server to swap the old device for the new one, and replays the old device's
 * configuration onto the new device over the mesh. getOldDevInfo parses the server reply into a
 * DevAllInfoBean and hands it to the view. writeInfoToMesh takes such a bean and sends the
 * commands one after another on a background thread. replaceInNet refuses to run until the view
 * holds old device info, so the fetch must come first. reConnectMesh stops device adding and
 * reconnects the mesh after a delay.
 */
package com.calbenor.ble.mgsmart.mvp.presenter.atv

import com.blankj.utilcode.util.GsonUtils
import com.calbenor.ble.mgsmart.base.BasePresenter
import com.calbenor.ble.mgsmart.entity.ResultBean
import com.calbenor.ble.mgsmart.entity.app.DevAllInfoBean
import com.calbenor.ble.mgsmart.entity.app.DeviceType
import com.calbenor.ble.mgsmart.entity.app.IControl
import com.calbenor.ble.mgsmart.entity.app.MGDeviceBean
import com.calbenor.ble.mgsmart.entity.app.PanelDataBean
import com.calbenor.ble.mgsmart.entity.app.PanelSwitchConfigBean
import com.calbenor.ble.mgsmart.entity.app.SceneBean
import com.calbenor.ble.mgsmart.entity.app.SceneDevBean
import com.calbenor.ble.mgsmart.model.bc.DeviceModel
import com.calbenor.ble.mgsmart.model.network.BaseRequestBack
import com.calbenor.ble.mgsmart.mvp.iv.atv.IReplaceDev
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class ReplaceDevPresenter : BasePresenter<IReplaceDev>() {

    /**
     * Holds the pending delayed reconnect; it is disposed before a new one is scheduled, so this
     * presenter has at most one pending reconnect.
     */
    private var addDeviceDisposable: Disposable? = null

    private var deviceModel: DeviceModel = DeviceModel()

    //批量发送指令，时间间隔 - 毫秒
    private val SEND_INTERVAL_TIME: Long = 200

    fun getOldDevInfo() {
        // Each key present in the reply map is parsed into its typed field, and a missing key
        // leaves that field at the DevAllInfoBean default.
        deviceModel.getDeviceDetail(mView.getOldDevice(), mView.mContext(), object : BaseRequestBack<Map<String, Any>>() {
            override fun requestBefore(d: Disposable) {
                mView.showProgress("正在获取设备详细信息..")
            }

            override fun requestError(throwable: Throwable) {
                mView.showErr("设备信息获取失败")
            }

            override fun requestComplete() {
                mView.hintProgress()
            }

            override fun requestSuccess(result: ResultBean<Map<String, Any>>) {
                if (result.code == 200) {
                    val data = DevAllInfoBean()
                    // A 200 reply with null data returns here without notifying the view.
                    val da = result.data ?: return
                    try {
                        if (da.containsKey("device")) {
                            // The map value is untyped, so it is serialized back to JSON and
                            // parsed again to get a typed bean.
                            data.mgDeviceBean = GsonUtils.fromJson(GsonUtils.toJson(da["device"]), MGDeviceBean::class.java)
                        }
                        if (da.containsKey("sceneList")) {
                            data.sceneList = GsonUtils.fromJson(GsonUtils.toJson(da["sceneList"]), GsonUtils.getListType(SceneBean::class.java))
                        }
                        if (da.containsKey("devicePanel")) {
                            data.panelDataBean = GsonUtils.fromJson(GsonUtils.toJson(da["devicePanel"]), PanelDataBean::class.java)
                        }
                        if (da.containsKey("panelConfigList")) {
                            data.panelSwitchConfigBeans = GsonUtils.fromJson(GsonUtils.toJson(da["panelConfigList"]), GsonUtils.getListType(PanelSwitchConfigBean::class.java))
                        }
                        mView.onOldDevInfoReceiver(data)

                    } catch (e: Exception) {
                        e.printStackTrace()
                        mView.showErr("数据解析错误：" + e.message)
                    }
                } else {
                    mView.showErr(result.msg)
                }
            }

        })
    }

    fun replaceBefore() {
    }

    /**
     * 重新连接Mesh
     */
    fun reConnectMesh() {
        mView.showProgress("重连mesh网络...")
        // Device adding is stopped first, and the reconnect runs on the main thread 3 seconds
        // later.
        MeshUtil.getInstance().stopAddDevice()
        addDeviceDisposable?.dispose()
        addDeviceDisposable = Observable.just(0)
                .delay(3, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<Int> {
                    override fun accept(t: Int?) {
                        mView.hintProgress()
                        MeshUtil.getInstance().reConnectMesh()

                    }
                })
        addDisposable(addDeviceDisposable!!)
    }

    /**
     * 向服务器发送同步消息
     */
    fun replaceInNet() {
        // A missing new device returns silently, but missing old info is reported. The server call
        // uses getOldDevice, not the fetched info.
        if (mView.getNewDevice() == null) return
        if (mView.getOldDevInfo() == null) {
            mView.showErr("获取旧设备信息失败，请重新选择")
            return
        }
        //向服务器同步数据
        deviceModel.replaceDevice(mView.getOldDevice(), mView.getNewDevice()!!, mView.mContext(), object : BaseRequestBack<Any?>() {
            override fun requestBefore(d: Disposable) {
                mView.showProgress("正在替换中...")
            }

            override fun requestError(throwable: Throwable) {
                // This error path hides the progress itself; the success path relies on
                // requestComplete for that.
                mView.showErr(throwable.message ?: "替换失败")
                mView.hintProgress()
            }

            override fun requestComplete() {
                mView.hintProgress()
            }

            override fun requestSuccess(result: ResultBean<Any?>) {
                if (result.code == 200) {
                    mView.onServerReplaceSuccess()
                } else {
                    mView.showErr(result.msg)
                }
            }

        })
    }

    /**
     * 向mesh网络同步配置信息
     */
    fun writeInfoToMesh(info: DevAllInfoBean) {
        // The whole sequence runs inside one Observable.create on a new thread and blocks with
        // sleeps. It emits a single value at the end, which triggers onReplaceSuccess. The order
        // is groups, name, panel settings, other panels' buttons, scenes, and last the deletion of
        // the old device.
        val newDev = mView.getNewDevice() ?: return
        mView.showProgress("正在同步新设备...")
        Observable.create(ObservableOnSubscribe<Long> { emitter ->
            // 1、灯组
            var i = 0
            // setGroup runs only while the new device's unitInfoList has more than i entries. With
            // 3 old loops and 2 new units, it is called for i = 0 and 1 only, each time with the
            // whole new device.
            info.mgDeviceBean.loopList.forEach {
                if (newDev.deviceBean != null && newDev.deviceBean!!.unitInfoList.size > i) {
                    MeshUtil.getInstance().setGroup(newDev, it.groupIdsInService)
                }
                i++
            }
            Thread.sleep(SEND_INTERVAL_TIME)

            // 2、名称
            if (newDev.deviceBean != null) {
                MeshUtil.getInstance().changeDeviceName(newDev.deviceBean!!, info.mgDeviceBean.deviceName)
            }
            Thread.sleep(SEND_INTERVAL_TIME)

            // 面板-----------------------------------
            if (info.mgDeviceBean.productAttr.deviceType == DeviceType.panel) {
                val pd = info.panelDataBean
                //唤醒时间
                MeshUtil.getInstance().sendPanelTimer(newDev, pd.wakeUpTimer)
                //夜灯等级、唤醒等级
                MeshUtil.getInstance().sendPanelLevel(newDev, pd.sleepLevel, pd.wakeUpLevel)

                //按键，缺少目标时跳过该按键
                for (ps in pd.panelConfigList) {
                    // Type 1 binds to a device looked up by MAC, 2 to a group, 3 to a scene and 4
                    // to a room group. Any other value sends nothing. A continue skips that
                    // button's pause as well.
                    when (ps.btnType) {
                        1 -> {
                            // A device, group, scene or room that is missing skips only this
                            // button.
                            val devmac = MeshUtil.getInstance().findDevice(ps.controlDevMac)
                                    ?: continue
                            MeshUtil.getInstance().sendPanelBtnFuncDev(newDev, ps.btnIndex, MGDeviceBean(devmac), ps.funType)
                            Thread.sleep(SEND_INTERVAL_TIME)
                        }
                        2 -> {
                            MeshUtil.getInstance().sendPanelBtnFuncGroup(newDev, ps.btnIndex, ps.group?.groupId
                                    ?: continue, ps.funType)
                            Thread.sleep(SEND_INTERVAL_TIME)
                        }
                        3 -> {
                            MeshUtil.getInstance().sendPanelBtnFunScene(newDev, ps.btnIndex, ps.scene?.sceneId
                                    ?: continue)
                            Thread.sleep(SEND_INTERVAL_TIME)
                        }
                        4 -> {
                            MeshUtil.getInstance().sendPanelBtnFuncGroup(newDev, ps.btnIndex, ps.room?.roomGroupId
                                    ?: continue, ps.funType)
                            Thread.sleep(SEND_INTERVAL_TIME)
                        }
                    }
                }
            }

            //---其他面板上控制本设备的按键
            info.panelSwitchConfigBeans?.forEach {
                // Panels elsewhere whose buttons pointed at the old device are rebound to the new
                // device. A panel that findDevice cannot locate is skipped.
                MeshUtil.getInstance().findDevice(it.panelMac)?.let { dev ->
                    MeshUtil.getInstance().sendPanelBtnFuncDev(MGDeviceBean(dev), it.btnIndex, newDev, it.funType)
                    Thread.sleep(SEND_INTERVAL_TIME)
                }
            }

            // 情景
            info.sceneList?.forEach {
                // Only the first scene device entry supplies lightness, colour temperature and
                // on/off, and a scene with an empty list is skipped entirely.
                val sc = if (it.sceneDeviceList.isEmpty()) return@forEach else it.sceneDeviceList[0] as SceneDevBean
                MeshUtil.getInstance().sendLevel(newDev as IControl, sc.lightness.toInt(), 2.toByte())
                Thread.sleep(SEND_INTERVAL_TIME)
                MeshUtil.getInstance().sendTemperature(newDev as IControl, sc.colorTemperatureLevel.toInt(), 2.toByte())
                Thread.sleep(SEND_INTERVAL_TIME)
                MeshUtil.getInstance().onOffSet(newDev as IControl, sc.isOpen, 2.toByte())
                // The new device's state is set before addDevScene stores the scene. Each scene
                // costs 200 + 200 + 3000 + 2000 = 5400 ms, so three scenes add about 16 seconds.
                Thread.sleep(3000)
                MeshUtil.getInstance().addDevScene(it.sceneId, newDev)
                Thread.sleep(2000)
            }

            // The old device is removed from the mesh only after every step before it has
            // finished. An exception thrown earlier goes to onError instead, and the deletion is
            // skipped.
            MeshUtil.getInstance().delDevice(info.mgDeviceBean)
            emitter.onNext(1)
            emitter.onComplete()
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread())
                .subscribe(object : Observer<Long> {
                    override fun onComplete() {
                        mView.hintProgress()
                    }

                    override fun onSubscribe(d: Disposable) {
                        // The subscription is registered through addDisposable, the same method
                        // reConnectMesh uses for its timer.
                        addDisposable(d)
                    }

                    override fun onNext(t: Long) {
                        mView.onReplaceSuccess()
                    }

                    override fun onError(e: Throwable) {
                        // An error shows its message here, and onReplaceSuccess is not called.
                        mView.showErr("替换失败：" + e.message)
                    }
                })
    }


}
