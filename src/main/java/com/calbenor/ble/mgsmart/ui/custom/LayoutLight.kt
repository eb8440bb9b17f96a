/*
 * Combines a light button with lightness and colour-temperature labels and a number-entry popup,
 * and relays changes to an outer listener. Button callbacks cache the latest lightness percent and
 * temperature in kelvin, refresh the labels and forward every change, whether user-made or not.
 * Tapping a label opens the popup seeded with those cached values. A value picked there is applied
 * to the button and label and sent on as a finished user change. The public setters push outside
 * values into the button and labels.
 */
package com.calbenor.ble.mgsmart.ui.custom

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import com.blankj.utilcode.util.ClickUtils
import com.blankj.utilcode.util.LogUtils
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseLinearLayout
import com.calbenor.ble.mgsmart.ui.pop.PopSelNumber
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil
import kotlinx.android.synthetic.main.layout_light.view.*

class LayoutLight : BaseLinearLayout, LightBtn.OnLightBtnChangerListener {
    private var listener: LightBtn.OnLightBtnChangerListener? = null
    private var popSelNumber: PopSelNumber? = null

    // These are cached for the popup. In this class only the button callbacks below write them,
    // while setLightness and setTemperature do not.
    private var currentTemp = 0 //K
    private var currentLightness = 0 //%

    override fun getLayoutId(): Int {
        return R.layout.layout_light
    }

    fun setListener(listener: LightBtn.OnLightBtnChangerListener) {
        this.listener = listener
    }

    constructor(context: Context ): super(context) {
    }

    constructor(context: Context, attrs: AttributeSet? ): super(context, attrs) {
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int): super(context
        , attrs, defStyleAttr) {
    }

    fun setLightBtnState(lightPercent: Int, temperPercent: Int) {
        mLightBtn.setLightness(lightPercent)
        mLightBtn.setTemperature(temperPercent)
    }

    fun setLightness(lightPercent: Int) {
        mLightBtn.setLightness(lightPercent)
        // At zero lightness the button's temperature moves to its offTemperaturePercent, and the
        // temperature label is left unchanged.
        if (lightPercent == 0) {
            mLightBtn.setTemperature(mLightBtn.offTemperaturePercent)
        }
        tvLight.text = "%s%%".format(lightPercent)
    }

    fun setTemperature(temperPercent: Int) {
        mLightBtn.setTemperature(temperPercent)
        // The button takes the percent, while the label shows the kelvin value converted by
        // MeshUtil.
        tvTemperature.text = "%sK".format(MeshUtil.instance.getTemperatureK(temperPercent))
    }

    // Only the label text changes, so currentTemp and currentLightness keep their last values.
    fun setOffText() {
        tvTemperature.text = "--"
        tvLight.text = "--"
    }

    override fun initAfter() {
        mLightBtn.setBtnListener(this)
        // A debounced tap on either label opens the popup in the matching mode.
        ClickUtils.applyGlobalDebouncing(arrayOf(tvTemperature, tvLight)) { v ->
            when(v.id) {
                R.id.tvLight -> {
                    showPopNumber(false)
                }
                R.id.tvTemperature -> {
                    showPopNumber(true)
                }
            }
        }
    }

    override fun onLightBtnClick() {
        LogUtils.e(">>>>>>>>>onLightBtnClick")
        listener?.onLightBtnClick()
    }

    override fun onLightBtnLightnessChanger(percent: Int, user: Boolean, end: Boolean) {
        if (user) {
            LogUtils.e(">>>>>>>>>onLightBtnLightnessChanger")
        }
        currentLightness = percent
        // Forwarded with the same flags whether or not the user made the change.
        listener?.onLightBtnLightnessChanger(percent, user, end)
        tvLight.text = "%s%%".format(percent)
    }

    override fun onLightBtnTemperatureChanger(percent: Int, user: Boolean, end: Boolean) {
        if (user) {
            LogUtils.e(">>>>>>>>>onLightBtnTemperatureChanger:$percent")
        }
        currentTemp = MeshUtil.instance.getTemperatureK(percent)
        listener?.onLightBtnTemperatureChanger(percent, user, end)
        tvTemperature.text = "%sK".format(currentTemp)
    }

    override fun getSelBleCount(): Int {
        return listener?.getSelBleCount()?: 0
    }

    fun showPopNumber(isTemp: Boolean) {
        // The popup and its listener are built once, on first use, and reused for both modes.
        if (null == popSelNumber) {
            popSelNumber = PopSelNumber(context)
            popSelNumber?.setListener(object : PopSelNumber.OnPopSelNumberDismissListener {
                // Integer division maps 2700 K to 0, 4500 K to 50 and 6300 K to 100. A value of
                // 4520 K also gives 50, because the remainder is dropped.
                override fun onPopSelNumberTempCallBack(temp: Int) {
                    // K转换成百分比
                    val percent: Int = (temp - 2700) / 36
                    setTemperature(percent)
                    // Both popup paths update the button and label first, then tell the outer
                    // listener of a finished user change.
                    listener?.onLightBtnTemperatureChanger(percent, true, true)
                }

                override fun onPopSelNumberLightnessCallBack(lightness: Int) {
                    setLightness(lightness)
                    listener?.onLightBtnLightnessChanger(lightness, true, true)
                }
            })
        }
        if (isTemp) {
            // Seeded with the cached kelvin value here, or with the cached lightness percent
            // below.
            popSelNumber?.showTemp(currentTemp, tvTemperature)
        } else {
            popSelNumber?.showLightness(currentLightness, tvLight)
        }
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        return true
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // Runs for every event, so an enclosing parent does not take over drags on the light
        // button.
        parent.requestDisallowInterceptTouchEvent(true)
        return super.dispatchTouchEvent(ev)
    }
}
