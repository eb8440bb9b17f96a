/*
 * Screens subclass this with their view and presenter types. onCreate sets the layout, builds the
 * presenter and attaches the activity to it, styles the status bar and, if wanted, subscribes to
 * RxBus. It then calls initLayoutAfter last, so subclasses find both presenter and views ready.
 * onResume takes back the presenter's role-permission listener. onDestroy ends the bus
 * subscription, dismisses the loading dialog and detaches the presenter. Every hint method first
 * hides the loading dialog, and one LoadingDialog is reused for all progress calls.
 */
package com.calbenor.ble.mgsmart.base

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.blankj.utilcode.util.ToastUtils
import com.calbenor.ble.mgsmart.entity.bus.BusBean
import com.calbenor.ble.mgsmart.entity.bus.RxBus
import com.calbenor.ble.mgsmart.ui.dialog.HintDialog
import com.calbenor.ble.mgsmart.ui.dialog.LoadingDialog
import com.gyf.immersionbar.ImmersionBar
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

/**
 * Base of every activity: sets the layout, creates and attaches the presenter, and shows the
 * BaseView hints (toasts, hint dialogs, the loading dialog).
 */
abstract class BaseActivity<V : BaseView, P : BasePresenter<V>> : AppCompatActivity(), BaseView {

    /**
     * Set in onCreate; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var mPresenter: P
    protected var loadingDialog: LoadingDialog? = null
    private var busDisposable: Disposable? = null
    /**
     * True when the current dialog's dim was set to 0; the dim is never put back on that instance,
     * so showLoading must rebuild it for a normal progress call.
     */
    private var loadingWithoutBg = false

    abstract fun initPresenter(): P

    abstract fun setLayoutId(): Int

    abstract fun initLayoutAfter(savedInstanceState: Bundle?)

    protected open fun initImmersionBar() {
        ImmersionBar.with(this).statusBarDarkFont(true).init()
    }

    /** Activities that return true get every RxBus event in onBusEvent, on the main thread. */
    open fun needBus(): Boolean = false

    open fun onBusEvent(bus: BusBean) {
    }

    @Suppress("UNCHECKED_CAST")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(setLayoutId())
        mPresenter = initPresenter()
        // V is erased, so this cast cannot fail here; a subclass that does not implement V fails
        // only when the presenter uses V's own methods.
        mPresenter.attachView(this as V)
        initImmersionBar()
        if (needBus()) {
            // Kept so onDestroy can dispose it; delivery on the main thread lets onBusEvent touch
            // views.
            busDisposable = RxBus.get().toFlowable().observeOn(AndroidSchedulers.mainThread()).subscribe { onBusEvent(it) }
        }
        initLayoutAfter(savedInstanceState)
    }

    /** The title bar's back button: closes the screen. */
    open fun onClickToolbarCallBack(view: View) {
        finish()
    }

    /** Shows fragment in the container (added under tag the first time), hiding the others there. */
    fun showFragment(fragment: Fragment, containerId: Int, tag: String) {
        val transaction = supportFragmentManager.beginTransaction()
        // Only visible fragments of the same container are hidden, and the identity check keeps
        // the target from being hidden in the transaction that shows it.
        supportFragmentManager.fragments.filter { it !== fragment && it.id == containerId && !it.isHidden }.forEach { transaction.hide(it) }
        // Checking isAdded means a second call with the same fragment shows it again instead of
        // adding a duplicate.
        if (fragment.isAdded) transaction.show(fragment) else transaction.add(containerId, fragment, tag)
        // Allows committing after onSaveInstanceState without an exception; the change may be lost
        // if state is later restored.
        transaction.commitAllowingStateLoss()
    }

    /** Disposed with the presenter when the activity is destroyed. */
    fun addDisposable(disposable: Disposable) = mPresenter.addDisposable(disposable)

    /** The screen in front gets the role-permission callbacks (RolePmsUtils holds one listener). */
    override fun onResume() {
        super.onResume()
        mPresenter.attachRolePmsListener()
    }

    override fun onDestroy() {
        // Disposing the bus first stops events reaching a screen that is being torn down;
        // dismissing the dialog keeps its window from outliving the activity.
        busDisposable?.dispose()
        loadingDialog?.dismiss()
        mPresenter.detachView()
        super.onDestroy()
    }

    override fun mContext(): Context = this

    override fun showToast(msg: String?) {
        // The progress dialog is hidden even when there is no message to toast.
        hintProgress()
        if (!msg.isNullOrEmpty()) ToastUtils.showShort(msg)
    }

    override fun showErr(msg: String?) = showHint(msg, HintDialog.State.Error)

    override fun showWrong(wrong: String?) = showHint(wrong, HintDialog.State.Wrong)

    override fun showSuccess(str: String?) = showHint(str, HintDialog.State.Success)

    override fun showInfo(msg: String?) {
        hintProgress()
        if (!msg.isNullOrEmpty() && !isFinishing) HintDialog(this).setMessage(msg).show()
    }

    private fun showHint(msg: String?, state: HintDialog.State) {
        hintProgress()
        if (!msg.isNullOrEmpty() && !isFinishing) HintDialog(this).setMessage(msg).setIconState(state).show()
    }

    override fun showProgress(msg: String?) = showLoading(msg, false)

    override fun showProgressWithoutBg(msg: String?) = showLoading(msg, true)

    private fun showLoading(msg: String?, withoutBg: Boolean) {
        if (isFinishing) return
        // Example: showProgressWithoutBg then showProgress dismisses and drops the undimmed
        // dialog, so a fresh one with default dim is built; the opposite order keeps the dialog
        // and sets its dim to 0.
        if (loadingWithoutBg && !withoutBg) {
            loadingDialog?.dismiss()
            loadingDialog = null
        }
        val dialog = loadingDialog ?: LoadingDialog(this).also { loadingDialog = it }
        if (withoutBg) dialog.window?.setDimAmount(0f)
        loadingWithoutBg = withoutBg
        // Repeated progress calls only update the text of the dialog already showing.
        if (!dialog.isShowing) dialog.show()
        dialog.setTxtInfo(msg ?: "")
    }

    override fun hintProgress() {
        // Only dismissed, not dropped, so showLoading can reuse it.
        loadingDialog?.takeIf { it.isShowing }?.dismiss()
    }
}
