/*
 * An ItemTouchHelper callback that lets a BaseQuickAdapter list be reordered by dragging, with
 * swiping turned off. onSelectedChanged records the start position and enlarges the dragged view.
 * onMove shifts the item through adapter.data each time the drag crosses a position. clearView
 * restores the view's size, compares the final position with the start, and passes the moved item
 * and its new neighbour to the subclass's onTouchComplete.
 */
package com.calbenor.ble.mgsmart.utils.view

import android.util.Log
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.calbenor.ble.mgsmart.utils.AppCommUtil
import java.util.Collections

abstract class ItemDragTouchCallback<T, VH: BaseViewHolder> (var adapter: BaseQuickAdapter<T, VH>) : ItemTouchHelper.Callback() {

    /**
     * Set in onSelectedChanged and read in clearView. The locals in onMove with the same names
     * shadow these fields.
     */
    private var fromIndex = -1
    private var toIndex = -1
    private var dragItem : View? = null

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        Log.e("hsjkkk","getMovementFlags()")
        //GridLayoutManager 时允许上下左右拖拽，否则只允许上下拖拽
        return if (recyclerView.layoutManager is GridLayoutManager)
            // The swipe flags are 0, so ItemTouchHelper does not start swipes and onSwiped only
            // logs.
            makeMovementFlags(
                    ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT,
                    0) else makeMovementFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN,0)
    }

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {

        val fromIndex = viewHolder.adapterPosition
        val toIndex = target.adapterPosition

        Log.e("hsjkkk","onMove() $fromIndex $toIndex")
        //如果当前位置小于需要拖动到的位置，则用for循环 将对应位置数据 依次往后交换一位
        if (fromIndex < toIndex) {
            for (i in fromIndex until toIndex) {
                Collections.swap(adapter.data, i, i+1)
            }
        } else {
            //反之，则用for循环 将对应位置数据 依次往前交换一位
            if (fromIndex >= toIndex+1) {
                // Moving from 4 to 1 swaps (4,3), (3,2) and (2,1). When the indices are equal,
                // nothing is swapped.
                for (i in fromIndex downTo toIndex+1) {
                    Collections.swap(adapter.data, i, i-1)
                }
            }
        }

        // The adapter is notified after adapter.data is reordered, so the rows match the list.
        adapter.notifyItemMoved(fromIndex, toIndex)

        return true
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        Log.e("hsjkkk","拖拽完成 方向"+direction)
    }

    override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
        super.onSelectedChanged(viewHolder, actionState)
        Log.e("hsjkkk","onSelectedChanged()")
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            //每次拖拽开始的时候   这是到 fromIndex，拖拽完成是通过跟此处进行对比 来判断是往前还是往后移位置的
            fromIndex = viewHolder?.adapterPosition ?: -1
            dragItem = viewHolder?.itemView
            //开始拖拽的时候震动一下
            AppCommUtil.vibrate(10)
            dragItem?.scaleX = 1.04f
            dragItem?.scaleY = 1.04f
        }
    }

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        super.clearView(recyclerView, viewHolder)
        dragItem?.scaleX = 1f
        dragItem?.scaleY = 1f
        Log.e("hsjkkk","clearView()")
        // The dragged holder's position after the drop is the final index of the moved item.
        toIndex = viewHolder.adapterPosition
        if (toIndex >= 0 && adapter.data.size > toIndex) {
            val item1: T? = adapter.data[toIndex]
            var item2: T? = null
            // When the item moved up, its neighbour is the item now after it. When it moved down,
            // the neighbour is the item before it. Example: dragging from 5 to 2 pairs the item
            // with index 3. Equal indices leave item2 null, so onTouchComplete is not called.
            if (fromIndex > toIndex && adapter.data.size > toIndex+1) {
                item2 = adapter.data[toIndex + 1]
            } else if (fromIndex < toIndex && adapter.data.size > toIndex -1) {
                item2 = adapter.data[toIndex - 1]
            }
            if (item1 != null && item2 != null) {
                onTouchComplete(item1, item2)
            }
        }
    }

    /**
     * fromItem is the dragged item and replaceItem is the neighbour chosen in clearView.
     */
    abstract fun onTouchComplete(fromItem: T, replaceItem: T)
}
