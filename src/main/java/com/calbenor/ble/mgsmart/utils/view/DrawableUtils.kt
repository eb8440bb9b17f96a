package com.calbenor.ble.mgsmart.utils.view

import android.content.Context
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat

object DrawableUtils {

    /**
     * 替换 TextView 右侧(end)的图标，其他方向的图标不变；resId 为 0 时去掉右侧图标
     */
    fun changeTvDrawableRight(context: Context, tv: TextView, @DrawableRes resId: Int) {
        val right = if (resId == 0) null else ContextCompat.getDrawable(context, resId)
        val relative = tv.compoundDrawablesRelative
        if (relative[0] != null || relative[2] != null) {
            tv.setCompoundDrawablesRelativeWithIntrinsicBounds(relative[0], relative[1], right, relative[3])
        } else {
            val drawables = tv.compoundDrawables
            tv.setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1], right, drawables[3])
        }
    }
}
