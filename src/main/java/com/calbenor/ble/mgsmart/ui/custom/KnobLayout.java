/*
 * Draws a rotary knob as a fixed outer picture with an inner picture turned by btnAngle, and turns
 * finger drags around the view's center into whole-degree changes of that angle, clamped to
 * 0..360. On release the angle is snapped by animation to the nearest multiple of step, and the
 * listener receives the temperature derived from it. setTemperature drives the same animator from
 * outside, so touch handling, the animator's update listener and drawing all share btnAngle. A new
 * touch down cancels a running animation before dragging starts. Pictures are loaded only in the
 * floor-heating mode, and without them nothing is drawn.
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
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.blankj.utilcode.util.ToastUtils;
import com.calbenor.ble.mgsmart.R;

/**
 * description ：旋钮式控制UI
 *
 */
public class KnobLayout extends View {

    /**
     * Mode value read from the layout attribute; only this value loads knob pictures in initAttr.
     */
    private static final int FLOOR_HEATING = 0;     //地暖
    private static final int AIR_CONDITIONER = 1;    //空调
    private static final int NEW_WIND = 2;          //新风

    /**
     * Fallback picture sizes in pixels, used when the layout gives no size attribute.
     */
    private static final int outSize = 400;
    private static final int innerSize = 300;
    private static final String TAG = "KnobLayout ==>>";

    /**
     * Degrees per notch; with btnAngle clamped to 0..360 this gives notches 0 to 15 (360 / 24).
     */
    private int step = 24;                          //每一档分割度数
    private int width;                              //控件宽度
    private int height;                             //控件高度
    private int outerWidth;                         // 外圈图片 宽度
    private int outerHeight;                        // 外圈图片 高度
    private int innerWidth;                         // 内圈图片 宽度
    private int innerHeight;                        // 内圈图片 高度

    private int knobMode;                           // 类型切换
    /**
     * Whole degrees in 0..360; written by dragging and by the animator, read by drawing and by the
     * temperature conversion.
     */
    private int btnAngle;                           // 角度
    /**
     * Reference angle from computeAngle for the current drag, in the range -90..360; it may trail
     * the finger by a fractional degree carried from refreshIncrease.
     */
    private float currentAngle;                     // 一次滑动中上次记录的角度
    private boolean isDown;                         // 是否按下
    private boolean isMove;                         // 是否在滑动

    private Paint drawPaint;                        //画笔
    private Bitmap outerBitmap;                 //外圈图片
    private Bitmap innerBitmap;                 //内圈图片
    private GestureDetector mDetector;              //点击事件
    /**
     * Only one snap or set animation is kept; each start replaces it.
     */
    private ValueAnimator innerAnim;                // 属性动画
    private OnKnobLayoutListener knobListener;      //事件监听


    public KnobLayout(Context context)
    {
        this(context, null);
    }

    /**
     * @param context
     * @param attrs   attrs 构造方法中有无 attrs 参数的区别在于：
     *                1、Java通过 new 方法实例化对象时，只会执行一个参数的在构造方法。
     *                2、xml 反射生成对象时，只会执行两个参数的构造方法。；
     */
    public KnobLayout(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    /**
     * @param context
     * @param attrs
     * @param defStyleAttr
     */
    public KnobLayout(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);

        setLayerType(View.LAYER_TYPE_SOFTWARE, null);//禁用硬件加速

        initAttr(context, attrs);
    }

