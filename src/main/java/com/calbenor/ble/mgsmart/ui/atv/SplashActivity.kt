/*
 * Runs the launch screen. After layout it starts the mesh service. Once Bluetooth is on, it either
 * registers the mesh callback and starts a short countdown (if the privacy protocol was already
 * seen) or shows the protocol dialog, whose agreement saves that flag and starts the same
 * countdown. When the countdown ends, the screen checks Bluetooth and permission and then the
 * stored token. The presenter answers through tokenValid, tokenInvalid or onNotNet, and each route
 * to another screen finishes this one.
 */
package com.calbenor.ble.mgsmart.ui.atv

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
import com.calbenor.ble.mgsmart.utils.MySPUtils
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil
import com.ralrirex.connectedmesh.lib.MeshService
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/**
 * func:启动页
 */
class SplashActivity : BaseBleActivity<ISplash, SplashPresenter>(), ISplash {

    companion object {
        /**
         * Passed as the count to intervalRange, so 2 gives ticks 0 and 1, emitted at 0 s and 1 s;
         * completion follows the second tick, about one second after start.
         */
        private const val MAX_TIME = (2).toLong()
    }

    override fun initPresenter() = SplashPresenter()

    override fun initImmersionBar() {
        ImmersionBar.with(this).init()
    }

    override fun initLayoutAfter(savedInstanceState: Bundle?) {
        // Starts the service before any Bluetooth or timer work, so it is requested once the
        // layout is ready.
        startService(Intent(this, MeshService::class.java))
    }

    private var timer: Disposable? = null

    override fun onBleOn() {
        super.onBleOn()
        //查看过隐私协议
        if (MySPUtils.isLookProtocol()) {
            //注册监听
            registerMeshCallBack()
            //重新计时
            startTimer()
        } else {
            //显示协议同意Dialog
            onShowProtocolDialog()
        }
    }

    override fun onRequestPermissionError() {
        super.onRequestPermissionError()
        // A permission failure does not stop the launch: a blank token goes straight to login,
        // otherwise the presenter validates the token.
        if (MySPUtils.getToken().isBlank()) {
            tokenInvalid()
        } else {
            mPresenter.checkToken()
        }
    }

    /**
     * 开启倒计时跳转页面
     */
    private fun startTimer() {
        // Only one countdown runs at a time. The timer is cleared when it completes, so later
        // calls from onBleOn or the protocol dialog start nothing new while it runs.
        if (timer == null) {
            //开启计时
            timer = Flowable.intervalRange(0, MAX_TIME, 0, 1, TimeUnit.SECONDS)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext {
                    }.doOnComplete {
                        LogUtils.e("计时结束")
                        // Cleared before navigating so that a later startTimer call can start a
                        // new countdown if this screen is still shown.
                        timer = null
                        onSkipLogin()
                    }.subscribe()
        }
    }

    override fun onDestroy() {
        // Disposing stops a pending completion from navigating after the activity is gone.
        timer?.dispose()
        timer = null
        super.onDestroy()
    }

    /**
     * 跳转登陆页
     */
    private fun onSkipLogin() {
        // Only with both Bluetooth on and permission granted does the token path run; otherwise
        // each missing one is requested, and both can be requested in the same pass.
        if (bluetoothIsOpen && hasPermission) {
            if (MySPUtils.getToken().isBlank()) {
                tokenInvalid()
            } else {
                mPresenter.checkToken()
            }
        } else {
            //没开蓝牙
            if (!bluetoothIsOpen) {
                openBluetooth()
            }
            //没权限
            if (!hasPermission) {
                requestPermission()
            }
        }
    }

    //显示协议Dialog
    private fun onShowProtocolDialog() {
        ProtocolDialog(this).setProtocolListener {
            MySPUtils.saveLookProtocol(true)
            startTimer()
        }.show()
    }

    /**************************没网络**************************/

    override fun onNotNet(hasOfflineData: Boolean) {
        // The left button acts as cancel and switches the presenter to offline mode; the right
        // button opens the system wireless settings.
        HintDialog(this).setLeftBtnText("离线模式")
            .setRightBtnText("去设置")
            .setMessage("当前网络不可用，请检查！")
            .setCancelCallback {
                mPresenter.startOffline()
            }.setSureCallback {
                NetworkUtils.openWirelessSettings()
            }.show()
    }

    /***************************登陆状态*************************/

    override fun tokenValid() {
        val connectRecord = MeshUtil.getInstance().getConnectRecord()
        // A null record or one with an empty id means no mesh has been joined yet, so the user
        // info screen opens instead of the home screen.
        if (TextUtils.isEmpty(connectRecord?.id)) {
            ActivityUtils.startActivity(UserInfoAtv::class.java)
        } else {
            ActivityUtils.startActivity(HomeAtv::class.java)
        }
        // Finishing the splash keeps it out of the back stack whichever screen was opened.
        ActivityUtils.finishActivity(this, true)
    }

    override fun tokenInvalid() {
        ActivityUtils.startActivity(LoginAtv::class.java)
        ActivityUtils.finishActivity(this, true)
    }

    override fun setLayoutId() = R.layout.atv_splash

}
