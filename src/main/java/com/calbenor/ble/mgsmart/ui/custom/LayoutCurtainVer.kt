/*
 * Keeps a vertical curtain button, a vertical seek bar and a percent label in step and reports
 * finished user changes to an outer listener. The button and label hold one 0–100 value and the
 * bar holds its complement. The value sent outward, and the value accepted by setOpenPercent,
 * equals the bar's progress. For example, a bar at 30 shows 70% and reports 30.
 */
package com.calbenor.ble.mgsmart.ui.custom

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseLinearLayout
import kotlinx.android.synthetic.main.layout_curtain_ver.view.*

/**
 * 竖直窗帘
 */
class LayoutCurtainVer : BaseLinearLayout, CurtainVerBtn.OnCurtainBtnChangerListener,
    VerticalSeekBar.OnVerticalSeekBarChangeBack {
    private var listener: CurtainVerBtn.OnCurtainBtnChangerListener? = null

    fun setListener(listener: CurtainVerBtn.OnCurtainBtnChangerListener?) {
        this.listener = listener
    }

    override fun getLayoutId(): Int {
        return R.layout.layout_curtain_ver
    }

    override fun initAfter() {
        mCurtainVerBtn.setListener(this)
        vSeekBar.setSeekBack(this)
        // Both start at the midpoint, where the complement rule holds (50 + 50 = 100).
        vSeekBar.progress = 50
        mCurtainVerBtn.setPercent(50)
    }

    constructor(context: Context ): super(context) {
    }

    constructor(context: Context, attrs: AttributeSet? ): super(context, attrs) {
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int): super(context
        , attrs, defStyleAttr) {
    }

    // The parameter order here is percent, end, isUser. Only user changes move the bar and label,
    // and the listener hears only finished user changes.
    override fun onCurtainBtnChange(percent: Int, end: Boolean, isUser: Boolean) {
        if (isUser) {
            vSeekBar.progress = 100 - percent
            tvPercent.text = "%s%%".format(percent)
        }

        if (end && isUser) {
            listener?.onCurtainBtnChange(100 - percent, true, true)
        }
    }

    override fun onVerticalSeekBarChangeBack(progress: Int, user: Boolean, end: Boolean) {
        if (user) {
            val p = 100 - progress
            tvPercent.text = "%s%%".format(p)
            mCurtainVerBtn.setPercent(p)
        }

        if (end && user) {
            // Sends progress, which equals 100 - p, matching what the button path sends.
            listener?.onCurtainBtnChange(progress, true, true)
        }
    }

    fun setOpenPercent(percent: Int) {
        vSeekBar.progress = percent
        val p = 100 - percent
        mCurtainVerBtn.setPercent(p)
        tvPercent.text = "%s%%".format(p)
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        return true
    }

    // Runs for every event, so an enclosing parent does not take over drags on the bar or button.
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        parent.requestDisallowInterceptTouchEvent(true)
        return super.dispatchTouchEvent(ev)
    }
}
