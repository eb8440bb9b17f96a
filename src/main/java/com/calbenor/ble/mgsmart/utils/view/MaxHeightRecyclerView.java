/*
 * Caps a RecyclerView's height at a maximum read from XML. At measure time a positive cap replaces
 * the height spec with AT_MOST that value, so the list wraps its content until it reaches the cap.
 * The one-argument constructor skips the attribute read, so mMaxHeight stays 0 and there is no
 * cap.
 */
package com.calbenor.ble.mgsmart.utils.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

import com.calbenor.ble.mgsmart.R;

/**
 * RecyclerView whose height is limited by a configurable maximum height.
 */
public class MaxHeightRecyclerView extends RecyclerView {
    private int mMaxHeight;

    public MaxHeightRecyclerView(Context context) {
        super(context);
    }

    public MaxHeightRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    public MaxHeightRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context, attrs);
    }

    private void initialize(Context context, AttributeSet attrs) {
        final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MaxHeightRecyclerView);
        // The default is mMaxHeight, still 0 here; wrap_content and match_parent come back as
        // negative constants, so they also leave the cap off.
        mMaxHeight = typedArray.getLayoutDimension(0, mMaxHeight);
        typedArray.recycle();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // The parent's spec is dropped completely, so a cap of 500 px gives AT_MOST 500 even when
        // the parent offers exactly 300.
        if (mMaxHeight > 0) {
            heightSpec = MeasureSpec.makeMeasureSpec(mMaxHeight, MeasureSpec.AT_MOST);
        }

        super.onMeasure(widthSpec, heightSpec);
    }
}
