/*
 * Lists floors for single choice and hands the checked one to a callback on confirm. setData
 * copies the given floors into floorList, which the adapter displays, after clearing every check
 * flag. Tapping a row toggles it, and checking one row unchecks all others. Confirm requires a
 * checked floor, calls the callback if one was set, then dismisses.
 */
package com.calbenor.ble.mgsmart.ui.dialog

import android.content.Context
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ClickUtils
import com.blankj.utilcode.util.ToastUtils
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseDialog
import com.calbenor.ble.mgsmart.entity.app.FloorBean
import com.calbenor.ble.mgsmart.ui.adapter.dlg.FloorNameAdapter
import com.calbenor.ble.mgsmart.ui.custom.EmptyView

class FloorSelectorDialog(context: Context) : BaseDialog(context, R.style.BaseDialogNoBgStyle) {

    private lateinit var callback: (floor: FloorBean) -> Unit
    private val adapter = FloorNameAdapter()
    /**
     * Handed to the adapter through setNewInstance and changed in place by setData, so the adapter
     * is refreshed with notifyDataSetChanged instead of being given a new list.
     */
    private val floorList = mutableListOf<FloorBean>()

    override fun initAfter() {
        findViewById<RecyclerView>(R.id.mRecycler).apply {
            adapter = this@FloorSelectorDialog.adapter
            this@FloorSelectorDialog.adapter.setEmptyView(EmptyView(mView.context).setHint("暂无其它楼层"))
            this@FloorSelectorDialog.adapter.setNewInstance(floorList)
            this@FloorSelectorDialog.adapter.setOnItemClickListener { adapter, view, position ->
                if (floorList.size > position) {
                    val floor = floorList[position]
                    // Tapping the checked floor leaves none checked. Tapping another clears every
                    // flag first, so at most one floor is checked at a time.
                    if (floor.check) {
                        floor.check = false
                        this@FloorSelectorDialog.adapter.notifyDataSetChanged()
                    } else {
                        floorList.forEach {
                            it.check = false
                        }
                        floor.check = true
                        this@FloorSelectorDialog.adapter.notifyDataSetChanged()
                    }
                }
            }
        }

        ClickUtils.applyGlobalDebouncing(
            arrayOf(
                findViewById<Button>(R.id.btnCancel),
                findViewById<Button>(R.id.btnSure)
            )
        ) {
            when (it.id) {
                //取消
                R.id.btnCancel -> dismiss()

                //保存
                R.id.btnSure -> {
                    // Picks the single floor left checked by the tap handler; with nothing
                    // checked, a toast is shown and the dialog stays open.
                    val floor = floorList.firstOrNull { floor -> floor.check }
                    if (floor == null) {
                        ToastUtils.showShort("请选择一个楼层")
                        return@applyGlobalDebouncing
                    }
                    // The callback is optional here; without setCallback, confirm just closes the
                    // dialog.
                    if (::callback.isInitialized) {
                        callback.invoke(floor)
                    }
                    dismiss()
                }
            }
        }
    }

    fun setData(list: List<FloorBean>): FloorSelectorDialog {
        // The flags are reset on the caller's own FloorBean objects, so any earlier selection on
        // them is lost.
        list.forEach {
            it.check = false
        }
        floorList.clear()
        floorList.addAll(list)
        adapter.notifyDataSetChanged()
        return this
    }

    fun setCallback(callback: (floor: FloorBean) -> Unit): FloorSelectorDialog {
        this.callback = callback
        return this
    }

    override fun initLayout(): Int = R.layout.dialog_floor_selector
}
