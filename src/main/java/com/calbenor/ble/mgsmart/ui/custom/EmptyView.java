/*
 * Wraps the layout_empty layout in a LinearLayout and exposes its hint text and height through
 * chainable setters. The constructor adds the inflated layout as a child and looks up tvHint, so
 * setHint works right after construction.
 */
package com.calbenor.ble.mgsmart.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calbenor.ble.mgsmart.R;

public class EmptyView extends LinearLayout {

    private int height;

    TextView tvHint;

    public EmptyView(Context context) {
        this(context, null);
    }

    public EmptyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EmptyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout();
    }

    private void initLayout() {
        // Inflated with a null parent, so the XML root's layout attributes are dropped and addView
        // applies default params.
        View layoutView = LayoutInflater.from(getContext()).inflate(R.layout.layout_empty, null);
        addView(layoutView);
        tvHint = (TextView) layoutView.findViewById(com.calbenor.ble.mghome.pad.R.id.tvHint);
    }

    public EmptyView setHint(String hint){
        tvHint.setText(hint);
       return this;
    }

    /**
     * Replaces the layout params with full width (-1 is MATCH_PARENT) and the given height in
     * pixels, then returns this for chaining.
     */
    public EmptyView setHeight(int height){
        setLayoutParams(new LayoutParams(-1, height));
        return this;
    }
}
