/*
 * Shows the scenes for the selected room and lets the user run one by tapping its llScene view.
 * Taps go to SceneFgmPresenter.clickItem, and the presenter calls doItemClickBg back to flash the
 * tapped tile for 600 ms. A refresh updates rightLayout with the master name and room and asks the
 * presenter for scenes, which arrive in onListChange. A room change from the bus is only stored
 * and is used at the next refresh.
 */
package com.calbenor.ble.mgsmart.uipad.fgm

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
import com.calbenor.ble.mgsmart.ui.custom.EmptyView
import com.calbenor.ble.mgsmart.uipad.adapter.SceneAdapter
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
     * Backing list handed to the adapter; onListChange refills this same instance rather than
     * swapping in the caller's list.
     */
    private val sceneList = arrayListOf<SceneBean>()
    /**
     * Timer that restores the highlighted tile; it is cancelled on a new highlight and when the
     * view is destroyed.
     */
    private var animDisposable: Disposable? = null
    /**
     * Last tapped tile view, shared by the highlight and the delayed restore.
     */
    private var mClickView: View? = null
    private var mSelRoom: RoomBean? = null

    override fun setLayoutId(): Int {
        return R.layout.fgm_scene
    }

    override fun initPresenter(): SceneFgmPresenter {
        return SceneFgmPresenter()
    }

    override fun initLayoutAfter(savedInstanceState: Bundle?) {
        initRecycler()
        refreshData()
    }

    private fun initRecycler() {
        emptyView = EmptyView(context)
            .setHint(getString(R.string.empty_list_scene))
            .setHeight(resources.getDimensionPixelOffset(R.dimen.px_150))

        mRecycler.adapter = adapter
        adapter.setEmptyView(emptyView)
        adapter.headerWithEmptyEnable = true
        adapter.setNewInstance(sceneList)

        // Taps are handled on the llScene child view, so the listener receives that view and can
        // restyle it.
        adapter.addChildClickViewIds(R.id.llScene)

        adapter.setOnItemChildClickListener { _, view, position->
            val sceneBean = adapter.data[position]

            // A scene whose id is -1 is ignored: the tapped view is not stored and the presenter
            // is not called.
            if(sceneBean.id==-1L)return@setOnItemChildClickListener

            this.mClickView = view
            mPresenter.clickItem(sceneBean)
        }
    }

    override fun doItemClickBg() {
        mClickView?.setBackgroundResource(R.drawable.ic_scene_sel)
        mClickView?.findViewById<ImageView>(R.id.ivState)?.setImageResource(R.mipmap.ic_scene_on)

        // Cancels a pending restore so an older timer cannot reset the current tile before its own
        // 600 ms have passed.
        animDisposable?.let { if (!it.isDisposed)it.dispose() }
        // The delay runs on the io scheduler and the restore runs on the main thread;
        // doOnSubscribe keeps the handle so the timer can be cancelled.
        Observable.timer(600,TimeUnit.MILLISECONDS, Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { animDisposable = it }
            .doOnNext {
                mClickView?.setBackgroundResource(R.drawable.ll_scene_click_bg)
                mClickView?.findViewById<ImageView>(R.id.ivState)?.setImageResource(R.drawable.selector_scene)
            }
            .subscribe()
    }

    //获取数据
    private fun refreshData(){
        // The side panel is updated before the presenter's scene query, both using the stored
        // room, which may be null.
        rightLayout.updateRoomInfo(MySPUtils.getMasterName(),mSelRoom)
        mPresenter.refreshData(mSelRoom)
    }

    override fun needBus(): Boolean {
        return true
    }

    override fun onBusEvent(bus: BusBean) {
        super.onBusEvent(bus)
        when(bus.busId){
            R.id.main_on_data_change->{
                refreshData()
            }
            R.id.sel_room_change->{
                // Only stores the room; the list follows it at the next main_on_data_change
                // refresh.
                mSelRoom = bus.obj as? RoomBean
            }
        }
    }

    override fun onDestroyView() {
        // Stops a pending restore so it cannot touch the tile views after the view is torn down.
        animDisposable?.apply {
            if(!isDisposed){
                this.dispose()
            }
        }
        rightLayout.onDestroyView()
        super.onDestroyView()
    }

    override fun onListChange(list: List<SceneBean>) {
        sceneList.clear()
        sceneList.addAll(list)

        // The adapter gets the same sceneList instance again and is fully redrawn.
        adapter.setNewInstance(sceneList)
        adapter.notifyDataSetChanged()
    }

    private lateinit var emptyView: EmptyView
}
