/*
 * Shows a dialog that lists the functions a panel button can be bound to, builds that list from
 * the node it is given, and reports the entry the user picks. setData clears the shared list and
 * refills it according to the kind of node. initAfter attaches the adapter, wires debounced Cancel
 * and Sure buttons and item taps, and hands the list to the adapter. The current choice lives in
 * the adapter's selectType: a tap sets it, and Sure passes it to the sure callback.
 */
package com.calbenor.ble.mgsmart.ui.dialog

import android.content.Context
import android.widget.Button
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ClickUtils
import com.chad.library.adapter.base.entity.node.BaseNode
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseDialog
import com.calbenor.ble.mgsmart.entity.app.DeviceType
import com.calbenor.ble.mgsmart.entity.app.GroupBean
import com.calbenor.ble.mgsmart.entity.app.MGDeviceBean
import com.calbenor.ble.mgsmart.entity.app.PanelBtnFuncBean
import com.calbenor.ble.mgsmart.ui.adapter.dlg.PanelBtnFuncAdapter

/**
 * @description 面板按键功能
 *
 */
class PanelBtnFuncDlg(mContext: Context) : BaseDialog(mContext, R.style.BaseDialogNoBgStyle) {
    /**
     * Optional, like cancelCallBack: each is checked with isInitialized before use, so without a
     * callback the buttons just close the dialog.
     */
    private lateinit var sureCallBack: (PanelBtnFuncBean) -> Unit
    private lateinit var cancelCallBack: () -> Unit

    private val adapter = PanelBtnFuncAdapter()
    private val list = mutableListOf<PanelBtnFuncBean>()
    /**
     * Kept so that a title set before the layout exists can still be applied in initAfter.
     */
    private var title = ""

    override fun initAfter() {
        val mRecycler = findViewById<RecyclerView>(R.id.mRecycler)
        mRecycler.adapter = adapter
        // Both buttons dismiss the dialog first and only then notify the matching callback.
        ClickUtils.applyGlobalDebouncing(arrayOf(findViewById<Button>(R.id.btnCancel), findViewById<Button>(R.id.btnSure))) {
            when (it.id) {
                com.calbenor.ble.mghome.pad.R.id.btnCancel -> {
                    dismiss()
                    if (this::cancelCallBack.isInitialized) cancelCallBack.invoke()
                }
                com.calbenor.ble.mghome.pad.R.id.btnSure -> {
                    dismiss()
                    if (this::sureCallBack.isInitialized)
                        // If nothing was selected, the elvis return leaves the lambda after
                        // dismissing, so the sure callback is not invoked.
                        sureCallBack.invoke(adapter.selectType ?: return@applyGlobalDebouncing)
                }
            }
        }
        // Single choice: a tap stores the tapped bean as selectType and refreshes every row so
        // they reflect the new choice.
        adapter.setOnItemClickListener { _, _, i ->
            adapter.selectType = adapter.data[i]
            adapter.notifyDataSetChanged()
        }
        // The list filled by setData is handed to the adapter here, so setData can run before the
        // dialog is shown.
        adapter.setNewInstance(list)
        findViewById<TextView>(R.id.tvInfo).text = title;
    }

    /**
     * 绑定分类时：
     * type 0-设备
     * type 1-分组
     */
    fun setData(btnType: Int, note: BaseNode) {
        list.clear()
        // Clears the previous choice so that it cannot carry over into a newly built list.
        adapter.selectType = null
        if (btnType == 0) {
            initDevFunc(note)
        } else {
            // Any btnType other than 0 takes the group path, which needs note to be a GroupBean;
            // any other node makes this cast throw ClassCastException.
            initRoomFunc((note as GroupBean).groupType)
        }
        adapter.notifyDataSetChanged()
    }

    fun setTitle(title: String) {
        this.title = title;
        // While the view cannot be found yet, only the field is stored, and initAfter applies it
        // later.
        if (findViewById<TextView>(R.id.tvInfo) != null)
            findViewById<TextView>(R.id.tvInfo).text = title;
    }

    override fun initLayout(): Int = R.layout.dialog_panel_choose_func

    fun setSureCallback(callback: (PanelBtnFuncBean) -> Unit) {
        this.sureCallBack = callback
    }

