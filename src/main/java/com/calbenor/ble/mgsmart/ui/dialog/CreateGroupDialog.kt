/*
 * Collects a name and a device type for a new group and hands both to the callback set with
 * setCallback. Only lights and curtains are offered, and tapping one stores it as the adapter's
 * selected type. Confirm trims the name and rejects an empty result with a toast, leaving the
 * dialog open. Otherwise it calls the callback and then dismisses.
 */
package com.calbenor.ble.mgsmart.ui.dialog

import android.content.Context
import android.text.TextUtils
import com.blankj.utilcode.util.ClickUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.ToastUtils
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseDialog
import com.calbenor.ble.mgsmart.entity.app.DeviceType
import com.calbenor.ble.mgsmart.ui.adapter.dlg.DevTypeNameAdapter
import kotlinx.android.synthetic.main.dialog_create_group.*

class CreateGroupDialog(context: Context) :
        BaseDialog(context, R.style.BaseDialogNoBgStyle) {
    private val adapter = DevTypeNameAdapter()
    private lateinit var callback: (name: String, type: DeviceType) -> Unit
    override fun initLayout(): Int = R.layout.dialog_create_group

    override fun initAfter() {
        tagRecycler.adapter = adapter
        val list = mutableListOf<DeviceType>()
        // only lights and curtains can be grouped
        val devList = DeviceType.values().filter {
            (it == DeviceType.light) || (it == DeviceType.curtain)
        }
        list.addAll(devList)
        adapter.setNewInstance(list)

        // The selection is kept in the adapter's selectType, and the whole list is redrawn so
        // every row is bound again against the new choice.
        adapter.setOnItemClickListener { _, _, position ->
            val item = adapter.getItem(position)
            adapter.selectType = item
            adapter.notifyDataSetChanged()
        }
        ClickUtils.applyGlobalDebouncing(arrayOf(btnCancel, btnSure)) {
            val id = it.id
            when (id) {
                R.id.btnCancel -> {
                    dismiss()
                }
                R.id.btnSure -> {
                    val name = edtName.text.toString()
                    // Because of the trim, "  Hall " is passed on as "Hall" and a name made only
                    // of spaces is rejected.
                    val txt = name.trim()
                    if (TextUtils.isEmpty(txt)) {
                        ToastUtils.showShort("请输入群组名称")
                        return@applyGlobalDebouncing
                    }
                    // With no callback set, confirming only closes the dialog.
                    if (this::callback.isInitialized) callback(txt, adapter.selectType)
                    dismiss()
                }
            }
        }
    }

    fun setCallback(callback: (name: String, type: DeviceType) -> Unit) {
        this.callback = callback
    }

    // Both buttons end up here, so the typed name is cleared and the keyboard hidden whenever the
    // dialog closes.
    override fun dismiss() {
        edtName.text.clear()
        KeyboardUtils.hideSoftInput(this.edtName)
        super.dismiss()
    }
}
