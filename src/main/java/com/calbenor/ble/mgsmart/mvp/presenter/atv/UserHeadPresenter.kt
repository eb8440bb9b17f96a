/*
 * Turns a locally chosen image into a server file name, then saves that name as a user's or a
 * room's picture. compressionPicture reads the view's path on an IO thread, swaps in a compressed
 * copy when the file exceeds the size limit, and passes the result to uploadFile on the main
 * thread. uploadFile reports the server's file name through uploadFileSuccess. updateUserHead and
 * updateRoomImg read that name back from getUploadFileName, so they only make sense after an
 * upload has succeeded.
 */
package com.calbenor.ble.mgsmart.mvp.presenter.atv

import android.util.Log
import com.blankj.utilcode.util.FileUtils
import com.calbenor.ble.mgsmart.base.BasePresenter
import com.calbenor.ble.mgsmart.entity.ResultBean
import com.calbenor.ble.mgsmart.entity.app.RoomBean
import com.calbenor.ble.mgsmart.entity.app.UserBean
import com.calbenor.ble.mgsmart.model.bc.FileModel
import com.calbenor.ble.mgsmart.model.bc.LoginModel
import com.calbenor.ble.mgsmart.model.bc.RoomModel
import com.calbenor.ble.mgsmart.model.network.BaseRequestBack
import com.calbenor.ble.mgsmart.model.network.MyUploadDownloadBack
import com.calbenor.ble.mgsmart.mvp.iv.atv.IUserHead
import com.calbenor.ble.mgsmart.utils.CompressionUtils
import com.calbenor.ble.mgsmart.utils.MySPUtils
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.util.UUID

class UserHeadPresenter : BasePresenter<IUserHead>() {

    private val fileModel = FileModel()

    private val loginModel = LoginModel()

    private val roomModel = RoomModel()

    private val tagName = "UserHeadPresenter"

    companion object {
        const val TAG = "UserHeadPresenter==>>"
    }

    /**
     * The subscription is handed to addDisposable before work starts. Because the final error
     * handler is empty, the message from doOnError is the only reaction to a failure.
     */
    fun compressionPicture() {
        Observable.create(object : ObservableOnSubscribe<String> {
            override fun subscribe(emitter: ObservableEmitter<String>) {
                val path = mView.getUploadFilePath()
                val fileLength = FileUtils.getLength(path)
                // The limit is 200 * 1024 = 204800 bytes. A 150 KB file is emitted as is, while a
                // 300 KB file is replaced by a compressed copy.
                if (fileLength > 200 * 1024) {
                    // This keeps the directory including its trailing slash, so "/a/b/img.png"
                    // gives "/a/b/" and a random ".jpg" name is added. With no slash, lastIndexOf
                    // returns -1, the prefix is empty and the new name has no directory.
                    val lastPath = path.substring(0, path.lastIndexOf("/") + 1)
                    val newPath = lastPath + UUID.randomUUID().toString() + ".jpg"
                    Log.e(tagName, "path:   " + path)
                    CompressionUtils.compressionPictureByScale(
                        mView.getUploadFilePath(),
                        newPath
                    )
                    emitter.onNext(newPath)
                } else {
                    emitter.onNext(path)
                }
                // Exactly one path is emitted before completion, so uploadFile runs at most once
                // per call.
                emitter.onComplete()
            }
        })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe(object : Consumer<Disposable> {
                override fun accept(t: Disposable) {
                    addDisposable(t)
                }

            })
            .doOnNext(object : Consumer<String> {
                override fun accept(t: String?) {
                    Log.e(tagName, "压缩后的图片:" + t)
                }
            })
            .doOnError(object : Consumer<Throwable> {
                override fun accept(t: Throwable?) {
                    mView.showErr("文件上传失败，请重试")
                }

            })
            .subscribe({ uploadFile(it) }, { })
    }

    /**
     * The default path is read from the view at call time, so calling this directly uploads the
     * original file without compression.
     */
    fun uploadFile(path: String = mView.getUploadFilePath()) {
        fileModel.uploadFile(mView.mContext(), path,
            baseParams,
            object : MyUploadDownloadBack<Map<String, Any>>() {

                override fun requestBefore(d: Disposable) {
                    super.requestBefore(d)
                    // The progress dialog opens here and is hidden both on error and on
                    // completion, while onProgress updates are ignored.
                    mView.showProgress("正在上传...")
                }

                override fun onProgress(progress: Int) {
                }

                override fun onDownloadFinish(path: String) {
                    Log.e(tagName, "Finish path:" + path)
                    mView.hintProgress()
                }

                override fun requestSuccess(result: ResultBean<Map<String, Any>>) {
                    // Only code 200 counts as success, and the name is taken from the "fileName"
                    // entry of the data map. If that entry is missing, the view gets neither a
                    // success nor an error callback.
                    if (result.code == 200) {
                        result.data?.get("fileName")?.toString()?.let {
                            mView.uploadFileSuccess(it)
                        }
                    } else {
                        mView.showErr(result.msg)
                    }
                }

                override fun requestError(throwable: Throwable) {
                    super.requestError(throwable)
                    mView.showErr("文件上传失败，请重试")
                    mView.hintProgress()
                }

                override fun requestComplete() {
                    super.requestComplete()
                    mView.hintProgress()
                }

            })
    }

    /**
     * 修改用户头像
     */
    fun updateUserHead() {
        val userBean = MySPUtils.getUserInfo()
        // A missing user or user id stops here before any request, with a re-login message.
        if (userBean?.id == null) {
            mView.showErr("用户信息异常，请退出重新登录")
            return
        }
        // The local copy shadows the inherited property, and entries are put into whatever map
        // baseParams returns.
        val baseParams = baseParams
        // Stored user info is read a second time instead of reusing userBean.
        MySPUtils.getUserInfo()?.apply {
            baseParams.put("id", id)
        }
        baseParams.put("headPortrait", mView.getUploadFileName())

        loginModel.updateUserHead(baseParams, mView.mContext(), object :
            BaseRequestBack<Map<String, UserBean>>() {
            override fun requestBefore(d: Disposable) {
            }

            override fun requestError(throwable: Throwable) {
                mView.showErr("修改头像失败，请重试")
            }

            override fun requestSuccess(result: ResultBean<Map<String, UserBean>>) {
                // Non-200 results and a missing "user" entry produce no view callback at all, not
                // even an error.
                if (result.code == 200) {
                    result.data?.get("user")?.let {
                        mView.updateUserHeadSuccess(it.headPortrait)
                    }
                }
            }

            override fun requestComplete() {
            }

        })
    }

    /**
     * 修改房间图片
     */
    fun updateRoomImg() {
        val baseParams = baseParams
        // The room id comes from the view, and the image name is sent under the same
        // "headPortrait" key used for users.
        baseParams.put("id", mView.getRoomId())
        baseParams.put("headPortrait", mView.getUploadFileName())

        roomModel.updateRoomImg(baseParams, mView.mContext(), object :
            BaseRequestBack<Map<String, RoomBean>>() {
            override fun requestBefore(d: Disposable) {
            }

            override fun requestError(throwable: Throwable) {
                mView.showErr("修改房间图片失败，请重试")
            }

            override fun requestSuccess(result: ResultBean<Map<String, RoomBean>>) {
                if (result.code == 200) {
                    result.data?.get("room")?.let {
                        // Room success is reported through the same updateUserHeadSuccess
                        // callback, passing the room's headPortrait.
                        mView.updateUserHeadSuccess(it.headPortrait)
                    }
                }
            }

            override fun requestComplete() {
            }

        })
    }
}