    fun setCancelCallback(callback: () -> Unit) {
        this.cancelCallBack = callback
    }

    /**
     * A GroupBean gets group entries (second argument 1), chosen by its groupType. Any other node
     * must be an MGDeviceBean and gets device entries (second argument 0), chosen by its product's
     * device type. Types without entries, sensor included, add nothing, which leaves the list
     * empty.
     */
    private fun initDevFunc(note: BaseNode) {
        when (note) {
            is GroupBean -> {
                when (note.groupType) {
                    DeviceType.light -> {
                        list.add(PanelBtnFuncBean("开", 1, 1, 0))
                        list.add(PanelBtnFuncBean("关", 1, 2, 0))
                        list.add(PanelBtnFuncBean("开/关", 1, 3, 0))
                        list.add(PanelBtnFuncBean("亮度递增", 1, 5, 6553))
                        list.add(PanelBtnFuncBean("色温切换", 1, 13, 6553))
                    }
                    DeviceType.curtain -> {
                        list.add(PanelBtnFuncBean("开", 1, 17, 65535))
                        list.add(PanelBtnFuncBean("关", 1, 15, 0))
                        list.add(PanelBtnFuncBean("开/关", 1, 16, 0))
                    }
                    DeviceType.sensor -> {
                    }
                    else -> {}
                }
            }
            else -> {
                when ((note as MGDeviceBean).productAttr.deviceType) {
                    DeviceType.light -> {
                        list.add(PanelBtnFuncBean("开", 0, 1, 0))
                        list.add(PanelBtnFuncBean("关", 0, 2, 0))
                        list.add(PanelBtnFuncBean("开/关", 0, 3, 0))
                        // The extra entries depend on the product's flags. For example, a light
                        // with isCanLevel true and isCanTemp false gets four entries.
                        if (note.productAttr.isCanLevel)
                            list.add(PanelBtnFuncBean("亮度递增", 0, 5, 6553))
                        if (note.productAttr.isCanTemp)
                            list.add(PanelBtnFuncBean("色温渐变", 0, 13, 6553))
                    }
                    DeviceType.panel -> {
                        list.add(PanelBtnFuncBean("开", 0, 1, 0))
                        list.add(PanelBtnFuncBean("关", 0, 2, 0))
                        list.add(PanelBtnFuncBean("开/关", 0, 3, 0))
                    }
                    DeviceType.curtain -> {
                        list.add(PanelBtnFuncBean("开", 0, 17, 65535))
                        list.add(PanelBtnFuncBean("关", 0, 15, 65535))
                        list.add(PanelBtnFuncBean("开/关", 0, 16, 0))
                    }
                    else -> {}
                }
            }
        }
    }

    /**
     * Light and curtain groups get entries that carry their DeviceType. Every other group type
     * falls back to three entries that act on the whole room.
     */
    private fun initRoomFunc(deviceType: DeviceType) {
        when (deviceType) {
            DeviceType.light -> {
                list.add(PanelBtnFuncBean(DeviceType.light, "灯开", 1, 1, 0))
                list.add(PanelBtnFuncBean(DeviceType.light, "灯关", 1, 2, 0))
                list.add(PanelBtnFuncBean(DeviceType.light, "灯开/关", 1, 3, 0))
                list.add(PanelBtnFuncBean(DeviceType.light, "亮度递增", 1, 5, 6553))
                list.add(PanelBtnFuncBean(DeviceType.light, "色温渐变", 1, 13, 6553))
            }
            DeviceType.curtain -> {
                list.add(PanelBtnFuncBean(DeviceType.curtain, "窗帘开", 1, 17, 65535))
                list.add(PanelBtnFuncBean(DeviceType.curtain, "窗帘关", 1, 15, 65535))
                list.add(PanelBtnFuncBean(DeviceType.curtain, "窗帘开/关", 1, 16, 0))
            }
            else -> {
                list.add(PanelBtnFuncBean("房间设备全开", 1, 1, 0))
                list.add(PanelBtnFuncBean("房间设备全关", 1, 2, 0))
                list.add(PanelBtnFuncBean("房间设备开/关", 1, 3, 0))
            }
        }
    }

}
