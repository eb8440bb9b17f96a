/*
 * Shows and edits the settings of one mesh panel device: two brightness sliders, a timer slider
 * and eight button tiles that each open PanelBtnSetAtv for one button. Panel values arrive either
 * from the presenter through setServicePanelData or from vendor mesh packets in
 * onVendorDataReceived, and both paths store them in paneData and redraw the views with initData.
 * Slider moves are sent to the device through MeshUtil while dragging. On release the values are
 * sent once more and passed to the presenter to be saved. Button configs arrive through
 * setSwitchConfig, fill switchConfigList and are drawn onto the eight PanelSwitchView tiles by
 * their btnIndex.
 */
package com.calbenor.ble.mgsmart.ui.atv.setting.panelset

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ClickUtils
import com.calbenor.ble.mghome.pad.R
import com.calbenor.ble.mgsmart.base.BaseBleActivity
import com.calbenor.ble.mgsmart.entity.app.MGDeviceBean
import com.calbenor.ble.mgsmart.entity.app.PanelDataBean
import com.calbenor.ble.mgsmart.entity.app.PanelSwitchConfigBean
import com.calbenor.ble.mgsmart.mvp.iv.atv.IPanelSet
import com.calbenor.ble.mgsmart.mvp.presenter.atv.PanelSetPresenter
import com.calbenor.ble.mgsmart.ui.custom.GradientTextView
import com.calbenor.ble.mgsmart.ui.custom.PanelSwitchView
import com.calbenor.ble.mgsmart.utils.AppCommUtil
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil
import com.ralrirex.connectedmesh.lib.util.Util
import java.io.Serializable

class PanelSetAtv : BaseBleActivity<IPanelSet, PanelSetPresenter>(), IPanelSet {

    /**
     * Set from the "device" intent extra in initLayoutAfter. Any click, slider or getDevice call
     * before that throws, because the property is lateinit.
     */
    private lateinit var device: MGDeviceBean
    /**
     * Stays null until the presenter or a vendor packet supplies panel values, so every use goes
     * through safe calls or a fallback.
     */
    private var paneData: PanelDataBean? = null
    /**
     * Holds button configs keyed by btnIndex 0..7. It is rebuilt as a whole by setSwitchConfig and
     * read by the tile click handler.
     */
    private val switchConfigList = ArrayList<PanelSwitchConfigBean>()

    override fun initPresenter(): PanelSetPresenter {
        return PanelSetPresenter()
    }

