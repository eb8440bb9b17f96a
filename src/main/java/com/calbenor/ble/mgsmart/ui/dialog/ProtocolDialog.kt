/*
 * Shows a consent dialog that cannot be dismissed casually. Its text holds two clickable links
 * that open web pages, and the user can confirm only after ticking a checkbox. initAfter builds
 * the styled text, disables confirm and wires three click handlers. isCheck is the shared state
 * that the checkbox handler flips to enable or disable confirm. setProtocolListener must be called
 * before the user can press confirm, because the confirm handler invokes the lateinit callback.
 */
package com.calbenor.ble.mgsmart.ui.dialog

import android.content.Context
import android.text.style.ClickableSpan
import android.view.View
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ClickUtils
import com.blankj.utilcode.util.SpanUtils
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseDialog
import com.calbenor.ble.mgsmart.ui.atv.setting.system.WebAtv
import kotlinx.android.synthetic.main.dialog_protocol.*

//1--用户协议
//2--隐私政策
class ProtocolDialog(context: Context) : BaseDialog(context, R.style.BaseDialogNoBgStyle) {
    private var isCheck = false
    // Set only through setProtocolListener; if confirm is pressed while it is unset, reading it
    // throws.
    private lateinit var clickBack : (View)->Unit
    override fun initLayout() = R.layout.dialog_protocol

    override fun initAfter() {
        // Back presses and outside taps are both ignored, so the dialog closes only through cancel
        // or a ticked confirm.
        isClickBackDismissDialog(false)
        isClickOutsideDismissDialog(false)
        //协议
        val builder = SpanUtils.with(tvInfo)
        builder
            .appendLine("感谢您使用青岚App！在您使用过程中，程序需要连接数据网络或WLAN网络，产生的流量资费请咨询当地运营商。")
            .setLeadingMargin((tvInfo.textSize*2).toInt(),10)
            .appendLine("您在使用青岚App时，青岚非常重视您的隐私保护和个人信息保护，为了给您更好的产品体验，我们会申请获取您的设备状态、手机号码、摄像头、手机存储空间及日志信息。我们会在产品使用中，联网获取设备信息、位置信息与相册信息。您所授予的任何权限，青岚App均将严密保管，以防发生任何泄露行为。")
            .setLeadingMargin((tvInfo.textSize*2).toInt(),10)
            .appendLine("以上声明提示未能完全覆盖所有权限申请场景，更多权限详细内容查阅青岚App")
            .setLeadingMargin((tvInfo.textSize*2).toInt(),10)
            .append("《用户协议》")
            .setBold().setForegroundColor(ContextCompat.getColor(context, R.color.txtBlue))
            .setUnderline()
            .setClickSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    // Code 1 selects which page WebAtv opens; the other link passes 2.
                    WebAtv.openWebAtv(context,1)
                }
            })
            .append("与")
            .append("《隐私政策》")
            .setBold().setForegroundColor(ContextCompat.getColor(context, R.color.txtBlue))
            .setUnderline()
            .setClickSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    WebAtv.openWebAtv(context,2)
                }
            })
            .append("完整版。")
            .create()
        // Confirm starts disabled with the default background, matching isCheck being false.
        btnSure.isEnabled= false
        btnSure.setBackgroundResource(R.drawable.btn_def)
        ClickUtils.applyGlobalDebouncing(ivCheck,object : View.OnClickListener{
            override fun onClick(v: View?) {
                // Each tap flips isCheck and keeps the icon, the button background and the enabled
                // state in step with it.
                if (isCheck){
                    isCheck = false
                    ivCheck.setImageResource(R.mipmap.ic_check_unsel_ico)
                    btnSure.setBackgroundResource(R.drawable.btn_def)
                    btnSure.isEnabled = false
                }else{
                    isCheck = true
                    ivCheck.setImageResource(R.mipmap.ic_check_sel_img)
                    btnSure.setBackgroundResource(R.drawable.btn_login)
                    btnSure.isEnabled= true
                }

            }
        })
        ClickUtils.applySingleDebouncing(btnCancel){
            // Declining closes every activity, not just this dialog.
            ActivityUtils.finishAllActivities()
        }
        ClickUtils.applySingleDebouncing(btnSure,object : View.OnClickListener{
            override fun onClick(v: View?) {
                // v is the tapped button, so the non-null assertion holds when the click listener
                // calls this.
                clickBack.invoke(v!!)
                dismiss()
            }
        })
    }
    fun setProtocolListener(clickBack : (View)->Unit):ProtocolDialog{
        this.clickBack = clickBack
        return this
    }

}
