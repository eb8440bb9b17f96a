package com.calbenor.ble.mgsmart.ui.custom

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * Placeholder for missing icon art: an ImageView that writes its contentDescription, the word for
 * what the button does, over its plain placeholder image. The word goes with the view, so it hides,
 * fades and scales with it wherever the code does that to the icon.
 */
class WordImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatImageView(context, attrs) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#212121")
        textAlign = Paint.Align.CENTER
        setShadowLayer(3f, 0f, 0f, Color.WHITE)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val word = contentDescription?.toString() ?: return
        // 12sp, smaller when the word is wider than the view
        paint.textSize = minOf(12 * resources.displayMetrics.scaledDensity, width * 0.95f / word.length)
        canvas.drawText(word, width / 2f, (height - paint.ascent() - paint.descent()) / 2f, paint)
    }
}
