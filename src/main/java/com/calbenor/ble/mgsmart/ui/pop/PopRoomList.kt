/*
 * Shows a bottom popup listing floors and their rooms under a header row for an extra "all areas"
 * room, and hands the tapped room to the callback before closing. setData copies the given floors,
 * clears each copied room's child nodes so rooms show no sub-items, and hands them to the adapter.
 * setInitRoom may run before or after initAfterViews: it always stores the value, and it pushes
 * the value into the adapter and header only once they exist. initAfterViews reads the stored
 * value when it builds them.
 */
package com.calbenor.ble.mgsmart.ui.pop

import android.content.Context
import android.view.LayoutInflater
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ClickUtils
import com.chad.library.adapter.base.entity.node.BaseNode
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BasePopupWindow
import com.calbenor.ble.mgsmart.entity.app.FloorBean
import com.calbenor.ble.mgsmart.entity.app.RoomBean
import com.calbenor.ble.mgsmart.ui.adapter.pop.RoomSelAdapter
import com.calbenor.ble.mgsmart.ui.custom.GradientTextView

class PopRoomList(context: Context) : BasePopupWindow(context) {

    lateinit var adapter: RoomSelAdapter
    lateinit var allName: GradientTextView
    /**
     * Null means no room is preselected, and the header text is then drawn with a gradient.
     */
    private var initRoom: RoomBean? = null
    /**
     * Header-only room with id -1L. Callers get this object when the header row is tapped.
     */
    private lateinit var mAllArea: RoomBean
    fun setInitRoom(initRoom: RoomBean?) {
        this.initRoom = initRoom
        // Both checks are needed because this setter can run before initAfterViews. Reading an
        // uninitialized lateinit property would throw.
        if (::adapter.isInitialized) {
            adapter.initRoom = initRoom
        }
        if (::allName.isInitialized) {
            allName.setNeedGradient(initRoom == null)
        }
    }

    /**
     * Optional. While it is unset, a click only dismisses the popup.
     */
    lateinit var callback: (RoomBean) -> Unit
    fun setCallBack(callback: (RoomBean) -> Unit) {
        this.callback = callback
    }

    override fun getAnimId(): Int {
        return R.style.pop_bottom_scale
    }

    override fun initLayout(): Int {
        return R.layout.pop_show_room
    }

    /**
     * Creates the adapter and header here, so setData must not be called before this method.
     * Otherwise its adapter access throws.
     */
    override fun initAfterViews() {
        adapter = RoomSelAdapter()
        mAllArea = RoomBean()
        mAllArea.roomName = "全屋所有区域"
        mAllArea.id = -1L
        val item =
            LayoutInflater.from(mContext).inflate(R.layout.item_sel_room_content, null)
        allName = item.findViewById<GradientTextView>(R.id.tvRoomName)
        allName.text = mAllArea.roomName
        // Uses the stored initRoom, so a value set earlier by setInitRoom is respected.
        allName.setNeedGradient(initRoom == null)
        // Tapping anywhere on the header row selects mAllArea. The row is not part of the adapter
        // data.
        ClickUtils.applyGlobalDebouncing(item) {
            if (::callback.isInitialized) {
                callback(mAllArea)
            }
            dismiss()
        }
        adapter.addHeaderView(item)
        adapter.initRoom = initRoom
        mView.findViewById<RecyclerView>(R.id.mRecycler).adapter = adapter
        // Only taps on tvRoomName count. Taps on other parts of a list row fire no listener.
        adapter.addChildClickViewIds(R.id.tvRoomName)
        adapter.setOnItemChildClickListener { _, view, position ->
            if (adapter.data.get(position) !is RoomBean) {
                return@setOnItemChildClickListener
            }
            val roomBean = adapter.data.get(position) as RoomBean
            if (::callback.isInitialized) {
                callback(roomBean)
            }
            dismiss()
        }
    }

    /**
     * Keeps only FloorBean entries and drops other node types. An empty list or a list with no
     * floors leaves the adapter empty. The method works on clones rather than the passed floor
     * objects.
     */
    fun setData(dataList: List<BaseNode>) {
        val tmpList: MutableList<BaseNode> = mutableListOf()
        dataList.forEach {
            if (it is FloorBean) {
                val clone = it.clone()
                clone.roomList.forEach { b ->
                    b.childNode?.clear()
                }
                tmpList.add(clone)
            }
        }
        adapter.setNewInstance(tmpList)
    }
}
