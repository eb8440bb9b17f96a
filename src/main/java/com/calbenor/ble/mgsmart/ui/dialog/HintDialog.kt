/*
 * Shows a hint dialog with a title message, an optional left icon on the title, a confirm button
 * and an optional cancel button. Each setter stores its value and returns the dialog for chaining.
 * When the view already exists, the setter also updates it at once, and initAfter applies the
 * stored values when the layout is set up. Either button dismisses the dialog and then runs its
 * callback if one was set.
 */
package com.calbenor.ble.mgsmart.ui.dialog

import android.content.Context
import android.view.View
import android.widget.TextView
import com.blankj.utilcode.util.ClickUtils
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseDialog
import kotlinx.android.synthetic.main.dialog_hint.*

/**
 * @describe 提示弹窗*/
class HintDialog(context: Context) : BaseDialog(context, R.style.BaseDialogNoBgStyle) {

    // Optional; the confirm button runs it only when it was set, so leaving it unset just
    // dismisses the dialog.
    private lateinit var sureCallBack: () -> Unit
    private lateinit var cancelCallBack: () -> Unit

    // Stored title, icon and button texts; null means the layout's own value is kept.
    private var digTile: CharSequence? = null
    private var iconId: Int? = null
    private var leftBtnText: CharSequence? = null
    private var rightBtnText: CharSequence? = null

    override fun initAfter() {
        // Cancel starts hidden and is shown only when a left text was stored, so a dialog without
        // setLeftBtnText has a single button.
        btnCancel.visibility = View.GONE
        digTile?.let {
            tvTitle.text = it
        }
        leftBtnText?.let {
            btnCancel.text = it
            btnCancel.visibility = View.VISIBLE
        }
        rightBtnText?.let {
            btnSure.text = it
        }
        iconId?.let {
            changeTvDrawableLeft(context, tvTitle, it)
        }


        //防抖
        ClickUtils.applySingleDebouncing(arrayOf(btnSure, btnCancel)) {
            // Dismiss runs before the callback, so the callback always runs with this dialog
            // already closed.
            when (it.id) {
                com.calbenor.ble.mghome.pad.R.id.btnSure -> {
                    dismiss()
                    if (::sureCallBack.isInitialized) {
                        sureCallBack.invoke()
                    }
                }
                com.calbenor.ble.mghome.pad.R.id.btnCancel -> {
                    dismiss()
                    if (::cancelCallBack.isInitialized) {
                        cancelCallBack.invoke()
                    }
                }
            }
        }
    }


    fun setSureCallback(callback: () -> Unit): HintDialog {
        this.sureCallBack = callback
        return this
    }


    fun setCancelCallback(callback: () -> Unit): HintDialog {
        this.cancelCallBack = callback
        return this
    }


    fun setMessage(title: CharSequence): HintDialog {
        this.digTile = title
        digTile?.let {
            // The view may not exist yet; the stored digTile is then applied later in initAfter.
            if (tvTitle != null) {
                tvTitle.text = it
            }
        }

        return this
    }

    fun setIcon(iconId: Int): HintDialog {
        this.iconId = iconId
        iconId.let {
            if (tvTitle != null) {
                changeTvDrawableLeft(context, tvTitle, iconId)
            }
        }

        return this
    }

    /**
     * 根据状态设置不同图标
     * @param state 弹窗状态*/
    fun setIconState(state: State): HintDialog {
        // Each state maps to one mipmap icon through setIcon, so it is stored and applied like any
        // other icon.
        when (state) {
            State.Success -> setIcon(R.mipmap.ic_success)
            State.Error -> setIcon(R.mipmap.ic_error)
            State.Wrong -> setIcon(R.mipmap.ic_wrong_yellow)
        }
        return this
    }

    fun setLeftBtnText(text: CharSequence): HintDialog {
        this.leftBtnText = text
        leftBtnText?.let {
            if (btnCancel != null) {
                btnCancel.text = it
                // Setting a left text is what makes the cancel button visible.
                btnCancel.visibility = View.VISIBLE
            }
        }
        return this
    }


    fun setRightBtnText(text: CharSequence): HintDialog {
        this.rightBtnText = text
        rightBtnText?.let {
            if (btnSure != null) {
                btnSure.text = it
            }
        }
        return this
    }

    private fun changeTvDrawableLeft(context: Context, myTextview: TextView, id: Int) {
        // An id of 0 clears any left drawable instead of loading a resource.
        if (id == 0) {
            myTextview.setCompoundDrawables(null, null, null, null)
            return
        }
        val drawable = context.resources.getDrawable(id)
        // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
        // minimum size; for example, a 48 by 48 minimum gives bounds 0, 0, 48, 48.
        drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
        myTextview.setCompoundDrawables(drawable, null, null, null)
    }

    override fun dismiss() {
        // Hides cancel again on every dismiss, so it reappears only after setLeftBtnText, or when
        // initAfter finds a stored left text.
        btnCancel.visibility = View.GONE
        super.dismiss()
    }

    override fun initLayout(): Int {
        return R.layout.dialog_hint
    }


   enum class State {
        Success, Error, Wrong
    }


}
