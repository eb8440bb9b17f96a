/*
 * Draws a square light dial and turns drags on it into lightness and colour-temperature values for
 * a listener. onDraw stacks the outer and inner ring images, twenty on/off segments whose lit
 * count follows lightnessPercent, a button image turned by btnAngle, a power icon, and last a
 * sweep-gradient ring whose colour split follows arcPercent. Each touch is classified once on
 * ACTION_DOWN by its distance from the view centre. The outer band moves outAngle and arcPercent;
 * the inner band, or the centre button once dragged, moves btnAngle and lightnessPercent. Drag
 * updates are throttled by touchDelay through a shared lastTime, and ACTION_UP sends one final
 * value with isUp true.
 */
package com.calbenor.ble.mgsmart.ui.custom;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.blankj.utilcode.util.ToastUtils;
import com.calbenor.ble.mgsmart.R;

/**
 * 自定义灯光调节控件
 */
public class LightBtn extends View {
    private static final String TAG = "LightBtn == >>";
    //控件的宽高
    private int width;
    /**
     * After onSizeChanged both hold the shorter side of the view, so touch geometry treats the
     * view as a square centred at (width/2, height/2).
     */
    private int height;
    //半径
    private int radius, radius2, radius3;
    //外环宽高
    private static final int OUT_WIDTH = 300;
    /**
     * These doubled starting values do not survive construction: initAttrs overwrites the ring,
     * button and power sizes with an XML dimension or a dp-converted default.
     */
    private int outerWidth = OUT_WIDTH * 2;
    private static final int OUT_HEIGHT = 300;
    private int outerHeight = OUT_HEIGHT * 2;
    //内环宽高
    private static final int INNER_WIDTH = 200;
    private int innerWidth = INNER_WIDTH * 2;
    private static final int INNER_HEIGHT = 200;
    private int innerHeight = INNER_HEIGHT * 2;
    //按钮宽高
    private static final int BTN_WIDTH = 200;
    private int btnWidth = BTN_WIDTH;
    private static final int BTN_HEIGHT = 200;
    private int btnHeight = BTN_HEIGHT;
    //点亮大小
    private int lightSize;
    //点亮偏移量
    private int lightLaunch;
    //圆弧左边距
    private int arcLeft;
    //圆弧顶部外边距
    private int arcTop;
    //圆弧底部外边距
    private int arcPadding;
    //圆弧大小
    private int arcSize;
    //画笔
    private Paint arcPaint;
    //圆弧路径
    private Path arcPath;
    //长条点亮图片
    private Bitmap onBitmap;
    //长条熄灭图片
    private Bitmap offBitmap;
    //外环图片
    private Bitmap outerBitmap;
    //内环图片
    private Bitmap innerBitmap;
    //按钮图片
    private Bitmap btnBitmap, btnBitmapOff;
    //颜色数组
    private int[] mArcColors;
    //手势检测
    private GestureDetector mDetector;
    //当前滑动角度
    private float currentAngle;
    //触摸传递间隔
    private long lastTime = 0;
    //触摸最新间隔
    private long touchDelay = 300;
    //是否可以滑动
    private boolean enable = true;
    //按钮状态
    private static final int WHO_NONE = -1, WHO_OUT = 0, WHO_INNER = 1, WHO_BTN = 2;//谁被触摸
    //颜色显示进度
    private float arcPercent = 0;
    //当前触摸的是谁
    private int touchWho = -1;
    //外环转动角度
    private float outAngle = 0;
    //内环转动角度
    private float innerAngle = 0;
    //按钮转动角度
    private float btnAngle = 0;
    //亮度百分比
    private int lightnessPercent;
    //滑动位置x,y
    float mx, my;
    //按下位置x,y
    float dx, dy;
    //是否是触摸点下状态
    private boolean isDown;
    //是否滑动状态
    private boolean isMove;
    //是否取消动画
    private boolean animCancel = false;
    //中间按键功能
    private Bitmap powerBitmapOff, powerBitmapOn;
    private int powerW = BTN_WIDTH, powerH = BTN_HEIGHT;
    /**
     * Keeps the last animator started by setLightness so that a later call can cancel one that is
     * still running.
     */
    private ValueAnimator lightnessAnim;

    /**
     * The view renders into a software layer rather than a hardware one; initAttrs then loads all
     * bitmaps and sizes before the first draw.
     */
    public LightBtn(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setSaveEnabled(true);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        initAttrs(context, attrs);
    }