    override fun initLayoutAfter(savedInstanceState: Bundle?) {
        // The cast fails if the extra is missing or of another type, so callers must always pass a
        // MGDeviceBean under "device".
        device = intent.getSerializableExtra("device") as MGDeviceBean
        findViewById<SeekBar>(R.id.sbNormal).setOnSeekBarChangeListener(seekBarList)
        findViewById<SeekBar>(R.id.sbMovement).setOnSeekBarChangeListener(seekBarList)
        findViewById<SeekBar>(R.id.sbMovementTime).setOnSeekBarChangeListener(seekBarList)
        ClickUtils.applyGlobalDebouncing(arrayOf<View>(findViewById(R.id.tvBack))) { view ->
            when (view.id) {
                R.id.tvBack -> {
                    finish()
                }
            }
        }
        ClickUtils.applyGlobalDebouncing(
            arrayOf<View>(
                findViewById(R.id.tvSw1),
                findViewById(R.id.tvSw2),
                findViewById(R.id.tvSw3),
                findViewById(R.id.tvSw4),
                findViewById(R.id.tvSw5),
                findViewById(R.id.tvSw6),
                findViewById(R.id.tvSw7),
                findViewById(R.id.tvSw8)
            )
        ) { view ->
            AppCommUtil.vibrate()
            // Maps tile ids to button index 0..7. The else branch can't be reached with the eight
            // ids registered above, but it falls back to index 0.
            val index = when (view.id) {
                R.id.tvSw1 -> {
                    0
                }
                R.id.tvSw2 -> {
                    1
                }
                R.id.tvSw3 -> {
                    2
                }
                R.id.tvSw4 -> {
                    3
                }
                R.id.tvSw5 -> {
                    4
                }
                R.id.tvSw6 -> {
                    5
                }
                R.id.tvSw7 -> {
                    6
                }
                R.id.tvSw8 -> {
                    7
                }
                else -> {
                    0
                }
            }
            // Without deviceBean no mesh node is bound, so the button editor isn't opened.
            if (device.deviceBean == null) {
                showErr("设备已离线！")
            } else {
                val intent = Intent(this, PanelBtnSetAtv::class.java)
                // A button that has no saved config still opens the editor, with a fresh
                // PanelSwitchConfigBean carrying only this index.
                val swConfig =
                    switchConfigList.firstOrNull { it.btnIndex == index } ?: PanelSwitchConfigBean(
                        index
                    )
                intent.putExtra("swConfig", swConfig as Serializable)
                // paneData may still be null here, so "panelId" can be a null extra.
                intent.putExtra("panelId", paneData?.id as Serializable?)
                intent.putExtra("panelDev", device as Serializable)
                ActivityUtils.startActivity(intent)
            }
        }
        findViewById<PanelSwitchView>(R.id.tvSw1)
            .setText("1")
        findViewById<PanelSwitchView>(R.id.tvSw2)
            .setText("2")
        findViewById<PanelSwitchView>(R.id.tvSw3)
            .setText("3")
        findViewById<PanelSwitchView>(R.id.tvSw4)
            .setText("4")
        findViewById<PanelSwitchView>(R.id.tvSw5)
            .setText("5")
        findViewById<PanelSwitchView>(R.id.tvSw6)
            .setText("6")
        findViewById<PanelSwitchView>(R.id.tvSw7)
            .setText("7")
        findViewById<PanelSwitchView>(R.id.tvSw8)
            .setText("8")
        // paneData is normally still null at this point, so only the title is filled until panel
        // data arrives.
        initData()
        mPresenter.loadPanelData()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including the return from PanelBtnSetAtv, so the button tiles
        // reflect edits made there.
        mPresenter.getPanelConfig()
    }

    private fun initData() {
        findViewById<GradientTextView>(R.id.tvTitle).text = device.deviceName
        // All three sliders and their labels change together, and only when panel data exists.
        paneData?.apply {
            findViewById<SeekBar>(R.id.sbNormal).progress = sleepPercent
            findViewById<SeekBar>(R.id.sbMovement).progress = wakeUpPercent
            findViewById<SeekBar>(R.id.sbMovementTime).progress = wakeUpTimer
            findViewById<TextView>(R.id.tvNPercent).text = String.format("%s%%", sleepPercent)
            findViewById<TextView>(R.id.tvMPercent).text = String.format("%s%%", wakeUpPercent)
            findViewById<TextView>(R.id.tvTime).text = String.format("%s秒", wakeUpTimer)
        }
    }

    /**
     * Configs with a btnIndex outside 0..7 are ignored. Tiles with no matching config keep
     * whatever they showed before.
     */
    private fun initSwitchName() {
        switchConfigList.forEach {
            when (it.btnIndex) {
                0 -> {
                    findViewById<PanelSwitchView>(R.id.tvSw1)
                        .setData(it)
                }
                1 -> {
                    findViewById<PanelSwitchView>(R.id.tvSw2)
                        .setData(it)
                }
                2 -> {
                    findViewById<PanelSwitchView>(R.id.tvSw3)
                        .setData(it)
                }
                3 -> {
                    findViewById<PanelSwitchView>(R.id.tvSw4)
                        .setData(it)
                }
                4 -> {
                    findViewById<PanelSwitchView>(R.id.tvSw5)
                        .setData(it)
                }
                5 -> {
                    findViewById<PanelSwitchView>(R.id.tvSw6)
                        .setData(it)
                }
                6 -> {
                    findViewById<PanelSwitchView>(R.id.tvSw7)
                        .setData(it)
                }
                7 -> {
                    findViewById<PanelSwitchView>(R.id.tvSw8)
                        .setData(it)
                }
            }
        }
    }

    private fun comparisonSwitchConfig(
        index: Int,
        swTarget: Int,
        mac: String,
        unitIndex: Int?,
        swFun: Int?,
        sceneId: Int?,
        roomId: Int?
    ) {
    }

