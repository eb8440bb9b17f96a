/*
 * Drives the about screen: it fetches version notes, asks the server whether a newer build exists,
 * and downloads and installs the APK. Each request sends the shared base parameters plus values
 * read from the view, and results come back to the view through progress, toast and result
 * callbacks. downloadApk reads its URL from the view rather than from any checkVersion result kept
 * here, since the presenter holds no state between calls beyond its two models.
 */
package com.calbenor.ble.mgsmart.mvp.presenter.atv

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.IntentUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.PathUtils
import com.calbenor.ble.mgsmart.base.BasePresenter
import com.calbenor.ble.mgsmart.base.BaseRxApiManager
import com.calbenor.ble.mgsmart.entity.ResultBean
import com.calbenor.ble.mgsmart.entity.app.VersionInfoBean
import com.calbenor.ble.mgsmart.model.bc.FileModel
import com.calbenor.ble.mgsmart.model.bc.SystemMenuModel
import com.calbenor.ble.mgsmart.model.network.BaseRequestBack
import com.calbenor.ble.mgsmart.model.network.MyUploadDownloadBack
import com.calbenor.ble.mgsmart.mvp.iv.atv.IAbout
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import java.io.File
import java.io.InputStream
import java.util.Locale
import java.util.UUID

class AboutPresenter : BasePresenter<IAbout>() {
    /**
     * The models are created once per presenter: fileModel serves only the download, and sysModel
     * serves both version requests.
     */
    private val fileModel = FileModel()
    private val sysModel = SystemMenuModel()

    // 获取版本信息
    fun getVersionInfo(auto: Boolean) {
        // Uses the same tag string that is passed to sysModel.getVersionInfo below, so a lookup
        // already registered under that tag is cancelled before a new one starts.
        BaseRxApiManager.getInstance().cancel("getVersionInfo")
        val baseParams = getBaseParams()
        // The server picks the notes by the view's current versionCode and terminal type.
        baseParams.put("versionCode", mView.getVersionCode())
        baseParams.put("terminalType", mView.getDevType())
        sysModel.getVersionInfo("getVersionInfo",
            baseParams, object : BaseRequestBack<Map<String, VersionInfoBean>>() {
                // When auto is true the lookup runs silently: no progress dialog and no error
                // toast, though the result is still delivered.
                override fun requestBefore(d: Disposable) {
                    if (!auto) {
                        mView.showProgress("")
                    }
                }

                override fun requestError(throwable: Throwable) {
                    if (!auto) {
                        mView.hintProgress()
                        mView.showToast("检测异常，请重试")
                    }
                }

                override fun requestComplete() {
                    if (!auto) {
                        mView.hintProgress()
                    }
                }

                // Only code 200 reaches the view. Any other code shows nothing, and
                // requestComplete still hides the progress for manual checks.
                override fun requestSuccess(result: ResultBean<Map<String, VersionInfoBean>>) {
                    val code = result.code
                    if (code == 200) {
                        val data = result.data
                        val bean = data?.get("version")
                        // If there is no "version" entry, or data is null, the view still gets a
                        // bean, with only a placeholder description, so it always has something to
                        // render.
                        if (bean == null) {
                            var defaultBean = VersionInfoBean()
                            defaultBean.versionContent = "暂无版本信息介绍"
                            mView.loadVersionInfo(defaultBean, auto)
                            return
                        }
                        mView.loadVersionInfo(bean, auto)
                    }
                }
            })
    }

    // 检查当前最新的版本app
    fun checkVersion() {
        // Unlike getVersionInfo, this request also sends versionName, and it always shows progress
        // and error toasts.
        val baseParams = getBaseParams()
        baseParams.put("versionCode", mView.getVersionCode())
        baseParams.put("versionName", mView.getVersionName())
        baseParams.put("terminalType", mView.getDevType())
        sysModel.checkVersion(mView.mContext(),
            baseParams, object : BaseRequestBack<Map<String, VersionInfoBean>>() {
                override fun requestBefore(d: Disposable) {
                    mView.showProgress("")
                }

                override fun requestError(throwable: Throwable) {
                    mView.hintProgress()
                    mView.showToast("检测异常，请重试")
                }

                override fun requestComplete() {
                    mView.hintProgress()
                }

                override fun requestSuccess(result: ResultBean<Map<String, VersionInfoBean>>) {
                    val code = result.code
                    // 200 with a "version" entry triggers needUpdateAPK. 201 shows the server's
                    // msg through showSuccess. Any other code shows the retry toast.
                    when (code) {
                        200 -> {
                            val data = result.data
                            if (data != null) {
                                val bean = data.get("version")
                                // On a 200 that has no version bean, the view is not notified at
                                // all.
                                if (bean != null) {
                                    mView.needUpdateAPK(bean)
                                }
                            }
                        }
                        201 -> {
                            mView.showSuccess(result.msg)
                        }
                        else -> {
                            mView.showToast("检测异常，请重试")
                        }
                    }
                }
            })
    }


    /**
     * Downloads the APK from the view's URL into the app's external data directory, reports
     * percentages, then launches the system installer on the saved file.
     */
    fun downloadApk() {
        // 获取下载链接
        val apkDownloadPath = mView.getAPKDownloadPath()
        // The file name is a random UUID with its four dashes removed and uppercased, giving 32
        // hex characters plus ".apk". Locale.ROOT keeps the uppercasing independent of the device
        // language.
        val savePath = "${PathUtils.getExternalAppDataPath()}${File.separator}${UUID.randomUUID()
            .toString().replace("-", "")
            .toUpperCase(Locale.ROOT)}.apk"
        val baseParams = getBaseParams()
        // 开始下载
        fileModel.downloadFileWithQueryMap(
            apkDownloadPath,
            savePath, baseParams, object : MyUploadDownloadBack<InputStream>() {
                // Each progress tick replaces the dialog text, for example 42 gives "正在下载 42%".
                override fun onProgress(progress: Int) {
                    mView.showProgress("正在下载 $progress%")
                }

                // The install intent is built from savePath computed above, not from the path
                // argument.
                override fun onDownloadFinish(path: String) {
                    // 下载成功
                    mView.showToast("apk下载成功")
                    // 准备安装
                    ActivityUtils.startActivity(IntentUtils.getInstallAppIntent(savePath))
                }

                override fun requestSuccess(result: ResultBean<InputStream>) {
                    LogUtils.e("fileModel == >> requestSuccess")
                }

                // Shows a plain downloading message first, which onProgress then overwrites with
                // percentages.
                override fun requestBefore(d: Disposable) {
                    super.requestBefore(d)
                    mView.showProgress("正在下载")
                }

                override fun requestComplete() {
                    super.requestComplete()
                    mView.hintProgress()
                }

                // Falls back to a fixed retry message when the throwable has no message.
                override fun requestError(throwable: Throwable) {
                    super.requestError(throwable)
                    mView.showErr(throwable.message ?: "下载异常，请重试")
                }
            }).subscribe(object : Observer<InputStream> {
            override fun onComplete() {
            }

            override fun onSubscribe(d: Disposable) {

            }

            override fun onNext(t: InputStream) {
            }

            override fun onError(e: Throwable) {
            }

        })

    }
}
