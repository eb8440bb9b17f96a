/*
 * A request callback that also reports transfer progress as a whole percentage.
 */
package com.calbenor.ble.mgsmart.model.network

abstract class MyUploadDownloadBack<T> : MyRequestBack<T>() {

    fun onProgressChange(bytesWritten: Long, contentLength: Long) {
        if (contentLength != 0L) {
            // For example, 512 of 2048 bytes gives 51200 / 2048 = 25. A zero length reports 0
            // instead of dividing by zero.
            onProgress((bytesWritten * 100 / contentLength).toInt())
        } else {
            onProgress(0)
        }
    }

    abstract fun onProgress(progress: Int)
    abstract fun onDownloadFinish(path: String)
}
