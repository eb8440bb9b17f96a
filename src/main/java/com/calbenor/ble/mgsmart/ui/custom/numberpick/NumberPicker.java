package com.calbenor.ble.mgsmart.ui.custom.numberpick;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;

import androidx.core.content.ContextCompat;

/**
 * Stands in for the wheel number picker library: the platform NumberPicker with its resource-id style setters.
 */
public class NumberPicker extends android.widget.NumberPicker {

    private Integer selectedTextColor;
    private Float selectedTextSize;

    public NumberPicker(Context context) {
        super(context);
    }

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDividerColorResource(int colorId) {
        // the platform picker draws its own divider; it has no colour setter
    }

    public void setFormatter(int stringId) {
        final String format = getResources().getString(stringId);
        setFormatter(value -> String.format(format, value));
    }

    public void setSelectedTextColorResource(int colorId) {
        selectedTextColor = ContextCompat.getColor(getContext(), colorId);
        applySelectedStyle();
    }

    public void setSelectedTextSize(int dimenId) {
        selectedTextSize = getResources().getDimension(dimenId);
        applySelectedStyle();
    }

    public void setTextColorResource(int colorId) {
        setTextColor(ContextCompat.getColor(getContext(), colorId));
        applySelectedStyle();
    }

    public void setTextSize(int dimenId) {
        setTextSize(getResources().getDimension(dimenId));
        applySelectedStyle();
    }

    public void setTypeface(int stringId) {
        EditText input = findInput();
        if (input != null) input.setTypeface(Typeface.create(getResources().getString(stringId), Typeface.NORMAL));
    }

    public void setWheelItemCount(int count) {
        // the platform wheel always shows three rows
    }

    /** The platform setters style the wheel and the middle row alike; the middle row keeps its own style. */
    private void applySelectedStyle() {
        EditText input = findInput();
        if (input == null) return;
        if (selectedTextColor != null) input.setTextColor(selectedTextColor);
        if (selectedTextSize != null) input.setTextSize(TypedValue.COMPLEX_UNIT_PX, selectedTextSize);
    }

    private EditText findInput() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof EditText) return (EditText) child;
        }
        return null;
    }
}
