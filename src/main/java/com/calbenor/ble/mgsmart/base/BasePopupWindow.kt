package com.calbenor.ble.mgsmart.base

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow

/**
 * Base of the app's pop-ups: inflates the layout as content, sets the animation, then initAfterViews.
 */
abstract class BasePopupWindow(protected val mContext: Context) : PopupWindow(mContext) {

    protected val mView: View

    abstract fun initLayout(): Int

    abstract fun getAnimId(): Int

    abstract fun initAfterViews()

    init {
        mView = LayoutInflater.from(mContext).inflate(initLayout(), null)
        contentView = mView
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        isFocusable = true
        isOutsideTouchable = true
        setBackgroundDrawable(ColorDrawable(0))
        animationStyle = getAnimId()
        initAfterViews()
    }

    /** Shows the pop-up below the anchor. */
    fun showDown(anchor: View) = showAsDropDown(anchor)

    /** Shows the pop-up above the anchor, its bottom edge on the anchor's top edge. */
    fun showUp2(anchor: View) {
        mView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        val location = IntArray(2)
        anchor.getLocationOnScreen(location)
        showAtLocation(anchor, Gravity.NO_GRAVITY, location[0], location[1] - mView.measuredHeight)
    }
}
