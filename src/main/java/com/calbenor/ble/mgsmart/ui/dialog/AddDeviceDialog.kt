/*
 * Presents a list of discovered devices, with a hint when the list is empty, and reports the
 * user's choice through one of two optional callbacks. Devices arrive through addDevice, which
 * skips any whose address is already listed. Tapping a row passes that device to callbackSign,
 * while Enter calls callbackAll. Both paths set isAdd before dismissing, so isAdd() can tell a
 * choice from Exit, and reset() clears that flag and the list for reuse.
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

class AddDeviceDialog (context: Context) : BaseDialog(context, R.style.BaseDialogNoBgStyle) {
    private lateinit var callbackSign: (MGDeviceBean) -> Unit
    private lateinit var callbackAll: () -> Unit

    /**
     * True only after Enter or a row tap; closing with Exit leaves it false.
     */
    private var isAdd = false
    private val adapter = AddDeviceAdapter()
    private val deviceList = mutableListOf<MGDeviceBean>()

    fun setCallbackSign(callback: (MGDeviceBean) -> Unit) {
        this.callbackSign = callback
    }

    fun setCallbackAll(callback: () -> Unit) {
        this.callbackAll = callback
    }

    override fun initLayout(): Int = R.layout.dialog_add_device
    fun reset() {
        isAdd = false
        deviceList.clear()
        this.adapter.notifyDataSetChanged()
    }

    fun isAdd() = isAdd

    override fun initAfter() {
        findViewById<RecyclerView>(R.id.mRecycler).apply {
            adapter = this@AddDeviceDialog.adapter
            this@AddDeviceDialog.adapter.setEmptyView(EmptyView(this@AddDeviceDialog.context).setHint("暂无可添加设备"))
            // Hands deviceList to the adapter as its data set, after the empty view is in place.
            this@AddDeviceDialog.adapter.setNewInstance(deviceList)
        }
        ClickUtils.applyGlobalDebouncing(arrayOf(findViewById<Button>(R.id.btnEnter), findViewById<Button>(R.id.btnExit))) {
            when (it.id) {
                R.id.btnEnter -> {
                    isAdd = true
                    // Callbacks are lateinit and optional; the isInitialized check lets the dialog
                    // close without one instead of throwing.
                    if (this::callbackAll.isInitialized) callbackAll.invoke()
                    dismiss()
                }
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
                if (this::callbackSign.isInitialized) callbackSign.invoke(device)
                dismiss()
            }
        }
    }

    /**
     * Synchronized on the dialog instance, so two concurrent calls cannot both pass the address
     * check for the same device.
     */
    @Synchronized
    fun addDevice(device: MGDeviceBean) {
        // Duplicates are judged by address only, so a second bean with an already listed address
        // is dropped even if its other fields differ.
        val originalDevice = deviceList.find { it.address == device.address }
        if (originalDevice != null) return
        adapter.addData(device)
    }

}
