/*
 * Paged history query: the presenter reads the page, date, mesh and type filters, then receives
 * the total pages, the current page and the rows, or an error.
 */
package com.calbenor.ble.mgsmart.mvp.iv.atv

import com.calbenor.ble.mgsmart.base.BaseView
import com.calbenor.ble.mgsmart.entity.app.HistoryMsgBean

interface IHistory : BaseView {
    fun getPager(): Int
    fun createDate(): String
    fun meshId():String
    fun targetType(): Int
    fun functionType(): Int
    fun loadHistorySuccess(totalPager: Int, current: Int, list: List<HistoryMsgBean>)
    fun loadDataError()
}
