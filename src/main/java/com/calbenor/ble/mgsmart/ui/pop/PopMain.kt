/*
 * Shows a full-width menu of six buttons. Tapping one reports its position, 0 to 5, to the
 * registered listener and closes the popup, while tapping the background layout only closes it. On
 * API 24 and above, the height is fitted to the space below the anchor before the popup is shown.
 */
package com.calbenor.ble.mgsmart.ui.pop

import android.content.Context
import android.graphics.Rect
import android.os.Build
import android.view.View
import com.blankj.utilcode.util.ClickUtils
import com.blankj.utilcode.util.ScreenUtils
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BasePopupWindow

class PopMain(context: Context) : BasePopupWindow(context){
    override fun initLayout(): Int {
        return R.layout.pop_main
    }

    override fun getAnimId(): Int {
        return R.style.pop_top_in_top_exit
    }

    override fun initAfterViews() {
        width = ScreenUtils.getScreenWidth()
        // Global debouncing shares one throttle across all these views, so quick taps on two
        // different buttons produce only one choice.
        ClickUtils.applyGlobalDebouncing(arrayOf<View>(mView.findViewById(R.id.llBtnScene), mView.findViewById(R.id.llBtnLight), mView.findViewById(R.id.llBtnCurtain), mView.findViewById(R.id.llBtnComfort), mView.findViewById(R.id.llBtnSafety), mView.findViewById(R.id.llBtnLife))) {
            // The index follows the button order, so tapping llBtnCurtain passes 2. With no
            // listener set, nothing is reported, but the popup still closes.
            listener?.onPopMainChoose(
                when (it.id) {
                    R.id.llBtnScene -> 0
                    R.id.llBtnLight -> 1
                    R.id.llBtnCurtain -> 2
                    R.id.llBtnComfort -> 3
                    R.id.llBtnSafety -> 4
                    R.id.llBtnLife -> 5
                    else -> 0
                }
            )
            dismiss()
        }
        ClickUtils.applyGlobalDebouncing(mView.findViewById<View>(R.id.layout)) {
            dismiss()
        }
    }

    private var listener: OnPopMainChooseListener? = null

    fun setListener(listener: OnPopMainChooseListener?){
        this.listener = listener
    }

    interface OnPopMainChooseListener{
        fun onPopMainChoose(index : Int)
    }

    override fun showAsDropDown(anchor: View?) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val rect = Rect()
            anchor?.getGlobalVisibleRect(rect)
            // The height is the display height minus the anchor's visible bottom edge. For
            // example, 2400 minus 300 gives 2100, so the popup reaches the bottom of the screen.
            val h = anchor?.resources?.displayMetrics?.heightPixels!! - rect.bottom
            height = h
        }
        super.showAsDropDown(anchor)
    }
}
