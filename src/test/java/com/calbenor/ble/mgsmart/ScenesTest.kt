package com.calbenor.ble.mgsmart

import android.app.Activity
import android.view.KeyEvent
import androidx.recyclerview.widget.RecyclerView
import androidx.test.platform.app.InstrumentationRegistry
import com.calbenor.ble.mgsmart.entity.app.LoopBean
import com.calbenor.ble.mgsmart.entity.app.MGDeviceBean
import com.calbenor.ble.mgsmart.ui.atv.HomeAtv
import com.chad.library.adapter.base.BaseQuickAdapter
import com.calbenor.ble.mgsmart.ui.atv.setting.SettingMainAtv
import com.calbenor.ble.mgsmart.ui.atv.setting.scene.ChoiceDeviceAtv
import com.calbenor.ble.mgsmart.ui.atv.setting.scene.SceneDetailAtv
import com.calbenor.ble.mgsmart.ui.atv.setting.scene.SceneListAtv
import com.calbenor.ble.mgsmart.ui.atv.user.UserInfoAtv
import com.calbenor.ble.mgsmart.ui.dialog.InputNameDialog
import com.calbenor.ble.mgsmart.ui.dialog.RoomMultiSelectDialog
import com.calbenor.ble.mgsmart.ui.fgm.CurtainFgm
import com.calbenor.ble.mgsmart.utils.AESUtil
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil
import com.blankj.utilcode.util.EncryptUtils
import com.google.gson.Gson
import com.ralrirex.connectedmesh.lib.util.Util
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.device.MeshDevice
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.TimeUnit

/** The way from the app's start to its settings menu, shared by the scene and panel tests. */
internal object ToSettings {

    /** Taps the view id in row pos of the recycler (the row itself for id 0). */
    fun tapRow(recycler: RecyclerView, pos: Int, id: Int = 0) {
        HomeRun.waitFor("row $pos") { recycler.findViewHolderForAdapterPosition(pos) != null }
        val row = recycler.findViewHolderForAdapterPosition(pos)!!.itemView
        HomeRun.tap(if (id == 0) row else row.findViewById(id))
    }

    /** Names the scene on SceneDetailAtv, saves it to the first room of the picker and waits until it is saved. */
    fun saveScene(detail: SceneDetailAtv, name: String, light: MeshDevice) {
        HomeRun.tap(detail, R.id.tvName)
        val nameDialog = HomeRun.dialog<InputNameDialog>()
        HomeRun.type(nameDialog, R.id.edtName, name)
        HomeRun.tap(nameDialog.findViewById(R.id.btnSure))
        HomeRun.tap(detail, R.id.tvMenu)
        val rooms = HomeRun.dialog<RoomMultiSelectDialog>()
        tapRow(rooms.findViewById(R.id.mRecycler), 1, R.id.cbRoom)
        light.frames.clear()
        HomeRun.tap(rooms.findViewById(R.id.btnSure))
        HomeRun.waitFor("the scene is saved") { detail.isFinishing }
    }

    /** The screen under a finished one comes back to the front. */
    fun backTo(a: Activity) {
        InstrumentationRegistry.getInstrumentation().run { callActivityOnPause(a); callActivityOnResume(a) }
        AppRun.idle()
    }

    private var token = ""

    /** The mesh toUserInfo made. */
    var meshId = 0L

    /** Calls the backend as the owner's other phone would (meshes, rooms and devices come from other jobs). */
    fun post(path: String, body: Map<String, Any?>): Map<*, *> {
        val c = URL("http://127.0.0.1:${AppRun.port}/$path").openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        c.setRequestProperty("Content-Type", "application/json")
        c.setRequestProperty("token", token)
        c.outputStream.use { it.write(Gson().toJson(body).toByteArray()) }
        return Gson().fromJson(c.inputStream.reader().readText(), Map::class.java)
    }

    fun data(path: String, body: Map<String, Any?>, key: String) = (post(path, body)["data"] as Map<*, *>)[key]

