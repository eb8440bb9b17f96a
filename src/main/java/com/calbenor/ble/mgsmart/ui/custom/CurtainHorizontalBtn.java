/*
 * Draws a pair of horizontal curtains that close from both edges toward the middle, and lets the
 * user set how far they are closed by dragging. A percent field in 0..100 is the shared state.
 * Touch handling turns the finger's distance from the grabbed edge into that percent, and
 * invalidate() then makes onDrawCurtain lay out alternating panel and shade bitmaps from each edge
 * inward. Each change is reported through OnCurtainHorizontalBtnChangerListener. The side is fixed
 * on ACTION_DOWN, so later moves keep measuring from the same edge, and touches are swallowed
 * while the listener reports no selected devices.
 */
package com.calbenor.ble.mgsmart.ui.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.blankj.utilcode.util.ToastUtils;
import com.calbenor.ble.mgsmart.R;

public class CurtainHorizontalBtn extends View {
    private static final String TAG = CurtainHorizontalBtn.class.getName();
    private static final int ITEM_WIDTH = 20;
    private static final int ITEM_HEIGHT = 200;
    /**
     * Width in pixels of each shade strip drawn between two panels; onMeasure also uses it as the
     * spacing term.
     */
    private int itemInterval;
    private int itemWidth;
    private int itemHeight;
    private static final int LEFT_CURTAIN = 0;
    private static final int RIGHT_CURTAIN = 1;
    private static final int NONE_CURTAIN = -1;
    private Paint itemPaint;

    private int width;
    private int height;

    /**
     * Side chosen by clickWho() on ACTION_DOWN. Until a first down it stays NONE_CURTAIN, and
     * computePercent then leaves percent unchanged.
     */
    private int clickWho = NONE_CURTAIN;
    /**
     * Closing amount, 0..100, that decides how many pieces onDrawCurtain draws from each edge;
     * initAttrs replaces this initializer.
     */
    private int percent = 80;

    private Bitmap bmCurtain1;
    private Bitmap bmCurtain2;
    private Bitmap bmCurtain3;
    private Bitmap bmCurtain4;
    private Bitmap bmCurtain5;
    private Bitmap bmCurtain6;
    private Bitmap bmCurtain7;
    private Bitmap bmShade;
    private Bitmap bmCurtainShade;

    /**
     * Panels and shade strips across both curtains together. onMeasure sizes the natural width
     * from them, and onDrawCurtain halves their sum to get the piece budget for one side.
     */
    private int curtainItemCount = 20;
    private int curtainShadeCount = 18;
    private OnCurtainHorizontalBtnChangerListener listener;

    private boolean isDown;
    private boolean isMove;

    public CurtainHorizontalBtn(Context context) {
        this(context, null);
    }

    public CurtainHorizontalBtn(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CurtainHorizontalBtn(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        initAttrs(context, attrs);
    }

    /**
     * Converts dp to whole pixels with the display density, truncating; for example 20dp at
     * density 2.0 gives 40.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getContext().getResources().getDisplayMetrics());
    }

    private Bitmap getBitmap(int id, int width, int height) {
        return drawableToBitmap(getContext().getDrawable(id), width, height);
    }

    /**
     * Returns the drawable's own bitmap when it is a BitmapDrawable holding one. Otherwise it
     * renders the drawable into a new ARGB_8888 bitmap at its intrinsic size, and uses the width
     * and height arguments when either intrinsic dimension is not positive, as with color
     * drawables.
     */
    private Bitmap drawableToBitmap(Drawable drawable, int width, int height) {
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            if (bitmap != null) {
                return bitmap;
            }
        }
        Bitmap bmp;
        if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } else {
            bmp = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(bmp);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bmp;
    }

