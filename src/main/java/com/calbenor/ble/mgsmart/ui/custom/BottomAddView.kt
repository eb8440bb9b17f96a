/*
 * Shows or hides an add button as a bound RecyclerView scrolls, and keeps it hidden while edit
 * mode is on. Scroll events and setEditState both go through changeAddIconState, which keeps the
 * shown flag and clickability in step and hands the change to HideAnimationUtils.
 */
package com.calbenor.ble.mgsmart.ui.custom

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.calbenor.ble.mgsmart.utils.view.HideAnimationUtils

class BottomAddView : AppCompatImageView {

    private var isEdit = false
    private var isShow = false


    constructor(context: Context): super(context)

    constructor(context: Context, attrs: AttributeSet?): super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int): super(context, attrs, defStyleAttr)


    fun bindRecyclerView(recyclerView: RecyclerView) {
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // The isShow checks mean a run of scroll callbacks in one direction triggers only
                // one change; with dy = -5 while hidden the button shows, and further negative dy
                // does nothing.
                if (dy < 0 && !this@BottomAddView.isShow) {
                    //recyclerview下滑，显示添加设备的按钮
                    changeAddIconState(true)
                } else if (dy > 0 && this@BottomAddView.isShow) {
                    //recyclerview上滑，隐藏添加设备按钮
                    changeAddIconState(false)
                }
            }
        })
    }


    fun setEditState(isEdit: Boolean) {
        this.isEdit = isEdit
        //编辑模式不显示
        changeAddIconState(!isEdit)
    }


    private fun changeAddIconState(isShow: Boolean) {
        //编辑模式，不显示
        if (this.isEdit && isShow) {
            return
        }

        this.isShow = isShow
        this.isClickable = this.isShow
        HideAnimationUtils(isShow, this)
    }
}
