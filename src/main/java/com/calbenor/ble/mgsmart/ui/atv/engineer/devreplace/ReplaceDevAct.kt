/*
 * Drives the screen where an engineer swaps an existing mesh device for a new one. The old device
 * arrives in the launching intent under "device", and the presenter fetches its full info, which
 * comes back through onOldDevInfoReceiver. The new device is picked in ChoiceNewDeviceAtv and
 * returned through onActivityResult under "newDevice". The replace button needs both values, then
 * asks for confirmation and a password before calling replaceInNet. The presenter reads the
 * current selection through the getter overrides, and a server success opens a progress dialog
 * whose callback finishes this flow.
 */
package com.calbenor.ble.mgsmart.ui.atv.engineer.devreplace

import android.app.Activity
import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ClickUtils
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseBleActivity
import com.calbenor.ble.mgsmart.entity.app.DevAllInfoBean
import com.calbenor.ble.mgsmart.entity.app.IControl
import com.calbenor.ble.mgsmart.entity.app.MGDeviceBean
import com.calbenor.ble.mgsmart.mvp.iv.atv.IReplaceDev
import com.calbenor.ble.mgsmart.mvp.presenter.atv.ReplaceDevPresenter
import com.calbenor.ble.mgsmart.ui.custom.GradientTextView
import com.calbenor.ble.mgsmart.ui.custom.ItemDeviceView
import com.calbenor.ble.mgsmart.ui.dialog.AddReplaceDevDialog
import com.calbenor.ble.mgsmart.ui.dialog.HintDialog
import com.calbenor.ble.mgsmart.ui.dialog.InputPasswordDialog
import com.calbenor.ble.mgsmart.ui.dialog.ReplaceDevProgressDialog

class ReplaceDevAct : BaseBleActivity<IReplaceDev, ReplaceDevPresenter>(), IReplaceDev {
    /**
     * Used both as the request code when launching the chooser and as the value matched in
     * onActivityResult, not as a result code.
     */
    val RESULT_CODE_CHOICE_DEVICE: Int = 1001
    private var mAddDialog: AddReplaceDevDialog? = null
    private lateinit var mOldDevice: MGDeviceBean
    private var mNewDevice: MGDeviceBean? = null
    private var mOldDevInfo: DevAllInfoBean? = null
    override fun initPresenter(): ReplaceDevPresenter = ReplaceDevPresenter()
    override fun meshConnectLoading(): Boolean = true
    override fun initLayoutAfter(savedInstanceState: Bundle?) {
        findViewById<GradientTextView>(R.id.tvTitle).text = "设备替换"
        findViewById<TextView>(R.id.tvMenu).text = "替换"
        findViewById<RelativeLayout>(R.id.btnRight).visibility = View.VISIBLE
        // Global debouncing ignores rapid repeated taps, so one tap cannot open two dialogs or two
        // chooser screens.
        ClickUtils.applyGlobalDebouncing(
            arrayOf<View>(
                findViewById<ImageView>(R.id.tvBack),
                findViewById<TextView>(R.id.tvMenu),
                findViewById<CardView>(R.id.cvAdd)
            ), object : View.OnClickListener {
                override fun onClick(view: View) {
                    when (view.id) {
                        com.calbenor.ble.mghome.pad.R.id.tvBack -> finish()
                        com.calbenor.ble.mghome.pad.R.id.tvMenu -> {
                            // Checks run in order: with no new device the elvis branch shows the
                            // "select first" error. With a new device but no old info, the return
                            // leaves onClick before any dialog opens.
                            mNewDevice?.let {
                                if (mOldDevInfo == null) {
                                    showErr("旧设备信息获取失败，请重新选择");
                                    return
                                }
                                HintDialog(this@ReplaceDevAct)
                                    .setMessage("您即将进行设备替换操作，是否继续？")
                                    .setIconState(HintDialog.State.Wrong)
                                    .setLeftBtnText("取消")
                                    .setRightBtnText("替换")
                                    .setSureCallback {
                                        // The password dialog only triggers replaceInNet, and the
                                        // presenter pulls the old and new devices back through the
                                        // getters.
                                        InputPasswordDialog(this@ReplaceDevAct)
                                            .setPswDialogCallBack { mPresenter.replaceInNet() }.show()
                                    }.setCancelCallback {

                                    }.show()
                            } ?: showErr("请先选择新设备")
                        }
                        com.calbenor.ble.mghome.pad.R.id.cvAdd -> {
                            ActivityUtils.startActivityForResult(
                                this@ReplaceDevAct,
                                Intent(mContext(), ChoiceNewDeviceAtv::class.java).apply {
                                    // The chooser receives the old device under the same "device"
                                    // key this activity was started with.
                                    putExtra("device", mOldDevice)
                                },
                                RESULT_CODE_CHOICE_DEVICE
                            )
                        }
                    }
                }

            }
        )
        // Assigned after the click listeners are registered, which works because those listeners
        // read mOldDevice only when clicked. The cast throws if the extra is absent or of another
        // type.
        mOldDevice = intent.getSerializableExtra("device") as MGDeviceBean
        findViewById<ItemDeviceView>(R.id.devOld).setDevice(mOldDevice, 0)
        // cvNew and cvAdd are kept mutually exclusive: the add card shows while nothing is
        // selected, the new-device card once something is.
        findViewById<CardView>(R.id.cvNew).visibility = View.GONE
        findViewById<ItemDeviceView>(R.id.devNew).needDel = true
        findViewById<ItemDeviceView>(R.id.devNew).editState = true
        findViewById<ItemDeviceView>(R.id.devNew).selectType = 0
        findViewById<ItemDeviceView>(R.id.devNew).setCallback(object : ItemDeviceView.OnItemViewClickCallBack {
            override fun onViewClick(view: View, position: Int, bean: IControl?) {
                // Deleting clears the selection and swaps the cards back, so the replace button
                // again reports that no new device is chosen.
                if (view.id == com.calbenor.ble.mghome.pad.R.id.btnDel) {
                    this@ReplaceDevAct.mNewDevice = null
                    findViewById<CardView>(R.id.cvNew).visibility = View.GONE
                    findViewById<CardView>(R.id.cvAdd).visibility = View.VISIBLE
                }
            }
        }
        )
        // Requested last in setup. Until onOldDevInfoReceiver fires, mOldDevInfo stays null and
        // replacement is refused.
        mPresenter.getOldDevInfo()
    }

