/*
 * Shows an icon that switches between two drawables read from the MainItemView styleable
 * attributes, depending on selected state. The constructors read the attributes through initAttr.
 * setSelected swaps the icon and shows imgOhp while selected, hiding it otherwise.
 */
package com.calbenor.ble.mgsmart.uipad.custom

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseRelativeLayout

/**
 * 控件描述：按选中状态切换图标的Item控件
 */
class MainItemView : BaseRelativeLayout {
    /**
     * Drawable at styleable index 0, shown while selected; stays null when the view is built
     * without attributes.
     */
    private var mSelImgRes: Drawable? = null
    /**
     * Drawable at styleable index 1, shown while unselected and as the initial icon.
     */
    private var mUnSelImgRes: Drawable? = null

    constructor(context: Context) : super(context) {
        initAttr(null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initAttr(attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initAttr(attrs)
    }

    override fun getLayoutId(): Int {
        return R.layout.item_main
    }

    private fun initAttr(attrs: AttributeSet?) {
        if (attrs == null) {
            return
        }
        // The TypedArray must be recycled after both drawables are read, which happens on the next
        // steps.
        val array = context.obtainStyledAttributes(attrs, R.styleable.MainItemView)
        mSelImgRes = array.getDrawable(0)
        mUnSelImgRes = array.getDrawable(1)
        array.recycle()
        // Applied here because the unselected drawable is only known once the attributes have been
        // read.
        findViewById<ImageView>(R.id.imgIcon).setImageDrawable(mUnSelImgRes)
    }

    override fun initAfter() {
        findViewById<ImageView>(R.id.imgIcon).setImageDrawable(mUnSelImgRes)
    }

    override fun setSelected(selected: Boolean) {
        // When the state is unchanged, the icon and imgOhp are left as they are and only the base
        // state is updated.
        if (selected == isSelected) {
            super.setSelected(selected)
            return
        }
        // Example: going from false to true shows mSelImgRes and makes imgOhp VISIBLE; going back
        // restores mUnSelImgRes and sets imgOhp to GONE.
        findViewById<ImageView>(R.id.imgIcon).setImageDrawable(
            if (selected) {
                mSelImgRes
            } else {
                mUnSelImgRes
            }
        )
        val ivOhp = findViewById<ImageView>(R.id.imgOhp)
        ivOhp.visibility = if (selected) {
            View.VISIBLE
        } else {
            View.GONE
        }
        super.setSelected(selected)
    }
}
