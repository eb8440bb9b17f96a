/*
 * Builds a two-level floor and room tree: floor rows expand or collapse on tap, and room rows show
 * a count and a selected state. getItemType treats every non-FloorBean node as a room, and the
 * room provider casts it to RoomBean, so the data must hold only floors and rooms. btnType chooses
 * which lists are counted, and selectRoom chooses which room row is drawn selected.
 */
package com.calbenor.ble.mgsmart.ui.adapter.atv

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import com.chad.library.adapter.base.BaseNodeAdapter
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.provider.BaseNodeProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.entity.app.FloorBean
import com.calbenor.ble.mgsmart.entity.app.RoomBean

class PanelSelDevLeftAdapter : BaseNodeAdapter() {

    /**
     * Compared with each room by id rather than by reference. While this is null, no room is
     * highlighted.
     */
    var selectRoom: RoomBean? = null

    /**
     * 类型:
     * 1.房间分组 2.情景联动
     */
    var btnType = 0

    init {
        addFullSpanNodeProvider(NoteFloorProvider(0))
        addFullSpanNodeProvider(NoteRoomProvider(1))
    }

    override fun getItemType(data: List<BaseNode>, position: Int): Int {
        val baseNode = data[position]
        return if (baseNode is FloorBean) 0 else 1
    }

    private class NoteFloorProvider(override val itemViewType: Int) : BaseNodeProvider() {

        override val layoutId: Int
            get() = R.layout.item_group_choice_dev_floor

        override fun convert(helper: BaseViewHolder, item: BaseNode) {
            item as FloorBean
            helper.setText(R.id.tvHeadMenu, item.floorName)
            helper.getView<ImageView>(R.id.mFCheckBox).setVisibility(View.GONE)

        }

        override fun onClick(helper: BaseViewHolder, view: View, data: BaseNode, position: Int) {
            getAdapter()?.apply {
                expandOrCollapse(position)
            }
        }

    }

    private class NoteRoomProvider(override val itemViewType: Int) : BaseNodeProvider() {

        override val layoutId: Int
            get() = R.layout.item_group_choice_dev_room

        override fun convert(helper: BaseViewHolder, item: BaseNode) {
            item as RoomBean
            helper.setText(R.id.tvSecondMenu, item.roomName)

            // Mode 2 shows the room's scene count. Any other mode adds groups and devices, so 2
            // groups and 3 devices show "5".
            helper.setText(R.id.tvBleCount,(getAdapter() as PanelSelDevLeftAdapter).run {
                when (btnType) {
                    2 -> item.sceneList.size.toString()
                    else -> (item.groupList.size+item.deviceList.size).toString()
                }
            })

            // isSel starts false on every bind, so a recycled row loses any earlier highlight
            // unless its id matches selectRoom.
            helper.getView<LinearLayout>(R.id.llMenu).apply {
                var isSel = false
                if(getAdapter() is PanelSelDevLeftAdapter){
                    if((getAdapter() as PanelSelDevLeftAdapter).selectRoom != null&&item.id ==(getAdapter() as PanelSelDevLeftAdapter).selectRoom!!.id){
                        isSel=true
                    }
                }
                isSelected = isSel
            }
            // Room checkboxes are always gone in this tree. This provider has no onClick, so
            // tapping a room does not expand it here.
            helper.getView<ImageView>(R.id.mSCheckBox).setVisibility(View.GONE)
        }


    }


}
