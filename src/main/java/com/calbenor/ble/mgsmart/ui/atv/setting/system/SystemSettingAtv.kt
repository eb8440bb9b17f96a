/*
 * Shows the system settings menu: each tapped entry opens another screen, except logout, which
 * clears the session and restarts at login. initLayoutAfter sets the title and sends every entry
 * to one click listener that branches on the view id. onStart sets the visibility of the engineer
 * section each time the screen becomes visible. No handler here calls SystemPresenter.
 */
package com.calbenor.ble.mgsmart.ui.atv.setting.system

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ClickUtils
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseBleActivity
import com.calbenor.ble.mgsmart.mvp.iv.atv.ISystem
import com.calbenor.ble.mgsmart.mvp.presenter.atv.SystemPresenter
import com.calbenor.ble.mgsmart.ui.atv.engineer.HandOverMeshAtv
import com.calbenor.ble.mgsmart.ui.atv.engineer.devreplace.ChoiceOldDeviceAtv
import com.calbenor.ble.mgsmart.ui.atv.login.LoginAtv
import com.calbenor.ble.mgsmart.ui.atv.user.UpdatePwdAtv
import com.calbenor.ble.mgsmart.ui.custom.GradientTextView
import com.calbenor.ble.mgsmart.utils.MySPUtils
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil

class SystemSettingAtv : BaseBleActivity<ISystem, SystemPresenter>(), ISystem {

    override fun initPresenter(): SystemPresenter {
        return SystemPresenter()
    }

    override fun initLayoutAfter(savedInstanceState: Bundle?) {
        findViewById<GradientTextView>(R.id.tvTitle).text = "系统设置"
        // The back icon is debounced on its own and goes to the base class toolbar callback, not
        // to the menu listener below.
        ClickUtils.applySingleDebouncing(findViewById<ImageView>(R.id.tvBack)) {
            onClickToolbarCallBack(it)
        }
        // Single debouncing filters repeated taps per view, so a double tap opens a screen once.
        // All eleven views listed have a branch below, and a view added without a branch would do
        // nothing.
        ClickUtils.applySingleDebouncing(
            arrayOf(
                findViewById<TextView>(R.id.llUserFile),
                findViewById<TextView>(R.id.llPrivacyFile),
                findViewById<TextView>(R.id.llFeedback),
                findViewById<TextView>(R.id.llExitLogout),
                findViewById<TextView>(R.id.llAbout),
                findViewById<TextView>(R.id.llHistory),
                findViewById<TextView>(R.id.llSystem),
                findViewById<TextView>(R.id.llUpdatePsw),
                findViewById<TextView>(R.id.llAuditMesh),
                findViewById<TextView>(R.id.llReplace),
                findViewById<TextView>(R.id.llHandOverMesh)
            ), View.OnClickListener {
                when (it.id) {
                    R.id.llAbout -> {
                        ActivityUtils.startActivity(AboutAtv::class.java)
                    }
                    // The stored user info is cleared and the mesh is exited before the login
                    // screen is started. Finishing all activities comes last, so the settings
                    // screens are gone and only login remains.
                    R.id.llExitLogout -> {
                        MySPUtils.clearUserInfo()
                        MeshUtil.getInstance().exitMesh();
                        ActivityUtils.startActivity(LoginAtv::class.java)
                        ActivityUtils.finishAllActivities()
                    }
                    R.id.llFeedback -> {
                        ActivityUtils.startActivity(FeedbackAtv::class.java)
                    }
                    R.id.llHistory -> {
                        ActivityUtils.startActivity(HistoryAtv::class.java)
                    }
                    // Both document entries open WebAtv and differ only in the integer passed: 2
                    // here and 1 for the user file entry.
                    R.id.llPrivacyFile -> {
                        WebAtv.openWebAtv(this, 2)
                    }
                    R.id.llUserFile -> {
                        WebAtv.openWebAtv(this, 1)
                    }
                    R.id.llSystem -> {
                        ActivityUtils.startActivity(FunctionSettingAtv::class.java)
                    }
                    R.id.llUpdatePsw -> {
                        ActivityUtils.startActivity(UpdatePwdAtv::class.java)
                    }
                    R.id.llAuditMesh -> {
                        ActivityUtils.startActivity(AuditMeshAtv::class.java)
                    }
                    R.id.llReplace -> {
                        ActivityUtils.startActivity(ChoiceOldDeviceAtv::class.java)
                    }
                    R.id.llHandOverMesh -> {
                        ActivityUtils.startActivity(HandOverMeshAtv::class.java)
                    }
                }
            })
    }

    /**
     * This runs in onStart rather than once at layout time, so a change to the stored permissions
     * is picked up when the user comes back to this screen.
     */
    override fun onStart() {
        super.onStart()
        initEngineerFunction()
    }

    private fun initEngineerFunction() {
        // engineer entries are only shown to users with permission level 1
        val vis =
            if (MySPUtils.getUserInfo()?.permissions == 1) View.VISIBLE else View.GONE
        findViewById<GradientTextView>(R.id.tvEngineer).visibility = vis
        findViewById<CardView>(R.id.cvEngineer).visibility = vis
    }

    override fun setLayoutId(): Int {
        return R.layout.atv_system_setting
    }
}
