/*
 * Group list contract: the presenter supplies groups, asks for adapter refreshes, and reports a
 * sort failure or the group that was deleted.
 */
package com.calbenor.ble.mgsmart.mvp.iv.atv

import com.calbenor.ble.mgsmart.base.BaseView
import com.calbenor.ble.mgsmart.entity.app.GroupBean

interface IGroupList : BaseView {
    fun setGroupList(list: List<GroupBean>)
    fun notifyAdapter()
    fun sortError()
    fun delGroupSuccess(group: GroupBean)
}
