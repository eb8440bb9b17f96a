package com.calbenor.ble.mgsmart.model.network

import com.calbenor.ble.mgsmart.constant.IPConstant
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * Builds the APIServer for the address saved in IPConstant, and builds it again when that changes.
 */
class API private constructor() {

    private var baseUrl = ""
    private var server: APIServer? = null

    @Synchronized
    fun getAPIServer(): APIServer {
        val url = IPConstant.instance.getRequestPath()
        var s = server
        if (s == null || url != baseUrl) {
            val client = OkHttpClient.Builder()
                .addInterceptor(CommonInterceptor())
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .build()
            s = Retrofit.Builder().baseUrl(url).client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build().create(APIServer::class.java)
            server = s
            baseUrl = url
        }
        return s!!
    }

    companion object {
        val instance: API by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { API() }
    }
}
