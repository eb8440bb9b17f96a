/*
 * Copies an old device's setup onto a replacement device over the mesh, reporting progress to the
 * dialog view. initData must run first. writeBaseInfo then sends the name, groups, panel settings
 * and panel-button bindings from a background thread, pausing between sends. On completion it
 * starts writeNextScene, which applies each scene's stored device state in turn and hands the
 * scene to the view. saveScene stores the scene on the new device and moves to the next one. Once
 * the scene list is used up, the source device is deleted and the view is told to finish.
 */
package com.calbenor.ble.mgsmart.mvp.presenter.dlg

import com.calbenor.ble.mgsmart.base.BasePresenter
import com.calbenor.ble.mgsmart.entity.app.DevAllInfoBean
import com.calbenor.ble.mgsmart.entity.app.DeviceType
import com.calbenor.ble.mgsmart.entity.app.IControl
import com.calbenor.ble.mgsmart.entity.app.MGDeviceBean
import com.calbenor.ble.mgsmart.entity.app.SceneBean
import com.calbenor.ble.mgsmart.mvp.iv.dlg.IReplaceDevProgress
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

class RDProgressPresenter : BasePresenter<IReplaceDevProgress>() {
    /**
     * Pause in milliseconds after each mesh send; five button bindings that all send add at least
     * 1000 ms.
     */
    private val SEND_INTERVAL_TIME = 200L
    private var mScene: SceneBean? = null
    /**
     * Index of the next scene to apply in mDevInfo.sceneList. It only grows and is never reset, so
     * once every scene is done, a further writeNextScene call goes straight to onLastSceneResult.
     */
    private var mSceneIndex = 0

    private lateinit var mNewDevice: MGDeviceBean
    private lateinit var mDevInfo: DevAllInfoBean

    /**
     * Must be called before any other method, because mNewDevice and mDevInfo are lateinit and
     * reading them earlier throws UninitializedPropertyAccessException.
     */
    fun initData(newDev: MGDeviceBean, devInfo: DevAllInfoBean) {
        mDevInfo = devInfo
        mNewDevice = newDev
    }

