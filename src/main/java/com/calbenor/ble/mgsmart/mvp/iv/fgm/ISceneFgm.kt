/*
 * View for the scene list, which receives list updates and a background item-click request.
 */
package com.calbenor.ble.mgsmart.mvp.iv.fgm

import com.calbenor.ble.mgsmart.base.BaseView
import com.calbenor.ble.mgsmart.entity.app.SceneBean

/**
 * 当前类注释：场景列表界面
 *
 */
interface ISceneFgm : BaseView {

    fun onListChange(list: List<SceneBean>)

    fun doItemClickBg()
}
