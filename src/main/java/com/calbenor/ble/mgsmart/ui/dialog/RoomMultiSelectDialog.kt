/*
 * Shows a dialog where the user checks floors and rooms, then returns the checked rooms through a
 * callback. The caller fills floors with setList, may pre-check rooms with setInitCheck, and
 * registers setCallBack. initAfter hands the list to the adapter, and later changes edit it in
 * place and call notifyDataSetChanged. Each click flips one check, then onCheckChange recomputes
 * every floor from its rooms.
 */
package com.calbenor.ble.mgsmart.ui.dialog

import android.content.Context
import android.widget.Button

import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ClickUtils
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.entity.node.BaseNode
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseDialog
import com.calbenor.ble.mgsmart.entity.app.FloorBean
import com.calbenor.ble.mgsmart.entity.app.RoomBean
import com.calbenor.ble.mgsmart.ui.adapter.dlg.RoomMultiSelectAdapter

class RoomMultiSelectDialog(mContext: Context) : BaseDialog(mContext, R.style.BaseDialogNoBgStyle) {
    private val adapter: RoomMultiSelectAdapter by lazy {
        RoomMultiSelectAdapter()
    }
    /**
     * Holds only FloorBean entries, because onCheckChange and setInitCheck cast every element to
     * it; the adapter is given this same list in initAfter.
     */
    private val floorRoomList: ArrayList<BaseNode> by lazy {
        ArrayList()
    }
    private lateinit var callBack: (List<RoomBean>) -> Unit

    fun setCallBack(callBack: (List<RoomBean>) -> Unit): RoomMultiSelectDialog {
        this.callBack = callBack
        return this
    }

    override fun initLayout(): Int {
        return R.layout.dialog_scene_sel_room
    }

    override fun initAfter() {
        val mRecycler: RecyclerView = findViewById(R.id.mRecycler)
        mRecycler.adapter = adapter
        adapter.setNewInstance(floorRoomList)
        adapter.addChildClickViewIds(R.id.cbFloor, R.id.cbRoom)
        adapter.setOnItemChildClickListener { _, view, i ->
            val baseNode = adapter.data[i]
            when (view.id) {
                R.id.cbFloor -> {
                    (baseNode as FloorBean).also {
                        // Toggling a floor sets each of its rooms to the floor's new state;
                        // onCheckChange then recomputes the floor, so a floor with no rooms flips
                        // back to unchecked.
                        it.check = !it.check
                        it.roomList.forEach { it2 ->
                            it2.check = it.check
                        }
                    }
                    onCheckChange()
                }
                R.id.cbRoom -> {
                    (baseNode as RoomBean).also {
                        it.check = !it.check
                    }
                    onCheckChange()
                }
            }
        }
        ClickUtils.applyGlobalDebouncing(
            arrayOf<Button>(findViewById(R.id.btnCancel), findViewById(R.id.btnSure))
        ) {
            when (it.id) {
                R.id.btnCancel -> {
                    dismiss()
                }
                R.id.btnSure -> {
                    // Reads RoomBean entries from the adapter's data rather than from
                    // floorRoomList; floors map to null and the filter drops them before the
                    // non-null assertion.
                    val list = adapter.data.map { baseNode ->
                        baseNode as? RoomBean
                    }.filter { it?.check ?: false }.map { it!! }
                    // With nothing checked, a toast is shown and the dialog stays open.
                    if (list.isEmpty()) {
                        ToastUtils.showShort("请选择房间")
                        return@applyGlobalDebouncing
                    }
                    // Without a callback, confirm still dismisses, but the selection is discarded.
                    if (::callBack.isInitialized) callBack(list)
                    dismiss()
                }
            }
        }
    }

    // A floor is checked only when it has rooms and all of them are checked
    private fun onCheckChange() {
        floorRoomList.forEach {
            (it as FloorBean).apply {
                it.check = roomList.size >= 1 && roomList.firstOrNull { !it.check } == null
            }
        }
        adapter.notifyDataSetChanged()
    }

    fun setList(list: List<FloorBean>) {
        floorRoomList.clear()
        floorRoomList.addAll(list)
        adapter.notifyDataSetChanged()
    }

    /**
     * Matches rooms by id and only sets checks, never clears them, so it works on the list from
     * the latest setList and keeps any checks already made.
     */
    fun setInitCheck(checkRooms: List<RoomBean>) {
        floorRoomList.forEach {
            (it as FloorBean).also {
                it.roomList.forEach { roomBean ->
                    val firstOrNull = checkRooms.firstOrNull { it2 ->
                        it2.id == roomBean.id
                    }
                    if (firstOrNull != null)
                        roomBean.check = true
                }
            }
        }
        onCheckChange()
    }
}
