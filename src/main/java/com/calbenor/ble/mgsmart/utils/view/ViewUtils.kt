/*
 * Paints a TextView's text with a horizontal two-colour gradient by setting a LinearGradient
 * shader on its paint and redrawing the view.
 */
package com.calbenor.ble.mgsmart.utils.view

import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Shader
import android.widget.TextView

object ViewUtils {

    ///////////////////////////////////////////////////////////////////////////
    // 设置默认字体颜色
    ///////////////////////////////////////////////////////////////////////////
    fun setTextViewDefColor (textView: TextView){

        val colors = intArrayOf(Color.parseColor("#fff5c6"), Color.parseColor("#c59c58"))
        val position = floatArrayOf(0f, 0.7f)
        val paint = textView.paint
        // The width is estimated as text size times character count rather than measured. Past 0.7
        // of that width the second colour holds, and CLAMP repeats it beyond the end.
        val width = paint.textSize * textView.text.length // 获取字体长度
        val linearGradient = LinearGradient(0f, 0f, width, 0F, colors,
                position, Shader.TileMode.CLAMP
        )
        paint.shader = linearGradient

        textView.invalidate()
    }

}
