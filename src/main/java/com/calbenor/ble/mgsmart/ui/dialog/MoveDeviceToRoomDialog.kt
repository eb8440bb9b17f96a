/*
 * Lets the user pick the room a device should move to, from floors and rooms supplied by
 * SelRoomPresenter. The presenter is attached in the constructor, asked for the room list on every
 * show, and detached on dismiss. Results arrive through onRoomListResult, which refills the
 * floorRoomList shared with the adapter. Tapping a room calls the optional callback and closes the
 * dialog. The progress and message methods of ISelRoom are empty, so the presenter's feedback is
 * not shown.
 */
package com.calbenor.ble.mgsmart.ui.dialog

import android.content.Context
import android.view.View
import com.blankj.utilcode.util.ClickUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseDialog
import com.calbenor.ble.mgsmart.entity.app.FloorBean
import com.calbenor.ble.mgsmart.entity.app.RoomBean
import com.calbenor.ble.mgsmart.mvp.iv.dlg.ISelRoom
import com.calbenor.ble.mgsmart.mvp.presenter.dlg.SelRoomPresenter
import com.calbenor.ble.mgsmart.ui.adapter.dlg.MoveDevRoomAdapter
import com.calbenor.ble.mgsmart.ui.custom.EmptyView
import kotlinx.android.synthetic.main.dialog_move_to_room.*

/**
 * 选择设备移动到哪个房间
 */
class MoveDeviceToRoomDialog(mContext: Context) : BaseDialog(mContext,
    R.style.BaseDialogNoBgStyle), ISelRoom {

    private val adapter = MoveDevRoomAdapter()
    // The same list instance is given to the adapter, so changes made to it in place are what the
    // adapter shows.
    private val floorRoomList = mutableListOf<BaseNode>()
    private val mPresenter = SelRoomPresenter()

    init {
        // Attaching here ensures the presenter has its view before show asks for the list.
        mPresenter.attachView(this)
    }

    override fun initLayout(): Int {
        return R.layout.dialog_move_to_room
    }

    override fun create() {
        super.create()
    }

    override fun initAfter() {
        mRecycler.adapter = adapter
        // This empty view stays visible until the room list arrives.
        adapter.setEmptyView(EmptyView(context).setHint("正在获取房间列表..."))
        adapter.setNewInstance(floorRoomList)
        adapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                val node = this@MoveDeviceToRoomDialog.adapter.getItem(position)
                // only room entries can be picked, floor headers are ignored
                when (node) {
                    is RoomBean -> {
                        // callBack may be null; without setCallBack a tap on a room still closes
                        // the dialog.
                        callBack?.invoke(node)
                        dismiss()
                    }
                }
            }
        })
        // This uses global debouncing, unlike the per-view debouncing in the other dialogs.
        ClickUtils.applyGlobalDebouncing(btnCancel, object : View.OnClickListener {
            override fun onClick(v: View) {
                dismiss()
            }
        })
    }

    override fun show() {
        super.show()
        // The request runs on every show, so reopening the dialog fetches a fresh list.
        mPresenter.getRoomList()
    }

    override fun dismiss() {
        super.dismiss()
        // The presenter is detached after the dialog has closed.
        mPresenter.detachView()
    }

    override fun mContext(): Context = context

    override fun showProgress(msg: String?) {
    }

    override fun hintProgress() {
    }

    override fun showProgressWithoutBg(msg: String?) {
    }

    override fun showWrong(wrong: String?) {
    }

    override fun showToast(msg: String?) {
    }

    override fun showErr(msg: String?) {
    }

    override fun showSuccess(str: String?) {
    }

    override fun showInfo(msg: String?) {
    }

    private var callBack: ((result: RoomBean) -> Unit)? = null

    fun setCallBack(callBack: (result: RoomBean) -> Unit): MoveDeviceToRoomDialog {
        this.callBack = callBack
        return this
    }

    // The floor list replaces the old contents in place. The adapter is then notified and given
    // the same instance again. A clicked item that is not a RoomBean is ignored.
    override fun onRoomListResult(list: List<FloorBean>) {
        floorRoomList.clear()
        floorRoomList.addAll(list)
        adapter.notifyDataSetChanged()
        adapter.setNewInstance(floorRoomList)
    }


}