    /**
     * @param context
     * @param attrs   属性
     *                获取 AttributeSet 属性，并把相关属性对应的字段赋值
     */
    private void initAttr(Context context, AttributeSet attrs)
    {
        // The detector gets every touch event in onTouchEvent, so taps are reported alongside
        // rotation.
        mDetector = new GestureDetector(getContext(), new OnThisBtnTouchManger());
        // The numeric indexes below are positions in the styleable array, so they depend on that
        // array's declared order.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.KnobLayout);

        knobMode = typedArray.getInt(3, FLOOR_HEATING);

        outerWidth = typedArray.getDimensionPixelSize(5, outSize);
        outerHeight = typedArray.getDimensionPixelSize(4, outSize);

        innerWidth = typedArray.getDimensionPixelSize(2, innerSize);
        innerHeight = typedArray.getDimensionPixelSize(0, innerSize);

        //不同功能的旋钮背景
        if (knobMode == FLOOR_HEATING)
        {
            outerBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_hearting_out);
            innerBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_hearting_inner);

        }


        // Recycled only after the last attribute read, since the array can't be used afterwards.
        typedArray.recycle();

        drawPaint = new Paint();
        drawPaint.setAntiAlias(true);
        drawPaint.setFilterBitmap(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        /**
         *  1、如果布局文件指定了精确的值（如100dp），则mode=EXACTLY； size = 精确值；
         *  2、如果布局文件以match_parent进行布局，则mode=EXACTLY；size = 父View的大小；
         *  3、如果布局文件以wrap_content进行布局，则mode=Atmost；size = 父View的大小；
         *  4、如果父容器以UNSPECIFIED模式设置当前View的绘制流程，则当前View可以根据其需求设置成任何值
         *  未指定或 AT_MOST 时，使用外圈图片尺寸加上内边距
         */

        int specMode = MeasureSpec.getMode(widthMeasureSpec);
        int specSize = MeasureSpec.getSize(widthMeasureSpec);

        int nSpecHeightMode = MeasureSpec.getMode(heightMeasureSpec);
        int nSpecHeightSize = MeasureSpec.getSize(heightMeasureSpec);

        int SpecWidthMode = MeasureSpec.EXACTLY;
        int SpecHeightMode = MeasureSpec.EXACTLY;

        // The width grows to the outer picture plus padding. Example: padding 10 on each side and
        // outerWidth 400 under AT_MOST 300 gives min(420, 300) = 300; an EXACTLY width keeps its
        // given size.
        if (specMode == MeasureSpec.UNSPECIFIED) {
            specSize = getPaddingLeft() + outerWidth + getPaddingRight();
            SpecWidthMode = MeasureSpec.EXACTLY;
        } else if (specMode == MeasureSpec.AT_MOST) {
            specSize = Math.min(getPaddingLeft() + outerWidth + getPaddingRight(), specSize);
            SpecWidthMode = MeasureSpec.EXACTLY;
        }

        // The height follows the same rule as the width, using outerHeight.
        if (nSpecHeightMode == MeasureSpec.UNSPECIFIED) {
            nSpecHeightSize = getPaddingTop() + outerHeight + getPaddingBottom();
        } else if (nSpecHeightMode == MeasureSpec.AT_MOST) {
            nSpecHeightSize = Math.min(getPaddingTop() + outerHeight + getPaddingBottom(), nSpecHeightSize);
        } else {
            SpecHeightMode = nSpecHeightMode;
        }

        setMeasuredDimension(MeasureSpec.makeMeasureSpec(specSize, SpecWidthMode), MeasureSpec.makeMeasureSpec(nSpecHeightSize, SpecHeightMode)); //设置宽高

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);

        // Stored for centering in drawing and for measuring touch angles from the center.
        this.width = w;
        this.height = h;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        // Only the floor-heating mode has knob pictures; the other modes draw nothing.
        if (outerBitmap == null || innerBitmap == null) return;

        onDrawOut(canvas);
        onDrawInner(canvas);
    }

    /**
     * 绘制外部旋钮背景
     *
     * @param canvas
     */
    private void onDrawOut(Canvas canvas)
    {
        canvas.save();
        // The outer picture is stretched into a rectangle of the configured size centered in the
        // view. Example: width 500 and outerWidth 400 give left 50 and right 450.
        RectF rect = new RectF(width / 2 - outerWidth / 2, height / 2 - outerHeight / 2, width / 2 + outerWidth / 2, height / 2 + outerHeight / 2);
        canvas.drawBitmap(outerBitmap, null, rect, drawPaint);
        canvas.restore();
    }

    /**
     * 绘制内部旋钮，注意这里对内圈图片进行了缩放和旋转
     *
     * @param canvas
     */
    private void onDrawInner(Canvas canvas)
    {
        canvas.save();
        // Rotating the whole canvas 180 degrees about the center means btnAngle 0 shows the inner
        // picture upside down relative to its file.
        canvas.rotate(180, width / 2, height / 2);

        int bmpWidth = innerBitmap.getWidth();
        int bmpHeight = innerBitmap.getHeight();
        float scaleWidth = (float) innerWidth / (float) bmpWidth;
        float scaleHeight = (float) innerHeight / (float) bmpHeight;

        Matrix matrix = new Matrix();
        // Order matters: the picture is first scaled to innerWidth x innerHeight (a 600 px wide
        // bitmap with innerWidth 300 scales by 0.5), then turned about its scaled center, then
        // moved to the view's center. Translating before rotating would move the pivot.
        matrix.postScale(scaleWidth, scaleHeight);

        matrix.postRotate(btnAngle, innerWidth / 2, innerHeight / 2);
        matrix.postTranslate((width - innerWidth) / 2, (height - innerHeight) / 2);

        canvas.drawBitmap(innerBitmap, matrix, drawPaint);

        canvas.restore();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        //主要是将触摸事件全部拦截，当前控件按照正常逻辑计算滑动
        getParent().requestDisallowInterceptTouchEvent(true);
        // Asking the parent not to intercept keeps a scrolling container from taking over a
        // circular drag.
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //用GestureDetector进行判断
        mDetector.onTouchEvent(event);

        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                // Listeners are removed before cancel because cancel still fires onAnimationEnd,
                // which would otherwise report an interrupted angle.
                if (innerAnim != null && innerAnim.isRunning())
                {
                    innerAnim.removeAllListeners();
                    innerAnim.cancel();
                }
                isDown = true;
                // Only the starting reference is recorded here, so the first move measures change
                // from the touch point rather than jumping the knob to the finger.
                currentAngle = computeAngle(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                isMove = true;
                // Each move applies its delta, redraws and reports with isEnd false.
                refreshIncrease(event.getX(), event.getY());

                invalidate();//重绘View
                //可以在move阶段进行回调
                onMoveKnobCallBackUser(true,false);
                break;
            case MotionEvent.ACTION_CANCEL:   //取消事件与Up事件同样处理
            case MotionEvent.ACTION_UP:
                // On release the last delta is applied. If the angle already sits on a notch, it
                // is reported at once; otherwise correctionAngle's animation reports when it ends.
                refreshIncrease(event.getX(), event.getY());
                if (correctionAngle())//如果角度刚好是step的整数倍，则不进行矫正，直接回调
                {
                    onMoveKnobCallBackUser(true,true);
                }
                isDown = false;
                isMove = false;
                break;

            default:
                break;
        }

        // Consuming every event, including the down, keeps the following move and up events
        // arriving here.
        return true;
    }

    /**
     * 结合反正切函数，把触摸点相对控件中心的坐标换算成角度
     *
     * @param x
     * @param y
     * @return
     */
    private float computeAngle(float x, float y)
    {
        // Returns degrees measured clockwise on screen from the positive x axis, since y grows
        // downward. Example: offset (-10, 10) gives tan 1 and a = PI - PI/4, which is 135.
        double a = 0;
        y -= height / 2;
        x -= width / 2;

        if (x != 0)
        {
            float absoluteX = Math.abs(x);
            float absoluteY = Math.abs(y);
            float tan = absoluteY / absoluteX;

            if (x > 0)
            {
                if (y >= 0)
                {
                    a = Math.atan(tan);
                } else
                {
                    a = 2 * Math.PI - Math.atan(tan);
                }
            } else
            {
                if (y >= 0)
                {
                    a = Math.PI - Math.atan(tan);
                } else
                {
                    a = Math.PI + Math.atan(tan);
                }
            }
        } else
        {
            // Straight above the center, and the exact center, both yield -90 rather than 270; the
            // seam handling in refreshIncrease still gives the small real step.
            a = y > 0 ? Math.PI / 2 : -Math.PI / 2;
        }

        return (float) (a * 180 / Math.PI);
    }

    /**
     * 根据坐标更新当前旋转角度
     *
     * @param x
     * @param y
     */
    private void refreshIncrease(float x, float y)
    {
        float nowAngle = computeAngle(x, y);
        float dif = nowAngle - currentAngle;
        if (dif == 0) // 手指夹角无变化，则什么都不做
        {
            isMove = false;
            return;
        } else if (dif < -270)
        {
            dif += 360;
        } else if (dif > 270)
        {
            dif -= 360;
        }
        // Only whole degrees are applied; the leftover fraction is carried by holding back the
        // reference angle. The result is then clamped to 0..360.
        int whole = (int) dif;
        btnAngle += whole;

        // Turning past either end stops at the limit; the excess is dropped while the reference
        // still advances.
        if (btnAngle < 0)
        {
            btnAngle = 0;
        } else if (btnAngle > 360)
        {
            btnAngle = 360;
        }

        currentAngle = nowAngle - (dif - whole);
    }

    /**
     * 矫正角度
     * 如果现在角度与step倍数存在偏差，矫正到step的倍数角度
     *
     * @param
     */
    private boolean correctionAngle()
    {
        if (btnAngle % step == 0)
        { //如果旋转刻度刚好是step的整数倍，则什么都不用做了
            return true;
        } else
        {
            // 使用四舍五入
            int moveAngle = btnAngle % step >= step /2 ? 1 : 0;
            int nextAngle = (btnAngle / step + moveAngle) * step;
            startAnimToAngle(nextAngle,true,true);
            // Returning false tells onTouchEvent to leave the callback to the animation's end.
            return false;
        }
    }

    private void startAnimToAngle(int targetAngle,boolean isUser,boolean isEnd) {
        // Cancelling here does not remove the old end listener, so the replaced animation can
        // still report once.
        if (innerAnim != null && innerAnim.isRunning())
        {
            innerAnim.cancel();
        }

        // Animates from the current angle over 300 ms; the update listener writes btnAngle, and
        // the end listener reports with the given flags.
        innerAnim = ValueAnimator.ofFloat(btnAngle, targetAngle);
        innerAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        innerAnim.setDuration(300);
        innerAnim.addUpdateListener(updateListener);
        innerAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation, boolean isReverse) {
                onMoveKnobCallBackUser(isUser,isEnd);//需要回调用户
            }
        });
        innerAnim.start();
    }

    private ValueAnimator.AnimatorUpdateListener updateListener = animation -> {
        // The animated float is truncated to whole degrees before redrawing.
        btnAngle = ((int) ((float) animation.getAnimatedValue()));
        postInvalidate();
    };

    /**
     * 角度转换成温度
     *
     * @return
     */
    private int angle2Temperature(int angle) {
        // Notch index: 0 means off; otherwise notch + 15, so notch 1 (24 degrees) gives 16 and
        // notch 15 (360) gives 30.
        int temperature = angle / step;
        if (temperature == 0)   //关闭
        {
            return 0;
        } else                  //开启
        {
            temperature += 16;
            temperature -= 1;
        }
        return temperature;
    }

    /**
     * 温度转换为角度
     *
     * @param temperature
     * @return
     */
    private int temperature2angle(int temperature) {
        int angle = 0;
        if (temperature == 0)   //关闭
        {
            angle = 0;
        } else                  //开启
        {
            // The inverse of angle2Temperature: 16 gives 24 and 30 gives 360. There is no
            // clamping, so 10 yields -120.
            angle = (temperature - 16 + 1) * step;
        }
        return angle;
    }


    /**
     * 点击事件处理
     */
    private class OnThisBtnTouchManger extends GestureDetector.SimpleOnGestureListener {

        //单击事件
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Shows a toast and then notifies the listener on every single tap.
            ToastUtils.showShort("点击事件");
            onCallBackUser();//需要回调用户
            return true;
        }
    }


    private void onCallBackUser() {
        if (knobListener != null) {
            knobListener.onKnobLayoutClick();
        }
    }


    /**
     * Converts btnAngle as it is at call time, so move callbacks report unsnapped angles.
     */
    private void onMoveKnobCallBackUser(boolean isUser,boolean isEnd) {
        if (knobListener != null) {
            int temperature = angle2Temperature(btnAngle);
            knobListener.onKnobLayoutMove(temperature,isUser,isEnd);//需要回调用户
        }
    }

    /**
     * 回调接口
     */
    public interface OnKnobLayoutListener {

        void onKnobLayoutClick();

        /**
         * temperature is 0 or 16..30 for angles in range; isUser is false only for setTemperature,
         * and isEnd is false only for drag moves.
         */
        void onKnobLayoutMove(int temperature, boolean isUser,boolean isEnd);

    }

    /**
     * 设置监听
     */
    public void setKnobListener(OnKnobLayoutListener knobListener) {
        // Holds a single listener; a later call replaces it, and null silences all callbacks.
        this.knobListener = knobListener;
    }

    /**
     * 设置温度
     * @param temperature
     */
    public void setTemperature(int temperature)
    {
        // The new value is reported only when the animation ends; a touch down during it cancels
        // the animation with no callback.
        startAnimToAngle(temperature2angle(temperature),false,true);
    }

}
