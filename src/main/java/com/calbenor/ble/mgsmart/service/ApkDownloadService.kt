/*
 * Downloads an APK from a URL carried in the start intent and saves it under a random name in the
 * app's external data directory, while the service runs in the foreground with a progress
 * notification. onCreate and onStartCommand set up the channel and the foreground notification
 * lazily, guarded by isInitChannel. downloadApk then starts the FileModel download. Its callbacks
 * rebuild the notification on progress, open the installer when the download finishes, and on
 * finish or error leave the foreground, delete the channel and clear isInitChannel, so the next
 * start creates the channel again. A stored, undisposed downloadDisposable blocks a second
 * concurrent download.
 */
package com.calbenor.ble.mgsmart.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.IBinder

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.IntentUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.PathUtils
import com.blankj.utilcode.util.ToastUtils
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.entity.ResultBean
import com.calbenor.ble.mgsmart.model.bc.FileModel
import com.calbenor.ble.mgsmart.model.network.MyUploadDownloadBack

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import java.io.File
import java.io.InputStream
import java.util.Locale
import java.util.UUID

/**
 * 类描述：APP更新服务 ——  后台异步下载
 */
class ApkDownloadService : Service() {

    companion object {
        private const val TAG = "ApkDownloadService ==>>"

        private const val CHANNEL_ID = "MG_APK_DOWNLOAD"
        private const val CHANNEL_NAME = "MG_APK_UPDATE"
        private const val NOTIFICATION_ID = 17
    }

    /**
     * Replaced by a new instance on every update, and then reposted through startForeground under
     * the same NOTIFICATION_ID.
     */
    private lateinit var notification: Notification // 通知
    private lateinit var notificationManager: NotificationManager // 通知管理器
    private val fileModel = FileModel() // 文件下载管理器
    private var downloadPath = "" // 下载地址
    /**
     * Set anew for each download, and it is this value, not the path passed to onDownloadFinish,
     * that the installer intent uses.
     */
    private var savePath = ""// 存储地址
    /**
     * Assigned in onSubscribe. While it exists and is not disposed, downloadApk refuses to start
     * another download.
     */
    private var downloadDisposable: Disposable? = null
    /**
     * Set only after the channel is registered and the service is in the foreground. The finish
     * and error paths clear it after deleting the channel.
     */
    private var isInitChannel = false

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    /**
     * Work starts only when the intent has a downloadPath extra. A null intent or a missing extra
     * skips everything and returns the default result.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        intent?.let {
            val downloadPath = it.getStringExtra("downloadPath")
            downloadPath?.let { path ->
                this.downloadPath = path
                LogUtils.e("$TAG onStartCommand downloadPath :$downloadPath")
                // The channel may have been deleted by an earlier finish or error while this
                // instance stayed alive, so it is rebuilt before downloading.
                if (!isInitChannel) {
                    initNotification()
                }
                // The field is overwritten before this call, even when a running download makes
                // downloadApk return early.
                downloadApk()
            }
        }

        return super.onStartCommand(intent, flags, startId)
    }

    override fun onCreate() {
        super.onCreate()
        LogUtils.e("$TAG onCreate")
        if (!isInitChannel) {
            initNotification()
        }
    }

    /**
     * Order matters here: the channel must be registered before a notification posted on it can be
     * shown. Low importance keeps updates silent.
     */
    private fun initNotification() {
        notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val notificationChannel = NotificationChannel(
            CHANNEL_ID,
            CHANNEL_NAME,
            NotificationManager.IMPORTANCE_LOW
        )

        // 创建通知渠道
        notificationChannel.enableLights(true) // 设置通知出现时的闪灯
        notificationChannel.lightColor = Color.BLUE
        notificationChannel.setShowBadge(true) // 设置桌面 logo 提示
        notificationChannel.description = "版本更新"
        notificationChannel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC

        // 注册 channel
        notificationManager.createNotificationChannel(notificationChannel)

        // 创建通知
        notification = createNotification("正在下载apk...", 0)
        // 开启前台服务
        startForeground(NOTIFICATION_ID, notification)

        isInitChannel = true
    }

