/*
 * Paints the text with a horizontal gradient from golden_light to golden_dark, or plainly when
 * needGradient is false. onDraw sets or clears the paint shader just before the normal draw, and
 * changing the flag through either setter triggers a redraw.
 */
package com.calbenor.ble.mgsmart.ui.custom

import android.content.Context
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Rect
import android.graphics.Shader
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.calbenor.ble.mgsmart.R

/**
 * @Description: 渐变的TextView
 */
class GradientTextView: AppCompatTextView {


    private val mStarColor = ContextCompat.getColor(context, R.color.golden_light)
    private val mEndColor = ContextCompat.getColor(context, R.color.golden_dark)
    /**
     * The JvmName keeps the property setter from clashing on the JVM with the explicit
     * setNeedGradient method, which has the same signature.
     */
    @set:JvmName("assignNeedGradient")
    var needGradient = true
        set(value) { field = value; invalidate() }

    constructor(context: Context): super(context)

    constructor(context: Context, attrs: AttributeSet?): super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int): super(context, attrs, defStyleAttr)


    override fun onDraw(canvas: Canvas) {
        if (needGradient) {
            val boundary = Rect()
            val gradient: Shader?
            val textHeight: Float // 渐变的宽度

            val text: String = this.text.toString()
            paint.getTextBounds(text, 0, text.length, boundary)
            // Gradient width is textSize times the character count; with textSize 40 and 5
            // characters it ends at x = 200, and CLAMP holds the end color past that.
            textHeight = paint.textSize * text.length + 0f

            gradient = LinearGradient(
                0f, 0f, textHeight, 0f,
                mStarColor, mEndColor, Shader.TileMode.CLAMP
            )
            paint.shader = gradient
        } else {
            // The shader is cleared because the paint is reused, otherwise the last gradient would
            // stay.
            paint.shader = null
        }
        super.onDraw(canvas)
    }

    fun setNeedGradient(needGradient: Boolean) {
        this.needGradient = needGradient
        invalidate()
    }
}
