/*
 * Shows two switches, for operation history display and for vibration, and keeps each one in step
 * with a flag stored through MySPUtils. At startup each switch is set from its stored value, with
 * a matching label. Each later toggle updates the label and saves the new value.
 */
package com.calbenor.ble.mgsmart.ui.atv.setting.system

import android.os.Bundle
import com.blankj.utilcode.util.ClickUtils
import com.blankj.utilcode.util.VibrateUtils
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseBleActivity
import com.calbenor.ble.mgsmart.mvp.iv.IEmpty
import com.calbenor.ble.mgsmart.mvp.presenter.EmptyPresenter
import com.calbenor.ble.mgsmart.utils.MySPUtils
import kotlinx.android.synthetic.main.atv_fun_setting.*

class FunctionSettingAtv : BaseBleActivity<IEmpty, EmptyPresenter>(), IEmpty {

    override fun initPresenter(): EmptyPresenter {
        return EmptyPresenter()
    }

    override fun initLayoutAfter(savedInstanceState: Bundle?) {

        tvTitle.text = "功能设置"
        ClickUtils.applyGlobalDebouncing(tvBack) { d -> onClickToolbarCallBack(d) }

        initMsgSwitch()

        initVibrationSwitch()


    }



    private fun initMsgSwitch() {
        // The if-expression both returns the initial checked state and sets the matching label
        // inside the same branch.
        msgSwitch.isChecked = if (MySPUtils.showHistory()) {
            msgSwitch.text = "显示操作记录"
            true
        } else {
            msgSwitch.text = "隐藏操作记录"
            false
        }
        // The listener is attached only after isChecked has been set from storage. This way,
        // restoring the saved state does not write it back or trigger a vibration.
        msgSwitch.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                msgSwitch.text = "显示操作记录"
                MySPUtils.saveShowHistory(true)
            } else {
                msgSwitch.text = "隐藏操作记录"
                MySPUtils.saveShowHistory(false)
            }
        }
    }

    private fun initVibrationSwitch() {
        vibrationSwitch.isChecked = if (MySPUtils.isOpenVibration()) {
            vibrationSwitch.text = "开启震动"
            true
        } else {
            vibrationSwitch.text = "关闭震动"
            false
        }
        vibrationSwitch.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                vibrationSwitch.text = "开启震动"
                // Enabling vibration plays a 150 ms vibration as a preview before the setting is
                // saved. Disabling it does not vibrate.
                VibrateUtils.vibrate(150)
                MySPUtils.saveOpenVibration(true)
            } else {
                vibrationSwitch.text = "关闭震动"
                MySPUtils.saveOpenVibration(false)
            }
        }
    }

    override fun setLayoutId(): Int {
        return R.layout.atv_fun_setting
    }
}
