/*
 * Scene tab of the home screen: a list of scenes under a header that shows the master name and the
 * selected room, with a tap on a scene card passed to SceneFgmPresenter. Loading runs from
 * refreshData to presenter.refreshData(room) and back through onListChange, which pads an
 * odd-sized list with a placeholder scene so the count is even. A tap stores the tapped view and
 * calls clickItem. doItemClickBg then highlights the stored view and restores its normal look
 * after 600 ms using an Rx timer. The room arrives through bus events and is applied on the next
 * data-change event.
 */
package com.calbenor.ble.mgsmart.ui.fgm

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseFragment
import com.calbenor.ble.mgsmart.entity.app.RoomBean
import com.calbenor.ble.mgsmart.entity.app.SceneBean
import com.calbenor.ble.mgsmart.entity.bus.BusBean
import com.calbenor.ble.mgsmart.mvp.iv.fgm.ISceneFgm
import com.calbenor.ble.mgsmart.mvp.presenter.fgm.SceneFgmPresenter
import com.calbenor.ble.mgsmart.ui.adapter.atv.SceneAdapter
import com.calbenor.ble.mgsmart.ui.custom.EmptyView
import com.calbenor.ble.mgsmart.ui.custom.SceneTopLayout
import com.calbenor.ble.mgsmart.utils.MySPUtils
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fgm_scene.*
import java.util.concurrent.TimeUnit

class SceneFgm : BaseFragment<ISceneFgm, SceneFgmPresenter>(), ISceneFgm {

    private val adapter = SceneAdapter()
    /**
     * Backing list handed to the adapter; onListChange refills this same list in place.
     */
    private val sceneList: MutableList<SceneBean> = mutableListOf()
    /**
     * The last tapped card view. doItemClickBg styles whichever view is stored here when it runs.
     */
    private var mClickView: View? = null
    private var mSelRoom: RoomBean? = null
    /**
     * The pending restore timer, kept so that a new highlight or the view's destruction can cancel
     * it.
     */
    private var animDisposable: Disposable? = null
    private lateinit var emptyView: EmptyView
    private lateinit var topLayout: SceneTopLayout


    override fun initPresenter(): SceneFgmPresenter {
        return SceneFgmPresenter()
    }

    /**
     * initRecycler must run first, because refreshData uses topLayout, which is lateinit and
     * created there.
     */
    override fun initLayoutAfter(savedInstanceState: Bundle?) {
        initRecycler()
        refreshData()
    }

    private fun initRecycler() {
        emptyView = EmptyView(context).setHint(getString(R.string.empty_list_scene)).setHeight(resources.getDimensionPixelOffset(R.dimen.px_150))
        topLayout = SceneTopLayout(context)
        adapter.isHomePage = true
        mRecycler.adapter = adapter
        adapter.setEmptyView(emptyView)
        adapter.addHeaderView(topLayout)
        adapter.headerWithEmptyEnable = true
        adapter.setNewInstance(sceneList)
        // Clicks are taken on the llScene child view, not on the whole item.
        adapter.addChildClickViewIds(R.id.llScene)
        adapter.setOnItemChildClickListener { _, view, position ->
            val bean = adapter.data[position]
            if (bean.id == -1L) { //占位图
                return@setOnItemChildClickListener
            }
            mClickView = view
            mPresenter.clickItem(bean)
        }
    }

    override fun doItemClickBg() {
        mClickView?.setBackgroundResource(R.drawable.ic_scene_sel)
        mClickView?.findViewById<ImageView>(R.id.ivState)?.setImageResource(R.mipmap.ic_scene_on)
        // Cancels an earlier restore timer so it cannot reset the styling in the middle of this
        // highlight.
        animDisposable?.let {
            if (!it.isDisposed) {
                it.dispose()
            }
        }
        // The timer runs on the io scheduler and its result is moved to the main thread because it
        // touches views. 600 ms after the highlight, the card returns to its normal background and
        // icon.
        Observable.timer(600, TimeUnit.MILLISECONDS, Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { disposable -> animDisposable = disposable }
            .doOnNext {
                mClickView?.setBackgroundResource(R.drawable.ll_scene_click_bg)
                mClickView?.findViewById<ImageView>(R.id.ivState)?.setImageResource(R.drawable.selector_scene)
            }
            .subscribe()
    }

    private fun refreshData() {
        topLayout.updateRoomInfo(MySPUtils.getMasterName(),mSelRoom)
        mPresenter.refreshData(mSelRoom)
    }

    override fun onBusEvent(bus: BusBean) {
        super.onBusEvent(bus)
        when (bus.busId) {
            R.id.sel_room_change -> {
                // Only stored here; the header and the list use it on the next
                // main_on_data_change.
                mSelRoom = bus.obj as? RoomBean
            }
            R.id.main_on_data_change -> {
                refreshData()
            }
        }
    }


    /**
     * Disposing the timer keeps it from styling a view that belongs to a hierarchy that has
     * already been destroyed.
     */
    override fun onDestroyView() {
        animDisposable?.let {
            if (!it.isDisposed) {
                it.dispose()
            }
        }
        topLayout.onDestroyView()
        super.onDestroyView()
    }

    override fun onListChange(list: List<SceneBean>) {
        sceneList.clear()
        sceneList.addAll(list)
        // Example: 3 scenes become 4 with a SceneBean(-1L) placeholder, 4 stay 4, and 0 stay empty
        // so the empty view is shown.
        if (sceneList.isNotEmpty() && sceneList.size % 2 != 0) {
            sceneList.add(SceneBean(-1L))
        }
        adapter.setNewInstance(sceneList)
        adapter.notifyDataSetChanged()
    }

    override fun needBus(): Boolean {
        return true
    }

    override fun setLayoutId(): Int = R.layout.fgm_scene

}