    private void initAttrs(Context context, AttributeSet attrs) {
        // Styleable values are read by raw index: 3 is panel width, 1 is height, 2 is shade width
        // and 0 is the starting percent. The defaults are 20dp, 200dp, 20dp and 50.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CurtainHorizontalBtn);
        itemWidth = typedArray.getDimensionPixelSize(3, dp2px(ITEM_WIDTH));
        itemHeight = typedArray.getDimensionPixelSize(1, dp2px(ITEM_HEIGHT));
        itemInterval = typedArray.getDimensionPixelSize(2, dp2px(20));
        percent = typedArray.getInt(0, 50);
        typedArray.recycle();
        itemPaint = new Paint();
        itemPaint.setAntiAlias(true);
        itemPaint.setFilterBitmap(true);
        // Seven panel bitmaps let the panels nearest each edge differ from the rest; onDrawCurtain
        // picks one by piece index.
        bmCurtain1 = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_curtain1);
        bmCurtain2 = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_curtain2);
        bmCurtain3 = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_curtain3);
        bmCurtain4 = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_curtain4);
        bmCurtain5 = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_curtain5);
        bmCurtain6 = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_curtain6);
        bmCurtain7 = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_curtain7);
        bmCurtainShade = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_curtain_shade);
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
            widthSize = itemWidth * curtainItemCount + itemInterval * curtainShadeCount + getPaddingLeft() + getPaddingRight();
        } else if (widthMode == MeasureSpec.AT_MOST) {
            widthSize = Math.min(itemWidth * curtainItemCount + itemInterval * curtainShadeCount + getPaddingLeft() + getPaddingRight(), widthSize);
        }
        if (heightMode == MeasureSpec.UNSPECIFIED) {
            heightSize = itemHeight + getPaddingTop() + getPaddingBottom();
        } else if (heightMode == MeasureSpec.AT_MOST) {
            heightSize = Math.min(itemHeight + getPaddingTop() + getPaddingBottom(), heightSize);
        } else {
            specModeHeight = heightMode;
        }
        setMeasuredDimension(MeasureSpec.makeMeasureSpec(widthSize, specModeWidth),
                MeasureSpec.makeMeasureSpec(heightSize, specModeHeight));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Cached for onDrawCurtain, which mirrors the right curtain from the view's width, and for
        // the touch math, which splits the view at width / 2.
        width = w;
        height = h;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        onDrawCurtain(canvas);
    }

    /**
     * Draws the left curtain outward from the left padding, then a mirror image from the right
     * padding. Both passes use the same piece count, so the two curtains always match in size.
     */
    private void onDrawCurtain(Canvas canvas) {
        float left;
        float right;
        float top = getPaddingTop();
        float bottom = getPaddingTop() + itemHeight;
        Bitmap bm;
        // With 38 pieces the per-side budget is 38/2 - 1 = 18, so curtainCount = 18*percent/100 +
        // 1. Percent 0 draws only the outer panel; 50 draws 10 pieces (5 panels, 5 shades); 100
        // draws 19 pieces (10 panels, 9 shades). Even i are panels and odd i are shade strips.
        int size = (curtainItemCount + curtainShadeCount) / 2 - 1;
        int curtainCount = size * percent / 100;
        curtainCount++;
        for (int i = 0; i < curtainCount; i++) {
            if (i % 2 == 0) {
                // Panel index 0 uses bmCurtain1, index 2 uses bmCurtain2, and so on up to index 10
                // with bmCurtain6; every later even index falls to the default, bmCurtain7.
                switch (i) {
                    default:
                        bm = bmCurtain7;
                        break;
                    case 10:
                        bm = bmCurtain6;
                        break;
                    case 8:
                        bm = bmCurtain5;
                        break;
                    case 6:
                        bm = bmCurtain4;
                        break;
                    case 4:
                        bm = bmCurtain3;
                        break;
                    case 2:
                        bm = bmCurtain2;
                        break;
                    case 0:
                        bm = bmCurtain1;
                        break;
                }
                // Panel k = i/2 starts after k panels and k shade strips; with 20px pieces, i = 4
                // spans pad+80 to pad+100.
                left = (getPaddingLeft() + i / 2 * itemWidth) + i / 2 * itemInterval;
                right = left + itemWidth;
            } else {
                bm = bmCurtainShade;
                // A shade strip sits right after panel i/2: i = 3 gives left = pad + 2*20 + 1*20 =
                // pad+60, and it ends at pad+80, where the next panel begins.
                left = (getPaddingLeft() + (i / 2 + 1) * itemWidth) + i / 2 * itemInterval;
                right = left + itemInterval;
            }
            RectF rectF = new RectF(left, top, right, bottom);
            canvas.drawBitmap(bm, null, rectF, itemPaint);
        }
        for (int i = 0; i < curtainCount; i++) {
            if (i % 2 == 0) {
                switch (i) {
                    default:
                        bm = bmCurtain7;
                        break;
                    case 10:
                        bm = bmCurtain6;
                        break;
                    case 8:
                        bm = bmCurtain5;
                        break;
                    case 6:
                        bm = bmCurtain4;
                        break;
                    case 4:
                        bm = bmCurtain3;
                        break;
                    case 2:
                        bm = bmCurtain2;
                        break;
                    case 0:
                        bm = bmCurtain1;
                        break;
                }
                // Mirror of the left pass, measured from the inner right edge: panel k ends
                // k*(itemWidth+itemInterval) in from width - paddingRight.
                right = (width - getPaddingRight()) - i / 2 * (itemWidth + itemInterval);
                left = right - itemWidth;
            } else {
                bm = bmCurtainShade;
                // The shade lies just inside panel i/2, so its right edge sits one itemWidth
                // further in than that panel's right edge.
                right = width - getPaddingRight() - i / 2 * (itemWidth + itemInterval) - itemWidth;
                left = right - itemInterval;
            }
            RectF rectF = new RectF(left, top, right, bottom);
            canvas.drawBitmap(bm, null, rectF, itemPaint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Asks the parent chain not to intercept, so a scrolling container cannot take over a
        // horizontal drag mid-gesture.
        getParent().requestDisallowInterceptTouchEvent(true);
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With a listener present and zero selected devices, a short toast is shown and the event
        // is consumed, so percent stays unchanged and no callback fires. Without a listener this
        // check is skipped.
        if (listener != null && listener.getSelBleCount() == 0) {
            ToastUtils.showShort("\u8bf7\u9009\u62e9\u8bbe\u5907");
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isDown = true;
                float x = event.getX();
                // The side is decided only here; ACTION_MOVE keeps using it even if the finger
                // crosses the middle.
                clickWho(x, event.getY());
                computePercent(x);
                // Down and move report isEnd false, so the listener can tell a drag in progress
                // from its release.
                onCallBack(percent, true, false);
                break;
            case MotionEvent.ACTION_MOVE:
                isMove = true;
                computePercent(event.getX());
                onCallBack(percent, true, false);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isDown) {
                    if (isMove) {
                        isMove = false;
                    }
                    isDown = false;
                }
                // Lift and cancel both report isEnd true, with the last computed percent.
                onCallBack(percent, true, true);
                break;
        }
        return true;
    }

    private void clickWho(float x, float y) {
        // The left half grabs the left curtain; the rest, including the exact middle, grabs the
        // right.
        if (x < width / 2) {
            clickWho = LEFT_CURTAIN;
        } else if (x >= width / 2) {
            clickWho = RIGHT_CURTAIN;
        } else {
            clickWho = NONE_CURTAIN;
        }
    }

    /**
     * Gives the distance from the grabbed edge as a percentage of half the width. With width 400
     * and no padding, x = 100 on the left gives 100/200*100 = 50, and x = 350 on the right gives
     * (400-350)/200*100 = 25. Dragging past the middle goes above 100 and is clamped, then the
     * view redraws.
     */
    private void computePercent(float x) {
        if (clickWho == LEFT_CURTAIN) {
            percent = (int) (((x - getPaddingLeft()) / (width / 2 - getPaddingLeft())) * 100);
        }
        if (clickWho == RIGHT_CURTAIN) {
            percent = (int) (((width - x - getPaddingRight()) / (width / 2 - getPaddingRight())) * 100);
        }
        if (percent > 100) {
            percent = 100;
        }
        if (percent < 0) {
            percent = 0;
        }
        invalidate();
    }

    public void setListener(OnCurtainHorizontalBtnChangerListener listener) {
        this.listener = listener;
    }

    /**
     * Programmatic update: the value is stored as given without clamping, redrawn, and reported
     * with isFromUser false and isEnd true.
     */
    public void setPercent(int percent) {
        this.percent = percent;
        invalidate();
        onCallBack(this.percent, false, true);
    }

    public int getPercent() {
        return percent;
    }

    private void onCallBack(int percent, boolean isFromUser, boolean isEnd) {
        if (listener != null) {
            listener.onCurtainHorizontalBtnChanger(percent, isFromUser, isEnd);
        }
    }


    /**
     * getSelBleCount gates touch input, and onCurtainHorizontalBtnChanger receives each percent
     * change.
     */
    public interface OnCurtainHorizontalBtnChangerListener {
        void onCurtainHorizontalBtnChanger(int percent, boolean isFromUser, boolean isEnd);

        int getSelBleCount();
    }

}
