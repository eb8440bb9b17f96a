/*
 * Shows release notes in a scrollable text view beside the installed app's version name, with the
 * content supplied on each show(content) call.
 */
package com.calbenor.ble.mgsmart.ui.dialog

import android.content.Context
import android.text.method.ScrollingMovementMethod
import android.widget.TextView

import com.blankj.utilcode.util.AppUtils
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseDialog

class VersionDetailsDialog(context: Context) :
    BaseDialog(context, R.style.BaseDialogNoBgStyle) {
    override fun initLayout(): Int {
        return R.layout.dialog_version_details
    }

    override fun initAfter() {
        // Touching outside closes the dialog; the ScrollingMovementMethod below lets long content
        // scroll inside tvContent.
        setCanceledOnTouchOutside(true)
        mView.findViewById<TextView>(R.id.tvOldVersion).apply {
            text = AppUtils.getAppVersionName()
        }
        mView.findViewById<TextView>(R.id.tvContent).apply {
            movementMethod = ScrollingMovementMethod()
        }
    }

    fun show(content: CharSequence) {
        super.show()
        // The text is set after super.show and replaces whatever an earlier call displayed.
        mView.findViewById<TextView>(R.id.tvContent).apply {
            text = content
        }
    }

}
