/*
 * Joins a horizontal curtain button, a seek bar and plus/minus icons into one control that keeps
 * them in step and reports one position to an outer listener. The button, bar and percent label
 * share one 0–100 value. Every value sent outward, and the value given to setOpenPercent, is its
 * complement (100 minus it). Bar drags are mirrored live and reported when tracking stops, icon
 * taps are reported at once, and button changes are reported when the button marks them as
 * user-made and finished.
 */
package com.calbenor.ble.mgsmart.ui.custom

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.SeekBar
import com.blankj.utilcode.util.ClickUtils
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseRelativeLayout
import kotlinx.android.synthetic.main.layout_curtain_hor.view.*

class LayoutCurtainHor : BaseRelativeLayout, CurtainHorizontalBtn.OnCurtainHorizontalBtnChangerListener
    , SeekBar.OnSeekBarChangeListener {
    private var curtainHorListener: CurtainHorizontalBtn.OnCurtainHorizontalBtnChangerListener? = null

    fun setCurtainHorListener(curtainHorListener: CurtainHorizontalBtn.OnCurtainHorizontalBtnChangerListener?) {
        this.curtainHorListener = curtainHorListener
    }

    override fun getLayoutId(): Int {
        return R.layout.layout_curtain_hor
    }

    constructor(context: Context ): super(context) {
    }

    constructor(context: Context, attrs: AttributeSet? ): super(context, attrs) {
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int): super(context
        , attrs, defStyleAttr) {
    }

    override fun initAfter() {
        mCurtainBtnHor.setListener(this)
        mSeekBarHor.setOnSeekBarChangeListener(this)
        // Both icons are debounced together and sent to onClickIv, which tells them apart by view
        // id.
        ClickUtils.applyGlobalDebouncing(arrayOf(ivJia, ivJian)) { onClickIv(it) }
    }

    private fun onClickIv(view: View) {
        var p = mSeekBarHor.progress
        when(view.id) {
            R.id.ivJia -> {
                p += STEP_UP
            }
            R.id.ivJian -> {
                p -= STEP_UP
            }
        }

        // The result is clamped to 0..100. For example, progress 98 plus STEP_UP gives 103, which
        // is clamped to 100, so the listener receives 0.
        if (p > 100) {
            p = 100
        }

        if (p < 0) {
            p = 0
        }

        // This is reported before the views change. Setting progress below fires onProgressChanged
        // with fromUser false, which also clears seekBarFromUser.
        curtainHorListener?.onCurtainHorizontalBtnChanger(100 - p, true, true)
        mSeekBarHor.progress = p
        mCurtainBtnHor.setPercent(p)
    }

    // A user-made button change moves the bar. The label follows every change, but only a
    // user-made, finished one is reported, as its complement.
    override fun onCurtainHorizontalBtnChanger(percent: Int, isUser: Boolean, end: Boolean) {
        if (isUser) {
            mSeekBarHor.progress = percent
        }

        tvPercent.text = "%s%%".format(percent)
        if (isUser && end) {
            curtainHorListener?.onCurtainHorizontalBtnChanger(100 - percent, true, true)
        }
    }

    override fun getSelBleCount(): Int {
        return curtainHorListener?.getSelBleCount() ?: 0
    }

    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        // Records whether the latest change came from a drag, so onStopTrackingTouch reports only
        // user drags and not progress set in code.
        fromUser.let { seekBarFromUser = it
            if (it) {
                mCurtainBtnHor.setPercent(progress)
                tvPercent.text = "%s%%".format(progress)
            }
        }
    }

    private var seekBarFromUser: Boolean = false

    override fun onStartTrackingTouch(seekBar: SeekBar) {
    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {
        if (seekBarFromUser) {
            seekBarFromUser = false
            curtainHorListener?.onCurtainHorizontalBtnChanger(100 - seekBar.progress, true, true)
        }
    }

    fun setOpenPercent(percent: Int) {
        // The open percent is turned into the internal value, so 30 puts the button and bar at 70.
        percent.let { mCurtainBtnHor.setPercent(100 - it)
            mSeekBarHor.progress = 100 - it}
    }

    companion object {
        private const val STEP_UP: Int = 5
    }

    // Every touch that reaches the layout itself is consumed, so it does not pass up to the
    // parent.
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        return true
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // Runs for every event, so an enclosing parent does not take over drags on the button or
        // bar.
        parent.requestDisallowInterceptTouchEvent(true)
        return super.dispatchTouchEvent(ev)
    }
}
