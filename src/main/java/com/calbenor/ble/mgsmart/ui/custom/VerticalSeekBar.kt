package com.calbenor.ble.mgsmart.ui.custom

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatSeekBar

/**
 * A SeekBar turned upright: the top is max, the bottom 0. Only touches are reported to the callback.
 */
class VerticalSeekBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatSeekBar(context, attrs) {

    private var seekBack: OnVerticalSeekBarChangeBack? = null

    fun setSeekBack(seekBack: OnVerticalSeekBarChangeBack?) {
        this.seekBack = seekBack
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(h, w, oldh, oldw)
    }

    @Synchronized
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec)
        setMeasuredDimension(measuredHeight, measuredWidth)
    }

    override fun onDraw(c: Canvas) {
        c.rotate(-90f)
        c.translate(-height.toFloat(), 0f)
        super.onDraw(c)
    }

    @Synchronized
    override fun setProgress(progress: Int) {
        super.setProgress(progress)
        // the thumb is placed in onSizeChanged, with the sides swapped
        onSizeChanged(width, height, 0, 0)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isEnabled || height == 0) return false
        when (event.action) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                val p = max - (max * event.y / height).toInt()
                progress = p.coerceIn(0, max)
                val end = event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL
                seekBack?.onVerticalSeekBarChangeBack(progress, true, end)
            }
        }
        return true
    }

    interface OnVerticalSeekBarChangeBack {
        fun onVerticalSeekBarChangeBack(progress: Int, user: Boolean, end: Boolean)
    }
}