    /**
     * Shared by all three sliders. It sends live values while dragging and sends and saves final
     * values on release.
     */
    private val seekBarList = object : SeekBar.OnSeekBarChangeListener {
        // Time of the last live send. It gates sends to at most one per 50 ms across the three
        // sliders.
        private var lastTimer: Long = 0
        // These start values are read when the activity object is built, before paneData can be
        // set, so they begin at 0 and only become meaningful in onStartTrackingTouch.
        private var tempSleepLevel = paneData?.sleepLevel ?: 0
        private var tempWakeUpLevel = paneData?.wakeUpLevel ?: 0
        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            if (fromUser) {
                when (seekBar.id) {
                    R.id.sbNormal -> {
                        // The label is updated before the throttle check, so the text follows
                        // every step even when the send is skipped.
                        findViewById<TextView>(R.id.tvNPercent).text = String.format("%s%%", progress)
                        // A skipped step returns before lastTimer is refreshed, so the next step
                        // after 50 ms goes through.
                        if (System.currentTimeMillis() - lastTimer < 50) return
                        // While dragging, both level arguments carry this slider's value.
                        MeshUtil.getInstance()
                            .sendPanelLevel(device, percentToLevel(progress), percentToLevel(progress))
                    }
                    R.id.sbMovement -> {
                        findViewById<TextView>(R.id.tvMPercent).text = String.format("%s%%", progress)
                        if (System.currentTimeMillis() - lastTimer < 50) return
                        MeshUtil.getInstance()
                            .sendPanelLevel(device, percentToLevel(progress), percentToLevel(progress))
                    }
                    R.id.sbMovementTime -> {
                        findViewById<TextView>(R.id.tvTime).text = String.format("%s秒", progress)
                        if (System.currentTimeMillis() - lastTimer < 50) return
                        MeshUtil.getInstance().sendPanelTimer(device, progress)
                    }
                }
                lastTimer = System.currentTimeMillis()
            }
        }

        // Resetting lastTimer to 0 lets the first move of a new drag send at once. The level
        // snapshot gives the other level to keep when the drag ends.
        override fun onStartTrackingTouch(seekBar: SeekBar?) {
            lastTimer = 0L
            tempSleepLevel = paneData?.sleepLevel ?: 0
            tempWakeUpLevel = paneData?.wakeUpLevel ?: 0
        }

