/*
 * Three-option popup that maps taps on tvDevice, tvGroup and tvScene to TYPE_DEVICE, TYPE_ROOM and
 * TYPE_SCENE. It passes the value to the callback set through setCallback and then closes.
 */
package com.calbenor.ble.mgsmart.ui.pop

import android.content.Context
import android.view.View
import com.blankj.utilcode.util.ClickUtils
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BasePopupWindow

/**
 * 切换设备列表的筛选类型
 */
class PopPanelSwitchType(context: Context) : BasePopupWindow(context) {

    companion object{
        const val TYPE_DEVICE = 0
        const val TYPE_ROOM = 1
        const val TYPE_SCENE = 2

    }

    /**
     * Stays null until setCallback is called. Taps made before that only close the popup.
     */
    private var callback: ((type : Int) -> Unit)? = null

    fun setCallback(callback: (type : Int) -> Unit){
        this.callback = callback
    }

    override fun initLayout(): Int {
        return R.layout.pop_panel_switch_type
    }

    override fun getAnimId(): Int {
        return R.style.pop_top_scale
    }

    override fun initAfterViews() {
        // All three options share one global debounce, so rapid taps on different options yield a
        // single type.
        ClickUtils.applyGlobalDebouncing(arrayOf<View>(mView.findViewById(R.id.tvDevice), mView.findViewById(R.id.tvGroup), mView.findViewById(R.id.tvScene))) {
            when(it.id){
                R.id.tvDevice -> {
                    callback?.invoke(TYPE_DEVICE)
                }
                R.id.tvGroup -> {
                    // The group option reports TYPE_ROOM, not a separate group constant.
                    callback?.invoke(TYPE_ROOM)
                }
                R.id.tvScene -> {
                    callback?.invoke(TYPE_SCENE)
                }
            }
            // Runs for every tapped option, whether or not a callback exists.
            dismiss()
        }
    }
}