    /**
     * Registers through the screens; then the user's other phone makes a mesh with a floor and a room that holds
     * the stand-in devices (device to product id); then the user logs in. Returns the user screen.
     */
    fun toUserInfo(phone: String, vararg devices: Pair<MeshDevice, Int>): UserInfoAtv {
        val login = HomeRun.toLogin()
        HomeRun.register(login, phone, "pwd-$phone")

        token = data("user/login", mapOf("phone" to phone, "password" to EncryptUtils.encryptMD5ToString("pwd-$phone")), "token") as String
        val mesh = data("mesh/save", mapOf("meshName" to "Home", "password" to AESUtil.encryptAES("123456")), "mesh") as Map<*, *>
        meshId = (mesh["id"] as Number).toLong()
        val floor = data("floor/save", mapOf("meshId" to meshId, "floorName" to "F1"), "floor") as Map<*, *>
        val room = data("room/save", mapOf("floorId" to floor["id"], "roomName" to "Hall"), "room") as Map<*, *>
        putInRoom(room["id"], *devices)

        logIn(login, phone, "pwd-$phone")
        return AppRun.next(UserInfoAtv::class.java)
    }

    /** The other phone saves the stand-in devices (device to product id) in the mesh and puts them in the room. */
    fun putInRoom(roomId: Any?, vararg devices: Pair<MeshDevice, Int>) {
        post("device/save", mapOf("meshId" to meshId, "deviceList" to devices.map { (d, product) ->
            mapOf("mac" to d.mac, "deviceName" to "dev-$product", "appId" to product, "productId" to product,
                "companyId" to MeshDevice.COMPANY, "deviceType" to if (product >= 5) "1218" else "1984")
        }))
        val saved = (data("device/findAll", mapOf("meshId" to meshId), "deviceList") as List<*>).map { it as Map<*, *> }
        post("device/updateList", mapOf("room" to mapOf("id" to roomId), "deviceList" to saved
            .filter { d -> devices.any { it.first.mac == d["mac"] } }.map { mapOf("id" to it["id"], "unitIndex" to -1) }))
        devices.forEach { it.first.inMesh(meshId.toInt()) }
    }

    /** Joins the mesh from UserInfoAtv's list, goes back to Home and opens the settings menu. */
    fun toSettings(user: UserInfoAtv, nodes: Int): SettingMainAtv {
        HomeRun.tapMesh(user)
        HomeRun.waitFor("the app joins the mesh") {
            MeshUtil.getInstance().isConnect && MeshUtil.getInstance().allDevInMesh.size == nodes
        }
        user.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        val home = AppRun.next(HomeAtv::class.java)
        HomeRun.tap(home, R.id.ivEdit)
        return AppRun.next(SettingMainAtv::class.java)
    }
}

/**
 * The scene job from the start: Home's settings menu, the scene list, a new scene named, with the light
 * chosen and saved to the chosen room; the scene is stored in the light, listed, and tapping it recalls it.
 */
@RunWith(RobolectricTestRunner::class)
class ScenesTest {

    @After
    fun leave() {
        MeshUtil.getInstance().exitMesh()
    }

    @Test
    fun makeSceneThenRunIt() {
        val light = MeshDevice("F0:AC:D7:00:08:01", 1, 1, 0x00010001)
        val user = ToSettings.toUserInfo("13900000081", light to 1)
        val settings = ToSettings.toSettings(user, 1)
        ToSettings.tapRow(settings.findViewById(R.id.mRecycler), 3)
        val list = AppRun.next(SceneListAtv::class.java)

        HomeRun.tap(list, R.id.btnAdd)
        val detail = AppRun.next(SceneDetailAtv::class.java)
        HomeRun.tap(detail, R.id.btnAdd)
        val choose = AppRun.next(ChoiceDeviceAtv::class.java)
        val right = choose.findViewById<RecyclerView>(R.id.mRecyclerRight)
        HomeRun.waitFor("the room's devices") { (right.adapter?.itemCount ?: 0) >= 2 }
        ToSettings.tapRow(right, 1, R.id.mTCheckBox)
        HomeRun.tap(choose, R.id.tvMenu)
        HomeRun.waitFor("the choice returns") { choose.isFinishing }
        HomeRun.waitFor("the chosen room") { detail.findViewById<RecyclerView>(R.id.mRecycler).adapter!!.itemCount > 0 }

        ToSettings.saveScene(detail, "Evening", light)
        // scene 1 is first cleared in every node (0x308), then stored in the light (0x302) with its state
        assertEquals(listOf("01 FF FF FF FF 20 00 FF FF 00 01 00 00 00 00 08 03 01",
            "01 01 00 01 00 20 00 FF FF 00 01 00 00 00 00 02 03 01 00 00 00 00 00 00"),
            light.frames.map { Util.byte2HexStr_haspace(it) })

        ToSettings.backTo(list)
        val rows = list.findViewById<RecyclerView>(R.id.mRecycler)
        HomeRun.waitFor("the scene in the list") { (rows.adapter as BaseQuickAdapter<*, *>).data.size == 1 }
        assertTrue(AppRun.texts(list.window.decorView).contains("Evening"))
        light.frames.clear()
        ToSettings.tapRow(rows, 0)
        // recall (0x30d) of scene 1 to every node
        assertEquals("01 FF FF FF FF 20 00 FF FF 00 01 00 00 00 00 0D 03 01 00 00 00 00 00 00",
            Util.byte2HexStr_haspace(light.frames.poll(3, TimeUnit.SECONDS)))
    }

