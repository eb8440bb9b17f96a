/*
 * Turns a failed request into one short toast. Exception types are tested in order: timeout, then
 * no connection, then unknown host or service, then a Retrofit HttpException matched by status
 * code. Anything else shows the caller's fallback text.
 */
package com.calbenor.ble.mgsmart.model.network

import com.blankj.utilcode.util.ToastUtils
import retrofit2.HttpException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.net.UnknownServiceException

class NetErrorUtils {

    companion object {

        /**
         * Uses the generic retry message as the fallback.
         */
        fun showError(e: Throwable) {
            showError(e, "网络不好,请重试")
        }

        fun showError(e: Throwable, defMsg: String) {
            if (e is SocketTimeoutException)
                ToastUtils.showShort("请求超时")
            else if (e is ConnectException)
                ToastUtils.showShort("请检查网络")
            else if (e is UnknownHostException || e is UnknownServiceException)
                ToastUtils.showShort("连接服务器失败")
            else if (e is HttpException)
                // Codes not listed here, such as 401 or 502, show defMsg, just as non-HTTP
                // exceptions do.
                when (e.code()) {
                    403 -> ToastUtils.showShort("服务器拒绝请求")
                    408 -> ToastUtils.showShort("请求超时")
                    500 -> ToastUtils.showShort("服务器错误")
                    503 -> ToastUtils.showShort("服务器忙，请稍后重试")
                    504 -> ToastUtils.showShort("请求超时")
                    400 -> ToastUtils.showShort("请求错误")
                    404 -> ToastUtils.showShort("请求不存在")
                    else -> ToastUtils.showShort(defMsg)
                }
            else ToastUtils.showShort(defMsg)
        }

    }

}
