/*
 * Shows the app's About screen and drives version checking and APK updates through AboutPresenter.
 * The activity implements IAbout, so the presenter pulls the version, device type and download
 * path from it and pushes results back through loadVersionInfo and needUpdateAPK. Three fields
 * hold shared state: the fetched version info, the download path and a reused details dialog.
 * needUpdateAPK must set downloadPath before updateAPK runs, because both download routes depend
 * on that path.
 */
package com.calbenor.ble.mgsmart.ui.atv.setting.system

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.style.ClickableSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ClickUtils
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.SpanUtils
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseBleActivity
import com.calbenor.ble.mgsmart.constant.IPConstant
import com.calbenor.ble.mgsmart.entity.app.VersionInfoBean
import com.calbenor.ble.mgsmart.mvp.iv.atv.IAbout
import com.calbenor.ble.mgsmart.mvp.presenter.atv.AboutPresenter
import com.calbenor.ble.mgsmart.service.ApkDownloadService
import com.calbenor.ble.mgsmart.ui.custom.GradientTextView
import com.calbenor.ble.mgsmart.ui.dialog.HintDialog
import com.calbenor.ble.mgsmart.ui.dialog.VersionDetailsDialog

/*
 * Description: 关于我们
 */
class AboutAtv : BaseBleActivity<IAbout, AboutPresenter>(),IAbout{

    /**
     * Assigned only in needUpdateAPK; getAPKDownloadPath returns whatever value it holds at the
     * time of the call.
     */
    private var downloadPath = ""
    /**
     * Stays null until loadVersionInfo runs; openVersionInfoDialog uses null to decide between
     * fetching and showing.
     */
    private var verInfo:VersionInfoBean?=null
    /**
     * Created on first use and then reused, so repeated taps work on the same dialog instead of
     * creating new ones.
     */
    private var versionDialog: VersionDetailsDialog?=null//版本更新提示

    override fun initPresenter(): AboutPresenter =AboutPresenter()

    override fun setLayoutId(): Int {
        return R.layout.atv_about
    }

    override fun initLayoutAfter(savedInstanceState: Bundle?) {
        findViewById<GradientTextView>(R.id.tvTitle).text="关于我们"
        val toolbar = findViewById<ImageView>(R.id.tvBack)
        ClickUtils.applySingleDebouncing(toolbar, this::onClickToolbarCallBack)

        //获取版本信息
        mPresenter.getVersionInfo(true)

        ClickUtils.applySingleDebouncing(findViewById<TextView>(R.id.llHelp),{
            // WebAtv page 3 is help; initPolicy uses 1 for the user agreement and 2 for the
            // privacy policy.
            WebAtv.openWebAtv(this,3)
        })

        // Uses an explicit 500 ms debounce window, unlike the other clicks, which use the library
        // default.
        ClickUtils.applySingleDebouncing(findViewById<TextView>(R.id.llVersion),500,{
            openVersionInfoDialog()
        })

        ClickUtils.applySingleDebouncing(findViewById<TextView>(R.id.llCheck),{
            mPresenter.checkVersion()
        })

        findViewById<TextView>(R.id.tvName).text=AppUtils.getAppName()
        findViewById<TextView>(R.id.tvOldVersion).text="Version　${getVersionName()}"

        initPolicy()
    }

    /**
     * 查看版本更新内容弹框
     */
    private fun openVersionInfoDialog(){
        if (versionDialog==null){
            versionDialog= VersionDetailsDialog(this)
        }
        // With no info yet it refetches with auto false, and
        // loadVersionInfo then calls back into this method.
        if (verInfo!=null){
            // The isShowing check keeps a second tap from showing the open dialog again.
            if (!versionDialog!!.isShowing) versionDialog!!.show(verInfo!!.versionContent)
        }else{
            mPresenter.getVersionInfo(false)
        }
    }

    /**
     * 隐私政策
     */
    private fun initPolicy(){
        SpanUtils.with(findViewById(R.id.tvInfo)).append("《用户协议》")
            .setForegroundColor(ContextCompat.getColor(this, R.color.txtBlue))
            .setClickSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {//点击事件
                    WebAtv.openWebAtv(this@AboutAtv,1)
                }
            })
            .appendLine()
            .append("《隐私政策》")
            .setForegroundColor(ContextCompat.getColor(this, R.color.txtBlue))
            .setClickSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {//点击事件
                    WebAtv.openWebAtv(this@AboutAtv,2)
                }
            })
            .appendLine()
            .append("Example Ltd.;Sample Ltd. 版权所有")
            .create()
    }

    override fun getVersionCode(): Int {
        return AppUtils.getAppVersionCode()
    }

    override fun getVersionName(): String {
        return AppUtils.getAppVersionName()
    }

    override fun getDevType(): String {
        // The presenter gets "PAD" on tablets and "PHONE" on everything else.
        return if (DeviceUtils.isTablet()){
            "PAD"
        }else{
            "PHONE"
        }
    }

    override fun getAPKDownloadPath() =downloadPath

    override fun loadVersionInfo(info: VersionInfoBean,auto:Boolean) {
        verInfo=info
        // verInfo is set first, so the call to openVersionInfoDialog takes its show branch instead
        // of fetching again.
        if (!auto){
            openVersionInfoDialog()
        }
    }

    override fun needUpdateAPK(info: VersionInfoBean) {
        // Resolved before either branch, so both the forced path and the dialog's confirm callback
        // see the new path.
        downloadPath=IPConstant.instance.getFilePath(info.downloadAddress)

        // Only versionUpdate 1 downloads without asking; any other value first asks the user in a
        // HintDialog.
        if (info.versionUpdate==1){//是否强制更新
            updateAPK()
        }else{
            HintDialog(this).setMessage("有版本更新!\n是否马上体验?")
                .setLeftBtnText("暂不体验")
                .setRightBtnText("马上体验")
                .setSureCallback(this::updateAPK)
                .show()
        }
    }

    /**
     * 更新版本
     * Android O 以上需要用另一种方式下载
     */
    private fun updateAPK(){
        // On Android O and later, the path goes to ApkDownloadService as the "downloadPath" extra
        // and the service is started in the foreground; older versions leave the download to the
        // presenter.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val intent=Intent(this, ApkDownloadService::class.java)
            intent.putExtra("downloadPath",downloadPath)
            startForegroundService(intent)
        }else {
            mPresenter.downloadApk()
        }
    }
}
