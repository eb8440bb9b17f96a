/*
 * Single tab cell made of an icon and a text label, both filled by setData. initAfter does
 * nothing, so the cell stays empty until setData is called.
 */
package com.calbenor.ble.mgsmart.uipad.custom.tabview

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.TextView
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseLinearLayout

class ItemTabView : BaseLinearLayout {
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun initAfter() {
    }

    override fun getLayoutId(): Int {
        return R.layout.tab_item
    }

    /**
     * iconRes must be a drawable or mipmap resource id, because it is passed to setImageResource.
     */
    fun setData(iconRes:Int,name:String){
        findViewById<ImageView>(R.id.ivIcon).setImageResource(iconRes)
        findViewById<TextView>(R.id.tvName).text = name
    }
}