    override fun onDeviceAddStatus(device: String?, status: Int) {
        super.onDeviceAddStatus(device, status)
        // Every add-status event makes the presenter reconnect the mesh, whatever the status
        // value.
        mPresenter.reConnectMesh()
    }

    override fun onConnectComplete() {
        super.onConnectComplete()
    }

    override fun getNewDevice(): MGDeviceBean? = mNewDevice

    override fun getOldDevice(): MGDeviceBean = mOldDevice
    override fun getOldDevInfo(): DevAllInfoBean? = mOldDevInfo

    override fun onDiscoverableDeviceFound(
        dev: BluetoothDevice?,
        rssi: Int,
        cidPid: Int,
        level: Int,
        apperance: Int
    ) {
        super.onDiscoverableDeviceFound(dev, rssi, cidPid, level, apperance)
        // Wraps only the address and RSSI. A null device gives a bean with a null address, and
        // nothing is added while mAddDialog is null.
        mAddDialog?.addDevice(MGDeviceBean(dev?.address, rssi))
    }

    override fun onOnoffStatus(srcType: Byte, addr: ByteArray?, unitIndex: Byte, onoff: Byte) {
        super.onOnoffStatus(srcType, addr, unitIndex, onoff)
        // View updates are posted to the UI thread. Any on/off report resets the cached bean on
        // both devices and rebinds their rows, regardless of which address sent it.
        runOnUiThread {
            mOldDevice.setDeviceBean(null)
            findViewById<ItemDeviceView>(R.id.devOld).setDevice(mOldDevice, 0)
            mNewDevice?.let {
                it.setDeviceBean(null)
                findViewById<ItemDeviceView>(R.id.devNew).setDevice(it, 0)
            }
        }
    }

    override fun setLayoutId(): Int = R.layout.atv_replace_dev
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results are ignored, so any previous selection and card state stay
        // as they were.
        if (resultCode == Activity.RESULT_OK) when (requestCode) {
            RESULT_CODE_CHOICE_DEVICE -> {
                mNewDevice = data?.getSerializableExtra("newDevice") as MGDeviceBean?
                mNewDevice?.let {
                    findViewById<CardView>(R.id.cvNew).visibility = View.VISIBLE
                    findViewById<CardView>(R.id.cvAdd).visibility = View.GONE
                    findViewById<ItemDeviceView>(R.id.devNew).setDevice(it, 0)
                }
            }
        }
    }

    override fun onOldDevInfoReceiver(info: DevAllInfoBean) {
        this@ReplaceDevAct.mOldDevInfo = info
    }

    override fun onServerReplaceSuccess() {
        val dialog = ReplaceDevProgressDialog(this)
        // The progress dialog appears only when both the old info and the new device are present.
        // Otherwise this callback does nothing visible.
        mOldDevInfo?.let {
            mNewDevice?.let { dev ->
                dialog.setData(dev, it)
                dialog.setCallback {
                    onReplaceSuccess()
                }
                dialog.show()
            }
        }
    }

    override
    fun onReplaceSuccess() {
        // Also closes the old-device chooser screen, so finishing this one does not land the user
        // back on it.
        ActivityUtils.finishActivity(ChoiceOldDeviceAtv::class.java)
        finish()
    }
}
