/*
 * Works as a single-choice device picker: devices added through addDevice are listed, with an
 * empty-state hint when there are none. Tapping one passes it to callbackSign and closes the
 * dialog. The only button is Exit, which dismisses without a choice. isAdd records whether a
 * device was picked, and reset() clears it and the list so the dialog can be shown again.
 */
package com.calbenor.ble.mgsmart.ui.dialog

import android.content.Context
import android.widget.Button

import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ClickUtils
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseDialog
import com.calbenor.ble.mgsmart.entity.app.MGDeviceBean
import com.calbenor.ble.mgsmart.ui.adapter.dlg.AddDeviceAdapter
import com.calbenor.ble.mgsmart.ui.custom.EmptyView

class AddReplaceDevDialog (context: Context) : BaseDialog(context, R.style.BaseDialogNoBgStyle) {
    private lateinit var callbackSign: (MGDeviceBean) -> Unit
    /**
     * Set only by a row tap; it stays false when the dialog is closed with Exit.
     */
    private var isAdd = false
    private val adapter = AddDeviceAdapter()
    private val deviceList = mutableListOf<MGDeviceBean>()

    fun setCallbackSign(callback: (MGDeviceBean) -> Unit) {
        this.callbackSign = callback
    }

    override fun initLayout() = R.layout.dialog_add_replace_device

    fun reset() {
        isAdd = false
        deviceList.clear()
        adapter.notifyDataSetChanged()
    }

    fun isAdd() = isAdd
    override fun initAfter() {
        findViewById<RecyclerView>(R.id.mRecycler).apply {
            adapter = this@AddReplaceDevDialog.adapter
            this@AddReplaceDevDialog.adapter.setEmptyView(EmptyView(this@AddReplaceDevDialog.context).setHint("暂无可添加设备"))
            this@AddReplaceDevDialog.adapter.setNewInstance(deviceList)
        }
        ClickUtils.applyGlobalDebouncing(arrayOf(findViewById<Button>(R.id.btnExit))) {
            when (it.id) {
                R.id.btnExit -> {
                    dismiss()
                }
                else -> {}
            }
        }
        adapter.setOnItemClickListener { _, view, position ->
            if (deviceList.size > position) {
                val device = deviceList[position]
                isAdd = true
                // Without a registered callback the tap still marks isAdd and closes the dialog.
                if (this::callbackSign.isInitialized) callbackSign.invoke(device)
                dismiss()
            }
        }
    }


    /**
     * Serializes addDevice on the dialog instance, so the check-then-add below runs as one step
     * per call.
     */
    @Synchronized
    fun addDevice(device: MGDeviceBean) {
        // A device whose address is already listed is ignored.
        val originalDevice = deviceList.find { it.address == device.address }
        if (originalDevice != null) return
        adapter.addData(device)
    }

}
