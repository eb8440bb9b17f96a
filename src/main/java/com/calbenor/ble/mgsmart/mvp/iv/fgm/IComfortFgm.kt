package com.calbenor.ble.mgsmart.mvp.iv.fgm

import com.calbenor.ble.mgsmart.base.BaseView

/**
 * 当前类注释：舒适度
 *
 */
interface IComfortFgm : BaseView
