// Stand-in for the LoopRotarySwitchView library: lays its children around a ring, turned by dragging or tapping.
package com.dalong.library.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.dalong.library.listener.OnItemClickListener;
import com.dalong.library.listener.OnItemSelectedListener;

public class LoopRotarySwitchView extends FrameLayout {

    private OnItemSelectedListener onItemSelectedListener;
    private OnItemClickListener onItemClickListener;
    private float angle;
    private float downX;
    private float lastX;
    private boolean dragging;
    private ValueAnimator animator;
    private final int touchSlop;

    /**
     * The library reads its own attributes here, such as the ring radius and auto-rotation; this
     * stub passes them only to FrameLayout, so the radius comes from the view width and the ring
     * never turns by itself.
     */
    public LoopRotarySwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.onItemSelectedListener = listener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    /** Turns the ring until the item is at the front, then reports it as selected. */
    public void setSelectItem(int item) {
        int n = getChildCount();
        if (n == 0) return;
        float step = 360f / n;
        float target = -((item % n + n) % n) * step;
        float diff = ((target - angle) % 360 + 540) % 360 - 180;
        rotateTo(angle + diff, (item % n + n) % n);
    }

    private int selectedItem() {
        int n = getChildCount();
        if (n == 0) return -1;
        int i = Math.round(-angle / (360f / n));
        return (i % n + n) % n;
    }

    private void rotateTo(float target, int item) {
        if (animator != null) animator.cancel();
        animator = ValueAnimator.ofFloat(angle, target);
        animator.setDuration(300);
        animator.addUpdateListener(a -> {
            angle = (float) a.getAnimatedValue();
            placeChildren();
        });
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator a) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator a) {
                if (cancelled) return;
                angle = target % 360;
                placeChildren();
                if (onItemSelectedListener != null) onItemSelectedListener.selected(item, getChildAt(item));
            }
        });
        animator.start();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        for (int i = 0; i < getChildCount(); i++) {
            View c = getChildAt(i);
            int l = (right - left - c.getMeasuredWidth()) / 2, t = (bottom - top - c.getMeasuredHeight()) / 2;
            c.layout(l, t, l + c.getMeasuredWidth(), t + c.getMeasuredHeight());
        }
        placeChildren();
    }

    private void placeChildren() {
        int n = getChildCount();
        if (n == 0) return;
        int widest = 0;
        for (int i = 0; i < n; i++) widest = Math.max(widest, getChildAt(i).getWidth());
        float radius = Math.max(0, (getWidth() - widest) / 2f);
        for (int i = 0; i < n; i++) {
            View child = getChildAt(i);
            double rad = Math.toRadians(angle + i * 360f / n);
            float depth = (float) Math.cos(rad);
            float scale = 0.6f + 0.4f * (depth + 1) / 2;
            child.setTranslationX((float) (radius * Math.sin(rad)));
            child.setTranslationY(-(1 - depth) * getHeight() * 0.08f);
            child.setScaleX(scale);
            child.setScaleY(scale);
            child.setTranslationZ(depth);
            child.setAlpha(0.5f + 0.5f * (depth + 1) / 2);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(ev.getX() - downX) > touchSlop) {
                    dragging = true;
                    lastX = ev.getX();
                    if (animator != null) animator.cancel();
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
                if (dragging) {
                    angle += (ev.getX() - lastX) * 180f / Math.max(1, getWidth());
                    lastX = ev.getX();
                    placeChildren();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    setSelectItem(selectedItem());
                } else {
                    int item = itemAt(ev.getX(), ev.getY());
                    if (item >= 0) {
                        if (onItemClickListener != null) onItemClickListener.onItemClick(item, getChildAt(item));
                        if (item != selectedItem()) setSelectItem(item);
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) setSelectItem(selectedItem());
                break;
            default:
                break;
        }
        if (!dragging) super.dispatchTouchEvent(ev);
        return true;
    }

    /** The front-most child under the point, or -1. */
    private int itemAt(float x, float y) {
        int found = -1;
        float best = -2;
        Rect r = new Rect();
        for (int i = 0; i < getChildCount(); i++) {
            View c = getChildAt(i);
            float w = c.getWidth() * c.getScaleX(), h = c.getHeight() * c.getScaleY();
            float cx = c.getLeft() + c.getWidth() / 2f + c.getTranslationX();
            float cy = c.getTop() + c.getHeight() / 2f + c.getTranslationY();
            r.set((int) (cx - w / 2), (int) (cy - h / 2), (int) (cx + w / 2), (int) (cy + h / 2));
            if (r.contains((int) x, (int) y) && c.getTranslationZ() > best) {
                best = c.getTranslationZ();
                found = i;
            }
        }
        return found;
    }
}
