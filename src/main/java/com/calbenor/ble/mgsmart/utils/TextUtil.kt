/*
 * Fills a TextView's glyphs with a two-colour LinearGradient set as the shader of its TextPaint,
 * then invalidates the view so it redraws; setGradient runs the gradient left to right, and
 * setGradientVer runs it bottom to top over the view's current height.
 */
package com.calbenor.ble.mgsmart.utils

import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Shader
import android.text.TextPaint
import android.widget.TextView

object TextUtil {

    fun setGradient(textView: TextView) {
        val paint: TextPaint = textView.getPaint()
        // The span is an estimate, e.g. text size 20 × 5 characters = 100px; past that point,
        // CLAMP holds the end colour.
        val width = paint.textSize * (textView.text.length)
        val shader = LinearGradient(
            0f, 0f, width, 0f, Color.parseColor("#FFF6CD"),
            Color.parseColor("#DAAB59"), Shader.TileMode.CLAMP
        )
        val paint1: TextPaint = textView.paint
        paint1.shader = shader;//设置着色器
        textView.invalidate()
    }

    fun setGradientVer(textView: TextView) {
        val shader = LinearGradient(
            0f, textView.height.toFloat(), 0f, 0f, Color.parseColor("#FFF6CD"),
            Color.parseColor("#DAAB59"), Shader.TileMode.CLAMP
        )
        val paint1: TextPaint = textView.paint
        paint1.shader = shader;//设置着色器
        textView.invalidate()
    }
}
