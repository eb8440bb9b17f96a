package com.calbenor.ble.mgsmart

import com.calbenor.ble.mgsmart.HomeRun.dialog
import com.calbenor.ble.mgsmart.HomeRun.row
import com.calbenor.ble.mgsmart.HomeRun.tap
import com.calbenor.ble.mgsmart.HomeRun.waitFor
import com.calbenor.ble.mgsmart.model.bc.RoomModel
import com.calbenor.ble.mgsmart.ui.atv.setting.SettingMainAtv
import com.calbenor.ble.mgsmart.ui.atv.setting.room.FloorListAct
import com.calbenor.ble.mgsmart.ui.atv.setting.room.RoomListAct
import com.calbenor.ble.mgsmart.ui.dialog.FloorSelectorDialog
import com.calbenor.ble.mgsmart.ui.dialog.HintDialog
import com.calbenor.ble.mgsmart.ui.dialog.InputNameDialog
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Rooms and floors from the start: Home's settings menu, 空间设计, the floor list; two floors added, one renamed;
 * on the first floor two rooms added, one renamed, one deleted, the other moved to the second floor; the emptied
 * floor deleted. The lists and the server agree after each step.
 */
@RunWith(RobolectricTestRunner::class)
class RoomsTest {

    @After
    fun leave() = MeshUtil.getInstance().exitMesh()

    /** Types a name into the InputNameDialog that shows and confirms it. */
    private fun name(text: String) {
        val input = dialog<InputNameDialog>()
        HomeRun.type(input, R.id.edtName, text)
        tap(input.findViewById(R.id.btnSure))
    }

    /** The floors with their rooms' names as the server keeps them, read through the app's RoomModel. */
    private fun onServer(): Map<String, List<String>> {
        val model = RoomModel()
        return HomeRun.call { model.getFloorList(MeshUtil.getInstance().meshId, this, it) }.data!!["floorList"]!!
            .associate { f -> f.floorName to HomeRun.call { model.getRoomList(f.id, this, it) }.data!!["roomList"]!!.map { it.roomName } }
    }

    @Test
    fun floorsAndRoomsAddRenameMoveDelete() {
        val home = HomeRun.toHome("13900000071")
        tap(home, R.id.ivEdit)
        tap(row(AppRun.next(SettingMainAtv::class.java).window.decorView, R.id.mRecycler, 0))
        val floors = AppRun.next(FloorListAct::class.java)
        tap(floors, R.id.btnAdd)
        name("1F")
        tap(floors, R.id.btnAdd)
        name("2F")
        waitFor("the floors listed") { floors.floorList.map { it.floorName } == listOf("1F", "2F") }
        tap(floors, R.id.tvMenu) // edit
        tap(row(floors.window.decorView, R.id.mRecycler, 1).findViewById(R.id.llName))
        name("Top")
        waitFor("the floor renamed") { floors.floorList[1].floorName == "Top" }
        assertEquals(mapOf("1F" to listOf<String>(), "Top" to listOf()), onServer())
        tap(floors, R.id.tvMenu) // done

        tap(row(floors.window.decorView, R.id.mRecycler, 0))
        val rooms = AppRun.next(RoomListAct::class.java)
        // as a user would, adds once the floor's (empty) list has loaded, whose late reply would replace the new room
        waitFor("the empty room list") { AppRun.texts(rooms.window.decorView).contains("暂无房间数据") }
        tap(rooms, R.id.btnAdd)
        name("Hall")
        tap(rooms, R.id.btnAdd)
        name("Bath")
        waitFor("the rooms listed") { rooms.roomList.map { it.roomName } == listOf("Hall", "Bath") }
        tap(rooms, R.id.tvMenu) // edit
        tap(row(rooms.window.decorView, R.id.mRecycler, 0).findViewById(R.id.llName))
        name("Lobby")
        tap(row(rooms.window.decorView, R.id.mRecycler, 1).findViewById(R.id.checkbox))
        tap(row(rooms.window.decorView, R.id.mRecycler, 1).findViewById(R.id.btnDel))
        tap(dialog<HintDialog>().findViewById(R.id.btnSure))
        waitFor("Bath deleted, Hall renamed") { rooms.roomList.map { it.roomName } == listOf("Lobby") }
        tap(row(rooms.window.decorView, R.id.mRecycler, 0).findViewById(R.id.checkbox))
        tap(rooms, R.id.rlBtn) // 移动
        tap(dialog<HintDialog>().findViewById(R.id.btnSure))
        val selector = dialog<FloorSelectorDialog>() // once the floors have come from the server
        tap(row(selector, R.id.mRecycler, 0))
        tap(selector.findViewById(R.id.btnSure))
        waitFor("Lobby moved away") { rooms.roomList.isEmpty() }
        assertEquals(mapOf("1F" to listOf(), "Top" to listOf("Lobby")), onServer())
        tap(rooms, R.id.tvBack)

        tap(floors, R.id.tvMenu) // edit
        tap(row(floors.window.decorView, R.id.mRecycler, 0).findViewById(R.id.checkbox))
        tap(row(floors.window.decorView, R.id.mRecycler, 0).findViewById(R.id.btnDel))
        tap(dialog<HintDialog>().findViewById(R.id.btnSure))
        waitFor("1F deleted") { floors.floorList.map { it.floorName } == listOf("Top") }
        assertEquals(mapOf("Top" to listOf("Lobby")), onServer())
    }
}