    public LightBtn(Context context) {
        this(context, null);
    }

    public LightBtn(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Each bitmap is decoded once here and never reloaded by the draw methods. Every size is read
     * in pixels from the LightBtn styleable, with dp2px defaults as fallback. The TypedArray is
     * recycled after the last read, so no read may be moved below ta.recycle().
     */
    private void initAttrs(Context context, AttributeSet attrs) {
        //手势检测器
        mDetector = new GestureDetector(getContext(), new OnThisBtnTouchManger());
        //读取xml属性
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.LightBtn);
        //外部大灯圈
        outerBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_light1);
        // With no lb_outer_width attribute on a density 2.0 screen, outerWidth becomes dp2px(300)
        // = 600 px.
        outerWidth = ta.getDimensionPixelSize(R.styleable.LightBtn_lb_outer_width, dp2px(OUT_WIDTH));
        outerHeight = ta.getDimensionPixelSize(R.styleable.LightBtn_lb_outer_height, dp2px(OUT_HEIGHT));
        //内环图片
        innerBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_light2);
        innerWidth = ta.getDimensionPixelSize(R.styleable.LightBtn_lb_inner_width, dp2px(INNER_WIDTH));
        innerHeight = ta.getDimensionPixelSize(R.styleable.LightBtn_lb_inner_height, dp2px(INNER_HEIGHT));
        //光源图片
        lightSize = ta.getDimensionPixelSize(R.styleable.LightBtn_lb_light_size, dp2px(30));
        // lightLaunch shifts every light segment this many pixels up from the inner ring's lower
        // edge before the segments are rotated around the centre in onDrawLight.
        lightLaunch = ta.getDimensionPixelSize(R.styleable.LightBtn_lb_light_launch, dp2px(50));
        onBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_light4);
        offBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_light5);
        //按钮图片
        btnBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_light3);
        btnBitmapOff = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_light3_off);
        btnWidth = ta.getDimensionPixelSize(R.styleable.LightBtn_lb_btn_width, dp2px(BTN_WIDTH));
        btnHeight = ta.getDimensionPixelSize(R.styleable.LightBtn_lb_btn_height, dp2px(BTN_HEIGHT));
        //圆形
        arcLeft = ta.getDimensionPixelOffset(R.styleable.LightBtn_lb_arc_left, dp2px(10));
        arcTop = ta.getDimensionPixelOffset(R.styleable.LightBtn_lb_arc_top, dp2px(10));
        arcSize = ta.getDimensionPixelOffset(R.styleable.LightBtn_lb_arc_size, dp2px(10));
        arcPadding = ta.getDimensionPixelOffset(R.styleable.LightBtn_lb_arc_padding, dp2px(10));
        //中间按钮
        powerBitmapOff = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_power_off);
        powerBitmapOn = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_power_on);
        powerW = ta.getDimensionPixelSize(R.styleable.LightBtn_lb_power_width, dp2px(BTN_WIDTH));
        powerH = ta.getDimensionPixelSize(R.styleable.LightBtn_lb_power_height, dp2px(BTN_HEIGHT));
        //画笔
        arcPaint = new Paint();
        arcPaint.setAntiAlias(true);
        arcPath = new Path();
        ta.recycle();
    }

    //颜色字符转数字
    private int[] getColorsByArrayResId(Context context) {
        TypedArray typedArray;
        // While the outer ring is being dragged the selected colour array is used; the ring
        // reverts to the normal array once ACTION_UP resets touchWho.
        if (touchWho == WHO_OUT) {
            typedArray = context.getResources().obtainTypedArray(R.array.light_arc_colors_sel);
        } else {
            typedArray = context.getResources().obtainTypedArray(R.array.light_arc_colors);
        }
        // Entries that are not colours fall back to the default 0, which is transparent.
        int colors[] = new int[typedArray.length()];
        for (int i = 0; i < typedArray.length(); i++) {
            colors[i] = typedArray.getColor(i, 0);
        }
        typedArray.recycle();
        return colors;
    }

    /**
     * The result is truncated toward zero: 10 dp at density 2.75 gives 27.5, returned as 27.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getContext().getResources().getDisplayMetrics());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        // Taking the shorter side keeps the touch area circular; a 720x900 view gives width =
        // height = 720 and radius = 360.
        this.width = w >= h ? h : w;
        this.height = this.width;
        radius = width / 2;//测量后半径
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Later calls paint over earlier ones, so the temperature ring lies above every image and
        // the power icon lies above the button image.
        super.onDraw(canvas);
        onDrawOuterBitmap(canvas);
        onDrawInnerBitmap(canvas);
        onDrawLight(canvas);
        onDrawBtnBitmap(canvas);
        onDrawPowerBitmap(canvas);
        onDrawArc(canvas);
    }

    //外发光源
    private void onDrawOuterBitmap(Canvas canvas) {
        // The outer image is drawn at the canvas origin scaled to outerWidth by outerHeight, which
        // makes (outerWidth/2, outerHeight/2) the centre that every other draw method positions
        // and rotates around.
        canvas.save();
        int oW = outerBitmap.getWidth();
        int oH = outerBitmap.getHeight();
        float scaleX = (float) outerWidth / (float) oW;
        float scaleY = (float) outerHeight / (float) oH;
        Matrix matrix = new Matrix();
        matrix.preScale(scaleX, scaleY);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        canvas.drawBitmap(outerBitmap, matrix, paint);
        canvas.restore();
    }

    //绘制内圆bitmap
    private void onDrawInnerBitmap(Canvas canvas) {
        canvas.save();
        // radius2 is assigned only while drawing, yet initTouchWho reads it; before the first
        // onDraw it and radius3 are 0, so every touch inside radius counts as the outer ring.
        radius2 = innerWidth / 2;
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        // The halves are int divisions done before the float conversion, so odd sizes lose half a
        // pixel.
        float left = outerWidth / 2 - innerWidth / 2, top = outerHeight / 2 - innerHeight / 2;
        float right = outerWidth / 2 + innerWidth / 2, bottom = outerHeight / 2 + innerHeight / 2;
        RectF rectF = new RectF(left, top, right, bottom);
        canvas.drawBitmap(innerBitmap, null, rectF, paint);
        canvas.restore();
    }

    //绘制外圆点亮图片
    private void onDrawLight(Canvas canvas) {
        canvas.save();
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        // The segment rectangle is lightSize square, centred horizontally: top = centre +
        // innerHeight/2 - lightSize - lightLaunch and bottom = centre + innerHeight/2 -
        // lightLaunch.
        float left = outerWidth / 2 - lightSize / 2, top = outerHeight / 2 - innerHeight / 2 + innerHeight - lightSize;
        float right = outerWidth / 2 + lightSize / 2, bottom = outerHeight / 2 - innerHeight / 2 + innerHeight - lightLaunch;
        RectF rectF = new RectF(left, top - lightLaunch, right, bottom);
        // Integer maths: lightnessPercent 37 gives 37 * 20 / 100 = 7 lit segments, 99 gives 19,
        // and only 100 lights all 20.
        int onCount = lightnessPercent * 20 / 100;
        // Rotating before the first draw places the 20 segments at 18, 36, and so on up to 360
        // degrees, and the lit ones fill from the 18-degree position onward.
        canvas.rotate(18, outerWidth / 2, outerHeight / 2);
        for (int i = 0; i < 20; i++) {
            if (i < onCount) {
                canvas.drawBitmap(onBitmap, null, rectF, paint);
            } else {
                canvas.drawBitmap(offBitmap, null, rectF, paint);
            }
            canvas.rotate(18, outerWidth / 2, outerHeight / 2);
        }
        canvas.restore();
    }

    //绘制按钮
    private void onDrawBtnBitmap(Canvas canvas) {
        canvas.save();
        // radius3 is assigned only here; initTouchWho uses half of it as the button's touch
        // radius.
        radius3 = btnWidth / 2;
        // The canvas is turned 180 degrees, then the matrix scales the bitmap to btnWidth by
        // btnHeight, spins it by btnAngle around its own middle and moves it to the centre, in
        // that order. At btnAngle 0 the image therefore appears upside down.
        canvas.rotate(180, outerWidth / 2, outerHeight / 2);
        int btnW = btnBitmap.getWidth();
        int btnH = btnBitmap.getHeight();
        float scaleX = (float) btnWidth / (float) btnW;
        float scaleY = (float) btnHeight / (float) btnH;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleX, scaleY);
        matrix.postRotate(btnAngle, btnWidth / 2, btnHeight / 2);
        matrix.postTranslate((outerWidth - btnWidth) / 2, (outerHeight - btnHeight) / 2);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        // The off image is used only when lightness is exactly 0; any positive value shows the on
        // image.
        if (lightnessPercent == 0) {
            canvas.drawBitmap(btnBitmapOff, matrix, paint);
        } else {
            canvas.drawBitmap(btnBitmap, matrix, paint);
        }
        canvas.restore();
    }

    //绘制温度变化圆弧
    private void onDrawArc(Canvas canvas) {
        canvas.save();
        arcPath.reset();
        // Turning the canvas 90 degrees moves the sweep gradient's zero position to the bottom of
        // the dial, the same zero that ACTION_DOWN uses for outAngle.
        canvas.rotate(90, outerWidth / 2, outerHeight / 2);
        RectF rectF = new RectF(arcLeft, arcTop, outerWidth - arcPadding, outerHeight - arcPadding);
        arcPath.addArc(rectF, 0, 360);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(arcSize);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setAntiAlias(true);
        arcPaint.setFilterBitmap(true);
        // The colours are re-read on every draw because the chosen array depends on touchWho.
        mArcColors = getColorsByArrayResId(getContext());
        // The positions array is sized to the colour array, but only indices 0 to 3 are filled, so
        // both colour arrays need at least four entries. The stops arcPercent - 0.03 and
        // arcPercent give a 3 percent blend: arcPercent 0.25 places the colour change between 0.22
        // and 0.25 of the circle.
        float[] mArcPoss = new float[mArcColors.length];
        mArcPoss[0] = 0;
        mArcPoss[1] = arcPercent - 0.03f;
        mArcPoss[2] = arcPercent;
        mArcPoss[3] = 1;

        SweepGradient sweepGradient = new SweepGradient(outerWidth / 2, outerHeight / 2, mArcColors, mArcPoss);
        arcPaint.setShader(sweepGradient);
        canvas.drawPath(arcPath, arcPaint);
        canvas.restore();
    }

    //中间电源按钮
    private void onDrawPowerBitmap(Canvas canvas) {
        canvas.save();
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        // The power icon is centred on the dial and stretched to powerW by powerH, switching
        // images on lightness 0 just as the button does.
        float left = outerWidth / 2 - powerW / 2, top = outerHeight / 2 - powerH / 2;
        float right = outerWidth / 2 + powerW / 2, bottom = outerHeight / 2 + powerH / 2;
        RectF rectF = new RectF(left, top, right, bottom);
        if (lightnessPercent == 0) {
            canvas.drawBitmap(powerBitmapOff, null, rectF, paint);
        } else {
            canvas.drawBitmap(powerBitmapOn, null, rectF, paint);
        }
        canvas.restore();
    }

    //画图片
    public static void drawImage(Canvas canvas, Bitmap bitmap, int xPos, int yPos, int desWidth, int desHeight, int srcWidth, int srcHeight) {
        // srcWidth and srcHeight are used as the top-left offset inside the bitmap; the desWidth
        // by desHeight region starting there is copied unscaled to (xPos, yPos). With offset (50,
        // 0) and size 100 by 100, bitmap columns 50 to 150 are copied.
        Rect src = new Rect();// 图片 >> 截取图片矩形框
        Rect dst = new Rect();// 屏幕 >> 屏幕矩形框
        src.left = srcWidth;
        src.top = srcHeight;
        src.right = srcWidth + desWidth;
        src.bottom = srcHeight + desHeight;
        dst.left = xPos;
        dst.top = yPos;
        dst.right = xPos + desWidth;
        dst.bottom = yPos + desHeight;
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        canvas.drawBitmap(bitmap, src, dst, paint);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // With enable false a scrolling parent may still take over a drag; touches that do reach
        // this view are handled the same way either way.
        if (enable) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While the listener reports zero selected devices, every event, moves included, is
        // consumed with a toast asking the user to pick a device first, and the gesture detector
        // never sees it.
        if (btnListener != null && btnListener.getSelBleCount() == 0) {
            ToastUtils.showShort("请先选择设备");
            return true;
        }
        // Checked before the switch. onSingleTapUp always returns true, so for a tap anywhere but
        // on the outer ring (touchWho != WHO_OUT) the ACTION_UP branch below is skipped and
        // touchWho and isDown keep their values until the next ACTION_DOWN sets them.
        if (mDetector.onTouchEvent(event) && touchWho != WHO_OUT) {
            return true;
        }
        int act = event.getAction();
        switch (act) {
            case MotionEvent.ACTION_DOWN:
                // isMove is not reset here; it is cleared in the ACTION_UP branch or when a move
                // produces no angle change.
                isDown = true;
                float x = event.getX();
                float y = event.getY();
                dx = x;
                dy = y;
                //首先检测是否触摸到有效区域
                initTouchWho(x, y);
                //初始角度
                currentAngle = computeAngle(x, y);
                Log.d(TAG, "==>>" + currentAngle);
                // outAngle is the clockwise angle from the bottom of the dial: right (0) maps to
                // 270, bottom (90) maps to 0 and left (180) maps to 90, so touching the left side
                // gives arcPercent 0.25. This first value goes through the same throttle as drag
                // updates.
                if (touchWho == WHO_OUT) {
                    //更新外环弧度
                    if (currentAngle >= 90) {
                        outAngle = currentAngle - 90;
                    } else {
                        outAngle = 270 + currentAngle;
                    }
                    arcPercent = outAngle / 360;
                    invalidate();
                    onCallBackTemperature(true, false);//安卓操作
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float mx = event.getX();
                float my = event.getY();
                this.mx = mx;
                this.my = my;
                //首先判断滑动的有效位置
                //加入移动阈值控制
                if (Math.abs(dx - this.mx) < 20 && Math.abs(dy - this.my) < 20) {
                    if (!isMove) {
                        return true;
                    }
                }
                isMove = true;
                float angle = computeAngle(mx, my);
                float diff = angle - currentAngle;
                // No angle change counts as no rotation, and clearing isMove makes small moves
                // within 20 px of the down point ignored again.
                if (diff == 0) {
                    isMove = false;
                    return true;
                } else {
                    Log.e(TAG, "滑动按钮 --角度增量" + diff);
                    // Crossing the 0/360 seam looks like nearly a full turn: going from 350 to 5
                    // degrees gives diff -345, corrected to +15.
                    if (diff < (-270)) {
                        diff += 360;
                    } else if (diff > (270)) {
                        diff -= 360;
                    }
                    //增加角度
                    increaseAngle(diff);
                }
                // currentAngle follows the finger even when increaseAngle clamped, so dragging
                // past a limit builds up no hidden rotation and reversing takes effect at once.
                currentAngle = angle;
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                Log.e("LightBtn", "touchWho = " + touchWho + "  isMove = " + isMove);
                // ACTION_CANCEL takes the same path, so an interrupted drag still sends a final
                // value with isUp true.
                if (touchWho == WHO_OUT) {
                    invalidate();
                    onCallBackTemperature(true, true);//安卓操作
                }
                // A plain tap on the button returns early through the detector and never gets
                // here; a button touch that moved sends its final lightness just like the inner
                // ring.
                if (touchWho == WHO_INNER || (touchWho == WHO_BTN && isMove)) {
                    invalidate();
                    onCallBackLightness(true, true);//安卓操作
                }
                // Resetting touchWho also switches onDrawArc back to the normal colours, because
                // the draw requested above runs after this handler returns.
                if (isDown) {
                    if (isMove) {
                        isMove = false;
                    }
                    isDown = false;
                    touchWho = WHO_NONE;
                }
                break;
        }
        return true;
    }

    //初始化当前触摸的是哪个区域
    private void initTouchWho(float x, float y) {
        // Distance is measured from the centre of the width by width square, and the zones nest:
        // beyond radius none, radius2 to radius outer, radius3/2 to radius2 inner, below radius3/2
        // button. With radius 360, radius2 200 and radius3 100, a touch 120 px out is inner and
        // one 40 px out is the button.
        int centerX = width / 2;
        int centerY = height / 2;
        float dx = Math.abs(centerX - x);
        float dy = Math.abs(centerY - y);
        double length = Math.sqrt(Math.pow(dx, 2) + Math.pow(dy, 2));
        if (length > radius) {
            Log.d(TAG, "触摸到外部了");
            touchWho = WHO_NONE;
        } else if (length <= radius && length >= radius2) {
            //触摸到外圆  >> 温度控制
            touchWho = WHO_OUT;
            Log.d(TAG, "触摸外圆");
        } else if (length < radius2 && length >= (radius3 / 2)) {
            //内发光源  >> 亮度控制
            touchWho = WHO_INNER;
            Log.d(TAG, "触摸内圆");
        } else if (length < (radius3 / 2)) {
            //按钮  >> 亮度控制
            touchWho = WHO_BTN;
            Log.d(TAG, "触摸按钮");
        }
    }

    //求角度
    private float computeAngle(float x, float y) {
        // Returns degrees clockwise on screen from the positive x axis: offsets (10, 10) give 45,
        // (-10, 10) 135, (-10, -10) 225 and (10, -10) 315. A point straight above the centre, or
        // exactly on it, gives -90 rather than 270.
        float tx = x - width / 2;
        float ty = y - height / 2;
        float tan = 0;
        double angle = 0;
        if (tx != 0) {
            tan = Math.abs(ty / tx);
            if (tx > 0) {//第一、四象限
                if (ty >= 0) {//第一象限
                    angle = Math.atan(tan);
                } else {//第四象限
                    angle = (2 * Math.PI - Math.atan(tan));
                }
            } else {//第二、三象限
                if (ty >= 0) {//第二象限
                    angle = (Math.PI - Math.atan(tan));
                } else {
                    angle = (Math.PI + Math.atan(tan));
                }
            }
        } else {
            if (ty > 0) {//90°
                angle = Math.PI / 2;
            } else {//-90°
                angle = -Math.PI / 2;
            }
        }
        return (float) (angle * 180 / Math.PI);
    }

    //角度增加
    private void increaseAngle(float diff) {
        // -1 is WHO_NONE, so drags that began outside the dial change nothing.
        if (touchWho == -1) {
            return;
        }
        // A button touch counts as lightness only once isMove is set, which ACTION_MOVE does
        // before calling here.
        if (touchWho == WHO_INNER || (touchWho == WHO_BTN && isMove)) {
            btnAngle += diff;
            // After clamping, lightnessPercent = (int)(btnAngle / 360 * 100): 90 degrees gives 25,
            // 359 gives 99, and only 360 gives 100.
            if (btnAngle < 0) {
                btnAngle = 0;
            } else if (btnAngle > 360) {
                btnAngle = 360;
            }
            // An unchanged whole percent skips the callback, so a slow drag notifies at most once
            // per percent step.
            if ((int) (btnAngle / 360 * 100) == lightnessPercent) {
                return;
            }
            lightnessPercent = (int) (btnAngle / 360 * 100);
            onCallBackLightness(true, false);
        }
        if (touchWho == WHO_OUT) {
            // Clamping example: outAngle 350 plus diff 20 becomes 360, giving arcPercent 1.0.
            outAngle += diff;
            if (outAngle < 0) {
                outAngle = 0;
            } else if (outAngle > 360) {
                outAngle = 360;
            }
            arcPercent = outAngle / 360;
            onCallBackTemperature(true, false);//安卓操作
        }
    }

    //内环亮度回调
    private void onCallBackLightness(boolean isUser, boolean isUp) {
        // isUp true always reaches the listener and leaves lastTime alone. Otherwise a value is
        // sent only when more than touchDelay ms have passed since the last throttled send of
        // either kind, because lastTime is shared with onCallBackTemperature. Dropped values are
        // not resent; for a drag, the final isUp call carries the latest one.
        if (btnListener != null) {
            Log.e(TAG, "user:" + isUser + "  end:" + isUp + "  亮度值:" + lightnessPercent);
            if (isUp) {
                btnListener.onLightBtnLightnessChanger(lightnessPercent, isUser, true);
            } else {
                long currentTime = System.currentTimeMillis();
                if (currentTime - lastTime > touchDelay) {
                    btnListener.onLightBtnLightnessChanger(lightnessPercent, isUser, false);
                    lastTime = currentTime;
                }
            }
        }
    }

    //外环色彩回调
    private void onCallBackTemperature(boolean isUser, boolean isUp) {
        if (btnListener != null) {
            if (isUp) {
                // The percent is truncated: arcPercent 0.257 is reported as 25.
                btnListener.onLightBtnTemperatureChanger((int) (arcPercent * 100), isUser, true);
            } else {
                long currentTime = System.currentTimeMillis();
                if (currentTime - lastTime > touchDelay) {
                    btnListener.onLightBtnTemperatureChanger((int) (arcPercent * 100), isUser, false);
                    lastTime = currentTime;
                }
            }
        }
    }

    //点击按钮回调
    private void onCallBackClick() {
        // Reached only from onSingleTapUp when the tap began on the button zone.
        if (btnListener != null) {
            btnListener.onLightBtnClick();
        }
    }

    private OnLightBtnChangerListener btnListener;

    /**
     * Null is allowed: every callback checks for it, and the selected-device gate in onTouchEvent
     * is then skipped.
     */
    public void setBtnListener(OnLightBtnChangerListener btnListener) {
        this.btnListener = btnListener;
    }

    /**
     * 描述：外部设置当前亮度值
     *
     * @param lightness
     */
    public void setLightness(int lightness) {
        // The value is not clamped; the animation runs to it as given.
        Log.e(TAG, "外部设置亮度值(动画):" + lightness);
        onStartLightnessAnim(lightness);
    }

    /**
     * 描述：外部设置当前色温值
     *
     * @param temperature
     */
    public void setTemperature(int temperature) {
        // 25 gives arcPercent 0.25. outAngle is left as it was, and the next ACTION_DOWN on the
        // ring recomputes it from the touch point. The listener is told at once, with isUser
        // false.
        arcPercent = temperature / 100f;
        invalidate();
        onCallBackTemperature(false, true);//安卓操作
    }

    /** Temperature percent the ring shows while the light is off. */
    public int getOffTemperaturePercent() {
        return 0;
    }

    public void setEnable(boolean enable) {
        // Only controls whether dispatchTouchEvent asks the parent not to intercept.
        this.enable = enable;
    }

    public void setTouchDelay(long touchDelay) {
        // Minimum gap in ms between throttled callbacks; with 0, every change gets through except
        // one in the same millisecond as the previous send.
        this.touchDelay = touchDelay;
    }

    //开始亮度变化动画
    private void onStartLightnessAnim(int endLightness) {
        // cancel() calls onAnimationCancel and then onAnimationEnd on the old animator, and
        // animCancel suppresses that end report; the flag is cleared below before the new
        // animation starts.
        if (lightnessAnim != null && lightnessAnim.isRunning()) {
            lightnessAnim.cancel();
        }
        animCancel = false;
        // The animation starts from the int lightnessPercent, so an interrupted run continues from
        // its truncated value; going from 20 to 80 moves btnAngle from 72 to 288 degrees.
        lightnessAnim = ValueAnimator.ofFloat(lightnessPercent, endLightness);
        lightnessAnim.setDuration(300);
        lightnessAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        lightnessAnim.addUpdateListener(valueAnimator -> {
            Float value = (Float) valueAnimator.getAnimatedValue();
            // intValue truncates, so 49.9 shows as 49 percent while btnAngle keeps the exact
            // fraction.
            lightnessPercent = value.intValue();
            btnAngle = value * 360 / 100;
            postInvalidate();
        });
        lightnessAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Only an animation that finished on its own reports the final lightness, with
                // isUser false.
                if (!animCancel) {
                    onCallBackLightness(false, true);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                animCancel = true;
            }
        });
        lightnessAnim.start();
    }

    /**
     * Supplies the selected-device count that gates touches and receives the dial's values. The
     * lightness callback's first argument is lightnessPercent from 0 to 100, and the temperature
     * callback's is (int)(arcPercent * 100), neither of them an angle.
     */
    public interface OnLightBtnChangerListener {
        /**
         * 描述：当前选中数量
         */
        int getSelBleCount();

        /**
         * 描述：亮度回调
         *
         * @param btnAngle
         * @param isUser
         * @param isUp
         */
        void onLightBtnLightnessChanger(int btnAngle, boolean isUser, boolean isUp);

        /**
         * 描述：温度值回调
         *
         * @param outAngle
         * @param isUser
         * @param isUp
         */
        void onLightBtnTemperatureChanger(int outAngle, boolean isUser, boolean isUp);

        /**
         * 描述：按钮点击回调
         */
        void onLightBtnClick();
    }

    /**
     * Only onSingleTapUp does anything; the other callbacks return false, so down and scroll
     * events fall through to the switch in onTouchEvent.
     */
    private class OnThisBtnTouchManger implements GestureDetector.OnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // touchWho still holds the zone set by the preceding ACTION_DOWN, because mDetector
            // runs before the ACTION_UP branch resets it.
            if (touchWho == WHO_BTN) {
                onCallBackClick();
            }
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }
    }
}
