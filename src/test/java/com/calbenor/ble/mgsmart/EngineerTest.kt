/*
 * Drives the engineer screens under Robolectric. Each test reaches Home through HomeRun with its
 * own phone number, joins mesh devices, and records them with the backend through the app's own
 * models. It then taps through the user centre into the engineer menu. The private replace helper
 * walks the device-replacement screens and is shared by both replacement tests. Where one screen
 * starts another for a result, the test passes that result back itself with receiveResult.
 */
package com.calbenor.ble.mgsmart

import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.calbenor.ble.mgsmart.entity.app.MGDeviceBean
import com.calbenor.ble.mgsmart.model.bc.DeviceModel
import com.calbenor.ble.mgsmart.entity.app.PanelDataBean
import com.calbenor.ble.mgsmart.entity.app.PanelSwitchConfigBean
import com.calbenor.ble.mgsmart.model.bc.LoginModel
import com.calbenor.ble.mgsmart.model.bc.PanelModel
import com.calbenor.ble.mgsmart.model.bc.RoomModel
import com.calbenor.ble.mgsmart.ui.atv.HomeAtv
import com.calbenor.ble.mgsmart.ui.atv.engineer.EngineerMainAtv
import com.calbenor.ble.mgsmart.ui.atv.engineer.HandOverMeshAtv
import com.calbenor.ble.mgsmart.ui.atv.setting.QRScanAtv
import com.calbenor.ble.mgsmart.ui.atv.engineer.devreplace.ChoiceNewDeviceAtv
import com.calbenor.ble.mgsmart.ui.atv.engineer.devreplace.ChoiceOldDeviceAtv
import com.calbenor.ble.mgsmart.ui.atv.engineer.devreplace.ReplaceDevAct
import com.calbenor.ble.mgsmart.ui.atv.user.UserInfoAtv
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil
import com.ralrirex.connectedmesh.lib.util.Util
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.device.MeshDevice
import stubs.server.StubServer

/**
 * The engineer job from the start: Home, user centre, engineer settings; replace a light of a room
 * (two stand-in lights in the mesh: the old one in a room, the new one without) and see the new one
 * take its place; hand the mesh over to a user whose phone number is typed in.
 */
@RunWith(RobolectricTestRunner::class)
class EngineerTest {

    /**
     * The two addresses differ only in the last byte, so the single calls below can tell the old
     * light from the new one.
     */
    private val oldMac = "F0:AC:D7:00:11:01"
    private val newMac = "F0:AC:D7:00:11:02"

    @After
    fun leave() {
        // Leaves the mesh on the shared MeshUtil instance so the next test does not start inside
        // this test's mesh.
        MeshUtil.getInstance().exitMesh()
    }

    /**
     * Reads the latest dialog again on every call, so after a tap that opens a new dialog the next
     * call finds the new one.
     */
    private fun dialog() = ShadowDialog.getLatestDialog().window!!.decorView

    @Test
    fun replaceALightOfARoom() {
        // Each test registers a different phone number, so accounts and meshes from other tests do
        // not show up here.
        val home = HomeRun.toHome("13900000111")
        val hall = HomeRun.addRoom("1F", "Hall")
        val meshId = MeshUtil.getInstance().meshId
        MeshDevice(oldMac, 1, 1, 0x00011101).inMesh(meshId.toInt())
        MeshDevice(newMac, 1, 1, 0x00011102).inMesh(meshId.toInt())
        // Both devices must be in the mesh list before putDevice, because putDevice records that
        // list.
        HomeRun.waitFor("both lights join") { MeshUtil.getInstance().allDevInMesh.size == 2 }
        // added as DMAddFgm adds found devices, the old one then moved into the room
        val devices = DeviceModel()
        // The devices are recorded with the backend first; only then does getDeviceListNoRoom list
        // them.
        HomeRun.call<Map<String, List<String>>> { devices.putDevice(meshId, MeshUtil.getInstance().allDevInMesh, this, it) }
        val old = HomeRun.call<Map<String, List<MGDeviceBean>>> { devices.getDeviceListNoRoom(meshId, this, it) }
            .data!!["deviceList"]!!.single { it.address == oldMac }
        // Only the old light goes into Hall, so the replacement screen lists exactly one device,
        // as replace() expects at its first wait.
        HomeRun.call<Any> { devices.moveDeviceToRoom(hall, listOf(old), this, it) }
        // HomeRun.toUserInfo registers every account with the password "pw-" followed by the phone
        // number.
        replace(home, newMac, "pw-13900000111")

        val inRooms = HomeRun.call<Map<String, List<com.calbenor.ble.mgsmart.entity.app.FloorBean>>> { devices.getDeviceListInRoom(meshId, null, this, it) }
        // Each single() fails if there is more than one floor or room, so this checks that Hall
        // holds newMac and nothing else.
        assertEquals(listOf(newMac), inRooms.data!!["floorList"]!!.single().roomList.single().deviceList.map { it.address })
    }

