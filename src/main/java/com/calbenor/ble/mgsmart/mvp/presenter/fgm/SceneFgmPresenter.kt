/*
 * Presenter for the scene list. It builds the list from cached service data, either for one room
 * or for all rooms, and runs a scene on click. A click is rate-limited, triggers a vibration and a
 * mesh scene command, and then logs a history message on the RxBus and through a save request.
 */
package com.calbenor.ble.mgsmart.mvp.presenter.fgm

import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BasePresenter
import com.calbenor.ble.mgsmart.entity.ResultBean
import com.calbenor.ble.mgsmart.entity.app.HistoryMsgBean
import com.calbenor.ble.mgsmart.entity.app.RoomBean
import com.calbenor.ble.mgsmart.entity.app.SceneBean
import com.calbenor.ble.mgsmart.entity.bus.BusBean
import com.calbenor.ble.mgsmart.entity.bus.RxBus
import com.calbenor.ble.mgsmart.model.bc.DeviceModel
import com.calbenor.ble.mgsmart.model.network.BaseRequestBack
import com.calbenor.ble.mgsmart.mvp.iv.fgm.ISceneFgm
import com.calbenor.ble.mgsmart.utils.AppCommUtil
import com.calbenor.ble.mgsmart.utils.CacheData
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil
import io.reactivex.disposables.Disposable

class SceneFgmPresenter : BasePresenter<ISceneFgm>() {
    private var deviceMode = DeviceModel()
    /**
     * Time of the last click in milliseconds. Starting at 0 lets the first click through.
     */
    private var oleTime = 0L

    //防止刷屏
    private val intervalTime = 800L

    //发送log
    fun sendLog(scene: SceneBean) {
        val msg = HistoryMsgBean().apply {
            this.targetType = 2;
            this.functionType = 6;
            this.content = "场景：${scene.sceneName} 已执行"
        }
        // Posted on the bus before the save request, so the message is published whatever the save
        // returns. The save callbacks ignore every outcome.
        RxBus.get().post(BusBean(R.id.home_msg_event).setObj(msg))
        deviceMode.saveLog(msg, mView.mContext(), object : BaseRequestBack<Any>() {
            override fun requestSuccess(result: ResultBean<Any>) {
            }

            override fun requestError(throwable: Throwable) {

            }

            override fun requestComplete() {
            }

            override fun requestBefore(d: Disposable) {

            }
        })
    }

    //刷新数据
    fun refreshData(selRoom: RoomBean?) {
        val listData = arrayListOf<SceneBean>()
        // Keyed by scene id, so a scene found in several rooms appears once, at its first
        // position. A null selRoom includes every room.
        val map = linkedMapOf<Long, SceneBean>()
        val oldList = CacheData.getInstance().serviceData
        oldList?.forEach {
            it.roomList.forEach { roomBean ->
                if (null == selRoom || selRoom.id == roomBean.id) {
                    roomBean.sceneList.forEach { sceneBean ->
                        if (!map.containsKey(sceneBean.id)) {
                            map[sceneBean.id] = sceneBean
                        }
                    }
                }
            }
        }
        map.forEach {
            listData.add(it.value)
        }
        mView.onListChange(listData)
    }

    fun clickItem(sceneBean: SceneBean) {
//        防止刷屏
        val curTime = System.currentTimeMillis()
        // A click within 800 ms of the previous one is rejected and still resets the timer, so
        // steady fast clicking keeps being rejected. For example, clicks at 0, 500 and 1000 ms
        // run, reject, reject.
        if (curTime - oleTime < intervalTime) {
            oleTime = curTime
            mView.showToast("您点击太频繁了")
            return
        }
        oleTime = curTime
        AppCommUtil.vibrate()
        //执行场景
        MeshUtil.getInstance().sendScene(sceneBean.sceneId)
        //发送log
        sendLog(sceneBean)
        mView.doItemClickBg()
    }
}
