/*
 * Lets the user scan a QR code with the camera, or type a phone number instead, and returns either
 * one to the caller as an activity result. Callers go through openQRAtv, which stores the
 * phone-input flag in the companion before starting the screen with REQUEST_CODE. onStart requests
 * permissions while the scanner is visible, and a grant leads to initQrView, which starts the
 * camera and detection. Choosing phone input tears the scanner down for good. Brightness callbacks
 * fade in the flashlight toggle once it gets dark.
 */
package com.calbenor.ble.mgsmart.ui.atv.setting

import android.Manifest
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View

import cn.bingoogolapple.qrcode.core.BGAQRCodeUtil
import cn.bingoogolapple.qrcode.core.QRCodeView

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ClickUtils
import com.blankj.utilcode.util.PermissionUtils
import com.blankj.utilcode.util.RegexUtils
import com.blankj.utilcode.util.VibrateUtils
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseBleActivity
import com.calbenor.ble.mgsmart.mvp.iv.IEmpty
import com.calbenor.ble.mgsmart.mvp.presenter.EmptyPresenter
import com.calbenor.ble.mgsmart.ui.dialog.HintDialog
import com.tbruyelle.rxpermissions2.RxPermissions

import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.atv_scan_qr.*

class QRScanAtv : BaseBleActivity<IEmpty, EmptyPresenter>(), IEmpty, QRCodeView.Delegate {

    private lateinit var animShow: AnimatorSet
    private lateinit var animHint: AnimatorSet

    // Last ambient state reported by the scanner, so repeated callbacks with the same value do not
    // replay the reveal animation.
    private var isDark = false

    companion object {
        private const val TAG = "QRAtv ==>>"

        /**
         * 0xFF is 255; callers compare this code in their result handling to recognise this
         * screen's reply.
         */
        const val REQUEST_CODE = 0xFF
        const val SCAN_RESULT = "scan_result"
        const val SCAN_RESULT_PHONE = "scan_result_phone"
        /**
         * Companion state shared by every instance: it must be set before the activity starts, and
         * it keeps its value until the next openQRAtv call overwrites it.
         */
        private var openInputPhone: Boolean = false
        fun openQRAtv(activity: BaseBleActivity<*, *>, openInputPhone: Boolean = false) {
            Companion.openInputPhone = openInputPhone
            ActivityUtils.startActivityForResult(activity, QRScanAtv::class.java, REQUEST_CODE)
        }
    }

    private var cameraDisposable: Disposable ? = null
    override fun initPresenter(): EmptyPresenter {
        return EmptyPresenter()
    }

