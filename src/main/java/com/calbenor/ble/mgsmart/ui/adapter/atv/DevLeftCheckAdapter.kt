/*
 * Drives the left-hand floor and room menu used when choosing devices. Floors are view type 0 and
 * every other node is type 1. Each floor row shows a partial-check icon when anything under any of
 * its rooms is checked. Each room row shows its device count, is highlighted when it matches
 * selectRoom by id, and colors its count badge by how many of its selectable items are checked.
 * These views are computed only during binding, so the adapter must be refreshed after selectRoom
 * or any check flag changes.
 */
package com.calbenor.ble.mgsmart.ui.adapter.atv

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseNodeAdapter
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.provider.BaseNodeProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.entity.app.FloorBean
import com.calbenor.ble.mgsmart.entity.app.GroupBean
import com.calbenor.ble.mgsmart.entity.app.LoopBean
import com.calbenor.ble.mgsmart.entity.app.MGDeviceBean
import com.calbenor.ble.mgsmart.entity.app.RoomBean

//选择设备时的左侧两级菜单
class DevLeftCheckAdapter : BaseNodeAdapter() {

    /**
     * The room highlighted in the menu, compared by id during room binding. Null leaves no room
     * highlighted.
     */
    var selectRoom: RoomBean? = null

    init {
        addFullSpanNodeProvider(NoteFloorProvider(0))
        addFullSpanNodeProvider(NoteRoomProvider(1))
    }

    /**
     * Any node that is not a FloorBean goes to NoteRoomProvider, whose convert casts it to
     * RoomBean.
     */
    override fun getItemType(data: List<BaseNode>, position: Int): Int {
        return when (data[position]) {
            is FloorBean -> 0
            else -> 1
        }
    }

    private class NoteFloorProvider(override val itemViewType: Int) :
        BaseNodeProvider() {
        override val layoutId: Int
            get() = com.calbenor.ble.mgsmart.R.layout.item_group_choice_dev_floor

        override fun convert(helper: BaseViewHolder, item: BaseNode) {
            val entity = item as FloorBean
            helper.setText(R.id.tvHeadMenu, entity.floorName)

            // The floor check box has only two looks, partial or unchecked, and never a fully
            // checked one.
            val mCheckBox = helper.getView<ImageView>(R.id.mFCheckBox)
            var hasD = false
            // The labelled loops let the scan stop at the first checked item anywhere on the
            // floor. It counts a checked GroupBean, a checked MGDeviceBean (LoopBean children
            // included), or a checked loop of a non-loop device that has more than one loop.
            // Example: a 3-loop panel with only its second loop checked sets hasD through the
            // inner loop, even though the panel's own check is false.
            a@ for (room in entity.roomList) {
                val childList = room.childNode
                // A room with no child list adds nothing to the floor's state.
                if (childList != null) {
                    b@ for (node in childList) {
                        if (node is GroupBean && node.check) {
                            hasD = true
                            break@a
                        }
                        if (node is MGDeviceBean && node.check) {
                            hasD = true
                            break@a
                        }
                        if (node is MGDeviceBean && node !is LoopBean) {
                            if (node.loopList.size > 1) {
                                var hasL = false
                                c@ for (loop in node.loopList) {
                                    if (loop.check) {
                                        hasL = true
                                        break@c
                                    }
                                }
                                if (hasL) {
                                    hasD = true
                                    break@a
                                }
                            }
                            continue@b
                        }
                    }
                }
            }
            if (hasD) {
                mCheckBox.setImageResource(R.mipmap.ic_check_part)
            } else {
                mCheckBox.setImageResource(R.mipmap.ic_check_unsel_ico)
            }
        }

        override fun onClick(
            helper: BaseViewHolder, view: View, data: BaseNode, position: Int
        ) {
            getAdapter()?.expandOrCollapse(position)
        }
    }

    private class NoteRoomProvider(override val itemViewType: Int) :
        BaseNodeProvider() {
        override val layoutId: Int
            get() = R.layout.item_group_choice_dev_room

        override fun convert(helper: BaseViewHolder, item: BaseNode) {
            val entity = item as RoomBean
            helper.setText(R.id.tvSecondMenu, entity.roomName)
            // Counts direct MGDeviceBean children, LoopBean children included, and leaves groups
            // out. A null child list gives 0. The badge shows this count, not countAll.
            val bleCount = entity.childNode?.filter { it is MGDeviceBean }?.size ?: 0
            helper.setText(R.id.tvBleCount, "$bleCount")

            // The highlight is applied only when the owning adapter is a DevLeftCheckAdapter,
            // since that is where selectRoom lives.
            val isCheck = if (getAdapter() is DevLeftCheckAdapter) {
                (getAdapter() as DevLeftCheckAdapter).selectRoom?.id == entity.id
            } else {
                false
            }
            helper.getView<LinearLayout>(R.id.llMenu).isSelected = isCheck

            val bleNum = helper.getView<TextView>(R.id.tvBleCount)
            var countCheck = 0
            var countAll = 0
            // Each group counts once. A non-loop device with more than one loop counts each of its
            // loops instead of itself. Any other device counts once. Example: a checked group, a
            // 3-loop panel with one loop checked and an unchecked single switch give countAll 5
            // and countCheck 2.
            val nodeList = item.childNode
            if (nodeList != null) {
                b@ for (node in nodeList) {
                    if (node is GroupBean) {
                        countAll++
                        if (node.check) {
                            countCheck++
                        }
                        continue
                    }
                    if (node is MGDeviceBean && node !is LoopBean) {
                        val loopList = node.loopList
                        if (loopList.size > 1) {
                            //多回路面板
                            for (loop in loopList) {
                                countAll++
                                if (loop.check) {
                                    countCheck++
                                }
                            }
                            continue@b
                        }
                    }
                    if (node is MGDeviceBean) {
                        countAll++
                        if (node.check) {
                            countCheck++
                        }
                    }
                }
            }

            // With none checked the badge is plain with white text, with all checked it uses the
            // checked background and blue text, and anything between uses the checked background
            // and white text. A room with nothing countable has 0 and 0, so it takes the first
            // branch.
            if (countCheck == 0) {
                bleNum.setBackgroundResource(R.drawable.bg_dev_nums)
                bleNum.setTextColor(Color.WHITE)
            } else if (countCheck == countAll) {
                bleNum.setBackgroundResource(R.drawable.bg_dev_nums_check)
                bleNum.setTextColor(
                    ContextCompat.getColor(bleNum.context, R.color.txtBlue)
                )
            } else {
                bleNum.setBackgroundResource(R.drawable.bg_dev_nums_check)
                bleNum.setTextColor(Color.WHITE)
            }
        }
    }
}
