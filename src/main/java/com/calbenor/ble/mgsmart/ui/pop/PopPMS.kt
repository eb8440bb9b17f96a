/*
 * Two-entry popup whose labels are filled in from the companion strings. A tap reports
 * TYPE_FUNCTION or TYPE_SPACE to the callback and then closes the popup. setCallback returns the
 * popup itself, so calls can be chained.
 */
package com.calbenor.ble.mgsmart.ui.pop

import android.content.Context
import android.widget.TextView
import com.blankj.utilcode.util.ClickUtils
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BasePopupWindow

class PopPMS(context: Context) : BasePopupWindow(context) {
    companion object {
        const val TYPE_FUNCTION = 0
        const val TYPE_SPACE = 1
        const val TYPE_FUNCTION_STR = "功能设置"
        const val TYPE_SPACE_STR = "操作空间"
    }

    private var callback: ((type: Int) -> Unit)? = null

    override fun initLayout(): Int {
        return R.layout.pop_pms
    }

    override fun getAnimId(): Int {
        return R.style.pop_top_scale
    }

    override fun initAfterViews() {
        mView.findViewById<TextView>(R.id.tvFunction).text = TYPE_FUNCTION_STR
        mView.findViewById<TextView>(R.id.tvSpace).text = TYPE_SPACE_STR
        // Single debouncing throttles each TextView separately, unlike the global debouncing used
        // in the other popups.
        ClickUtils.applySingleDebouncing(arrayOf(mView.findViewById<TextView>(R.id.tvFunction), mView.findViewById<TextView>(R.id.tvSpace))) {
            // Only these two views get this handler, so any id other than tvFunction means tvSpace
            // and maps to TYPE_SPACE.
            callback?.invoke(if (it.id == R.id.tvFunction) TYPE_FUNCTION else TYPE_SPACE)
            dismiss()
        }
    }

    fun setCallback(callback: (type: Int) -> Unit): PopPMS {
        this.callback = callback
        return this
    }
}