    /** From Home through the engineer's device replacement: the room's one device replaced by newMac's, with password. */
    private fun replace(home: HomeAtv, newMac: String, password: String) {
        HomeRun.tap(home, R.id.ivLogo)
        HomeRun.tap(AppRun.next(UserInfoAtv::class.java), R.id.cvEngineerSetting)
        val engineer = AppRun.next(EngineerMainAtv::class.java)
        // Row 1 of the engineer menu opens device replacement; the hand-over test uses row 0.
        HomeRun.tap(HomeRun.row(engineer.window.decorView, R.id.mRecycler, 1))
        val choiceOld = AppRun.next(ChoiceOldDeviceAtv::class.java)
        HomeRun.waitFor("the room's device is listed") { choiceOld.rightAdapter.data.size == 1 }
        HomeRun.tap(HomeRun.row(choiceOld.window.decorView, R.id.mRecyclerRight, 0).findViewById(R.id.mTCheckBox))
        HomeRun.tap(dialog().findViewById(R.id.btnSure))
        val replace = AppRun.next(ReplaceDevAct::class.java)
        // The old device's details load after the screen opens and stay null until then; the later
        // steps need them.
        HomeRun.waitFor("the old device's details") { replace.getOldDevInfo() != null }

        HomeRun.tap(replace, R.id.cvAdd)
        val choiceNew = AppRun.next(ChoiceNewDeviceAtv::class.java)
        val list = choiceNew.findViewById<RecyclerView>(R.id.mRecyclerRight)
        // Checking both the row count and the text makes sure the one row is the new device and
        // not the old one.
        HomeRun.waitFor("the new device is listed") { list.adapter!!.itemCount == 1 && AppRun.texts(list).any { it.contains(newMac) } }
        HomeRun.tap(HomeRun.row(choiceNew.window.decorView, R.id.mRecyclerRight, 0).findViewById(R.id.mTCheckBox))
        // Ticking the new device closes the chooser at once; its result is then fed into
        // ReplaceDevAct through the intent it was started with.
        assertTrue(choiceNew.isFinishing)
        shadowOf(replace).receiveResult(shadowOf(replace).nextStartedActivityForResult.intent,
            shadowOf(choiceNew).resultCode, shadowOf(choiceNew).resultIntent)

        // tvMenu shows a confirmation first, then a password dialog; each dialog() call reads
        // whichever of them is up now.
        HomeRun.tap(replace, R.id.tvMenu)
        HomeRun.tap(dialog().findViewById(R.id.btnSure))
        dialog().findViewById<EditText>(R.id.edtPsw).setText(password)
        HomeRun.tap(dialog().findViewById(R.id.btnSure))
        // The safe call on tvTitle is needed because the latest dialog may have no such view while
        // the replacement is still running.
        HomeRun.waitFor("the replacement ends") { dialog().findViewById<TextView>(R.id.tvTitle)?.text == "设备替换完成，确认退出" }
        HomeRun.tap(dialog().findViewById(R.id.btnNext))
        // When the replacement ends, both the replacement screen and the old-device chooser close.
        assertTrue(replace.isFinishing && choiceOld.isFinishing)
    }

