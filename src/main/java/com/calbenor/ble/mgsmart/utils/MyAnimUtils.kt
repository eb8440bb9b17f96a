/*
 * Builds unstarted AnimatorSets that scale a view in with a small overshoot, or shrink and fade it
 * out, for expanding and collapsing list levels and child lists. Each public method first sets the
 * shared DURATION, then gets a set carrying it from createAnimatorSet and adds its property
 * animators to play together. The caller must start the returned set.
 */
package com.calbenor.ble.mgsmart.utils

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View

/*******************************
 * 动画工具类
 ******************************/
class MyAnimUtils {
    companion object {
        /**
         * Shared by every call. Each public method overwrites it with 300 before building, so
         * every set returned here lasts 300 ms.
         */
        private var DURATION = 500L
        //动画集合
        private fun createAnimatorSet(): AnimatorSet {
            val set = AnimatorSet()
            // The set's duration is applied to its child animators when the set starts, so the
            // animators added later need no duration of their own.
            set.duration = DURATION
            return set
        }

        /*************************列表展开************************************************/
        //显示层级动画
        //旋转 缩放
        fun showAnimZoom(view: View): AnimatorSet {
            DURATION = 300L
            val set = createAnimatorSet()
            // The keyframes 0, 1.2 and 1 grow the view past full size, then settle it back to
            // normal size, within the set's duration.
            val scaleX = ObjectAnimator.ofFloat(view, "scaleX", 0f, 1.2f, 1f)
            val scaleY = ObjectAnimator.ofFloat(view, "scaleY", 0f, 1.2f, 1f)
            // Runs from 180 to 360 degrees, half a turn, while the scale grows.
            val rotation  = ObjectAnimator.ofFloat(view, "rotation", 180f, 360f)
            set.playTogether(scaleX, scaleY, rotation)
            return set
        }
        //隐藏层级动画
        fun hintAnimZoom(view: View): AnimatorSet {
            DURATION = 300L
            val set = createAnimatorSet()
            // The view is left at alpha 0 and scale 0 when this set ends.
            val alpha = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f)
            val scaleX = ObjectAnimator.ofFloat(view, "scaleX", 1f, 0f)
            val scaleY = ObjectAnimator.ofFloat(view, "scaleY", 1f, 0f)
            set.playTogether(alpha, scaleX, scaleY)
            return set
        }

        //显示子列表动画
        fun showChildListAnim(view: View): AnimatorSet {
            DURATION = 300L
            val set = createAnimatorSet()
            val scaleX = ObjectAnimator.ofFloat(view, "scaleX", 0f, 1.2f, 1f)
            val scaleY = ObjectAnimator.ofFloat(view, "scaleY", 0f, 1.2f, 1f)
            set.playTogether(scaleX, scaleY)
            return set
        }
        //隐藏子列表动画
        fun hintChildListAnim(view: View): AnimatorSet {
            DURATION = 300L
            val set = createAnimatorSet()
            val scaleX = ObjectAnimator.ofFloat(view, "scaleX", 1f, 0f)
            val scaleY = ObjectAnimator.ofFloat(view, "scaleY", 1f, 0f)
            set.playTogether(scaleX, scaleY)
            return set
        }
        /*************************列表展开************************************************/
    }
}
