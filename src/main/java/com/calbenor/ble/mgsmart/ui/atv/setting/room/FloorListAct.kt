/*
 * Shows the user's floors in a RecyclerView and lets them add, rename, delete, select and reorder
 * floors through FloorPresenter, whose results come back through the IFloor callbacks at the end
 * of the class. The menu button switches editState between 0 and 1. Edit mode turns on renaming
 * and drag sorting, and turns off pull-to-refresh and row navigation. All callbacks change
 * floorList in place and then notify the adapter. Before each drag, tempList takes a copy of the
 * adapter data so that sortError can put the old order back.
 */
package com.calbenor.ble.mgsmart.ui.atv.setting.room

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ClickUtils
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseBleActivity
import com.calbenor.ble.mgsmart.entity.app.FloorBean
import com.calbenor.ble.mgsmart.mvp.iv.atv.IFloor
import com.calbenor.ble.mgsmart.mvp.presenter.atv.FloorPresenter
import com.calbenor.ble.mgsmart.ui.adapter.atv.FloorAdapter
import com.calbenor.ble.mgsmart.ui.custom.BottomAddView
import com.calbenor.ble.mgsmart.ui.custom.EmptyView
import com.calbenor.ble.mgsmart.ui.custom.GradientTextView
import com.calbenor.ble.mgsmart.ui.custom.MGRefreshLayout
import com.calbenor.ble.mgsmart.ui.dialog.HintDialog
import com.calbenor.ble.mgsmart.ui.dialog.InputNameDialog
import com.calbenor.ble.mgsmart.utils.view.ItemDragTouchCallback

/**
 * 楼层列表
 */
class FloorListAct : BaseBleActivity<IFloor, FloorPresenter>(), IFloor {

    /**
     * The adapter gets this list through setNewInstance, so the callbacks below change it in place
     * and never assign a new list.
     */
    val floorList: MutableList<FloorBean> = ArrayList()
    /**
     * Holds the order from before the last drag, so sortError can restore it.
     */
    private var tempList = ArrayList<FloorBean>()

    private val adapter = FloorAdapter()

    private var emptyView: EmptyView? = null

    /**
     * 0 means normal mode and 1 means edit mode. The click handlers, the drag callback,
     * refreshList and hintProgress all check it.
     */
    private var editState = 0

    override fun initPresenter(): FloorPresenter {
        return FloorPresenter()
    }

    override fun setLayoutId(): Int {
        return R.layout.atv_floor_list
    }

