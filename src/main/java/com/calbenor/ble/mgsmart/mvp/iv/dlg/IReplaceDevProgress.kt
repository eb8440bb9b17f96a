/*
 * Callbacks through which device replacement reports progress text, base-write completion, overall
 * completion and a scene status that may be null.
 */
package com.calbenor.ble.mgsmart.mvp.iv.dlg

import com.calbenor.ble.mgsmart.base.BaseView
import com.calbenor.ble.mgsmart.entity.app.SceneBean

/**
 * 当前类注释：替换设备
 *
 */
interface IReplaceDevProgress : BaseView {
    /**
     * 向v层暴露的改变阻塞控件状态的方法
     *
     * @param msg -> 进度信息
     */
    fun onProgressChange(msg:String)

    fun onComplete()

    fun onWriteBaseComplete()

    fun onSceneStatus(scene:SceneBean?)
}