    /** A replaced panel's button bound to a light is copied to the new panel though an earlier button's room was deleted since. */
    @Test
    fun replaceAPanelPastAButtonOfADeletedRoom() {
        val home = HomeRun.toHome("13900000114")
        val hall = HomeRun.addRoom("1F", "Hall")
        val kitchen = HomeRun.addRoom("2F", "Kitchen")
        val meshId = MeshUtil.getInstance().meshId
        MeshDevice("F0:AC:D7:00:11:05", 5, 1, 0x00011105).inMesh(meshId.toInt())
        // The new panel is kept in a variable so that the frames it receives can be checked.
        val newPanel = MeshDevice("F0:AC:D7:00:11:06", 5, 1, 0x00011106).inMesh(meshId.toInt())
        MeshDevice("F0:AC:D7:00:11:07", 1, 1, 0x00011107).inMesh(meshId.toInt())
        HomeRun.waitFor("the panels and the light join") { MeshUtil.getInstance().allDevInMesh.size == 3 }
        val devices = DeviceModel()
        HomeRun.call<Map<String, List<String>>> { devices.putDevice(meshId, MeshUtil.getInstance().allDevInMesh, this, it) }
        val saved = HomeRun.call<Map<String, List<MGDeviceBean>>> { devices.getDeviceListNoRoom(meshId, this, it) }
            .data!!["deviceList"]!!
        val old = saved.single { it.address == "F0:AC:D7:00:11:05" }
        HomeRun.call<Any> { devices.moveDeviceToRoom(hall, listOf(old), this, it) }
        // as PanelBtnSetAtv saves them: button 0 bound to Kitchen (type 4), button 1 to the light (1); then Kitchen is deleted
        val panels = PanelModel()
        // The id of the old panel's saved record is what each button configuration below is
        // attached to.
        val panelId = HomeRun.call { panels.savePanelOptions(old, PanelDataBean(), this, it) }.data!!["devicePanel"]!!.id
        // The index i becomes the button number: button 0 gets type 4 with Kitchen's id, and
        // button 1 gets type 1 with the light's id.
        listOf(4 to kitchen.id, 1 to saved.single { it.address == "F0:AC:D7:00:11:07" }.id).forEachIndexed { i, (type, id) ->
            HomeRun.call<Any> { panels.savePanelSwitchConfig(panelId, PanelSwitchConfigBean(i).apply {
                btnType = type; allId = id; funType = 1; deviceType = "1984"; unitIndex = -1 }, this, it) }
        }
        // After this, button 0 points to a room that no longer exists; the replacement must still
        // go on to button 1.
        HomeRun.call<Any> { RoomModel().delRoom(kitchen.id, this, it) }
        // Frames from joining are cleared, so only frames sent during the replacement are checked.
        newPanel.frames.clear()

        replace(home, newPanel.mac, "pw-13900000114")
        // to the new panel: vendor 0x8005 sub-op 0 (button function), button 1, function 1 (on), to the light's MAC
        val toNewPanel = "01 06 11 01 00 20 00 01 00 00 01 00 00 00 00 05 80 00"
        // Only frames that start with the prefix are kept, and exactly one must match. That means
        // button 1 was copied once to the new panel.
        assertEquals(listOf("$toNewPanel 01 01 01 00 07 11 00 D7 AC F0 00 00 00 00 00 00 00"),
            newPanel.frames.map { Util.byte2HexStr_haspace(it) }.filter { it.startsWith(toNewPanel) })
    }

    @Test
    fun handOverTheMeshToAUserTypedByPhone() {
        val home = HomeRun.toHome("13900000112")
        // the receiver signs up elsewhere (through the app's own LoginModel, as RegisterAtv does)
        val login = LoginModel()
        // Requesting a code makes the server hold one for this number, and registerAccount then
        // reads it back.
        HomeRun.call<Map<String, Any>> { login.getPhoneCode("13900000113", this, it) }
        HomeRun.call<Map<String, Any>> { login.registerAccount("13900000113", StubServer.phoneCode("13900000113"), "x", this, it) }

        HomeRun.tap(home, R.id.ivLogo)
        HomeRun.tap(AppRun.next(UserInfoAtv::class.java), R.id.cvEngineerSetting)
        val engineer = AppRun.next(EngineerMainAtv::class.java)
        HomeRun.tap(HomeRun.row(engineer.window.decorView, R.id.mRecycler, 0))
        val handOver = AppRun.next(HandOverMeshAtv::class.java)
        val list = handOver.findViewById<RecyclerView>(R.id.mRecycler)
        // "Home" is the mesh that toHome created; the list may fill only after the screen's
        // request is answered.
        HomeRun.waitFor("the own mesh is listed") { AppRun.texts(list).any { it.startsWith("Home") } }
        HomeRun.tap(HomeRun.row(handOver.window.decorView, R.id.mRecycler, 0))
        // "1234" is the mesh password that toHome gave to createMesh.
        dialog().findViewById<EditText>(R.id.edtPassword).setText("1234")
        HomeRun.tap(dialog().findViewById(R.id.btnSure))
        val scan = AppRun.next(QRScanAtv::class.java)
        // The phone number is typed in instead of scanning a QR code; the scan screen's result is
        // then passed back to HandOverMeshAtv.
        HomeRun.tap(scan, R.id.tvInputPhone)
        scan.findViewById<EditText>(R.id.edtPhone).setText("13900000113")
        HomeRun.tap(scan, R.id.btnSure)
        shadowOf(handOver).receiveResult(shadowOf(handOver).nextStartedActivityForResult.intent,
            shadowOf(scan).resultCode, shadowOf(scan).resultIntent)
        // The confirmation dialog shows the receiver's number only once the backend has found that
        // account.
        HomeRun.waitFor("the receiver is found") { AppRun.texts(dialog()).contains("13900000113") }
        HomeRun.tap(dialog().findViewById(R.id.btnSure))
        // This is the giving account's login password, again "pw-" followed by its phone number.
        dialog().findViewById<EditText>(R.id.edtPsw).setText("pw-13900000112")
        HomeRun.tap(dialog().findViewById(R.id.btnSure))
        // The test ends when the hand-over list shows a second row.
        HomeRun.waitFor("the hand-over is pending") { list.adapter!!.itemCount == 2 }
    }
}
