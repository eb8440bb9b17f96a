package com.calbenor.ble.mgsmart.model.network

import io.reactivex.android.schedulers.AndroidSchedulers
import okhttp3.MediaType
import okhttp3.ResponseBody
import okio.Buffer
import okio.BufferedSource
import okio.ForwardingSource
import okio.Okio

/**
 * Passes a response body through and reports the bytes read to the listener on the main thread.
 */
class DownloadResponseBody<T : Any>(
    private val body: ResponseBody,
    private val listener: MyUploadDownloadBack<T>
) : ResponseBody() {

    private val source: BufferedSource by lazy {
        Okio.buffer(object : ForwardingSource(body.source()) {
            var read = 0L
            override fun read(sink: Buffer, byteCount: Long): Long {
                val n = super.read(sink, byteCount)
                if (n != -1L) read += n
                val r = read
                AndroidSchedulers.mainThread().scheduleDirect { listener.onProgressChange(r, contentLength()) }
                return n
            }
        })
    }

    override fun contentType(): MediaType? = body.contentType()

    override fun contentLength(): Long = body.contentLength()

    override fun source(): BufferedSource = source
}
