/*
 * Shows the rooms of one floor, given by intent, in a list the user can refresh, rename, delete,
 * re-image, reorder by drag and move to another floor. Each user action goes to the presenter,
 * which calls back through the IRoom methods here to change roomList and redraw the adapter.
 * editState is shared with the adapter and decides whether renaming, dragging and pull-to-refresh
 * are allowed. onResume reloads the list every time the screen comes back.
 */
package com.calbenor.ble.mgsmart.ui.atv.setting.room

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ClickUtils
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mghome.pad.R as PadR
import com.calbenor.ble.mgsmart.base.BaseBleActivity
import com.calbenor.ble.mgsmart.entity.app.FloorBean
import com.calbenor.ble.mgsmart.entity.app.RoomBean
import com.calbenor.ble.mgsmart.mvp.iv.atv.IRoom
import com.calbenor.ble.mgsmart.mvp.presenter.atv.RoomPresenter
import com.calbenor.ble.mgsmart.ui.adapter.atv.RoomAdapter
import com.calbenor.ble.mgsmart.ui.atv.user.UserHeadAtv
import com.calbenor.ble.mgsmart.ui.custom.EmptyView
import com.calbenor.ble.mgsmart.ui.dialog.FloorSelectorDialog
import com.calbenor.ble.mgsmart.ui.dialog.HintDialog
import com.calbenor.ble.mgsmart.ui.dialog.InputNameDialog
import com.calbenor.ble.mgsmart.utils.view.HideAnimationUtils
import com.calbenor.ble.mgsmart.utils.view.ItemDragTouchCallback
import kotlinx.android.synthetic.main.atv_room_list.*

class RoomListAct : BaseBleActivity<IRoom, RoomPresenter>(), IRoom {
    companion object {
        const val REQUEST_UPDATE_IMG = 1
        const val REQUEST_ADD_IMG = 2
    }

    // 0 is normal mode and 1 is edit mode; tvMenu toggles it and copies it into adapter.editState.
    @JvmField
    var editState = 0
    // Defaults to 0 when the intent has no floorId; the presenter reads it through getFloorId, and
    // setFloorList leaves this floor out of the move targets.
    private var floorId: Long = 0

    @JvmField
    val adapter = RoomAdapter()
    @JvmField
    val roomList: MutableList<RoomBean> = java.util.ArrayList()
    // Holds the list order from the moment a drag starts, so sortError can put it back.
    private var tempList: MutableList<RoomBean>  = java.util.ArrayList()

    // Created on the first setFloorList call and reused after that.
    lateinit var floorSelectorDialog: FloorSelectorDialog
    private var emptyView: EmptyView? = null
    override fun initPresenter(): RoomPresenter {
        return RoomPresenter()
    }

    override fun setLayoutId(): Int {
        return R.layout.atv_room_list
    }

