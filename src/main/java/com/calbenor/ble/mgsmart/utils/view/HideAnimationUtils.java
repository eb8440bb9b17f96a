/*
 * Slides a title view and a bottom bar into or out of view with 400 ms TranslateAnimations. All
 * the work runs in the constructors, so creating an instance starts the animation straight away,
 * and Show picks the direction. fillAfter keeps each view drawn at its end offset. The view's
 * layout position stays where it was, because this is a view animation.
 */
package com.calbenor.ble.mgsmart.utils.view;

import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

//使用动画控制标题和内容的显示和隐藏
public class HideAnimationUtils {
    private  View view_title;
    private  View view_bottom;
    private Boolean  Show;//代表是否显示
    public HideAnimationUtils(Boolean Show ,View biew_title, View view_bottom){
        this.Show=Show;
        this.view_title = biew_title;
        this.view_bottom = view_bottom;
        ShowOrHideTitle();
        ShowOrHideBottom();

    }
    /**
     * Leaves view_title null and animates only the bottom view.
     */
    public HideAnimationUtils(Boolean Show ,View biew_bottom){
        this.Show=Show;

        this.view_bottom= biew_bottom;

        ShowOrHideBottom();

    }

    private void ShowOrHideTitle(){
        int beginY;//开始Y点
        int endY;//结束Y点
        // The offset is the title's current height, so a 120 px title moves from -120 to 0 when
        // shown; before layout getHeight() is 0 and the view does not move.
        if (Show) {
            beginY = -view_title.getHeight();
            endY = 0;
        } else {
            beginY = 0;
            endY = -view_title.getHeight();
        }
        TranslateAnimation a=new TranslateAnimation(0,0,beginY,endY);
        a.setDuration(400);
        a.setFillAfter(true);
        view_title.startAnimation(a);
    }


    private void ShowOrHideBottom() {
        //void clearAnimation() 取消此View的动画。
        view_bottom.clearAnimation();
        // The cast throws ClassCastException unless the bottom view's parent lays it out with
        // RelativeLayout.LayoutParams.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view_bottom.getLayoutParams();
        int beginY;//开始Y点
        int endY;//结束Y点
        if (Show) {
            // The distance includes the bottom margin so the view clears the edge completely; a
            // height of 150 with a margin of 20 slides from 170 to 0.
            beginY = view_bottom.getHeight() + layoutParams.bottomMargin;
            endY = 0;
        } else {
            beginY = 0;
            endY = view_bottom.getHeight() + layoutParams.bottomMargin;
        }
        TranslateAnimation a = new TranslateAnimation(0, 0, beginY, endY);
        a.setDuration(400);
        a.setFillAfter(true);
        view_bottom.startAnimation(a);
    }

}
