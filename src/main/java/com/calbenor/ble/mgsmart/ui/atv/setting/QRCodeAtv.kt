/*
 * Shows the signed-in user's name, phone and avatar, and draws a QR code for that user.
 * initLayoutAfter sets up the screen and calls initUserInfo. initUserInfo loads the stored user
 * and only then calls createQR, so the lateinit user is set before the QR builder reads it. The QR
 * bitmap is built on an IO thread and shown on the main thread, with a progress bar visible until
 * it arrives.
 */
package com.calbenor.ble.mgsmart.ui.atv.setting

import android.graphics.Bitmap
import android.os.Bundle
import android.view.View

import androidx.core.content.ContextCompat

import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ClickUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseBleActivity
import com.calbenor.ble.mgsmart.entity.app.UserBean
import com.calbenor.ble.mgsmart.mvp.iv.IEmpty
import com.calbenor.ble.mgsmart.mvp.presenter.EmptyPresenter
import com.calbenor.ble.mgsmart.ui.dialog.HintDialog
import com.calbenor.ble.mgsmart.utils.AESUtil
import com.calbenor.ble.mgsmart.utils.GlideUtils
import com.calbenor.ble.mgsmart.utils.MySPUtils

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.atv_qr_code.*

class QRCodeAtv : BaseBleActivity<IEmpty, EmptyPresenter>(), IEmpty {

    // Set in initUserInfo; reading it before that throws UninitializedPropertyAccessException.
    private lateinit var user: UserBean

    override fun initPresenter() = EmptyPresenter()

    override fun setLayoutId() = R.layout.atv_qr_code

    override fun initLayoutAfter(savedInstanceState: Bundle?) {
        ClickUtils.applySingleDebouncing(tvBack) { onClickToolbarCallBack(it) }
        tvTitle.text = "二维码名片"
        initUserInfo()
    }

    private fun initUserInfo() {
        try {
            // A missing stored user is turned into an exception so the catch below handles it the
            // same way as any later failure.
            user = MySPUtils.getUserInfo()
                    ?: throw NullPointerException("用户信息为空，请重新登录.")
            tvNickname.text = user.userName
            tvAccount.text = user.phone
            GlideUtils.loadImageCornersFromName(this, ivHead, user.headPortrait, R.drawable.icon_def_img_max)
            createQR()
        } catch (e: Exception) {
            // A null message becomes an empty string, and confirming the dialog finishes this
            // screen.
            HintDialog(this).setMessage(e.message ?: "").setSureCallback {
                ActivityUtils.finishActivity(this@QRCodeAtv, true)
            }.show()
        }
    }

    private fun createQR() {
        Observable.create(ObservableOnSubscribe<Bitmap> {
            // QR payload: the user's phone and a timestamp, AES-encrypted as JSON
            val map = mutableMapOf<String, Any>()
            map["p"] = user.phone
            // The time changes on every call, so each build encrypts different text.
            map["t"] = System.currentTimeMillis()

            val text = GsonUtils.toJson(map)
            val qrContent = AESUtil.encryptAES(text)
            LogUtils.e("QRContent:$qrContent")
            // The side length comes from the px_300 dimension, with colorPrimary dots on a white
            // background.
            val bitmap = QRCodeEncoder.syncEncodeQRCode(qrContent, resources.getDimensionPixelSize(R.dimen.px_300),
                    ContextCompat.getColor(this, R.color.colorPrimary),
                    ContextCompat.getColor(this, R.color.white),
                    null)
            it.onNext(bitmap)
            it.onComplete()
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    // Clears any earlier image and passes the subscription to addDisposable.
                    mProBar.visibility = View.VISIBLE
                    ivQrCode.setImageResource(R.drawable.bg_transparent)
                    addDisposable(it)
                }
                .doOnNext {
                    if (it != null) {
                        // The progress bar is hidden only here, so on error it stays visible while
                        // the error handler just logs.
                        mProBar.visibility = View.INVISIBLE
                        ivQrCode.setImageBitmap(it)
                    }
                }.subscribe({ }, { LogUtils.e(it) })
    }
}
