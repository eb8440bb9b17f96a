/*
 * Holds a view, a pool of RxJava subscriptions and a shared response to losing mesh control
 * rights. attachView must run before anything reads mView. attachRolePmsListener registers with
 * the RolePmsUtils singleton, and detachView unregisters and disposes the pool. getBaseParams
 * builds request maps from the stored token and user.
 */
package com.calbenor.ble.mgsmart.base

import android.text.TextUtils
import com.blankj.utilcode.util.ActivityUtils
import com.calbenor.ble.mgsmart.entity.app.RoleBean
import com.calbenor.ble.mgsmart.ui.atv.HomeAtv
import com.calbenor.ble.mgsmart.ui.atv.user.UserInfoAtv
import com.calbenor.ble.mgsmart.ui.dialog.HintDialog
import com.calbenor.ble.mgsmart.utils.MySPUtils
import com.calbenor.ble.mgsmart.utils.RolePmsUtils
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import java.util.HashMap

abstract class BasePresenter<V : BaseView> : RolePmsUtils.PmsRoleCallBackListener {

    /**
     * Lateinit, so reading it before attachView throws UninitializedPropertyAccessException, and
     * that includes the read in losePms.
     */
    lateinit var mView: V
    /**
     * After detachView disposes it, an RxJava CompositeDisposable disposes anything added later at
     * once, so a detached presenter cannot start new subscriptions.
     */
    protected val compositeDisposable = CompositeDisposable()

    fun attachRolePmsListener() {
        RolePmsUtils.instance.setRolePmsListener(this)
    }

    fun attachView(view: V) {
        this.mView = view
    }

    open fun detachView() {
        compositeDisposable.dispose()
        RolePmsUtils.instance.removeRolePmsListener(this)
    }

    fun addDisposable(disposable: Disposable){
        compositeDisposable.add(disposable)
    }

    override fun getCurrentPresenter(): BasePresenter<*> {
        return this
    }

    /**
     * A key appears only when its source exists, so having neither a token nor a stored user
     * yields an empty map. Each call builds a fresh map.
     */
    fun getBaseParams(): MutableMap<String, Any> {
        val map: MutableMap<String, Any> = HashMap()
        val token = MySPUtils.getToken()
        if (!TextUtils.isEmpty(token)) {
            map["token"] = token
        }
        val userInfo = MySPUtils.getUserInfo()
        if (null != userInfo){
            map["id"] = userInfo.id
        }
        return map
    }

    val baseParams: MutableMap<String, Any>
        /**
         * JvmName keeps this getter from clashing with getBaseParams on the JVM.
         */
        @JvmName("baseParamsMap") get() = getBaseParams()

    fun getDeviceInfoParams(): Map<String, Any> {
        return getBaseParams()
    }

    override fun initRoleBean(isMaster: Boolean, roleBean: RoleBean?) {

    }

    override fun roleBeanChange(roleBean: RoleBean) {

    }

    /**
     * 失去权限
     */
    override fun losePms() {
        //退出当前网络,清除通讯录
        MeshUtil.getInstance().exitMesh()
        MeshUtil.getInstance().clearConnectRecord()
        //弹窗提示，跳转到用户管理页面
        if (!this::losePmsDialog.isInitialized){
            losePmsDialog = HintDialog(mView.mContext()).setMessage("当前网络已撤销您的控制权限!").setRightBtnText("知道了")
            losePmsDialog.setOnDismissListener {
                ActivityUtils.startActivity(UserInfoAtv::class.java)
                // On dismiss, every HomeAtv or UserInfoAtv in the activity list at that moment is
                // finished after the user page is started.
                ActivityUtils.getActivityList()?.let {
                    for (atv in it) {
                        if (atv is HomeAtv || atv is UserInfoAtv) {
                            ActivityUtils.finishActivity(atv)
                        }
                    }
                }
            }
        }

        if (!losePmsDialog.isShowing){
            losePmsDialog.show()
        }
    }

    private lateinit var losePmsDialog : HintDialog

}
