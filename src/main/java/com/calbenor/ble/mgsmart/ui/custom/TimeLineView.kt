package com.calbenor.ble.mgsmart.ui.custom

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/**
 * Horizontal row of step points; points up to the progress value are drawn as done.
 */
class TimeLineView : View {

    private val points = mutableListOf<String>()
    private var progress = 0f
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textAlign = Paint.Align.CENTER; textSize = 28f }

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    fun setPointStrings(points: List<String>, progress: Float) {
        this.points.clear()
        this.points.addAll(points)
        this.progress = progress
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (points.isEmpty()) return
        val step = width.toFloat() / points.size
        val cy = height / 2f
        val radius = minOf(step, height.toFloat()) / 5
        points.forEachIndexed { i, text ->
            val cx = step * i + step / 2
            paint.color = if (i + 1 <= progress) Color.parseColor("#2F80ED") else Color.LTGRAY
            if (i > 0) canvas.drawLine(cx - step, cy, cx, cy, paint)
            canvas.drawCircle(cx, cy, radius, paint)
            canvas.drawText(text, cx, cy + radius * 3, paint)
        }
    }
}
