/*
 * Bottom popup spanning the full width, with take-photo, gallery and cancel entries. Cancel is
 * wired up at setup. The two action entries respond only after addClickListener is called. That
 * method reads mView, so the layout must already be inflated.
 */
package com.calbenor.ble.mgsmart.ui.pop

import android.content.Context
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.blankj.utilcode.util.ClickUtils
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BasePopupWindow

class PopPhotoPicker(context: Context) : BasePopupWindow(context) {
    override fun initLayout(): Int {
        return R.layout.pop_photo_picker
    }

    override fun getAnimId(): Int {
        return R.style.pop_bottom_in_bottom_exit
    }

    override fun initAfterViews() {
        width = WindowManager.LayoutParams.MATCH_PARENT
        ClickUtils.applyGlobalDebouncing(mView.findViewById<TextView>(R.id.tvCancel)) {
            dismiss()
        }

    }

    fun addClickListener(callback: (view : View) -> Unit) {
        ClickUtils.applyGlobalDebouncing(arrayOf(mView.findViewById<TextView>(R.id.tvTakePhoto), mView.findViewById<TextView>(R.id.tvGallery))) {
            // The popup is dismissed before the callback runs. The caller receives the tapped view
            // and can tell take-photo from gallery by its id.
            dismiss()
            callback(it)
        }
    }
}
