/*
 * Launch screen that starts MeshService, makes sure the protocol has been accepted, waits briefly,
 * then routes to login, network creation or the pad home screen. onBleOn either starts the
 * countdown directly or shows ProtocolDialog, whose acceptance starts it. When the countdown
 * completes, onSkipLogin checks Bluetooth, permission and the stored token. A blank token goes
 * straight to login, and a non-blank one goes to the presenter. The ISplash overrides tokenValid,
 * tokenInvalid and onNotNet then route onward.
 */
package com.calbenor.ble.mgsmart.uipad.atv

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.NetworkUtils
import com.gyf.immersionbar.ImmersionBar
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseBleActivity
import com.calbenor.ble.mgsmart.mvp.iv.atv.ISplash
import com.calbenor.ble.mgsmart.mvp.presenter.atv.SplashPresenter
import com.calbenor.ble.mgsmart.ui.atv.login.LoginAtv
import com.calbenor.ble.mgsmart.ui.atv.user.UserInfoAtv
import com.calbenor.ble.mgsmart.ui.dialog.HintDialog
import com.calbenor.ble.mgsmart.ui.dialog.ProtocolDialog
import com.calbenor.ble.mgsmart.uipad.HDMainActivity
import com.calbenor.ble.mgsmart.utils.MySPUtils
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil
import com.ralrirex.connectedmesh.lib.MeshService
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class SplashActivity : BaseBleActivity<ISplash, SplashPresenter>(), ISplash {
    override fun setLayoutId(): Int = R.layout.atv_splash
    override fun initPresenter(): SplashPresenter = SplashPresenter()

    /**
     * Countdown subscription. startTimer replaces it once it has completed or been disposed, and
     * onDestroy disposes it.
     */
    private lateinit var timer: Disposable//计时器

    override fun initImmersionBar() {
        ImmersionBar.with(this).init()
    }

    override fun initLayoutAfter(savedInstanceState: Bundle?) {
        //连接服务
        val i = Intent(this, MeshService::class.java)
        // The service is started rather than bound here, so it outlives this activity;
        // HDMainActivity later binds to the same service.
        startService(i)
    }

    override fun onBleOn() {
        super.onBleOn()
        // Once the protocol is accepted, later launches skip the dialog, register mesh callbacks
        // and count down.
        if (MySPUtils.isLookProtocol()) {
            registerMeshCallBack()
            startTimer()
        } else {
            onShowProtocolDialog()
        }
    }

    override fun onRequestPermissionError() {
        super.onRequestPermissionError()
        //请求权限错误
        if (MySPUtils.getToken().isBlank()) {
            tokenInvalid()
        } else {
            mPresenter.checkToken()
        }
    }

    /**
     * 开始倒计时
     */
    private fun startTimer() {
        // Keeps one countdown at a time. A repeated onBleOn while a timer runs does nothing, and a
        // completed timer reads as disposed, so a new one can start.
        if (!::timer.isInitialized || timer.isDisposed) {
            // With start 0, count MAX_TIME = 2, no initial delay and a 1 s period, it emits 0 at 0
            // s and 1 at 1 s, then completes. Routing therefore begins about one second in.
            timer = Flowable.intervalRange(0, MAX_TIME, 0, 1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext {

                }
                .doOnComplete {
                    LogUtils.e("计时结束")
                    onSkipLogin()
                }
                .subscribe()
        }
    }

    /**
     * 跳转登录
     */
    private fun onSkipLogin() {
        // If Bluetooth is off or permission is missing, the token is not checked here. The timer
        // has already completed; a later onBleOn starts a new one.
        if (bluetoothIsOpen && hasPermission) {
            // A blank token means there is no session, so it goes to login without asking the
            // presenter.
            if (MySPUtils.getToken().isBlank()) {
                tokenInvalid()
            } else {
                mPresenter.checkToken()
            }
        } else {
            if (!bluetoothIsOpen) openBluetooth()
            if (!hasPermission) requestPermission()
        }
    }

    /**
     * 显示协议弹窗
     */
    private fun onShowProtocolDialog() {
        ProtocolDialog(this)
            .setProtocolListener {
                // Acceptance is saved before the timer starts, so the next onBleOn takes the
                // direct path.
                MySPUtils.saveLookProtocol(true)
                startTimer()
            }
            .show()
    }

    override fun onNotNet(hasOfflineData: Boolean) {
        // The left button hands off to the presenter's offline mode. The right button opens
        // wireless settings.
        HintDialog(this)
            .setLeftBtnText("离线模式")
            .setRightBtnText("去设置")
            .setMessage("当前网络不可用，请检查！")
            .setCancelCallback {
                mPresenter.startOffline()//离线模式
            }
            .setSureCallback {
                //跳转设置
                NetworkUtils.openWirelessSettings()
            }
            .show()
    }

    override fun tokenValid() {
        val record = MeshUtil.getInstance().getConnectRecord()
        // TextUtils.isEmpty is also true when the record is null. So a missing record or an empty
        // id sends the user to create a network, and a record with an id goes to HDMainActivity.
        if (TextUtils.isEmpty(record?.id)) {
            //是否配网
            ActivityUtils.startActivity(UserInfoAtv::class.java)//跳转创建网络
        } else {
            ActivityUtils.startActivity(HDMainActivity::class.java)//跳转主页
        }
        // Finishes with the exit animation so that back does not return to the splash.
        ActivityUtils.finishActivity(this, true)
    }

    override fun tokenInvalid() {
        ActivityUtils.startActivity(LoginAtv::class.java)
        ActivityUtils.finishActivity(this, true)
    }

    override fun onDestroy() {
        // Disposing keeps onComplete from calling onSkipLogin after the activity is gone.
        if (::timer.isInitialized) timer.dispose()
        super.onDestroy()
    }

    companion object {
        /**
         * A count of ticks, not seconds: two ticks one second apart complete after about one
         * second.
         */
        private const val MAX_TIME = 2L
    }
}
