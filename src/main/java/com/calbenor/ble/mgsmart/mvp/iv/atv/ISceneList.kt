/*
 * The presenter supplies scenes and reports either a sort failure or the scene that was deleted.
 */
package com.calbenor.ble.mgsmart.mvp.iv.atv

import com.calbenor.ble.mgsmart.base.BaseView
import com.calbenor.ble.mgsmart.entity.app.SceneBean

interface ISceneList : BaseView {

    fun setSceneList(list: List<SceneBean>)
    fun sortError()

    fun delSuccess(sceneBean: SceneBean)
}