    override fun initLayoutAfter(savedInstanceState: Bundle?) {
        tvTitle.text = "扫描二维码"
        ClickUtils.applySingleDebouncing(tvBack) {
            onClickToolbarCallBack(it)
        }

        // The layout decides the default visibility; this line can only reveal the phone-input
        // option, never hide it.
        if (openInputPhone) tvInputPhone.visibility = View.VISIBLE

        ClickUtils.applySingleDebouncing(ivLight) {
            // Taps are ignored while the icon is fully transparent, that is, before showSwitch has
            // faded it in. The selected state tracks whether the flashlight is on.
            if (it.alpha != 0F) {
                if (it.isSelected) {
                    it.isSelected = false
                    mZxingView.closeFlashlight()
                } else {
                    it.isSelected = true
                    mZxingView.openFlashlight()
                }
            }
        }

        // Switching to manual input stops and releases the scanner, and disposes the permission
        // request so a late grant cannot start the camera. Because mZxingView becomes GONE,
        // onStart no longer asks for permissions afterwards.
        ClickUtils.applySingleDebouncing(tvInputPhone) {
            mZxingView.visibility = View.GONE
            ivLight.visibility = View.GONE
            mZxingView.stopCamera()
            mZxingView.onDestroy()
            if (cameraDisposable != null && !cameraDisposable!!.isDisposed) {
                cameraDisposable!!.dispose()
            }
            llInput.visibility = View.VISIBLE
            tvInputPhone.visibility = View.GONE
            llScanMain.setBackgroundResource(R.mipmap.ic_setting_bg)
        }

        ClickUtils.applySingleDebouncing(btnSure) {
            val phone = edtPhone.text.toString()
            // The button is only enabled for non-blank text, so this check rejects malformed
            // numbers; the screen stays open after the toast.
            if (RegexUtils.isMobileSimple(phone)) {
                val intent = Intent()
                intent.putExtra(SCAN_RESULT_PHONE, phone)
                setResult(Activity.RESULT_OK, intent)
                ActivityUtils.finishActivity(this)
            } else {
                showToast("手机号码无效")
            }
        }

        edtPhone.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                // isBlank also counts whitespace-only input as empty, which keeps the button
                // disabled.
                if (edtPhone.text.isBlank()) {
                    btnSure.setBackgroundResource(R.drawable.btn_def)
                    btnSure.isEnabled = false
                }else {
                    btnSure.setBackgroundResource(R.drawable.btn_login)
                    btnSure.isEnabled = true
                }
            }
            override fun beforeTextChanged(s: CharSequence?, i: Int, i1: Int, i2: Int) {}
            override fun onTextChanged(s: CharSequence?, i: Int, i1: Int, i2: Int) {}
        })
    }

    private fun checkCameraPermissions() {
        val rxPermissions = RxPermissions(this)
        // RxPermissions emits a single true only when all three permissions are granted. Denying
        // any of them shows the dialog, whose confirm button opens the app settings. Returning
        // from settings runs onStart again, which repeats the request.
        cameraDisposable = rxPermissions.request(
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
            .subscribe { granted ->
            if (granted == true) {
                initQrView()
            } else {
                HintDialog(this)
                    .setMessage("扫描二维码需要打开相机和散光灯的权限")
                    .setLeftBtnText("取消")
                    .setRightBtnText("好的")
                    .setSureCallback {
                        PermissionUtils.launchAppDetailsSettings()
                    }
                    .show()
            }
        }
    }

    private fun initQrView() {
        Log.e(TAG, "初始化QrView")
        BGAQRCodeUtil.setDebug(false)
        mZxingView.setDelegate(this)
        mZxingView.startCamera()
        // Starts recognition and draws the scan frame; results arrive through the
        // QRCodeView.Delegate callbacks below.
        mZxingView.startSpotAndShowRect()
    }

    override fun onScanQRCodeSuccess(result: String?) {
        // The vibration happens before the null check, so a null result still vibrates but leaves
        // the screen open with no result set.
        VibrateUtils.vibrate(200)
        if (result == null) return
        val intent = Intent()
        intent.putExtra(SCAN_RESULT, result)
        setResult(Activity.RESULT_OK, intent)
        ActivityUtils.finishActivity(this)
    }

    // Reveals the flashlight switch once the surroundings turn dark
    override fun onCameraAmbientBrightnessChanged(isDark: Boolean) {
        // Only a change to dark reveals the switch. A change back to bright just records the
        // state, and the icon stays visible.
        if (isDark != this.isDark) {
            if (isDark) {
                this.isDark = true
                showSwitch()
            } else {
                this.isDark = false
            }
        }
    }

    override fun onScanQRCodeOpenCameraError() {
        // The activity finishes without calling setResult, so the caller receives RESULT_CANCELED
        // with no data.
        showToast("扫描异常")
        ActivityUtils.finishActivity(this)
    }

    private fun showSwitch() {
        // The animator set is built once on first use and then reused. The isRunning check keeps a
        // second call from restarting a fade that is still in progress, 500 ms from alpha and
        // scale 0 to 1.
        if (!this::animShow.isInitialized) {
            val animAlpha = ObjectAnimator.ofFloat(ivLight, "alpha", 0f, 1f)
            val animScaleX = ObjectAnimator.ofFloat(ivLight, "scaleX", 0f, 1f)
            val animScaleY = ObjectAnimator.ofFloat(ivLight, "scaleY", 0f, 1f)
            animShow = AnimatorSet()
            animShow.playTogether(animAlpha, animScaleX, animScaleY)
            animShow.duration = 500
        }
        if (!animShow.isRunning) {
            animShow.start()
        }
    }

    private fun hintSwitch() {
        if (!this::animHint.isInitialized) {
            val animAlpha = ObjectAnimator.ofFloat(ivLight, "alpha", 1f, 0f)
            val animScaleX = ObjectAnimator.ofFloat(ivLight, "scaleX", 1f, 0f)
            val animScaleY = ObjectAnimator.ofFloat(ivLight, "scaleY", 1f, 0f)
            animHint = AnimatorSet()
            animHint.playTogether(animAlpha, animScaleX, animScaleY)
            animHint.duration = 500
        }
        if (!animHint.isRunning) {
            animHint.start()
        }
    }

    override fun onStart() {
        super.onStart()
        // After the user has switched to phone input the scanner is GONE, so the camera is not
        // restarted.
        if (mZxingView.visibility == View.VISIBLE) checkCameraPermissions()
    }

    override fun onStop() {
        // The camera stops whenever the activity is hidden. While the scanner is shown, onStart asks
        // for permissions again and then restarts it through initQrView.
        mZxingView.stopCamera()
        super.onStop()
    }

    override fun onDestroy() {
        // Releases the scanner and cancels any pending permission subscription so its callback
        // cannot reach a destroyed activity.
        mZxingView.onDestroy()
        if (cameraDisposable != null && !cameraDisposable!!.isDisposed) {
            cameraDisposable!!.dispose()
        }
        super.onDestroy()
    }

    override fun setLayoutId(): Int {
        return R.layout.atv_scan_qr
    }

}
