package com.calbenor.ble.mgsmart.ui.custom.numberpick

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import androidx.core.content.ContextCompat

/**
 * Wheel picker with the resource-id setters the pop-ups call, built on the platform NumberPicker.
 * The platform wheel draws every row alike with its own divider, typeface and three rows, so the
 * selected-row, divider, typeface and row-count setters change nothing.
 */
class NumberPicker @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    android.widget.NumberPicker(context, attrs) {

    fun setFormatter(formatRes: Int) {
        val format = context.getString(formatRes)
        setFormatter { String.format(format, it) }
    }

    fun setTextColorResource(colorRes: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) textColor = ContextCompat.getColor(context, colorRes)
    }

    fun setTextSize(dimenRes: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) textSize = resources.getDimension(dimenRes)
    }

    fun setDividerColorResource(colorRes: Int) {}

    fun setSelectedTextColorResource(colorRes: Int) {}

    fun setSelectedTextSize(dimenRes: Int) {}

    fun setTypeface(nameRes: Int) {}

    fun setWheelItemCount(count: Int) {}
}
