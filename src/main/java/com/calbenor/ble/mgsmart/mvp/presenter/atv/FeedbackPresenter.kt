/*
 * Submits a feedback form: the theme, name, email, phone and content are read from the view, added
 * to baseParams and sent through FeedbackModel. A progress indicator covers the request, and the
 * view gets either onSaveSuccess or an error message. Each callback override calls super first, so
 * the MyRequestBack base handling still runs.
 */
package com.calbenor.ble.mgsmart.mvp.presenter.atv

import com.calbenor.ble.mgsmart.base.BasePresenter
import com.calbenor.ble.mgsmart.entity.ResultBean
import com.calbenor.ble.mgsmart.model.bc.FeedbackModel
import com.calbenor.ble.mgsmart.model.network.MyRequestBack
import com.calbenor.ble.mgsmart.mvp.iv.atv.IFeedback
import io.reactivex.disposables.Disposable

class FeedbackPresenter : BasePresenter<IFeedback>() {

    private val feedbackModel = FeedbackModel()

    fun saveFeedback() {
        val params = this.baseParams
        params["theTheme"] = mView.getThemeName()
        params["userName"] = mView.getName()
        params["email"] = mView.getEmail()
        params["phone"] = mView.getPhone()
        params["content"] = mView.getContent()
        // The content is passed as its own argument and also inside params.
        feedbackModel.saveFeedback(mView.getContent(), params, object : MyRequestBack<Map<String, Any>>() {
            override fun requestBefore(d: Disposable) {
                super.requestBefore(d)
                mView.showProgress("正在提交...")
            }

            override fun requestSuccess(result: ResultBean<Map<String, Any>>) {
                // Only code 200 counts as success; any other code shows the same message as a
                // request error.
                when {
                    result.code == 200 -> {
                        mView.onSaveSuccess()
                    }
                    else -> {
                        mView.showErr("保存失败，请重试!")
                    }
                }
            }

            override fun requestError(throwable: Throwable) {
                super.requestError(throwable)
                mView.showErr("保存失败，请重试!")
            }

            // Hiding the progress here covers both the success and the error path.
            override fun requestComplete() {
                super.requestComplete()
                mView.hintProgress()
            }
        })
    }
}
