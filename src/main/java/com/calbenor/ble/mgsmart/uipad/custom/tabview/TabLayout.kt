/*
 * Bottom tab bar with six ItemTabView cells and a sliding selection indicator. initAfter gives
 * each cell its unselected icon and label and routes all clicks to onClick. Only the first three
 * cells report an index through callback; the others show a toast. Clicking never moves the
 * indicator by itself: the host must call setSelTab, which loads the selected icon into imgSel and
 * animates tabSel. The first animation waits for layout so that width is known.
 */
package com.calbenor.ble.mgsmart.uipad.custom.tabview

import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.LinearLayout
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseRelativeLayout

class TabLayout : BaseRelativeLayout, View.OnClickListener {
    /**
     * Divisor used to split the bar's width into equal cell widths.
     */
    private val TAB_ITEM_SIZE = 6
    /**
     * Animator duration in milliseconds.
     */
    private val DURATION = 1L
    private var animator: ObjectAnimator? = null
    private var mCurrentIndex = 0
    /**
     * Becomes true after the first global layout; until then width is 0 and the indicator offset
     * cannot be computed.
     */
    private var mIsInit = false
    private var mSelStartX = 0f
    /**
     * Defaults to a no-op, so clicks made before setCallback have no effect.
     */
    private var callback: (Int) -> Unit = {}
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun getLayoutId(): Int {
        return R.layout.tab_layout
    }

    override fun initAfter() {
        findViewById<ItemTabView>(R.id.tabScene).setData(R.mipmap.tab_scene_unsel, "场景")
        findViewById<ItemTabView>(R.id.tabLight).setData(R.mipmap.tab_light_unsel, "灯光")
        findViewById<ItemTabView>(R.id.tabCurtain).setData(R.mipmap.tab_curtain_unsel, "窗帘")
        findViewById<ItemTabView>(R.id.tabAir).setData(R.mipmap.tab_air_unsel, "空调")
        findViewById<ItemTabView>(R.id.tabWarm).setData(R.mipmap.tab_warm_unsel, "地暖")
        findViewById<ItemTabView>(R.id.tabFan).setData(R.mipmap.tab_fan_unsel, "新风")
        findViewById<ItemTabView>(R.id.tabScene).setOnClickListener(this)
        findViewById<ItemTabView>(R.id.tabLight).setOnClickListener(this)
        findViewById<ItemTabView>(R.id.tabCurtain).setOnClickListener(this)
        findViewById<ItemTabView>(R.id.tabAir).setOnClickListener(this)
        findViewById<ItemTabView>(R.id.tabWarm).setOnClickListener(this)
        findViewById<ItemTabView>(R.id.tabFan).setOnClickListener(this)
    }

    /**
     * Indices 0 to 2 match the positions setSelTab handles; any other tab shows a toast and does
     * not call the callback.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.tabScene -> {
                this.callback(0)
            }
            R.id.tabLight -> {
                this.callback(1)
            }
            R.id.tabCurtain -> {
                this.callback(2)
            }
            else -> {
                ToastUtils.showShort("功能暂未开放，敬请期待下一个版本！")
            }
        }
    }

    /**
     * Any position other than 1 or 2, including 0, loads the scene image, but the indicator still
     * moves to mCurrentIndex.
     */
    fun setSelTab(position: Int){
        mCurrentIndex = position
        Glide.with(findViewById<ImageView>(R.id.imgSel)).load(when (mCurrentIndex) {
            1 -> {
                R.mipmap.tab_light_sel
            }
            2 -> {
                R.mipmap.tab_curain_sel
            }
            else -> {
                R.mipmap.tab_scene_sel
            }
        }).into(findViewById<ImageView>(R.id.imgSel))
        if (mIsInit) {
            startSelAnimation()
        } else {
            // Before the first layout, the animation is deferred to the first global layout pass.
            viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // Removed first so that later layout passes do not animate again.
                    viewTreeObserver.removeOnGlobalLayoutListener(this)
                    mIsInit = true
                    startSelAnimation()
                }
            })
        }
    }

    fun setCallback(callback: (Int) -> Unit){
        this.callback = callback
    }

    // 将选中指示条平移到当前Tab所在位置
    private fun startSelAnimation(){
        // Integer division drops the remainder: with a width of 605 each cell is 100 px wide, so
        // index 2 gives toX = 200.
        val toX = ((width / TAB_ITEM_SIZE) * mCurrentIndex).toFloat()
        // Cancelled so that a running animation does not keep writing translationX after the new
        // one starts.
        animator?.cancel()
        // Subtracting left makes the translation relative to tabSel's laid-out position; with left
        // = 0 and toX = 200, translationX is animated to 200.
        animator = ObjectAnimator.ofFloat(findViewById<LinearLayout>(R.id.tabSel), "translationX", toX - findViewById<LinearLayout>(R.id.tabSel).left)
        animator?.duration = DURATION
        animator?.start()
    }
}
