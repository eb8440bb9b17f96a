package com.calbenor.ble.mgsmart.utils

import android.content.Context
import cn.jpush.android.api.JPushInterface

object JPushUtils {

    //别名操作序号，结果在 MJPushReceiver.onAliasOperatorResult 中按此序号返回
    private var sequence = 0

    /**
     * 以用户 id 作为推送别名，推送按用户送达
     */
    fun setAlias(userId: String?, context: Context) {
        if (userId.isNullOrBlank()) return
        JPushInterface.setAlias(context, ++sequence, userId)
    }
}
