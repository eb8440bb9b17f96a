/*
 * Shows a top popup with three text buttons. Each button reports a type constant through the
 * callback, and then the popup closes. One debounced listener serves all three views and picks the
 * constant by view id. Every click dismisses the popup, whether or not a callback was set.
 */
package com.calbenor.ble.mgsmart.ui.pop

import android.content.Context
import android.widget.TextView
import com.blankj.utilcode.util.ClickUtils
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BasePopupWindow

class PopSelBtnType(
    context: Context
) : BasePopupWindow(context) {

    override fun getAnimId(): Int {
        return R.style.pop_top_scale
    }

    override fun initLayout(): Int {
        return R.layout.pop_sel_btn_type
    }

    /**
     * Optional. Each click checks isInitialized first, so an unset callback is skipped instead of
     * throwing.
     */
    internal lateinit var callback: (Int) -> Unit
    fun setCallback(callback: (Int) -> Unit) {
        this.callback = callback
    }

    /**
     * These values go to the callback: 1 for tvLight, 2 for tvCurtainVer and 3 for tvCurtainHor.
     */
    companion object {
        const val BTN_LIGHT = 1
        const val BTN_CURTAIN_VER = 2

        const val BTN_CURTAIN_HOR = 3
    }

    override fun initAfterViews() {
        // All three views share one debounce, so quick taps on different buttons are also
        // filtered.
        ClickUtils.applyGlobalDebouncing(
            arrayOf(
                mView.findViewById<TextView>(R.id.tvLight),
                mView.findViewById<TextView>(R.id.tvCurtainVer),
                mView.findViewById<TextView>(R.id.tvCurtainHor)
            )
        ) {
            when (it.id) {
                R.id.tvLight -> {
                    if (::callback.isInitialized) {
                        callback(BTN_LIGHT)
                    }
                }
                R.id.tvCurtainVer -> {
                    if (::callback.isInitialized) {
                        callback(BTN_CURTAIN_VER)
                    }
                }
                R.id.tvCurtainHor -> {
                    if (::callback.isInitialized) {
                        callback(BTN_CURTAIN_HOR)
                    }
                }
            }
            // Runs after the when block for each of the three views, even when no callback is set.
            dismiss()
        }
    }
}