    /**
     * progress is expected in 0..100 against a max of 100. Only exactly 100 makes the notification
     * non-ongoing, so the error notification built with 0 stays ongoing.
     */
    private fun createNotification(info: CharSequence, progress: Int): Notification {
        val context = this
        return Notification.Builder(context, CHANNEL_ID)
            .setContentTitle("示例App更新")
            .setContentText(info)
            .setOnlyAlertOnce(true) // 设置只在一开始有消息提示，后面代码更新则不会跳动
            .setAutoCancel(true)
            .setOngoing(progress != 100) // progress 为 100 时显示为可取消
            // 设置PendingIntent
            .setContentIntent(
                PendingIntent.getActivity(
                    context, 0, Intent(), PendingIntent.FLAG_IMMUTABLE
                )
            )
            .setWhen(System.currentTimeMillis()) // 设置时间显示
            .setShowWhen(true) // 是否显示时间
            .setProgress(100, progress, false) // 设置有进度的通知样式
            .setSmallIcon(R.mipmap.ic_logo_app) // 设置小图标(必须)
            .setLargeIcon(BitmapFactory.decodeResource(resources, R.mipmap.ic_logo_app)) // 设置通知大图标
            .build()
    }

    /**
     * Starts at 0, so the first progress callback always passes the one-second check and posts an
     * update.
     */
    private var oldTime = 0L

    private fun downloadApk() {
        downloadDisposable?.let {
            if (!it.isDisposed) {
                ToastUtils.showShort("正在下载中...")
                return
            }
        }
        ToastUtils.showShort("后台下载中...")

        // The UUID loses its hyphens and is upper-cased, which gives 32 hex characters plus ".apk"
        // under the external app data path. Every download therefore gets a fresh file.
        savePath =
            PathUtils.getExternalAppDataPath() + File.separator + UUID.randomUUID().toString()
                .replace("-", "")
                .toUpperCase(Locale.ROOT) + ".apk"

        // An empty query map is passed. The call returns an observable, and the download only runs
        // once it is subscribed below.
        fileModel.downloadFileWithQueryMap(
            downloadPath,
            savePath,
            mutableMapOf(),
            object : MyUploadDownloadBack<InputStream>() {
                override fun onProgress(progress: Int) {
                    val newTime = System.currentTimeMillis()
                    // Throttles notification updates. With oldTime at 5000 ms, a callback at 5400
                    // ms is skipped and one at 6000 ms posts an update and moves oldTime to 6000.
                    if (newTime - oldTime < 1 * 1000) {
                        LogUtils.e("$TAG 不发送，时间间隔不够")
                    } else {
                        LogUtils.e("$TAG 发送，时间间隔足够")
                        oldTime = newTime
                        notification = createNotification("已下载 $progress%", progress)
                        startForeground(NOTIFICATION_ID, notification)
                    }
                }

                override fun onDownloadFinish(path: String) {
                    LogUtils.e("文件地址==>> $savePath")
                    // Posted without the throttle and at 100, so this notification is not marked
                    // ongoing.
                    notification = createNotification("下载成功", 100)
                    startForeground(NOTIFICATION_ID, notification)
                    ActivityUtils
                        .startActivity(IntentUtils.getInstallAppIntent(savePath))
                    stopForeground(true) // a channel of a foreground service can't be deleted
                    notificationManager.deleteNotificationChannel(CHANNEL_ID)
                    // Lets the next onStartCommand register the channel and enter the foreground
                    // again.
                    isInitChannel = false
                }

                override fun requestSuccess(result: ResultBean<InputStream>) {
                }

            })
            .subscribe(object : Observer<InputStream> {
                override fun onSubscribe(d: Disposable) {
                    // Keeping the handle is what lets downloadApk detect a download still in
                    // progress.
                    downloadDisposable = d
                }

                override fun onNext(t: InputStream) {

                }

                override fun onError(e: Throwable) {
                    // Uses the throwable's message when there is one and falls back to the generic
                    // retry text otherwise.
                    notification = createNotification(e.message ?: "下载异常，请重试", 0)
                    startForeground(NOTIFICATION_ID, notification)
                    ToastUtils.showShort("下载异常，请重试")
                    stopForeground(true)
                    notificationManager.deleteNotificationChannel(CHANNEL_ID)
                    // As on finish, clearing the flag makes the next start rebuild the deleted
                    // channel.
                    isInitChannel = false
                }

                override fun onComplete() {

                }

            })
    }
}
