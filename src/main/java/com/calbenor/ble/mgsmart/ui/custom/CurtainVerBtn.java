/*
 * Draws a column of ten bar bitmaps and fills a number of them from a percent value, which the
 * user sets by touching or dragging vertically. computePercent maps the touch's y over the view
 * height to 0..100, stores it, triggers a redraw and notifies OnCurtainBtnChangerListener.
 * onDrawItem then turns the percent into a count of filled rows. setEnable(false) hands touches
 * back to default View handling and stops blocking parent interception.
 */
package com.calbenor.ble.mgsmart.ui.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.calbenor.ble.mgsmart.R;

public class CurtainVerBtn extends View {
    private static final String TAG = "CurtainBtn == >>";
    private static final int ITEM_WIDTH = 360;
    private static final int ITEM_HEIGHT = 30;
    private static final int INTERVAL = 30;

    private int width;
    private int height;

    private Paint itemPaint;

    private int itemWidth;
    private int itemHeight;
    /**
     * Gap in pixels between consecutive rows.
     */
    private int interval;
    private int percent;

    private Bitmap openBitmap;
    private Bitmap offBitmap;
    private OnCurtainBtnChangerListener listener;
    private boolean isDown;
    private boolean isMove;


    /**
     * When false, dispatchTouchEvent and onTouchEvent leave events to the default View behavior.
     */
    private boolean enable = true;

    public CurtainVerBtn(Context context) {
        this(context, null);
    }

    public CurtainVerBtn(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CurtainVerBtn(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        initAttrs(context, attrs);
    }

    private void initAttrs(Context context, AttributeSet attrs) {
        // Raw styleable indices: 2 is row width, 1 is row height and 0 is the gap, with defaults
        // of 360dp, 30dp and 30dp.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CurtainVerBtn);
        itemWidth = typedArray.getDimensionPixelSize(2, dp2px(ITEM_WIDTH));
        itemHeight = typedArray.getDimensionPixelSize(1, dp2px(ITEM_HEIGHT));
        interval = typedArray.getDimensionPixelSize(0, dp2px(INTERVAL));
        typedArray.recycle();
        openBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_off_curtain);
        offBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_open_curtain);
        itemPaint = new Paint();
        itemPaint.setAntiAlias(true);
        itemPaint.setFilterBitmap(true);
    }

    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getContext().getResources().getDisplayMetrics());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int specModeWidth = MeasureSpec.EXACTLY;
        int specModeHeight = MeasureSpec.EXACTLY;
        if (widthMode == MeasureSpec.UNSPECIFIED) {
            widthSize = itemWidth + getPaddingLeft() + getPaddingRight();
        } else if (widthMode == MeasureSpec.AT_MOST) {
            widthSize = Math.min(itemWidth + getPaddingLeft() + getPaddingRight(), widthSize);
        }
        if (heightMode == MeasureSpec.UNSPECIFIED) {
            heightSize = itemHeight * 10 + interval * 9 + getPaddingTop() + getPaddingBottom();
        } else if (heightMode == MeasureSpec.AT_MOST) {
            heightSize = Math.min(itemHeight * 10 + interval * 9 + getPaddingTop() + getPaddingBottom(), heightSize);
        } else {
            specModeHeight = heightMode;
        }
        setMeasuredDimension(MeasureSpec.makeMeasureSpec(widthSize, specModeWidth),
                MeasureSpec.makeMeasureSpec(heightSize, specModeHeight));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        height = h;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        onDrawItem(canvas);
    }

    /**
     * Filled rows = ceil(percent / 10) once percent exceeds 5: 37 gives 4, 40 gives 4, 6 gives 1,
     * and 5 or less gives 0. Row i starts (interval+itemHeight)*i below the top padding. Rows
     * before that count draw offBitmap; the rest draw openBitmap.
     */
    private void onDrawItem(Canvas canvas) {
        float left = getPaddingLeft();
        float top;
        float right = getPaddingLeft() + itemWidth;
        float bottom;
        int nums = 0;
        if (percent > 5) {
            if (percent % 10 > 0) {
                nums = (percent / 10) + 1;
            } else {
                nums = percent / 10;
            }
        }
        // Logs the percent and the derived row count on every draw.
        Log.d(TAG, "\u767e\u5206\u6bd4 " + percent + "  \u6570\u91cf:" + nums);

        for (int i = 0; i < 10; i++) {
            top = getPaddingTop() + (interval + itemHeight) * i;
            bottom = getPaddingTop() + itemHeight + (interval + itemHeight) * i;
            RectF rect = new RectF(left, top, right, bottom);
            if (i < nums) {
                canvas.drawBitmap(offBitmap, null, rect, itemPaint);
            } else {
                canvas.drawBitmap(openBitmap, null, rect, itemPaint);
            }

        }

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (enable) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!enable) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isDown = true;
                float x = event.getX();
                // Down and move both recompute from y, and computePercent notifies the listener
                // itself.
                computePercent(event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                isMove = true;
                x = event.getX();
                computePercent(event.getY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isDown) {
                    if (isMove) {
                        isMove = false;
                    }
                    isDown = false;
                }
                // Lift or cancel sends a final callback with isFromUser and isEnd both true.
                onCallBack(percent, true, true);
                break;
        }
        return true;
    }

    /**
     * Maps y across the full height without subtracting padding, so y = 150 on a 300px view gives
     * 50. Values outside the view clamp to 0 or 100. The view then redraws and the listener is
     * told with isFromUser false and isEnd true.
     */
    private void computePercent(float y) {
        percent = (int) (((y / height) * 100));
        if (percent > 100) {
            percent = 100;
        } else if (percent < 0) {
            percent = 0;
        }
        invalidate();
        onCallBack(percent, false, true);
    }

    private void onCallBack(int percent, boolean isFromUser, boolean isEnd) {
        if (listener != null) {
            listener.onCurtainBtnChange(percent, isFromUser, isEnd);
        }
    }

    /**
     * Clamps to 0..100 before storing, so 130 becomes 100, then redraws and reports with
     * isFromUser true and isEnd false.
     */
    public void setPercent(int percent) {
        this.percent = percent;
        if (percent > 100) {
            this.percent = 100;
        } else if (percent < 0) {
            this.percent = 0;
        }
        invalidate();
        onCallBack(this.percent, true, false);
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public void setListener(OnCurtainBtnChangerListener listener) {
        this.listener = listener;
    }


    public interface OnCurtainBtnChangerListener {
        void onCurtainBtnChange(int percent, boolean isFromUser, boolean isEnd);
    }
}
