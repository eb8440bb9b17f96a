/*
 * Fragment counterpart of BaseActivity, tied to the view lifecycle. The presenter is created and
 * attached in onViewCreated, the bus subscribed and initLayoutAfter called last. onDestroyView
 * disposes the subscription and detaches the presenter. A rebuilt view gets a new presenter. The
 * hint calls go to the hosting activity when it is a BaseView.
 */
package com.calbenor.ble.mgsmart.base

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.blankj.utilcode.util.ToastUtils
import com.calbenor.ble.mgsmart.entity.bus.BusBean
import com.calbenor.ble.mgsmart.entity.bus.RxBus
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

/**
 * Base of every fragment: inflates the layout, attaches the presenter, and hands the BaseView
 * hints to the hosting activity when it is a BaseView.
 */
abstract class BaseFragment<V : BaseView, P : BasePresenter<V>> : Fragment(), BaseView {

    lateinit var mPresenter: P
    private var busDisposable: Disposable? = null
    private var fgmName: String = ""

    abstract fun initPresenter(): P

    abstract fun setLayoutId(): Int

    abstract fun initLayoutAfter(savedInstanceState: Bundle?)

    fun setFgmName(name: String) {
        fgmName = name
    }

    open fun needBus(): Boolean = false

    open fun onBusEvent(bus: BusBean) {
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(setLayoutId(), container, false)

    @Suppress("UNCHECKED_CAST")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs on each view creation, so mPresenter is replaced whenever the view is rebuilt and
        // is unset before the first onViewCreated.
        mPresenter = initPresenter()
        mPresenter.attachView(this as V)
        if (needBus()) {
            busDisposable = RxBus.get().toFlowable().observeOn(AndroidSchedulers.mainThread()).subscribe { onBusEvent(it) }
        }
        initLayoutAfter(savedInstanceState)
    }

    override fun onDestroyView() {
        busDisposable?.dispose()
        // Detached at view destruction, matching the attach in onViewCreated.
        mPresenter.detachView()
        super.onDestroyView()
    }

    /**
     * Looked up on every call; null while detached or when the activity is not a BaseView.
     */
    private val host: BaseView? get() = activity as? BaseView

    override fun mContext(): Context = requireContext()

    override fun showToast(msg: String?) {
        // Without a BaseView host a non-null message is toasted directly; every other hint is then
        // dropped.
        host?.showToast(msg) ?: msg?.let { ToastUtils.showShort(it) }
    }

    override fun showErr(msg: String?) { host?.showErr(msg) }

    override fun showWrong(wrong: String?) { host?.showWrong(wrong) }

    override fun showSuccess(str: String?) { host?.showSuccess(str) }

    override fun showInfo(msg: String?) { host?.showInfo(msg) }

    override fun showProgress(msg: String?) { host?.showProgress(msg) }

    override fun showProgressWithoutBg(msg: String?) { host?.showProgressWithoutBg(msg) }

    override fun hintProgress() { host?.hintProgress() }
}
