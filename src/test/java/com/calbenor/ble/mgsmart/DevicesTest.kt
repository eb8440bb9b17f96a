package com.calbenor.ble.mgsmart

import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.calbenor.ble.mgsmart.HomeRun.row
import com.calbenor.ble.mgsmart.HomeRun.tap
import com.calbenor.ble.mgsmart.HomeRun.waitFor
import com.calbenor.ble.mgsmart.ui.atv.setting.SettingMainAtv
import com.calbenor.ble.mgsmart.ui.atv.setting.device.DeviceMangerAtv
import com.calbenor.ble.mgsmart.model.bc.RoomModel
import com.calbenor.ble.mgsmart.ui.dialog.AddDeviceDialog
import com.calbenor.ble.mgsmart.ui.dialog.EditDeviceDialog
import com.calbenor.ble.mgsmart.ui.dialog.InputNameDialog
import com.calbenor.ble.mgsmart.ui.dialog.MoveDeviceToRoomDialog
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil
import io.reactivex.schedulers.Schedulers
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.device.MeshDevice

/**
 * The devices job from the start: Home -> settings -> device manager, add tab, a light out of any mesh is found,
 * tapped, joins the app's mesh and is listed among the new devices (saved on the backend, no room yet), then is moved
 * to a room.
 */
@RunWith(RobolectricTestRunner::class)
class DevicesTest {

    @After
    fun leave() {
        MeshUtil.getInstance().exitMesh()
        // the Rx timers the screens left running (the device manager's reconnect 3 s after an add) end with the
        // test, as with the process; else they reach the next test's screens
        Schedulers.shutdown()
        Schedulers.start()
    }

    @Test
    fun foundLightIsAddedAndListedAsNew() {
        val home = HomeRun.toHome("13900000051")
        HomeRun.addRoom("F1", "Hall")
        val light = MeshDevice("F0:AC:D7:00:00:51", 1, 1, 0x00010051)
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.ivEdit).visibility)
        tap(home, R.id.ivEdit)
        val settings = AppRun.next(SettingMainAtv::class.java)
        tap(row(settings.window.decorView, R.id.mRecycler, 1))
        val dm = AppRun.next(DeviceMangerAtv::class.java)
        AppRun.idle()
        tap(dm, R.id.rlAdd)
        val added = dm.supportFragmentManager.findFragmentByTag("add_fgm")!!.requireView()
        tap(added.findViewById(R.id.btnAdd))

        val found = HomeRun.dialog<AddDeviceDialog>()
        waitFor("the light is found") { AppRun.texts(found).contains(light.mac) }
        tap(row(found, R.id.mRecycler, 0))
        waitFor("the light joins the mesh") { MeshUtil.getInstance().allDevInMesh.map { it.btAddrStr } == listOf(light.mac) }
        val list = added.findViewById<RecyclerView>(R.id.mRecycler)
        waitFor("the light is listed as new") { AppRun.texts(list).contains(light.mac) }
        assertEquals(1, list.adapter!!.itemCount)

        // ticked and moved to Hall through the room picker (its floors open): the server and 我的设备 list it there
        tap(row(added, R.id.mRecycler, 0).findViewById(R.id.mTCheckBox))
        tap(added.findViewById(R.id.rlBtn))
        waitFor("the room picker lists Hall") { AppRun.texts(HomeRun.dialog<MoveDeviceToRoomDialog>()).contains("Hall") }
        tap(row(HomeRun.dialog<MoveDeviceToRoomDialog>(), R.id.mRecycler, 1))
        waitFor("the server has the light in Hall") {
            HomeRun.call { RoomModel().getAllFloorAndRoom(MeshUtil.getInstance().meshId, dm, it) }.data!!["floorList"]!!
                .flatMap { it.roomList }.single().deviceCount == 1
        }
        tap(dm, R.id.rlMine)
        val mine = dm.supportFragmentManager.findFragmentByTag("my_fgm")!!.requireView()
        waitFor("我的设备 lists the light in Hall") {
            AppRun.texts(mine.findViewById(R.id.mRecyclerLeft)).containsAll(listOf("F1", "Hall")) &&
                AppRun.texts(mine.findViewById(R.id.mRecyclerRight)).contains(light.mac)
        }
    }

    /** Both tabs' reused rename dialogs open again, with an empty field, for devices saved without a name. */
    @Test
    fun renameDialogsReopenForDevicesWithoutAName() {
        val inHall = MeshDevice("F0:AC:D7:00:00:52", 1, 1, 0x00010052)
        val new = MeshDevice("F0:AC:D7:00:00:53", 1, 1, 0x00010053)
        val user = ToSettings.toUserInfo("13900000052")
        // the owner's other phone saved both lights without a name and put the first in Hall
        ToSettings.post("device/save", mapOf("meshId" to ToSettings.meshId, "deviceList" to listOf(inHall, new).map {
            mapOf("mac" to it.mac, "appId" to 1, "productId" to 1, "companyId" to MeshDevice.COMPANY, "deviceType" to "1984")
        }))
        val floors = ToSettings.data("device/selectMap", mapOf("meshId" to ToSettings.meshId), "floorList") as List<*>
        ToSettings.putInRoom((((floors[0] as Map<*, *>)["roomList"] as List<*>)[0] as Map<*, *>)["id"], inHall to 1)
        new.inMesh(ToSettings.meshId.toInt())
        val settings = ToSettings.toSettings(user, 2)
        tap(row(settings.window.decorView, R.id.mRecycler, 1))
        val dm = AppRun.next(DeviceMangerAtv::class.java)
        AppRun.idle()
        tap(dm, R.id.tvMenu)
        val mine = dm.supportFragmentManager.findFragmentByTag("my_fgm")!!.requireView()
        waitFor("Hall's device is listed") { AppRun.texts(mine.findViewById(R.id.mRecyclerRight)).contains(inHall.mac) }
        // opened, cancelled and opened again: the second time the dialog's field exists already
        repeat(2) {
            tap(row(mine, R.id.mRecyclerRight, 0).findViewById(R.id.llDevName))
            val rename = HomeRun.dialog<InputNameDialog>()
            assertEquals("", rename.findViewById<EditText>(R.id.edtName).text.toString())
            tap(rename.findViewById(R.id.btnCancel))
        }

        tap(dm, R.id.rlAdd)
        tap(dm, R.id.tvMenu)
        val added = dm.supportFragmentManager.findFragmentByTag("add_fgm")!!.requireView()
        waitFor("the device without a room is listed") { AppRun.texts(added.findViewById(R.id.mRecycler)).contains(new.mac) }
        repeat(2) {
            tap(row(added, R.id.mRecycler, 0).findViewById(R.id.ivEditName))
            val rename = HomeRun.dialog<EditDeviceDialog>()
            assertEquals("", rename.findViewById<EditText>(R.id.edtName).text.toString())
            tap(rename.findViewById(R.id.btnCancel))
        }
    }
}
