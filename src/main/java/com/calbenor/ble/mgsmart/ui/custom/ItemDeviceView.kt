/*
 * Fills one device row from an MGDeviceBean: icon switch, name, address, loop count, signal and
 * edit-mode controls. Callers set the public flags, then call setDevice, which stores the item and
 * its position and runs initView; flags changed later only take effect on the next initView. The
 * expand, checkbox, delete and edit-name icons share one listener that reports the tapped view,
 * position and item to the callback.
 */
package com.calbenor.ble.mgsmart.ui.custom

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseRelativeLayout
import com.calbenor.ble.mgsmart.entity.app.IControl
import com.calbenor.ble.mgsmart.entity.app.LoopBean
import com.calbenor.ble.mgsmart.entity.app.MGDeviceBean

class ItemDeviceView: BaseRelativeLayout {


    /**
     * Edit mode switch read by initView; it gates the edit-name, delete and checkbox controls.
     */
    var editState = false
    private var mData: IControl? = null
    private var callback: OnItemViewClickCallBack? = null
    /**
     * Shows the delete button, but only when editState is also on.
     */
    var needDel = false


    /**
     * 0 hides the checkbox, 1 shows it with the radio selector, and any other value with the
     * checkbox selector; the checkbox shows only in edit mode.
     */
    var selectType = 2
    /**
     * 显示编辑名字的图标
     */
    var needEditName = false

    /**
     * 展开收缩
     */
    var needExpand = false
    /**
     * 是否需要显示数据异常的icon
     */
    var needDataErrorIcon = false
    private var position = 0

    /**
     * One listener serves four child views, so the callback must tell them apart by the view it
     * receives.
     */
    private var clickListener = object : View.OnClickListener {
        override fun onClick(p0: View) {
            callback?.onViewClick(p0, position, mData)
        }
    }

    constructor(context: Context): super(context)

    constructor(context: Context, attrs: AttributeSet?): super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int): super(context, attrs, defStyleAttr)

    fun setCallback(callBack: OnItemViewClickCallBack) {
        this.callback = callBack
    }

    fun setDevice(device: IControl, position: Int) {
        mData = device
        this.position = position
        initView()
    }


    fun initView() {
        mData?.let {
            // Data that is not an MGDeviceBean leaves the row untouched.
            if (mData is MGDeviceBean) {
                (mData as MGDeviceBean).let {

                    findViewById<DeviceSwitch>(R.id.ivSwitch).setDevice(it)
                    // The error icon shows only when needDataErrorIcon is on and isGroupIdsSame is
                    // false.
                    findViewById<ImageView>(R.id.ivError).visibility = if (needDataErrorIcon && !it.isGroupIdsSame) View.VISIBLE else View.GONE

                    //编辑模式且设备在线时显示编辑名字按钮
                    findViewById<ImageView>(R.id.ivEditName).visibility = if (editState && needEditName && it.deviceBean != null) View.VISIBLE else View.INVISIBLE
                    //编辑模式下显示删除
                    findViewById<ImageView>(R.id.btnDel).visibility = if (editState && needDel) View.VISIBLE else View.GONE


                    // A null deviceBean is treated as offline, giving grey text and no name
                    // gradient; otherwise the name is blue with the gradient and the other text is
                    // white.
                    if (it.deviceBean == null) {
                        findViewById<GradientTextView>(R.id.tvName).setTextColor(ContextCompat.getColor(context, R.color.txtGray))
                        findViewById<GradientTextView>(R.id.tvName).setNeedGradient(false)
                        findViewById<TextView>(R.id.tvMac).setTextColor(ContextCompat.getColor(context, R.color.txtGray))
                        findViewById<TextView>(R.id.tvRssi).setTextColor(ContextCompat.getColor(context, R.color.txtGray))
                        findViewById<TextView>(R.id.tvTHint).setTextColor(ContextCompat.getColor(context, R.color.txtGray))
                    } else {
                        findViewById<GradientTextView>(R.id.tvName).setTextColor(ContextCompat.getColor(context, R.color.txtBlue))
                        findViewById<GradientTextView>(R.id.tvName).setNeedGradient(true)
                        findViewById<TextView>(R.id.tvMac).setTextColor(ContextCompat.getColor(context, R.color.white))
                        findViewById<TextView>(R.id.tvRssi).setTextColor(ContextCompat.getColor(context, R.color.white))
                        findViewById<TextView>(R.id.tvTHint).setTextColor(ContextCompat.getColor(context, R.color.white))
                    }


                    // When the item is also a LoopBean, its showName replaces deviceName.
                    findViewById<GradientTextView>(R.id.tvName).text = if (mData is LoopBean) (mData as LoopBean).showName else it.deviceName
                    findViewById<TextView>(R.id.tvMac).text = it.address
                    findViewById<TextView>(R.id.tvTHint).text = String.format("回路个数(%s)", it.productAttr.unitSize)
                    // Example: with deviceBean present and rssi -60 the label reads 信号:-60;
                    // without deviceBean it reads 无信号.
                    findViewById<TextView>(R.id.tvRssi).text = if (it.deviceBean == null) "无信号" else "信号:${it.deviceBean?.rssi}"

                    // INVISIBLE rather than GONE keeps the expand icon's space in the layout.
                    findViewById<ImageView>(R.id.ivEc).visibility = if (needExpand) View.VISIBLE else View.INVISIBLE
                    findViewById<ImageView>(R.id.ivEc).isSelected = it.isExpanded
                    findViewById<ImageView>(R.id.mTCheckBox).visibility = if (editState && selectType != 0) View.VISIBLE else View.GONE
                    findViewById<ImageView>(R.id.mTCheckBox).isSelected = it.check

                    if (selectType == 1) {
                        findViewById<ImageView>(R.id.mTCheckBox).setImageResource(R.drawable.selector_radio)
                    } else {
                        findViewById<ImageView>(R.id.mTCheckBox).setImageResource(R.drawable.selector_checkbox)
                    }

                    // Listeners are set again on each initView; setting one replaces the previous
                    // one, so repeat binds do not stack.
                    findViewById<ImageView>(R.id.ivEc).setOnClickListener(clickListener)
                    findViewById<ImageView>(R.id.mTCheckBox).setOnClickListener(clickListener)
                    findViewById<ImageView>(R.id.btnDel).setOnClickListener(clickListener)
                    findViewById<ImageView>(R.id.ivEditName).setOnClickListener(clickListener)
                }
            }
        }
    }



    public interface OnItemViewClickCallBack {
        fun onViewClick(view: View, position: Int, bean: IControl?)
    }

    /**
     * The findViewById calls in initView expect the ids of this layout, such as ivSwitch and
     * tvName.
     */
    override fun getLayoutId(): Int {
        return R.layout.item_note_dev
    }

    override fun initAfter() {
    }

}
