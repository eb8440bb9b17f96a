package com.calbenor.ble.mgsmart.service

import cn.jpush.android.service.JCommonService

/**
 * 类描述：自定义极光推送服务
 */
class MJPushService : JCommonService()
