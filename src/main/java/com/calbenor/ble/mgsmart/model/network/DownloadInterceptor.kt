/*
 * Wraps each response body in a DownloadResponseBody bound to the listener and leaves the request
 * untouched; a response without a body passes through with none.
 */
package com.calbenor.ble.mgsmart.model.network

import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.ResponseBody

/**
 * 下载拦截器
 */
class DownloadInterceptor<T : Any>( private val listener:MyUploadDownloadBack<T>):Interceptor{

    override fun intercept(chain: Interceptor.Chain): Response {
        val originalResponse = chain.proceed(chain.request())
        return originalResponse.newBuilder()
                .body(originalResponse.body()?.let { DownloadResponseBody(it, listener) }).build()
    }
}
