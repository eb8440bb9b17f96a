/*
 * Adds the session token, a fixed app identifier and the device type as headers on every request
 * passing through the OkHttp client. The method, body and URL are kept unchanged.
 */
package com.calbenor.ble.mgsmart.model.network

import com.calbenor.ble.mgsmart.utils.APPUtils
import com.calbenor.ble.mgsmart.utils.MySPUtils

import java.io.IOException

import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class CommonInterceptor : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val originalHttpUrl = request.url()
        // Rebuilding the URL from the original with its own scheme and host yields the same
        // address, and header() replaces any existing header of the same name.
        val builder = originalHttpUrl.newBuilder().scheme(originalHttpUrl.scheme()).host(originalHttpUrl.host())
        return chain.proceed(request.newBuilder()
                .header("token", MySPUtils.getToken())
                .header("appId", "MACIO_CASA")
                .header("devType", getDecType())
                .method(request.method(), request.body())
                .url(builder.build()).build())
    }

    private fun getDecType(): String {
        return if (APPUtils.isHDVersions()) "android_pad" else "android_phone"
    }
}
