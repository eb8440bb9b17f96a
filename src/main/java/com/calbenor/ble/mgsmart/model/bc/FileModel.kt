/*
 * Uploads a local file as a multipart part and downloads a response body into a file, reporting
 * results through a MyUploadDownloadBack. Uploads go through BaseModel.request. The download
 * returns an Rx chain that fetches on the io scheduler, writes the bytes to disk on the
 * computation scheduler via writeFile, and then hands the stream on to the main thread. writeFile
 * reports its outcome by posting callFinish or callBackErr to the main thread, so listeners run
 * there rather than on the worker thread.
 */
package com.calbenor.ble.mgsmart.model.bc

import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.LogUtils
import com.calbenor.ble.mgsmart.base.BaseModel
import com.calbenor.ble.mgsmart.model.network.APIDownload
import com.calbenor.ble.mgsmart.model.network.BaseRequestBack
import com.calbenor.ble.mgsmart.model.network.MyUploadDownloadBack
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream

class FileModel : BaseModel() {

    fun uploadFile(
        tag: Any,
        path: String,
        params: Map<String, Any>,
        uploadListener: MyUploadDownloadBack<Map<String, Any>>
    ) {
        // The whole file is sent as an octet-stream body under the form field name "file", with
        // the file's own name, and the extra params go alongside the part.
        val file = File(path)
        val body = RequestBody.create(MediaType.parse("application/octet-stream"), file)
        val part = MultipartBody.Part.createFormData("file", file.name, body)
        val server = APIDownload.instance.getAPIServer(uploadListener)
        request(
            server.uploadFile(part, params),
            tag,
            uploadListener as BaseRequestBack<Map<String, Any?>>
        )
    }

    /** 下载文件 */
    fun downloadFileWithQueryMap(
        downloadPath: String,
        savePath: String,
        params: Map<String, Any>,
        back: MyUploadDownloadBack<InputStream>
    ): Observable<InputStream> {
        // Nothing is fetched or written until the caller subscribes, and the InputStream that
        // reaches the subscriber has already been read to its end and closed inside writeFile.
        return APIDownload.instance.getAPIServer(back).downloadFileWithQueryMap(downloadPath, params)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .map { response ->
                response.byteStream()
            }
            .observeOn(Schedulers.computation())
            .doOnNext { inputStream -> writeFile(inputStream, savePath, back) } // 写入文件
            .observeOn(AndroidSchedulers.mainThread())
    }

    /** 写入文件 */
    private fun writeFile(
        inputStream: InputStream,
        filePath: String,
        back: MyUploadDownloadBack<InputStream>
    ) {
        val file = File(filePath)
        // An existing file is deleted so the download replaces it; otherwise the utility call
        // prepares the path, and FileOutputStream below creates the file.
        if (file.exists()) {
            file.delete()
        } else {
            FileUtils.createFileByDeleteOldFile(filePath)
        }
        try {
            inputStream.use {
                FileOutputStream(file).use { fileInputStream ->
                    var hasRead: Int
                    // Copies in chunks of up to 1024 bytes: a 2500-byte body is written as 1024,
                    // 1024 and 452 bytes before read returns -1.
                    val buffer = ByteArray(1024)
                    while (inputStream.read(buffer).also { hasRead = it } != -1) {
                        fileInputStream.write(buffer, 0, hasRead)
                    }
                }
            }
            // Reached only after both streams closed without an exception; it posts the saved path
            // to the listener.
            callFinish(filePath, back)
        } catch (e: FileNotFoundException) {
            LogUtils.e("FileNotFoundException")
            e.printStackTrace()
            callBackErr("没有找到文件", back)
        } catch (e: IOException) {
            LogUtils.e("IOException")
            e.printStackTrace()
            callBackErr("IO异常", back)
        }
    }

    /**
     * Wraps the message in a Throwable and delivers it to requestError on the main thread;
     * requestComplete is not called on this path.
     */
    private fun <T> callBackErr(errMsg: String, back: MyUploadDownloadBack<T>) {
        Observable.just(errMsg)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<String> {
                override fun onNext(s: String) {
                    back.requestError(Throwable(s))
                }

                override fun onError(e: Throwable) {
                    back.requestError(e)
                }

                override fun onComplete() {
                }

                override fun onSubscribe(d: Disposable) {
                }
            })
    }

    private fun <T> callFinish(filePath: String, back: MyUploadDownloadBack<T>) {
        Observable.just(filePath)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<String> {
                // The listener first gets onDownloadFinish with the saved path, then
                // requestComplete from onComplete, both on the main thread.
                override fun onNext(t: String) {
                    back.onDownloadFinish(t)
                }

                override fun onError(e: Throwable) {}

                override fun onComplete() {
                    back.requestComplete()
                }

                override fun onSubscribe(d: Disposable) {}
            })
    }
}
