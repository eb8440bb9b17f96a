package com.calbenor.ble.mgsmart.ui.adapter.atv

import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.entity.app.HistoryMsgBean

/**
 * 历史操作记录列表
 */
class HistoryListAdapter : BaseQuickAdapter<HistoryMsgBean, BaseViewHolder>(R.layout.item_history), LoadMoreModule {

    companion object {
        /**
         * Server times ("yyyy-MM-dd HH:mm:ss") are shown to the minute; text that does not parse is
         * shown as it is.
         */
        fun getTimeDate(time: String?): String {
            if (time.isNullOrBlank()) return ""
            val millis = TimeUtils.string2Millis(time)
            return if (millis < 0) time else TimeUtils.millis2String(millis, "yyyy-MM-dd HH:mm")
        }

        fun getTargetTypeName(targetType: Int): String = when (targetType) {
            0 -> "灯光"
            1 -> "窗帘"
            2 -> "场景"
            else -> "其它"
        }

        fun getFunctionTypeName(functionType: Int): String = when (functionType) {
            0 -> "关闭"
            1 -> "开启"
            2 -> "开关"
            3 -> "调节"
            4 -> "色温"
            5 -> "颜色"
            6 -> "执行场景"
            else -> "其它"
        }
    }

    override fun convert(holder: BaseViewHolder, item: HistoryMsgBean) {
        holder.setText(R.id.tvName, item.userName)
        holder.setText(R.id.tvDate, getTimeDate(item.createTime))
        holder.setText(R.id.tvInfo, item.content)
    }
}