        override fun onStopTrackingTouch(seekBar: SeekBar?) {
            // The dragged slider's new level is sent together with the other level as it was when
            // the drag began, and is then written back into paneData.
            if (seekBar?.id == R.id.sbMovement) {
                MeshUtil.getInstance().sendPanelLevel(
                    device,
                    tempSleepLevel, percentToLevel(seekBar.progress)
                )
                paneData?.wakeUpLevel = percentToLevel(findViewById<SeekBar>(R.id.sbMovement).progress)
            } else if (seekBar?.id == R.id.sbNormal) {
                MeshUtil.getInstance().sendPanelLevel(
                    device,
                    percentToLevel(seekBar.progress), tempWakeUpLevel
                )
                paneData?.sleepLevel = percentToLevel(findViewById<SeekBar>(R.id.sbNormal).progress)
            } else if (seekBar?.id == R.id.sbMovementTime) {
                MeshUtil.getInstance().sendPanelTimer(device, seekBar.progress)
            }
            // Saves all three current slider values together, whichever slider was moved. A
            // missing panel id or keyLevel is sent as 0.
            mPresenter.updatePanelOption(
                paneData?.id ?: 0,
                percentToLevel(findViewById<SeekBar>(R.id.sbNormal).progress),
                percentToLevel(findViewById<SeekBar>(R.id.sbMovement).progress),
                findViewById<SeekBar>(R.id.sbMovementTime).progress,
                paneData?.keyLevel ?: 0
            )
        }
    }

    override fun onVendorDataReceived(
        srcType: Byte,
        addr: ByteArray?,
        opcode: Short,
        data: ByteArray?
    ) {
        super.onVendorDataReceived(srcType, addr, opcode, data)
        // Only vendor packets with this opcode are parsed. data must then be non-null, or the !!
        // below throws.
        if (opcode.toInt() == -32763) {
            var offset = 0
            //面板亮度及定时数据
            if (data!![offset].toInt() == 0x0B) {
                // After the type byte come four 16-bit fields at offsets 1, 3, 5 and 7. Each is
                // masked to 0..65535 so a high bit doesn't turn it negative.
                offset++
                val sleep: Int = Util.byte2short(data, offset).toInt() and 0xffff
                offset += 2
                val walk: Int = Util.byte2short(data, offset).toInt() and 0xffff
                offset += 2
                val keyLevel: Int = Util.byte2short(data, offset).toInt() and 0xffff
                offset += 2
                val over: Int = Util.byte2short(data, offset).toInt() and 0xffff
                // The first report creates paneData and shows it. Later reports only update the
                // stored fields and don't redraw the sliders.
                if (paneData == null) {
                    paneData = PanelDataBean().apply {
                        this.keyLevel = keyLevel
                        this.sleepLevel = sleep
                        this.wakeUpLevel = walk
                        this.wakeUpTimer = over
                    }
                    // initData touches views and the presenter sync follows the new data, so both
                    // are posted to the UI thread.
                    runOnUiThread {
                        initData()
                        mPresenter.syncPanelData()
                    }
                } else {
                    paneData?.keyLevel = keyLevel
                    paneData?.sleepLevel = sleep
                    paneData?.wakeUpLevel = walk
                    paneData?.wakeUpTimer = over
                }
            }
            // Checked separately from the branch above and always on byte 0, so offset is still 0
            // here when this branch matches.
            if (data[0].toInt() == 0x02) {
                offset++
                //mask
                val mask = data[offset++].toInt()
                // Each button record is 16 bytes: 3 index/type bytes, a 7-byte MAC, a 2-byte
                // action type and a 4-byte id. For example, a 34-byte packet leaves 32 bytes after
                // the header, which gives 2 records. A remainder that is not a multiple of 16
                // skips parsing altogether.
                if ((data.size - offset) % 16 == 0) {
                    val btnCount = (data.size - offset) / 16
                    val macTemp = ByteArray(7)
                    for (i in 0 until btnCount) {
                        val unitBoxIndex: Int = data[offset++].toInt()
                        val btnIndex: Int = data[offset++].toInt()
                        val controlTypeNew: Int = data[offset++].toInt()
                        //mac
                        System.arraycopy(data, offset, macTemp, 0, 7)
                        offset += 7
                        //actionData
                        val actType: Int = Util.byte2short(data, offset).toInt()
                        offset += 2
                        val rId: Int = Util.byte2int(data, offset)
                        offset += 4
                        // Records with control type 0 and an all-zero MAC are treated as buttons
                        // with no configuration.
                        if (controlTypeNew == 0 && Util.byte2HexStr(macTemp) == "00000000000000") {
                            //没有配置数据
                            val savedSwitchConfig = PanelSwitchConfigBean(i)
                        }

                    }
                }
            }
        }
    }

    /**
     * Scales 0..100 to 0..0xFFFF with integer division. For example, 50 becomes 50*65535/100 =
     * 32767 and 100 becomes 65535.
     */
    private fun percentToLevel(percent: Int): Int {
        val level = percent * 0xFFFF / 100
        return level
    }

    override fun getDevice(): MGDeviceBean {
        return device
    }

    /**
     * When no data has arrived, a new empty bean is returned each time. It is not stored in
     * paneData.
     */
    override fun getPanelData(): PanelDataBean {
        return paneData ?: PanelDataBean()
    }

    override fun setServicePanelData(panelData: PanelDataBean) {
        paneData = panelData
        // Data that is all zero is stored but is neither pushed to the device nor shown, so the
        // sliders keep their current positions.
        if (panelData.sleepLevel != 0 || panelData.wakeUpLevel != 0 || panelData.wakeUpTimer != 0) {
            MeshUtil.getInstance()
                .sendPanelLevel(device, panelData.sleepLevel, panelData.wakeUpLevel)
            MeshUtil.getInstance().sendPanelTimer(device, panelData.wakeUpTimer)
            initData()
        }
    }

    override fun setLayoutId(): Int {
        return R.layout.atv_panel_setting
    }

    /**
     * Replaces the whole list rather than merging, then redraws the tiles from it.
     */
    override fun setSwitchConfig(configs: List<PanelSwitchConfigBean>) {
        switchConfigList.clear()
        switchConfigList.addAll(configs)
        initSwitchName()
    }

}