    /** The scene device chooser lists every loop of a two-unit panel in the room, not only its last one. */
    @Test
    fun chooserListsEachLoopOfAPanel() {
        val panel = MeshDevice("F0:AC:D7:00:08:21", 5, 2, 0x00010821)
        val user = ToSettings.toUserInfo("13900000082", panel to 5)
        val settings = ToSettings.toSettings(user, 1)
        ToSettings.tapRow(settings.findViewById(R.id.mRecycler), 3)
        val list = AppRun.next(SceneListAtv::class.java)
        HomeRun.tap(list, R.id.btnAdd)
        HomeRun.tap(AppRun.next(SceneDetailAtv::class.java), R.id.btnAdd)
        val right = AppRun.next(ChoiceDeviceAtv::class.java).findViewById<RecyclerView>(R.id.mRecyclerRight)
        HomeRun.waitFor("the room's devices") { (right.adapter?.itemCount ?: 0) >= 2 }
        // a panel's loops are chosen one by one: each is a row of its own
        assertEquals(listOf(0, 1), (right.adapter as BaseQuickAdapter<*, *>).data.filterIsInstance<LoopBean>().map { it.unitIndex })
    }

    /** A scene opened from the curtain page works the curtain panel: one step open from closed sends the curtain 5 %. */
    @Test
    fun curtainSceneFromCurtainPage() {
        val curtain = MeshDevice("F0:AC:D7:00:08:12", 3, 1, 0x00010812)
        val user = ToSettings.toUserInfo("13900000083", curtain to 3)
        HomeRun.tapMesh(user)
        HomeRun.waitFor("the app joins the mesh") { MeshUtil.getInstance().isConnect && MeshUtil.getInstance().allDevInMesh.size == 1 }
        user.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        val home = AppRun.next(HomeAtv::class.java)
        val page = home.supportFragmentManager.fragments.filterIsInstance<CurtainFgm>().single().requireView()
        HomeRun.tap(home, R.id.ivNext)
        HomeRun.tap(home, R.id.ivNext)
        val rows = page.findViewById<RecyclerView>(R.id.mRecycler).adapter as BaseQuickAdapter<*, *>
        HomeRun.waitFor("the curtain page lists the curtain") { rows.data.any { it is MGDeviceBean } }
        HomeRun.tap(HomeRun.row(page, R.id.mRecycler, rows.data.indexOfFirst { it is MGDeviceBean }))
        HomeRun.tap(page.findViewById(R.id.ivAI))
        val detail = AppRun.next(SceneDetailAtv::class.java)

        HomeRun.tap(detail, R.id.btAllSel)
        curtain.frames.clear()
        HomeRun.tap(detail, R.id.ivJian)
        HomeRun.waitFor("the level is sent") { curtain.frames.size >= 2 }
        // level set (0x362/0x363) of 5 % (0x0CCC) to the all-curtains group 254 and to the curtain, none to the lights' 255
        assertEquals(listOf("01 FF FF FF FF 20 01 01 FE 00 01 00 00 00 00 62 03 CC 0C 00 00 00 00 00 00",
            "01 12 08 01 00 20 00 FF FF 00 01 00 00 00 00 63 03 CC 0C 00 00 00 00 00 00"),
            curtain.frames.map { Util.byte2HexStr_haspace(it) })
    }
}