    /**
     * The emitter runs on a new thread, so its Thread.sleep calls pause the sending rather than
     * the UI; progress and completion are delivered on the main thread.
     */
    fun writeBaseInfo() {
        Observable.create<String> {
            val sourceDeviceInfo = mDevInfo.mgDeviceBean
            //1.修改设备名
            it.onNext("正在复制基本信息...")
            // With no deviceBean the rename is skipped, but the pause that follows still runs.
            if (mNewDevice.deviceBean != null) {
                MeshUtil.getInstance().changeDeviceName(
                        mNewDevice.deviceBean!!,
                        sourceDeviceInfo.deviceName
                )
            }
            Thread.sleep(SEND_INTERVAL_TIME)
            //2.写入分组信息
            sourceDeviceInfo.loopList.forEachIndexed { index, loop ->
                mNewDevice.deviceBean?.let { devBean ->
                    if (devBean.unitInfoList.size > index) {
                        // One setGroup call per source loop whose index also exists in the new
                        // device's unitInfoList; a source with 3 loops and a new device with 2
                        // units gives two calls.
                        MeshUtil.getInstance().setGroup(mNewDevice, loop.groupIdsInService)
                    }
                }

            }

            //3.复制按键功能
            val productAttr = sourceDeviceInfo.productAttr
            // Only a panel source copies timer, brightness and button settings; every other type
            // goes straight to the step 3.1 copy.
            when (productAttr.deviceType) {
                DeviceType.panel -> {
                    // The timer and brightness sends are not followed by the interval pause,
                    // unlike the button sends.
                    val panelDataBean = mDevInfo.panelDataBean
                    //复制时间配置
                    MeshUtil.getInstance().sendPanelTimer(mNewDevice, panelDataBean.wakeUpTimer)
                    //复制UI亮度配置
                    MeshUtil.getInstance().sendPanelLevel(
                            mNewDevice,
                            panelDataBean.sleepLevel,
                            panelDataBean.wakeUpLevel
                    )

                    //复制按钮配置；分组、场景或房间缺失时跳过该按钮
                    configLoop@ for (panelConfigBean in panelDataBean.panelConfigList) {
                        // btnType 1 binds a device, 2 a group, 3 a scene, 4 a room by its
                        // roomGroupId. A missing device, group, scene or room only skips that
                        // button.
                        when (panelConfigBean.btnType) {
                            1 -> {
                                MeshUtil.getInstance().findDevice(panelConfigBean.controlDevMac)
                                        ?.let { controlDev ->
                                            val targetControlDev = MGDeviceBean(controlDev)
                                            MeshUtil.getInstance().sendPanelBtnFuncDev(
                                                    mNewDevice,
                                                    panelConfigBean.btnIndex,
                                                    targetControlDev,
                                                    panelConfigBean.funType
                                            )
                                            Thread.sleep(SEND_INTERVAL_TIME)
                                        }
                            }
                            2 -> {
                                panelConfigBean.group?.let {
                                    MeshUtil.getInstance().sendPanelBtnFuncGroup(
                                            mNewDevice,
                                            panelConfigBean.btnIndex,
                                            it.groupId,
                                            panelConfigBean.funType
                                    )
                                    Thread.sleep(SEND_INTERVAL_TIME)
                                } ?: continue@configLoop
                            }
                            3 -> {
                                // Scene bindings are sent without funType, unlike the device,
                                // group and room bindings.
                                panelConfigBean.scene?.let {
                                    MeshUtil.getInstance().sendPanelBtnFunScene(
                                            mNewDevice,
                                            panelConfigBean.btnIndex,
                                            it.sceneId
                                    )
                                    Thread.sleep(SEND_INTERVAL_TIME)
                                } ?: continue@configLoop
                            }
                            // A room binding reuses the group send, with the room's roomGroupId as
                            // the group id.
                            4 -> {
                                panelConfigBean.room?.let {
                                    MeshUtil.getInstance().sendPanelBtnFuncGroup(
                                            mNewDevice,
                                            panelConfigBean.btnIndex,
                                            it.roomGroupId,
                                            panelConfigBean.funType
                                    )
                                    Thread.sleep(SEND_INTERVAL_TIME)
                                } ?: continue@configLoop
                            }
                            else -> {
                            }
                        }
                    }
                }
                else -> {}
            }

            //3.1把源设备为控制设备的按键复制给新设备
            mDevInfo.panelSwitchConfigBeans?.let {
                // Panels elsewhere that had the source device as a button target are pointed at
                // the new device. A panel whose mac isn't found is skipped, with no pause.
                for (panelSwitchConfigBean in it) {
                    val panel = MeshUtil.getInstance().findDevice(panelSwitchConfigBean.panelMac)
                    if (panel != null) {
                        MeshUtil.getInstance().sendPanelBtnFuncDev(
                                MGDeviceBean(panel),
                                panelSwitchConfigBean.btnIndex,
                                mNewDevice,
                                panelSwitchConfigBean.funType
                        )
                        Thread.sleep(SEND_INTERVAL_TIME)
                    }
                }
            }

            // Reached only after every send above, so onWriteBaseComplete never fires while base
            // info is still being written.
            it.onComplete()
        }.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<String> {
                    override fun onComplete() {
                        mView.onWriteBaseComplete()
                        // Scene copying starts only here, so scenes are always applied after the
                        // base info.
                        writeNextScene()
                    }

                    override fun onNext(t: String) {
                        mView.onProgressChange(t)
                    }

                    override fun onError(e: Throwable) {

                    }

                    override fun onSubscribe(d: Disposable) {
                        // Registers the subscription with the base presenter so it can be disposed
                        // along with the presenter.
                        addDisposable(d)
                    }
                })

    }

    /**
     * Adds the scene id to the new device, then waits 1000 ms on a new thread and calls
     * writeNextScene on the main thread, giving the mesh time to store the scene before the next
     * one is applied.
     */
    fun saveScene(scene: SceneBean) {
        MeshUtil.getInstance().addDevScene(scene.sceneId, mNewDevice)
        val disposable = Observable.just(0)
                .delay(1000, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread())
                .subscribe {

                    writeNextScene()
                }
        addDisposable(disposable)
    }

    /**
     * Runs once after the last scene: the source device is passed to delDevice, then the view's
     * onComplete closes the flow.
     */
    fun onLastSceneResult() {
        MeshUtil.getInstance().delDevice(mDevInfo.mgDeviceBean)
        mView.onComplete()
    }

    fun writeNextScene() {
        // With 3 scenes, calls at indexes 0, 1 and 2 apply a scene and the fourth call sees 3 <= 3
        // and finishes. An empty list finishes on the first call.
        val listSize = mDevInfo.sceneList.size
        if (listSize <= mSceneIndex) {
            onLastSceneResult()
            return
        }

        mScene = mDevInfo.sceneList[mSceneIndex]
        mSceneIndex++
        val msg = String.format("正在复制场景:‘%s’", mScene?.sceneName)
        mView.onProgressChange(msg)
        Observable.create<String> {
            // Only the first device status of the scene is applied to the new device.
            val devStatus = mScene!!.sceneDeviceList[0]
            //1.应用开关状态
            when (mNewDevice.productAttr.deviceType) {
                // A light that is on gets on/off, lightness and colour temperature, with a pause
                // between each. A light that is off gets only the off command.
                DeviceType.light -> {
                    if (devStatus.isOpen) {
                        MeshUtil.getInstance()
                                .onOffSet(mNewDevice as IControl, devStatus.isOpen, 0x02)
                        Thread.sleep(SEND_INTERVAL_TIME)

                        //2.应用亮度
                        MeshUtil.getInstance().sendLevel(
                                mNewDevice as IControl,
                                devStatus.lightness,
                                0x02
                        )
                        Thread.sleep(SEND_INTERVAL_TIME)

                        //3.应用色温
                        MeshUtil.getInstance().sendTemperature(
                                mNewDevice as IControl,
                                devStatus.colorTemperatureLevel,
                                0x02
                        )
                    } else {
                        MeshUtil.getInstance()
                                .onOffSet(mNewDevice as IControl, devStatus.isOpen, 0x02)
                    }
                }
                // A panel takes only the on/off state; a curtain takes the stored lightness as its
                // level.
                DeviceType.panel -> {
                    MeshUtil.getInstance()
                            .onOffSet(mNewDevice as IControl, devStatus.isOpen, 0x02)
                }
                DeviceType.curtain -> {
                    MeshUtil.getInstance()
                            .sendLevel(mNewDevice as IControl, devStatus.lightness, 0x02)
                }
                else -> {

                }
            }

            // Fixed 2000 ms wait after the sends before the scene is reported to the view.
            Thread.sleep(2000)
            it.onComplete()
        }.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<String> {
                    // Completion only reports the scene to the view and does not advance
                    // mSceneIndex's loop itself; moving on comes from saveScene.
                    override fun onComplete() {
                        mScene?.let {
                            mView.onSceneStatus(it)
                        }
                    }

                    override fun onNext(t: String) {
                    }

                    // Any exception thrown while applying a scene skips to the next scene instead
                    // of ending the sequence.
                    override fun onError(e: Throwable) {
                        writeNextScene()
                    }

                    override fun onSubscribe(d: Disposable) {
                        addDisposable(d)
                    }
                })


    }

    override fun detachView() {
        super.detachView()

    }

}
