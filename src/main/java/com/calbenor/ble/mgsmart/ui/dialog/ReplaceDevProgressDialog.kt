/*
 * Runs a step-by-step device replacement in a dialog, showing progress on a timeline and letting
 * the user confirm each scene. The presenter does the work and reports back through the
 * IReplaceDevProgress callbacks: base info written, each scene run, and then completion. Each
 * report bumps mProgress and redraws the timeline. setData must run before the dialog builds its
 * layout, since initAfter reads the lateinit device fields and starts writing base info. Pressing
 * next saves the current scene and waits for the next report; after onComplete, it runs the
 * callback and closes.
 */
package com.calbenor.ble.mgsmart.ui.dialog

import android.content.Context
import android.view.View
import com.blankj.utilcode.util.ClickUtils
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseDialog
import com.calbenor.ble.mgsmart.entity.app.DevAllInfoBean
import com.calbenor.ble.mgsmart.entity.app.MGDeviceBean
import com.calbenor.ble.mgsmart.entity.app.SceneBean
import com.calbenor.ble.mgsmart.mvp.iv.dlg.IReplaceDevProgress
import com.calbenor.ble.mgsmart.mvp.presenter.dlg.RDProgressPresenter
import kotlinx.android.synthetic.main.dialog_replace_dev_progress.*

class ReplaceDevProgressDialog(context: Context) : BaseDialog(context, R.style.BaseDialogNoBgStyle),IReplaceDevProgress {

    private lateinit var mDevInfo : DevAllInfoBean
    private lateinit var mNewDevice : MGDeviceBean
    private var mScene : SceneBean? = null
    // Count of finished steps; the timeline marker sits at mProgress+1.
    private var mProgress = 0
    private val mPresenter = RDProgressPresenter()
    private var mTotalProgress = 1
    private val mSteps = ArrayList<String>()
    private lateinit var callback : ()->Unit
    private var mIsEnd : Boolean = false
    init {
        mPresenter.attachView(this)
    }
    override fun initLayout()=R.layout.dialog_replace_dev_progress

    override fun initAfter() {
        setCancelable(false)
        ClickUtils.applySingleDebouncing(btnNext,object : View.OnClickListener{
            override fun onClick(v: View?) {
                if (v?.id == com.calbenor.ble.mghome.pad.R.id.btnNext){
                    if (mIsEnd){
                        // The callback is optional; without it the dialog just dismisses.
                        if (::callback.isInitialized) {
                            callback.invoke()
                        }
                        dismiss()
                    }else{
                        // Stays disabled until the presenter reports the next scene or completion,
                        // so the same scene cannot be saved twice.
                        btnNext.isEnabled = false
                        mScene?.let {
                            mPresenter.saveScene(it)
                        }
                    }

                }
            }
        })
        btnNext.isEnabled = false
        viewTimeLine.setPointStrings(mSteps,mProgress+1f)
        mPresenter.initData(mNewDevice,mDevInfo)
        mPresenter.writeBaseInfo()
    }

    fun setData(newDev: MGDeviceBean,allInfo : DevAllInfoBean){
        mNewDevice = newDev
        mDevInfo = allInfo
        // One base step plus one per scene, e.g. 3 scenes give 4.
        mTotalProgress += allInfo.sceneList.size
        mSteps.clear()
        // The inclusive range adds mTotalProgress+2 blank labels, e.g. 6 labels for 3 scenes.
        for (i in 0..mTotalProgress+1){
            mSteps.add(" ")
        }
    }
    fun setCallback(callback: ()->Unit):ReplaceDevProgressDialog{
        this.callback = callback
        return this
    }

    override fun mContext() = context

    override fun dismiss() {
        super.dismiss()
    }
    override fun showToast(msg: String?) {

    }

    override fun showSuccess(str: String?) {

    }

    override fun showWrong(wrong: String?) {

    }

    override fun showInfo(msg: String?) {

    }

    override fun showProgressWithoutBg(msg: String?) {

    }

    override fun showProgress(msg: String?) {

    }

    override fun hintProgress() {
    }

    override fun showErr(msg: String?) {

    }
    override fun onProgressChange(msg: String) {
        tvTitle.text = msg
        // The extra half places the marker between two points while a step is still under way.
        viewTimeLine.setPointStrings(mSteps,mProgress+1.5f)
    }

    override fun onWriteBaseComplete() {
        mProgress += 1
        viewTimeLine.setPointStrings(mSteps,mProgress+1f)
    }

    override fun onSceneStatus(scene: SceneBean?) {
        mProgress += 1
        // Next is enabled only here and in onComplete; mScene keeps the scene that the next press
        // will save.
        tvTitle.text = String.format("‘%s’执行完成，确保设备达到场景效果后，点击‘下一步’",scene?.sceneName)
        mScene = scene
        btnNext.isEnabled = true
        viewTimeLine.setPointStrings(mSteps,mProgress+1f)
    }

    override fun onComplete() {
        // Switches the next button from saving a scene to exiting.
        mIsEnd = true
        mProgress += 1
        tvTitle.text = "设备替换完成，确认退出"
        btnNext.text = "退出"
        btnNext.isEnabled = true
        viewTimeLine.setPointStrings(mSteps,mProgress+1f)
    }

}
