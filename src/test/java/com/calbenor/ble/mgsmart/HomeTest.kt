package com.calbenor.ble.mgsmart

import android.view.KeyEvent
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.calbenor.ble.mgsmart.entity.app.MGDeviceBean
import com.calbenor.ble.mgsmart.ui.atv.HomeAtv
import com.calbenor.ble.mgsmart.ui.atv.setting.scene.SceneDetailAtv
import com.calbenor.ble.mgsmart.ui.fgm.CurtainFgm
import com.calbenor.ble.mgsmart.ui.fgm.LightFgm
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil
import com.chad.library.adapter.base.BaseQuickAdapter
import com.ralrirex.connectedmesh.lib.util.Util
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.device.MeshDevice

/**
 * Home from the start, with a light and a curtain in Hall and a light in Bed (floor F1) and an empty floor F2:
 * each page lists only its own kind after refreshes, a room chosen in the room list narrows the light page, and a
 * scene made from the owner's AI button is stored in the chosen light.
 */
@RunWith(RobolectricTestRunner::class)
class HomeTest {

    @After
    fun leave() = MeshUtil.getInstance().exitMesh()

    private fun Fragment.macs() = (requireView().findViewById<RecyclerView>(R.id.mRecycler).adapter as BaseQuickAdapter<*, *>)
        .data.filterIsInstance<MGDeviceBean>().map { it.address }

    @Test
    fun pagesRoomsAndSceneFromHome() {
        val hallLight = MeshDevice("F0:AC:D7:00:04:01", 1, 1, 0x00010401)
        val curtain = MeshDevice("F0:AC:D7:00:04:02", 3, 1, 0x00010402)
        val bedLight = MeshDevice("F0:AC:D7:00:04:03", 1, 1, 0x00010403)
        val user = ToSettings.toUserInfo("13900000041", hallLight to 1, curtain to 3)
        val f1 = (ToSettings.data("floor/findList", mapOf("meshId" to ToSettings.meshId), "floorList") as List<*>)[0] as Map<*, *>
        val bed = ToSettings.data("room/save", mapOf("floorId" to f1["id"], "roomName" to "Bed"), "room") as Map<*, *>
        ToSettings.post("floor/save", mapOf("meshId" to ToSettings.meshId, "floorName" to "F2"))
        ToSettings.putInRoom(bed["id"], bedLight to 1)
        HomeRun.tapMesh(user)
        HomeRun.waitFor("the app joins the mesh") { MeshUtil.getInstance().isConnect && MeshUtil.getInstance().allDevInMesh.size == 3 }
        user.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        val home = AppRun.next(HomeAtv::class.java)
        val light = home.supportFragmentManager.fragments.filterIsInstance<LightFgm>().single()
        val curtains = home.supportFragmentManager.fragments.filterIsInstance<CurtainFgm>().single()
        // the owner gets the settings button; the light page (next to scenes) its AI button; each page its own kind
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.ivEdit).visibility)
        assertEquals(listOf(false, false), listOf(R.id.titleBar, R.id.tabLayout).map { home.findViewById<View>(it).isShown }) // not the pad's bars
        HomeRun.tap(home, R.id.ivNext)
        HomeRun.waitFor("the light page lists the lights") { light.macs() == listOf(hallLight.mac, bedLight.mac) }
        assertEquals(View.VISIBLE, light.requireView().findViewById<View>(R.id.ivAI).visibility)
        HomeRun.tap(home, R.id.ivNext)
        HomeRun.waitFor("the curtain page lists the curtain") { curtains.macs() == listOf(curtain.mac) }
        HomeRun.tap(home, R.id.ivLast)

        // the room list opens on its floors' rooms; Bed narrows the light page, the whole house widens it again
        HomeRun.tap(home, R.id.llSel)
        val roomList = home.popRoomList.contentView.findViewById<RecyclerView>(R.id.mRecycler)
        assertEquals(listOf("全屋所有区域", "F1", "Hall", "Bed", "F2"), AppRun.texts(roomList))
        ToSettings.tapRow(roomList, 3, R.id.tvRoomName)
        HomeRun.waitFor("Bed's lights") { light.macs() == listOf(bedLight.mac) }
        HomeRun.tap(home, R.id.llSel)
        HomeRun.tap(roomList.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.tvRoomName).parent as View)
        HomeRun.waitFor("all lights again") { light.macs() == listOf(hallLight.mac, bedLight.mac) }
        assertEquals(listOf(curtain.mac), curtains.macs())

        // a scene from the AI button with Hall's light chosen is stored (0x302) in that light
        val lights = light.requireView().findViewById<RecyclerView>(R.id.mRecycler)
        HomeRun.tap(HomeRun.row(light.requireView(), R.id.mRecycler, (lights.adapter as BaseQuickAdapter<*, *>).data.indexOfFirst { (it as? MGDeviceBean)?.address == hallLight.mac }))
        HomeRun.tap(light.requireView().findViewById(R.id.ivAI))
        val detail = AppRun.next(SceneDetailAtv::class.java)
        ToSettings.saveScene(detail, "Night", hallLight)
        assertEquals(listOf("02 03 01"), hallLight.frames.map { Util.byte2HexStr_haspace(it).substring(45, 53) }.filter { it.startsWith("02") })
    }
}
