package com.calbenor.ble.mgsmart

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.platform.app.InstrumentationRegistry
import com.calbenor.ble.mgsmart.entity.app.MGDeviceBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.calbenor.ble.mgsmart.model.bc.DeviceModel
import com.calbenor.ble.mgsmart.ui.atv.setting.SettingMainAtv
import com.calbenor.ble.mgsmart.ui.atv.setting.group.GroupChoiceDeviceAtv
import com.calbenor.ble.mgsmart.ui.atv.setting.group.GroupListAct
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil
import com.ralrirex.connectedmesh.lib.util.Util
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import stubs.device.MeshDevice
import java.util.concurrent.TimeUnit

/**
 * The groups job from the start: a light joined and placed in a room, then the settings menu, the group list,
 * a new light group named in CreateGroupDialog, the light chosen and saved: the light is told its group and
 * the list shows the group with its one device; after the app rejoins the mesh, deleting the group tells the light
 * to leave it.
 */
@RunWith(RobolectricTestRunner::class)
class GroupsTest {

    @After
    fun leave() {
        MeshUtil.getInstance().exitMesh()
    }

    private fun dialog(): View = ShadowDialog.getLatestDialog().window!!.decorView

    private fun tapRow(list: RecyclerView, position: Int, id: Int = 0) {
        HomeRun.waitFor("row $position") { (list.adapter as BaseQuickAdapter<*, *>).data.size > position }
        val row = HomeRun.row(list.rootView, list.id, position)
        HomeRun.tap(if (id == 0) row else row.findViewById(id))
    }

    @Test
    fun createLightGroupWithTheLightThenDeleteIt() {
        val home = HomeRun.toHome("13900000061")
        val room = HomeRun.addRoom("F1", "Hall")
        val light = MeshDevice("F0:AC:D7:00:06:01", 1, 1, 0x00010061).inMesh(MeshUtil.getInstance().meshId.toInt())
        HomeRun.waitFor("the light joins") {
            MeshUtil.getInstance().isConnect && MeshUtil.getInstance().allDevInMesh.map { it.btAddrStr } == listOf(light.mac)
        }
        // the light is added and put in the room as the device screens do
        val devices = DeviceModel()
        HomeRun.call<Any> { devices.putDevice(MeshUtil.getInstance().meshId, MeshUtil.getInstance().allDevInMesh, this, it) }
        val added = HomeRun.call<Map<String, List<MGDeviceBean>>> { devices.getDeviceListNoRoom(MeshUtil.getInstance().meshId, this, it) }
        HomeRun.call<Any> { devices.moveDeviceToRoom(room, added.data!!["deviceList"]!!, this, it) }

        HomeRun.waitFor("the settings button") { home.findViewById<View>(R.id.ivEdit).isShown }
        HomeRun.tap(home, R.id.ivEdit)
        val settings = AppRun.next(SettingMainAtv::class.java)
        tapRow(settings.findViewById(R.id.mRecycler), 2)
        val groups = AppRun.next(GroupListAct::class.java)

        HomeRun.tap(groups, R.id.btnAdd)
        HomeRun.type(dialog(), R.id.edtName, "Lights")
        HomeRun.tap(dialog().findViewById(R.id.btnSure))
        val choose = AppRun.next(GroupChoiceDeviceAtv::class.java)
        val right = choose.findViewById<RecyclerView>(R.id.mRecyclerRight)
        HomeRun.waitFor("the room's light") { (right.adapter as BaseQuickAdapter<*, *>).data.size == 1 }
        tapRow(right, 0, R.id.mTCheckBox)
        light.frames.clear()
        HomeRun.tap(choose, R.id.tvMenu)
        HomeRun.tap(dialog().findViewById(R.id.btnSure))
        HomeRun.waitFor("the group is saved") { choose.isFinishing }
        // to the light's vaddr: opcode 0x18 (group add), group 100 on all units; then to all: group 100's name
        assertEquals(listOf("01 61 00 01 00 20 00 01 00 00 01 00 00 00 00 18 00 64 FF FF",
            "01 FF FF FF FF 20 00 01 00 00 01 00 00 00 00 49 00 64 01 00 06 4C 69 67 68 74 73"),
            light.frames.map { Util.byte2HexStr_haspace(it) })

        InstrumentationRegistry.getInstrumentation().run { callActivityOnPause(groups); callActivityOnResume(groups) }
        val rows = groups.findViewById<RecyclerView>(R.id.mRecycler)
        HomeRun.waitFor("the group is listed") { groups.adapter.data.size == 1 }
        val row = HomeRun.row(rows.rootView, rows.id, 0)
        assertEquals("Lights", row.findViewById<TextView>(R.id.tvName).text.toString())
        assertEquals("设备数：1", row.findViewById<TextView>(R.id.tvCount).text.toString())

        // the app rejoins the mesh (as after a dropped link): the light's record is rebuilt from its ping answer
        MeshUtil.getInstance().reConnectMesh()
        HomeRun.waitFor("the light answers the ping") { MeshUtil.getInstance().allDevInMesh.map { it.btAddrStr } == listOf(light.mac) }
        HomeRun.tap(groups, R.id.tvMenu)
        tapRow(rows, 0, R.id.btnDel)
        light.frames.clear()
        HomeRun.tap(dialog().findViewById(R.id.btnSure))
        HomeRun.waitFor("the group is gone") { groups.adapter.data.isEmpty() }
        // to the light's vaddr: opcode 0x1C (group delete), group 100 on unit 0, where the light's ping answer put it
        assertEquals("01 61 00 01 00 20 00 01 00 00 01 00 00 00 00 1C 00 64 01 00",
            Util.byte2HexStr_haspace(light.frames.poll(3, TimeUnit.SECONDS)))
    }
}
