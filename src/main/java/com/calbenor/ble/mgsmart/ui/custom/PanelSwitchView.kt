package com.calbenor.ble.mgsmart.ui.custom

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView
import com.calbenor.ble.mgsmart.entity.app.PanelSwitchConfigBean

/**
 * One button of the panel page: shows the button's name and, once configured, what it controls.
 */
class PanelSwitchView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {

    init {
        gravity = Gravity.CENTER
    }

    fun setData(config: PanelSwitchConfigBean) {
        text = if (config.targetName.isNullOrEmpty()) config.btnName else "${config.btnName}\n${config.targetName}"
    }
}
