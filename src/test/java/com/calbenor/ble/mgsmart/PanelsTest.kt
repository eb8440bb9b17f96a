package com.calbenor.ble.mgsmart

import androidx.recyclerview.widget.RecyclerView
import com.calbenor.ble.mgsmart.entity.app.MGDeviceBean
import com.calbenor.ble.mgsmart.entity.app.PanelDataBean
import com.calbenor.ble.mgsmart.model.bc.PanelModel
import com.calbenor.ble.mgsmart.ui.atv.setting.panelset.PanelBtnSetAtv
import com.calbenor.ble.mgsmart.ui.atv.setting.panelset.PanelListAtv
import com.calbenor.ble.mgsmart.ui.atv.setting.panelset.PanelSetAtv
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil
import com.chad.library.adapter.base.BaseQuickAdapter
import com.ralrirex.connectedmesh.lib.util.Util
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.device.MeshDevice
import java.util.concurrent.TimeUnit

/**
 * The panels job from the start: settings, the panel list, the panel's settings read from the panel and kept on
 * the server on the first visit, then button 1 bound to the light (on) and button 2 to a scene: the panel is told
 * each binding and the server keeps both. A function tapped for the other light and cancelled is not bound to the
 * light picked next when Sure is pressed with no function chosen.
 */
@RunWith(RobolectricTestRunner::class)
class PanelsTest {

    @After
    fun leave() = MeshUtil.getInstance().exitMesh()

    private fun frame(panel: MeshDevice) = Util.byte2HexStr_haspace(panel.frames.poll(3, TimeUnit.SECONDS))

    /** Opens the screen of the button (view id) from the panel set screen, with its list of devices or scenes. */
    private fun button(set: PanelSetAtv, id: Int): Pair<PanelBtnSetAtv, RecyclerView> {
        ToSettings.backTo(set)
        HomeRun.tap(set, id)
        val btn = AppRun.next(PanelBtnSetAtv::class.java)
        return btn to btn.findViewById(R.id.mRecyclerRight)
    }

    private fun data(list: RecyclerView) = (list.adapter as BaseQuickAdapter<*, *>).data

    @Test
    fun firstVisitBindsButtonsToLightAndScene() {
        val light = MeshDevice("F0:AC:D7:00:09:01", 1, 1, 0x00010091)
        val lamp = MeshDevice("F0:AC:D7:00:09:02", 1, 1, 0x00010092)
        val panel = MeshDevice("F0:AC:D7:00:09:05", 5, 1, 0x00010095)
        val user = ToSettings.toUserInfo("13900000091", light to 1, lamp to 1, panel to 5)
        val floors = (ToSettings.post("device/selectMap", mapOf("meshId" to ToSettings.meshId))["data"] as Map<*, *>)["floorList"] as List<*>
        val room = ((floors[0] as Map<*, *>)["roomList"] as List<*>)[0] as Map<*, *>
        ToSettings.post("scene/save", mapOf("scene" to mapOf("meshId" to ToSettings.meshId, "sceneName" to "Night"),
            "roomList" to listOf(mapOf("id" to room["id"]))))
        val settings = ToSettings.toSettings(user, 3)
        ToSettings.tapRow(settings.findViewById(R.id.mRecycler), 4)
        val list = AppRun.next(PanelListAtv::class.java)
        panel.frames.clear()
        ToSettings.tapRow(list.findViewById(R.id.mRecycler), 0, R.id.llPanel)
        val set = AppRun.next(PanelSetAtv::class.java)
        // to the panel's vaddr: vendor opcode 0x8005, sub-op 10 (read the settings)
        assertEquals("01 95 00 01 00 20 00 01 00 00 01 00 00 00 00 05 80 0A", frame(panel))
        HomeRun.waitFor("the panel made on the server") { set.getPanelData().id > 0 }

        val (lightBtn, devices) = button(set, R.id.tvSw1)
        HomeRun.waitFor("the room's light") { data(devices).any { it is MGDeviceBean } }
        // checks the device's row, which opens the function dialog
        fun pick(d: MeshDevice) =
            ToSettings.tapRow(devices, data(devices).indexOfFirst { (it as? MGDeviceBean)?.address == d.mac }, R.id.mTCheckBox)
        pick(lamp)
        val func = ShadowDialog.getLatestDialog().window!!.decorView
        // on/off tapped for the lamp and cancelled; then the light picked and Sure with no function: nothing is bound
        ToSettings.tapRow(func.findViewById(R.id.mRecycler), 2)
        HomeRun.tap(func.findViewById(R.id.btnCancel))
        pick(light)
        HomeRun.tap(func.findViewById(R.id.btnSure))
        pick(light)
        ToSettings.tapRow(func.findViewById(R.id.mRecycler), 0)
        HomeRun.tap(func.findViewById(R.id.btnSure))
        HomeRun.waitFor("button 1 is saved") { lightBtn.isFinishing }
        // the first frame since the read: sub-op 0 (button function): button 0, function 1 (on), acked, to the
        // light's MAC; its unit byte is 1 shl unitIndex, for the whole light (-1) 0
        assertEquals("01 95 00 01 00 20 00 01 00 00 01 00 00 00 00 05 80 00 00 01 01 00 01 09 00 D7 AC F0 00 00 00 00 00 00 00",
            frame(panel))

        val (sceneBtn, scenes) = button(set, R.id.tvSw2)
        HomeRun.tap(sceneBtn, R.id.btType)
        HomeRun.tap(shadowOf(AppRun.app).latestPopupWindow.contentView.findViewById(R.id.tvScene))
        HomeRun.waitFor("the room's scene") { data(scenes).size == 1 }
        ToSettings.tapRow(scenes, 0, R.id.mSceneCheckBox)
        HomeRun.tap(ShadowDialog.getLatestDialog().window!!.decorView.findViewById(R.id.btnSure))
        HomeRun.waitFor("button 2 is saved") { sceneBtn.isFinishing }
        // button 1, function 6 (scene), address type 1 with 0xFF, scene 1
        assertEquals("01 95 00 01 00 20 00 01 00 00 01 00 00 00 00 05 80 00 01 06 00 01 FF 00 00 00 00 00 00 01 00 00 00 00 00",
            frame(panel))

        val saved = HomeRun.call<Map<String, PanelDataBean>> { PanelModel().getPanelSwitchConfig(set.getDevice(), this, it) }
        // button 0 bound to a device (1), the light; button 1 to a scene (3), "Night"
        assertEquals(listOf("0 1 dev-1", "1 3 Night"), saved.data!!["devicePanel"]!!.panelConfigList
            .sortedBy { it.btnIndex }.map { "${it.btnIndex} ${it.btnType} ${it.targetName}" })
    }
}
