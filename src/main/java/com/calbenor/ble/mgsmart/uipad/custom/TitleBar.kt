/*
 * Title bar with two left buttons and one right button. btnLeft2 finishes the host screen when the
 * context is an Activity. btnLeft1 opens the user info screen. A tap on btnRight opens settings
 * only while a mesh exists and is connected; otherwise it shows a dialog whose confirm button
 * leads to user info. A long press opens settings with no check. The right slot shows either a
 * progress bar or a settings icon, and mShowSetting remembers the requested icon state while
 * loading so it can be applied when loading ends.
 */
package com.calbenor.ble.mgsmart.uipad.custom

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ClickUtils
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseRelativeLayout
import com.calbenor.ble.mgsmart.entity.bus.RxBus
import com.calbenor.ble.mgsmart.ui.atv.setting.SettingMainAtv
import com.calbenor.ble.mgsmart.ui.atv.user.UserInfoAtv
import com.calbenor.ble.mgsmart.ui.dialog.HintDialog
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

class TitleBar : BaseRelativeLayout {
    private var busAble: Disposable? = null
    /**
     * Last value passed to showRightSetting; kept so a request made while loading is not lost.
     */
    private var mShowSetting = false

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun getLayoutId(): Int {
        return R.layout.layout_title_bar
    }

    /**
     * Every click listener and press effect is attached here, so the buttons only respond after
     * this runs.
     */
    override fun initAfter() {
        findViewById<RelativeLayout>(R.id.btnLeft2).setOnClickListener {
            (context as? Activity)?.finish()
        }
        findViewById<RelativeLayout>(R.id.btnLeft1).setOnClickListener {
            ActivityUtils.startActivity(UserInfoAtv::class.java)
        }
        findViewById<RelativeLayout>(R.id.btnRight).setOnClickListener {
            // Both the mesh instance and its connection flag must hold; either one failing leads
            // to the dialog instead.
            if (MeshUtil.getInstance().mesh != null && MeshUtil.getInstance().isConnect) {
                ActivityUtils.startActivity(SettingMainAtv::class.java)
            } else {
                // The confirm callback sends the user to the user info screen; cancel only closes
                // the dialog.
                HintDialog(context).setMessage("请先连接Mesh网络!").setIconState(HintDialog.State.Wrong).setLeftBtnText("取消")
                    .setRightBtnText("前往").setSureCallback { ActivityUtils.startActivity(UserInfoAtv::class.java) }.setCancelCallback {}
                    .show()
            }
        }
        // Returning true consumes the long press, so the plain click listener does not also fire.
        findViewById<RelativeLayout>(R.id.btnRight).setOnLongClickListener {
            ActivityUtils.startActivity(SettingMainAtv::class.java)
            true
        }

        busAble = RxBus.get().toFlowable().observeOn(AndroidSchedulers.mainThread()).subscribe { busBean ->

        }
        addClickEffect(findViewById<RelativeLayout>(R.id.btnLeft1))
        addClickEffect(findViewById<RelativeLayout>(R.id.btnLeft2))
        addClickEffect(findViewById<RelativeLayout>(R.id.btnRight))
        addClickEffect(findViewById<RelativeLayout>(R.id.rlTitle))
    }

    /**
     * Example: showRightSetting(true) during loading only records the flag; a later
     * showRightLoad(false) hides pbLoad, then re-applies the flag so ivRight becomes visible.
     */
    fun showRightLoad(isShow: Boolean) {
        findViewById<ProgressBar>(R.id.pbLoad).visibility = if (isShow) View.VISIBLE else View.GONE
        if (isShow.not() && mShowSetting) {
            showRightSetting(true)
        }
    }

    /**
     * The flag is stored before the loading check, so the request survives even when ivRight is
     * not changed yet.
     */
    fun showRightSetting(isShow: Boolean) {
        mShowSetting = isShow
        if (findViewById<ProgressBar>(R.id.pbLoad).visibility == View.VISIBLE) {
            return
        }
        findViewById<ImageView>(R.id.ivRight).visibility = if (isShow) View.VISIBLE else View.GONE
    }

    private fun addClickEffect(view: View) {
        ClickUtils.applyPressedViewAlpha(view)
        ClickUtils.applyPressedViewScale(view)
    }

    fun setTitle(title: String) {
        findViewById<TextView>(R.id.tvTitle).text = title
    }

    fun getTitleView(): TextView {
        return findViewById<TextView>(R.id.tvTitle)
    }

    /**
     * Also reveals the icTitleRight indicator, which stays visible once set; rlTitle already has
     * the press effect from initAfter.
     */
    fun setTitleOnClick(listener: OnClickListener) {
        findViewById<ImageView>(R.id.icTitleRight).visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.rlTitle).setOnClickListener(listener)
    }
}