    override fun initLayoutAfter(savedInstanceState: Bundle?) {
        findViewById<GradientTextView>(R.id.tvTitle).text = "楼层列表"
        findViewById<TextView>(R.id.tvMenu).text = "编辑"
        findViewById<BottomAddView>(R.id.btnAdd).bindRecyclerView(findViewById(R.id.mRecycler))
        // The back, add and menu buttons share one debounced listener, so rapid repeat taps are
        // dropped.
        ClickUtils.applyGlobalDebouncing(arrayOf<View>(findViewById<ImageView>(R.id.tvBack), findViewById<BottomAddView>(R.id.btnAdd), findViewById<TextView>(R.id.tvMenu))) { v ->
                when (v.id) {
                    com.calbenor.ble.mghome.pad.R.id.tvBack -> {
                        finish()
                    }
                    com.calbenor.ble.mghome.pad.R.id.tvMenu -> {
                        editState = if (editState == 0) 1 else 0
                        if (editState == 0) {
                            //完成
                            findViewById<BottomAddView>(R.id.btnAdd).setEditState(false)
                            findViewById<TextView>(R.id.tvMenu).text = "编辑"
                            findViewById<MGRefreshLayout>(R.id.mSwipe).isEnabled = true
                        } else {
                            //开始编辑
                            findViewById<BottomAddView>(R.id.btnAdd).setEditState(true)
                            findViewById<TextView>(R.id.tvMenu).text = "完成"
                            // While a refresh is still running, the swipe layout stays enabled so
                            // its indicator can finish. hintProgress disables it once the load
                            // ends.
                            if (!findViewById<MGRefreshLayout>(R.id.mSwipe).isRefreshing)
                                findViewById<MGRefreshLayout>(R.id.mSwipe).isEnabled = false
                            startItemAnimator()
                        }
                        // Passes the mode to the adapter and redraws every row so each row shows
                        // the controls for that mode.
                        adapter.editState = editState
                        adapter.notifyDataSetChanged()
                    }
                    com.calbenor.ble.mghome.pad.R.id.btnAdd -> {
                        createFloor()
                    }
                }
        }
        findViewById<RecyclerView>(R.id.mRecycler).adapter = adapter
        emptyView = EmptyView(this)
                .setHint("正在获取楼层列表...")
        emptyView?.let {
            adapter.setEmptyView(it)
        }
        adapter.setNewInstance(floorList)
        adapter.addChildClickViewIds(R.id.llName, R.id.checkbox, com.calbenor.ble.mghome.pad.R.id.btnDel)
        // The size check skips clicks whose position is no longer in floorList, for example after
        // a reload shrank the list.
        adapter.setOnItemChildClickListener { _, view, position ->
            if (floorList.size > position) {
                val floor = floorList[position]
                when (view.id) {
                    R.id.llName -> {
                        // The name opens the rename dialog only in edit mode. In normal mode the
                        // tap does nothing.
                        if (editState != 1) {
                            return@setOnItemChildClickListener
                        }
                        InputNameDialog(this)
                                .setDialogTitle("修改楼层名称")
                                .setContent(floor.floorName)
                                .setHint("请输入楼层名字")
                                .setCallBackName { content ->
                                    mPresenter.rename(floor, content)
                                }.show()
                    }
                    com.calbenor.ble.mghome.pad.R.id.btnDel -> {
                        // A floor that still has rooms is refused before the confirmation dialog
                        // appears, so delFloor is only requested when roomCount is 0.
                        if (floor.roomCount > 0) {
                            showWrong("请先移除楼层下的房间")
                            return@setOnItemChildClickListener
                        }
                        HintDialog(this)
                                .setIconState(HintDialog.State.Wrong)
                                .setMessage("是否删除楼层：${floor.floorName}")
                                .setLeftBtnText("取消")
                                .setRightBtnText("删除")
                                .setSureCallback {
                                    mPresenter.delFloor(floor)
                                }.show()
                    }
                    R.id.checkbox -> {
                        // selectList keeps floor ids, not positions. setFloorList clears it on
                        // every reload.
                        floor.check = !floor.check
                        if (floor.check) {
                            adapter.selectList.add(floor.id)
                        } else {
                            adapter.selectList.remove(floor.id)
                        }
                        adapter.notifyDataSetChanged()
                    }
                }
            }
        }
        adapter.setOnItemClickListener { _, view, position ->
            if (editState == 1) {
                //编辑模式下点击无效
                return@setOnItemClickListener
            }
            if (floorList.size > position) {
                val floor = floorList[position]
                // Opens the room list for the tapped floor and passes its id and name as the
                // floorId and floorName extras.
                ActivityUtils.startActivity(Intent(this,
                        RoomListAct::class.java).apply {
                    putExtra("floorId", floor.id)
                    putExtra("floorName", floor.floorName)
                })
            }
        }
        findViewById<MGRefreshLayout>(R.id.mSwipe).setOnRefreshListener {
            refreshList()
        }
        ItemTouchHelper(object : ItemDragTouchCallback<FloorBean, BaseViewHolder>(adapter) {
            override fun onTouchComplete(item: FloorBean, replaceItem: FloorBean) {
                // Called when a drop ends. The presenter receives the dragged floor and the floor
                // it replaced. If sorting fails, the presenter calls sortError.
                mPresenter.dragToSort(item, replaceItem)
            }

            override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
                super.onSelectedChanged(viewHolder, actionState)
                // Any state other than idle, such as the start of a drag, copies the current
                // adapter order into tempList before rows move.
                if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                    //记录初始状态
                    tempList.clear()
                    tempList.addAll(adapter.data)
                }
            }

            override fun isLongPressDragEnabled(): Boolean {
                // Long-press dragging works only in edit mode and only when there are at least two
                // floors to reorder.
                return editState == 1 && floorList.size > 1
            }
        }).attachToRecyclerView(findViewById(R.id.mRecycler))
        // Starts the first load. Until a result arrives, the empty view shows its loading hint.
        refreshList()
    }

    /**
     * Gives each visible row a short wiggle when edit mode starts. For example, if rows 2 to 5 are
     * visible, rows 2, 3, 4 and 5 are each animated.
     */
    fun startItemAnimator() {
        findViewById<RecyclerView>(R.id.mRecycler).layoutManager?.let {
            if (it is LinearLayoutManager) {
                val start = it.findFirstVisibleItemPosition()
                val end = it.findLastVisibleItemPosition()
                for (position in start..end) {
                    // Stops at the first position past the end of the data, so no animation runs
                    // for positions the adapter has no item for.
                    if (adapter.data.size <= position) {
                        return
                    }
                    // Rows that have no llFloor view are skipped.
                    val viewLayout: View = adapter.getViewByPosition(position, R.id.llFloor)
                            ?: continue
                    // The rotation swings between about ±1.5 degrees over 500 ms and ends at 0, so
                    // the row comes to rest straight.
                    val pvh = PropertyValuesHolder.ofFloat("Rotation", 1f, -1f, 1.5f, -1.5f, 1f, -1f, 1.5f, -1.5f, 0f);
                    val animator = ObjectAnimator.ofPropertyValuesHolder(viewLayout, pvh)
                    animator.duration = 500
                    animator.start()
                    if (position == end) {
                        return
                    }
                }
            }
        }
    }

    override fun hintProgress() {
        super.hintProgress()
        // Ends the pull-to-refresh indicator that refreshList turned on.
        if (findViewById<MGRefreshLayout>(R.id.mSwipe).isRefreshing) {
            findViewById<MGRefreshLayout>(R.id.mSwipe).isRefreshing = false
            // In edit mode, refresh was left enabled only so the running load could finish. It is
            // disabled now.
            if (editState == 1) {
                //编辑模式下即时关闭刷新
                findViewById<MGRefreshLayout>(R.id.mSwipe).isEnabled = false
            }
        }
    }

    private fun refreshList() {
        // Refreshing is not allowed in edit mode. This clears any indicator the swipe gesture
        // started and does not call the presenter.
        if (editState == 1) {
            //编辑状态下无效操作
            findViewById<MGRefreshLayout>(R.id.mSwipe).isRefreshing = false
            return
        }
        if (!findViewById<MGRefreshLayout>(R.id.mSwipe).isRefreshing) {
            findViewById<MGRefreshLayout>(R.id.mSwipe).isRefreshing = true
        }
        // The result arrives in setFloorList on success or in getListError on failure.
        mPresenter.getFloorList()
    }

    override fun onResume() {
        super.onResume()
    }

    private fun createFloor() {
        InputNameDialog(this)
                .setDialogTitle("新建楼层")
                .setHint("请输入楼层名字")
                .setCallBackName { content ->
                    mPresenter.addFloor(content)
                }.show()
    }

    /**
     * 创建楼层成功刷新列表
     */
    override fun createFloorSuccess() {
        // After a floor is added, the whole list is reloaded so the new floor appears.
        refreshList()
    }

    override fun setFloorList(list: List<FloorBean>?) {
        this.floorList.clear()
        // A null list is treated as empty, so the adapter then shows the empty view.
        this.floorList.addAll(list.orEmpty())
        // Selections are cleared because the ids they hold may not exist in the new data.
        adapter.selectList.clear()
        adapter.notifyDataSetChanged()
        // Changes the empty view from the loading hint to the no-data hint, so an empty result is
        // shown as empty rather than still loading.
        emptyView?.setHint("暂无楼层数据")
    }

    override fun getListError(msg: String) {
        // On failure, the empty view tells the user to pull down to retry. The list keeps its
        // current contents.
        emptyView?.setHint("数据加载失败，下拉可刷新")
    }

    override fun updateFloor(floor: FloorBean) {
        // Finds the floor with FloorBean's equals. If it is not found, indexOf returns -1 and no
        // row is redrawn.
        adapter.data.indexOf(floor).let { index ->
            if (index != -1) {
                adapter.notifyItemChanged(index)
            }
        }
    }

    override fun delFloor(floor: FloorBean) {
        // The deleted id is removed from the selection before the row is removed from the adapter.
        adapter.selectList.remove(floor.id)
        adapter.remove(floor)
    }

    override fun sortError() {
        // Puts back the order copied when the drag began and redraws the whole list, undoing the
        // local move.
        floorList.clear()
        floorList.addAll(tempList)
        adapter.notifyDataSetChanged()
    }
}
