/*
 * Base for compound views: the constructor inflates getLayoutId() as children of this layout and
 * then calls initAfter. Both run before a subclass's own property initializers, so their overrides
 * must not rely on those fields.
 */
package com.calbenor.ble.mgsmart.base

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout

/**
 * A RelativeLayout that inflates getLayoutId() into itself, then runs initAfter.
 */
abstract class BaseRelativeLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    RelativeLayout(context, attrs, defStyleAttr) {

    abstract fun getLayoutId(): Int

    abstract fun initAfter()

    init {
        View.inflate(context, getLayoutId(), this)
        initAfter()
    }
}
