/*
 * Shows the details of one history log entry: who made the control, when, on which target type and
 * function, plus the content text. setDetails stores the entry, and every show call fills the
 * views from it once the dialog is visible. Tapping the head image opens UserHeadAtv to view that
 * entry's head portrait, and the confirm button closes the dialog.
 */
package com.calbenor.ble.mgsmart.ui.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.text.method.ScrollingMovementMethod
import com.blankj.utilcode.util.ClickUtils
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseDialog
import com.calbenor.ble.mgsmart.entity.app.HistoryMsgBean
import com.calbenor.ble.mgsmart.ui.adapter.atv.HistoryListAdapter
import com.calbenor.ble.mgsmart.ui.atv.user.UserHeadAtv
import com.calbenor.ble.mgsmart.utils.GlideUtils
import kotlinx.android.synthetic.main.dialog_history_details.*

/**
 * @describe 历史日志详情展示*/
class HistoryDetailsDialog(context: Context) :
    BaseDialog(context, R.style.BaseDialogNoBgStyle) {

    private lateinit var msgBean: HistoryMsgBean

    override fun initAfter() {
        // Lets long content scroll inside tvInfo instead of being cut off.
        tvInfo.movementMethod = ScrollingMovementMethod.getInstance()

        ClickUtils.applyGlobalDebouncing(btnSure) {
            dismiss()
        }

        // Single debouncing with a 500 ms window stops quick repeated taps from starting the
        // activity more than once.
        ClickUtils.applySingleDebouncing(ivHead, 500) {
            val intent = Intent(context, UserHeadAtv::class.java)
            intent.apply {
                putExtra("type", "history_user_head")
                putExtra("isLook", true)
                // msgBean is read at tap time, so setDetails must be called before the head can be
                // tapped.
                putExtra("photoName", msgBean.headPortrait)
            }
            context.startActivity(intent)
        }

    }


    fun setDetails(msgBean: HistoryMsgBean): HistoryDetailsDialog {
        this.msgBean = msgBean
        return this
    }

    override fun show() {
        // Filling after super.show refreshes the views on every show with the latest bean.
        super.show()
        initData()
    }

    @SuppressLint("SetTextI18n")
    private fun initData() {
        // Without setDetails the views keep their layout defaults.
        if (!::msgBean.isInitialized) return
        GlideUtils.loadImageCornersFromName(
            context,
            ivHead,
            msgBean.headPortrait,
            R.drawable.icon_def_img_max
        )
        tvName.text = "控制人:${msgBean.userName}"

        tvDate.text = "控制时间:${HistoryListAdapter.getTimeDate(msgBean.createTime)}"

        tvTarget.text = "控制类型:${
            HistoryListAdapter.getTargetTypeName(msgBean.targetType)
        }"

        tvFun.text = "控制功能:${
            HistoryListAdapter.getFunctionTypeName(msgBean.functionType)
        }"

        // Two full-width spaces indent the first line of the content.
        tvInfo.text = "　　${msgBean.content}"


    }

    override fun initLayout(): Int {
        return R.layout.dialog_history_details
    }
}