    override fun initLayoutAfter(savedInstanceState: Bundle?) {
        floorId = intent.getLongExtra("floorId", 0)
        tvTitle.text = intent.getStringExtra("floorName")
        tvMenu.text = "编辑"
        btnAdd.bindRecyclerView(mRecycler)
        mRecycler.adapter = adapter
        // setNewInstance hands roomList itself to the adapter, so later clear and add calls on
        // roomList change the adapter's data directly.
        adapter.setNewInstance(roomList)
        emptyView = EmptyView(this).setHint("正在获取房间数据...")
        emptyView?.let {
            adapter.setEmptyView(it)
        }
        // Debouncing drops rapid repeat taps on these four views, so a double tap cannot open two
        // dialogs.
        ClickUtils.applyGlobalDebouncing(
            arrayOf<View>(btnAdd, tvMenu, tvBack, rlBtn)
        ) { view ->
            when (view.id) {
                PadR.id.btnAdd -> InputNameDialog(this).setHint("请输入房间名称").setDialogTitle("新建房间")
                    .setCallBackName { s -> mPresenter.createRoom(s) }.show()
                PadR.id.rlBtn -> {
                    // Moving needs at least one checked room. After the user confirms, the floor
                    // list is fetched and its answer arrives in setFloorList.
                    if (getSelectRoom().isEmpty()) {
                        showToast("请先选择房间")
                        return@applyGlobalDebouncing
                    }
                    HintDialog(this).setMessage("是否需要移动选中的房间").setIconState(HintDialog.State.Wrong)
                        .setLeftBtnText("取消").setRightBtnText("移动").setSureCallback {
                            mPresenter.getFloorList()
                        }.show()
                }
                PadR.id.tvBack -> finish()
                PadR.id.tvMenu -> {
                    // Leaving edit mode turns swipe back on and hides the bottom bar. Entering
                    // edit mode turns swipe off unless a refresh is running, in which case
                    // hintProgress turns it off when the refresh ends.
                    editState = if (editState == 0) 1 else 0
                    if (editState == 0) {
                        btnAdd.setEditState(false)
                        tvMenu.text = "编辑"
                        mSwipe.isEnabled = true
                        changeRemoveLayout(false)
                    } else {
                        btnAdd.setEditState(true)
                        changeRemoveLayout(true)
                        tvMenu.text = "完成"
                        if (!mSwipe.isRefreshing) {
                            mSwipe.isEnabled = false
                        }
                    }
                    adapter.editState = editState
                    // Redraws every row, because each row's edit appearance depends on editState.
                    adapter.notifyDataSetChanged()
                }
            }
        }
        adapter.addChildClickViewIds(
            PadR.id.tvName,
            R.id.llName,
            R.id.checkbox,
            PadR.id.btnDel,
            R.id.ivRoom
        )
        adapter.setOnItemChildClickListener { _, view, position ->
            if (roomList.size > position) {
                val bean: RoomBean = roomList[position]
                when (view.id) {
                    R.id.checkbox -> {
                        // The check flag and adapter.selectList are kept in step; getSelectRoom
                        // reads only the flags.
                        bean.check = !bean.check
                        if (bean.check) {
                            adapter.selectList.add(bean.id)
                        } else {
                            adapter.selectList.remove(bean.id)
                        }
                        adapter.notifyDataSetChanged()
                    }
                    R.id.ivRoom -> {
                        // The position is sent along and comes back in the result, so
                        // onActivityResult can update that row without searching for it.
                        startActivityForResult(
                            Intent(this, UserHeadAtv::class.java).apply {
                                putExtra("type", "room_update_img")
                                putExtra("roomId", bean.id)
                                putExtra("position", position)
                                putExtra("photoName", bean.headPortrait)
                            }, REQUEST_UPDATE_IMG
                        )
                    }
                    PadR.id.btnDel -> {
                        // A room that still has devices cannot be deleted. Otherwise, after
                        // confirmation the presenter deletes the room and calls back delRoom.
                        if (bean.deviceCount > 0) {
                            showWrong("请先移除房间内的设备")
                            return@setOnItemChildClickListener
                        }
                        HintDialog(this).setMessage("你确定删除当前房间？")
                            .setLeftBtnText("取消").setRightBtnText("确定").setSureCallback {
                                mPresenter.delRoom(bean)
                            }.show()
                    }
                    R.id.llName,
                    PadR.id.tvName -> {
                        // Outside edit mode, taps on the name do nothing.
                        if (editState == 1) {
                            InputNameDialog(this)
                                .setDialogTitle("修改房间名称")
                                .setContent(bean.roomName)
                                .setHint("请输入房间名称")
                                .setCallBackName { s -> mPresenter.updateRoomName(bean, s) }
                                .show()
                        }
                    }
                }
            }
        }
        ItemTouchHelper(object : ItemDragTouchCallback<RoomBean, BaseViewHolder>(adapter) {
            override fun isLongPressDragEnabled(): Boolean {
                // Dragging needs edit mode and at least two rooms.
                return editState == 1 && roomList.size > 1
            }

            override fun onTouchComplete(item: RoomBean, replaceItem: RoomBean) {
                // The presenter stores the new order; if that fails it calls sortError, which puts
                // tempList back.
                mPresenter.dragToSort(item,replaceItem)
            }

            override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
                super.onSelectedChanged(viewHolder, actionState)
                // The callback also fires with the idle state when the drag ends, so the snapshot
                // is taken only at the start and holds the order before the move.
                if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                    tempList.clear()
                    tempList.addAll(adapter.data)
                }
            }
        }).attachToRecyclerView(mRecycler)
        mSwipe.apply {
            setOnRefreshListener { refresh() }
        }
    }


    override fun hintProgress() {
        super.hintProgress()
        // Ends the refresh spinner, and keeps swipe disabled if edit mode began while the refresh
        // was running.
        if (mSwipe.isRefreshing) {
            mSwipe.isRefreshing = false
            if (editState == 1) {
                mSwipe.isEnabled = false
            }
        }
    }

    override fun onResume() {
        super.onResume()
        refresh()
    }

    fun refresh() {
        // The spinner is set only if it is not already showing. The result comes back in
        // setRoomList or getListError.
        if (!mSwipe.isRefreshing) {
            mSwipe.isRefreshing = true
        }
        mPresenter.getRoomList()
    }

    fun changeRemoveLayout(isShow: Boolean) {
        HideAnimationUtils(isShow, llBottomLayout)
        // The bar's visibility and enabled state both follow isShow.
        llBottomLayout.visibility = if (isShow) View.VISIBLE else View.GONE
        llBottomLayout.isEnabled = isShow
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK && requestCode == REQUEST_UPDATE_IMG && data != null) {
            // The image page returns the position it was given; -1 means it is missing, and a null
            // imgName leaves the row unchanged.
            val position = data.getIntExtra("position", -1)
            if (position != -1) {
                val name = data.getStringExtra("imgName")
                name?.let {
                    adapter.data[position].headPortrait = it
                    adapter.notifyItemRangeChanged(position, 1)
                }
            }
        }
    }

    override fun getFloorId(): Long {
        return floorId
    }

    override fun createRoomSuccess(roomBean: RoomBean) {
        // New rooms are added at the end of the list.
        roomList.add(roomBean)
        adapter.notifyDataSetChanged()
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun setRoomList(list: List<RoomBean>?) {
        roomList.clear()
        // A null list shows as empty. Selected ids are cleared because the old selection may point
        // to rooms that are no longer there. The hint then changes from loading to no data.
        roomList.addAll(list.orEmpty())
        adapter.selectList.clear()
        adapter.notifyDataSetChanged()
        emptyView?.setHint("暂无房间数据")
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun updateRoom(room: RoomBean) {
        // Finds the row through RoomBean equality and redraws only that row; if the room is not
        // found, nothing happens.
        val indexOf = adapter.data.indexOf(room)
        if (indexOf != -1) {
            adapter.notifyItemChanged(indexOf)
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun delRoom(room: RoomBean) {
        // Removes the id from the selection first, so selectList never keeps a deleted room;
        // adapter.remove also shrinks roomList, because they are the same list.
        adapter.selectList.remove(room.id)
        adapter.remove(room)
    }


    override fun getListError(msg: String) {
        emptyView?.setHint("数据加载失败，下拉可刷新")
    }

    override fun setFloorList(list: List<FloorBean>?) {
        if (!this::floorSelectorDialog.isInitialized) {
            floorSelectorDialog = FloorSelectorDialog(mContext())
        }
        // The current floor is filtered out so rooms cannot be moved to the floor they are already
        // on. The chosen floor goes to moveToFloor.
        val collection = list.orEmpty().filter { it.id != getFloorId() }
        floorSelectorDialog.setData(collection)
            .setCallback {
                mPresenter.moveToFloor(it)
            }.show()
    }

    override fun getSelectRoom(): MutableList<RoomBean> {
        // Builds a new list from the check flags on each call; an empty result stops the move
        // action.
        return roomList.filter { it.check }.toMutableList()
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun sortError() {
        // Puts back the order saved when the drag started.
        roomList.clear()
        roomList.addAll(tempList)
        adapter.notifyDataSetChanged()
    }
}
