/*
 * Shows a feedback form, checks its fields when the debounced submit button is tapped, and asks
 * the presenter to save the feedback once every check passes. The presenter gets no arguments; it
 * reads the entered values back through the getter overrides below. The checks run in a fixed
 * order, and the first one that fails shows an error prompt and ends the click handler. After a
 * successful save, the presenter calls onSaveSuccess, which shows a success message and empties
 * the form.
 */
package com.calbenor.ble.mgsmart.ui.atv.setting.system

import android.os.Bundle
import android.text.TextUtils
import com.blankj.utilcode.util.ClickUtils
import com.blankj.utilcode.util.RegexUtils
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseBleActivity
import com.calbenor.ble.mgsmart.mvp.iv.atv.IFeedback
import com.calbenor.ble.mgsmart.mvp.presenter.atv.FeedbackPresenter
import kotlinx.android.synthetic.main.atv_feedback.*

class FeedbackAtv : BaseBleActivity<IFeedback, FeedbackPresenter>(), IFeedback {

    override fun initPresenter(): FeedbackPresenter {
        return FeedbackPresenter()
    }

    override fun initLayoutAfter(savedInstanceState: Bundle?) {
        tvTitle.text = "意见反馈"
        // Back taps go through the same global debouncing as submit, so rapid repeated taps are
        // ignored.
        ClickUtils.applyGlobalDebouncing(tvBack) { d -> onClickToolbarCallBack(d) }
        ClickUtils.applyGlobalDebouncing(btnSure) {
            // Email and phone are read once at the start of the click, and the format checks below
            // test these strings.
            val email: String = edEmail.text.toString()
            val phone: String = edPhone.text.toString()
            when {
                // Each failing branch uses the labelled return to leave only the click lambda, so
                // one error shows per tap and saveFeedback is not reached.
                edName.text == null || TextUtils.isEmpty(edName.text) -> {
                    showErr("请输入联系人名称")
                    return@applyGlobalDebouncing
                }
                edEmail.text == null || TextUtils.isEmpty(edEmail.text) -> {
                    showErr("请输入联系人邮箱")
                    return@applyGlobalDebouncing
                }
                else -> {
                    // The format check runs only after the emptiness check has passed, so an empty
                    // email gets the "missing" prompt rather than the "invalid" one.
                    if (!RegexUtils.isEmail(email)) {
                        showErr("请输入正确的邮箱")
                        return@applyGlobalDebouncing
                    }
                }
            }
            when {
                edPhone.text == null || TextUtils.isEmpty(edPhone.text) -> {
                    showErr("请输入联系人手机")
                    return@applyGlobalDebouncing
                }
                else -> {
                    if (!RegexUtils.isMobileSimple(phone)) {
                        showErr("请输入正确的手机号码")
                        return@applyGlobalDebouncing
                    }
                }
            }
            when {
                edTheme.text == null || TextUtils.isEmpty(edTheme.text) -> {
                    showErr("请输入反馈主题")
                    return@applyGlobalDebouncing
                }
                edContent.text == null || TextUtils.isEmpty(edContent.text) -> {
                    showErr("请输入内容")
                    return@applyGlobalDebouncing
                }
                // The accepted content length is 15 to 256 characters inclusive. For example, 14
                // characters fails the lower bound, 256 passes, and 257 fails the upper bound.
                edContent.text.length > 256 -> {
                    showErr("内容超过256个字")
                    return@applyGlobalDebouncing
                }
                edContent.text.length < 15 -> {
                    showErr("内容不能少于15个字")
                    return@applyGlobalDebouncing
                }
                else -> {
                }
            }
            mPresenter.saveFeedback()
        }
    }

    override fun setLayoutId(): Int {
        return R.layout.atv_feedback
    }

    override fun getName(): String {
        return edName.text.toString()
    }

    override fun getEmail(): String {
        return edEmail.text.toString()
    }

    override fun getPhone(): String {
        return edPhone.text.toString()
    }

    override fun getThemeName(): String {
        return edTheme.text.toString()
    }

    override fun getContent(): String {
        return edContent.text.toString()
    }

    // All five fields are cleared, so a second submit needs fresh input rather than resending the
    // same form.
    override fun onSaveSuccess() {
        showSuccess("信息提交成功，感谢您的反馈信息，我们会尽快与您取得联系。")
        edName.text.clear()
        edEmail.text.clear()
        edPhone.text.clear()
        edTheme.text.clear()
        edContent.text.clear()
    }
}
