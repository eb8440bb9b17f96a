/*
 * Receives the push library's registration and alias-operation callbacks and passes each one to
 * the base receiver unchanged, without storing or acting on any value.
 */
package com.calbenor.ble.mgsmart.receiver

import android.content.Context

import cn.jpush.android.api.JPushMessage
import cn.jpush.android.service.JPushMessageReceiver

/**
 * 类描述：自定义极光推送广播接收者
 */
class MJPushReceiver : JPushMessageReceiver() {

    companion object {
        private const val TAG = "MJPushReceiver ==>"
    }

    /**
     * The new registration id goes only to the base implementation, so nothing in this class can
     * read it later.
     */
    override fun onRegister(context: Context?, registrationId: String?) {
        super.onRegister(context, registrationId)
    }

    override fun onAliasOperatorResult(context: Context?, jPushMessage: JPushMessage?) {
        jPushMessage?.errorCode
        super.onAliasOperatorResult(context, jPushMessage)
    }

}
