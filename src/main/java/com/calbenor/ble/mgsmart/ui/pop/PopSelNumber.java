/*
 * A popup lets the user pick either a colour temperature (2700K, 3000K, then 500K steps to 6000K)
 * or a brightness (0% to 100% in 10% steps) on a wheel picker, and reports the number when it
 * closes. showTemp or showLightness sets the mode, shows only the matching picker, fills its
 * labels, shows the popup and preselects the entry nearest the given value. dismiss reads the
 * picker of the current mode and passes the parsed label to the listener. initAfterViews must bind
 * both pickers before either show method runs.
 */
package com.calbenor.ble.mgsmart.ui.pop;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import com.calbenor.ble.mgsmart.R;
import com.calbenor.ble.mgsmart.base.BasePopupWindow;
import com.calbenor.ble.mgsmart.ui.custom.numberpick.NumberPicker;
import com.calbenor.ble.mgsmart.utils.AppCommUtil;

import java.util.ArrayList;
import java.util.List;

public class PopSelNumber extends BasePopupWindow {

    private OnPopSelNumberDismissListener listener;

    NumberPicker mPick;
    NumberPicker mLightnessPick;

    private String[] dataTemp;
    private String[] dataLightness;

    /**
     * 当前显示模式(0--色温显示, 1--亮度显示)
     */
    private int mode = 0;

    public PopSelNumber(Context act) {
        super(act);
    }

    /**
     * The temperature callback gets the label's number without "K", and the lightness callback
     * gets it without "%".
     */
    public interface OnPopSelNumberDismissListener {

        void onPopSelNumberTempCallBack(int value);

        void onPopSelNumberLightnessCallBack(int value);
    }

    public void setListener(OnPopSelNumberDismissListener listener) {
        this.listener = listener;
    }

    /**
     * The popup closes before the callback fires, so the listener sees it already dismissed.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if (mode == 0) {
            // Picker values start at 1, so value 3 becomes array index 2, label "3500K", and the
            // callback gets 3500.
            int index = mPick.getValue();
            if (index - 1 < 0) {
                index = 0;
            } else {
                index = index - 1;
            }
            // Cutting the last character drops the unit suffix before parsing.
            int value = Integer.parseInt(dataTemp[index].substring(0, dataTemp[index].length() - 1));
            if (listener != null) {
                listener.onPopSelNumberTempCallBack(value);
            }
        } else {
            int index = mLightnessPick.getValue();
            if (index - 1 < 0) {
                index = 0;
            } else {
                index = index - 1;
            }
            int value = Integer.parseInt(dataLightness[index].substring(0, dataLightness[index].length() - 1));
            if (listener != null) {
                listener.onPopSelNumberLightnessCallBack(value);
            }
        }
    }

    /**
     * Both pickers get the same styling and show five wheel items at a time.
     */
    private void setPickType() {
        mPick.setDividerColorResource(R.color.txtBlue);
        mPick.setFormatter(R.string.number_picker_formatter);
        mPick.setSelectedTextColorResource(R.color.txtBlue);
        mPick.setSelectedTextSize(R.dimen.px_30);
        mPick.setTextColorResource(R.color.white);
        mPick.setTextSize(R.dimen.px_24);
        mPick.setTypeface(R.string.roboto_light);
        mPick.setWheelItemCount(5);

        mLightnessPick.setDividerColorResource(R.color.txtBlue);
        mLightnessPick.setFormatter(R.string.number_picker_formatter);
        mLightnessPick.setSelectedTextColorResource(R.color.txtBlue);
        mLightnessPick.setSelectedTextSize(R.dimen.px_30);
        mLightnessPick.setTextColorResource(R.color.white);
        mLightnessPick.setTextSize(R.dimen.px_24);
        mLightnessPick.setTypeface(R.string.roboto_light);
        mLightnessPick.setWheelItemCount(5);
    }

    public void showTemp(int value, View parent) {
        mode = 0;
        mPick.setVisibility(View.VISIBLE);
        mLightnessPick.setVisibility(View.GONE);

        // Each label keeps its Kelvin number and a one-letter suffix, which dismiss relies on when
        // it parses.
        List<String> data = new ArrayList<>();
        int diffTemp = 0;
        int index = 1;
        for (int i = 0; i < 8; i++) {
            if (i == 0) {
                data.add("2700K");
                diffTemp = Math.abs(value - 2700);
            } else if (i == 1) {
                data.add("3000K");
                int temp = value - 3000;
                // Because the test is <=, a tie goes to the later, warmer-numbered entry: value
                // 3250 is 250 from both 3000K and 3500K and selects 3500K (index 3).
                if (Math.abs(temp) <= diffTemp) {
                    index = (i + 1);
                    diffTemp = Math.abs(temp);
                }
            } else {
                // For i from 2 to 7 this gives 3500K up to 6000K, so the list has eight entries.
                int temp = 3000 + (i - 1) * 500;
                data.add(temp + "K");
                int diff = value - temp;
                if (Math.abs(diff) <= diffTemp) {
                    index = (i + 1);
                    diffTemp = Math.abs(diff);
                }
            }
        }

        // Labels are built on every call but handed to the picker only the first time; later calls
        // keep the arrays already set.
        if (dataTemp == null) {
            dataTemp = data.toArray(new String[]{});
            mPick.setMinValue(1);
            mPick.setMaxValue(dataTemp.length);
            mPick.setDisplayedValues(dataTemp);
        }

        if (AppCommUtil.INSTANCE.isHDVersions()) {
            showUp2(parent);
        } else {
            showAtLocation(parent, Gravity.CENTER, 0, 0);
        }
        // The selection is set after the popup is shown.
        mPick.setValue(index);
    }

    public void showLightness(int value, View parent) {
        mode = 1;
        mLightnessPick.setVisibility(View.VISIBLE);
        mPick.setVisibility(View.GONE);

        // Rounds to the nearest ten and shifts to the 1-based picker value: 47 gives 4, remainder
        // 7 rounds up to 5, plus 1 is 6, label "50%". Values from 0 to 100 land within 1 to 11.
        int index = value / 10;
        int index1 = value % 10;
        if (index1 >= 5) {
            index = index + 1;
        }
        index = index + 1;

        List<String> data = new ArrayList<>();
        for (int i = 0; i < 11; i++) {
            data.add((i * 10) + "%");
        }
        if (dataLightness == null) {
            dataLightness = data.toArray(new String[]{});
            mLightnessPick.setMinValue(1);
            mLightnessPick.setMaxValue(dataLightness.length);
            mLightnessPick.setDisplayedValues(dataLightness);
        }

        if (AppCommUtil.INSTANCE.isHDVersions()) {
            showUp2(parent);
        } else {
            showAtLocation(parent, Gravity.CENTER, 0, 0);
        }
        mLightnessPick.setValue(index);
    }

    @Override
    public void initAfterViews() {
        mPick = getContentView().findViewById(R.id.mPick);
        mLightnessPick = getContentView().findViewById(R.id.mLightnessPick);
        setPickType();
    }

    @Override
    public int getAnimId() {
        return 0;
    }

    @Override
    public int initLayout() {
        return R.layout.pop_sel_number;
    }
}
