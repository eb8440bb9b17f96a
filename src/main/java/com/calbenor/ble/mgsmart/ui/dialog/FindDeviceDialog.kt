/*
 * Shows a panel whose progress image spins while the dialog is visible and closes when the find
 * button is tapped. show starts the rotation after the base show, and dismiss cancels it before
 * the base dismiss. This ties the animation's life to the dialog's.
 */
package com.calbenor.ble.mgsmart.ui.dialog

import android.content.Context
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.Button
import android.widget.ImageView
import com.blankj.utilcode.util.ClickUtils
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseDialog

class FindDeviceDialog(context: Context) : BaseDialog(context, R.style.BaseDialogNoBgStyle) {
    override fun initAfter() {
        ClickUtils.applySingleDebouncing(
            arrayOf(
                findViewById<Button>(R.id.btnFind),
            )
        ) {
            when (it.id) {
                R.id.btnFind -> dismiss()
            }
        }
    }

    private var rotateAnimation: RotateAnimation? = null
    private fun startAnim() {
        // Cancels any earlier animation first so a repeated show does not stack a second one. It
        // then builds a fresh 360-degree turn about the image centre that lasts 1500 ms, repeats
        // without end and runs at constant speed.
        stopAnim()
        rotateAnimation =
            RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        rotateAnimation?.fillAfter = true // 设置保持动画最后的状态
        rotateAnimation?.duration = 1500 // 设置动画时间
        rotateAnimation?.repeatMode = Animation.RESTART // 设置重复模式
        rotateAnimation?.repeatCount = Animation.INFINITE // 循环
        rotateAnimation?.interpolator = LinearInterpolator() // 匀速移动
        findViewById<ImageView>(R.id.ivProgress).startAnimation(rotateAnimation)
    }

    override fun show() {
        super.show()
        startAnim()
    }
    private fun stopAnim() {
        rotateAnimation?.cancel()
    }

    override fun dismiss() {
        stopAnim()
        super.dismiss()
    }

    override fun initLayout(): Int {
        return R.layout.dialog_find_panel
    }
}
