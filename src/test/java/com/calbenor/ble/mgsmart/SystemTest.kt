/*
 * Robolectric tests that walk the app's system screens as a user would, through the shared AppRun
 * and HomeRun helpers, with StubServer as the backend; every test starts from a phone number of
 * its own. Backend effects are awaited with waitFor on a condition, and results are read back from
 * views, adapters, MySPUtils or Robolectric shadows. The two download tests share takeUpdate,
 * which publishes a version and accepts the offered update; they differ only in whether the APK
 * bytes exist. The @After step leaves the mesh, so the next test does not start inside one.
 */
package com.calbenor.ble.mgsmart

import android.app.Activity
import android.content.Intent
import android.os.Environment
import android.view.View
import android.widget.EditText
import android.widget.Switch
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.PathUtils
import com.calbenor.ble.mgsmart.HomeRun.row
import com.calbenor.ble.mgsmart.HomeRun.tap
import com.calbenor.ble.mgsmart.HomeRun.waitFor
import com.calbenor.ble.mgsmart.entity.adapter.AddTypeBean
import com.calbenor.ble.mgsmart.entity.app.FloorBean
import com.calbenor.ble.mgsmart.entity.app.HistoryMsgBean
import com.calbenor.ble.mgsmart.entity.app.RoomBean
import com.calbenor.ble.mgsmart.model.bc.DeviceModel
import com.calbenor.ble.mgsmart.service.ApkDownloadService
import com.calbenor.ble.mgsmart.ui.adapter.atv.HistoryListAdapter
import com.calbenor.ble.mgsmart.ui.adapter.atv.PMSSettingAdapter
import com.calbenor.ble.mgsmart.ui.adapter.atv.RoleUserAdapter
import com.calbenor.ble.mgsmart.ui.atv.setting.SettingMainAtv
import com.calbenor.ble.mgsmart.ui.atv.setting.system.AboutAtv
import com.calbenor.ble.mgsmart.ui.atv.setting.system.FeedbackAtv
import com.calbenor.ble.mgsmart.ui.atv.setting.system.FunctionSettingAtv
import com.calbenor.ble.mgsmart.ui.atv.setting.system.HistoryAtv
import com.calbenor.ble.mgsmart.ui.atv.setting.system.PermissionsManagerAtv
import com.calbenor.ble.mgsmart.ui.atv.setting.system.RoleListAtv
import com.calbenor.ble.mgsmart.ui.atv.setting.system.SystemSettingAtv
import com.calbenor.ble.mgsmart.ui.atv.user.UserInfoAtv
import com.calbenor.ble.mgsmart.ui.dialog.HintDialog
import com.calbenor.ble.mgsmart.ui.dialog.HistoryDetailsDialog
import com.calbenor.ble.mgsmart.utils.MySPUtils
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import stubs.server.StubServer
import java.io.File

/**
 * The system job from the start (register and log in, or Home with a chosen mesh): system settings,
 * about with a version check that downloads the published APK through ApkDownloadService, feedback,
 * function settings, the settings menu, history messages, roles and their permissions.
 */
@RunWith(RobolectricTestRunner::class)
class SystemTest {

    /**
     * Sets the text directly with setText, so no keyboard or key events take part; the screen sees
     * the value when its button is tapped afterwards.
     */
    private fun type(a: Activity, id: Int, text: String) = a.findViewById<EditText>(id).setText(text)

    @After
    fun leave() {
        // Runs after each test, passed or failed, so that a mesh chosen by one test is left before
        // the next one starts.
        MeshUtil.getInstance().exitMesh()
    }

    /** Publishes [apk] (none: the download answers 404) and takes the update that About offers. */
    private fun takeUpdate(phone: String, apk: ByteArray?) {
        // The published entry is what About's check finds; with a null apk the file's download
        // answers 404, which is the case aFailedDownloadIsReported needs.
        StubServer.addVersion(99, "9.9.9", "new things", false, "app-9.9.9.apk", apk)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED) // as on a phone; else the apk lands in "/"
        val user = HomeRun.toUserInfo(phone)
        tap(user, R.id.tvSystemSetting)
        val system = AppRun.next(SystemSettingAtv::class.java)
        tap(system, R.id.llAbout)
        val about = AppRun.next(AboutAtv::class.java)
        tap(about, R.id.llCheck)
        tap(HomeRun.dialog<HintDialog>().findViewById(R.id.btnSure)) // the update offered
    }

    /** Android refuses to delete the channel of a service still in the foreground. */
    private fun assertDownloadLeftForeground() =
        assertTrue(shadowOf(AppRun.services[ApkDownloadService::class.java.name]!!.get()).isForegroundStopped)

    @Test
    fun aboutChecksTheVersionAndDownloadsTheApk() {
        // Any bytes will do here: the test only compares the saved file with them byte for byte.
        val apk = byteArrayOf(0x50, 0x4B, 3, 4, 9, 9)
        takeUpdate("13900000101", apk)
        var install: Intent? = null
        // nextStartedActivity removes each intent it returns, so intents that are not ACTION_VIEW
        // are dropped on the way, and the install intent is caught in install before the condition
        // turns true.
        waitFor("apk downloaded") {
            install = shadowOf(AppRun.app).nextStartedActivity?.takeIf { it.action == Intent.ACTION_VIEW }
            install != null
        }
        // single() fails on zero or on several .apk files, so a leftover file would fail the test;
        // the path is external only because takeUpdate marked storage as mounted.
        val saved = File(PathUtils.getExternalAppDataPath()).listFiles()!!.single { it.name.endsWith(".apk") }
        assertArrayEquals(apk, saved.readBytes())
        // The installer needs this package-archive MIME type to recognise the file.
        assertEquals("application/vnd.android.package-archive", install!!.type)
        assertDownloadLeftForeground()
    }

    @Test
    fun aFailedDownloadIsReported() {
        takeUpdate("13900000109", null)
        // The 404 must end in this failure toast, and the service must still have left the
        // foreground, as in the successful case.
        waitFor("download failed") { ShadowToast.getLatestToast()?.view?.findViewById<TextView>(android.R.id.message)?.text == "下载异常，请重试" }
        assertDownloadLeftForeground()
    }

    @Test
    fun feedbackIsSentAndFunctionSettingsAreKept() {
        val user = HomeRun.toUserInfo("13900000102")
        tap(user, R.id.tvSystemSetting)
        val system = AppRun.next(SystemSettingAtv::class.java)
        tap(system, R.id.llFeedback)
        val feedback = AppRun.next(FeedbackAtv::class.java)
        type(feedback, R.id.edName, "Li")
        type(feedback, R.id.edEmail, "li@example.com")
        type(feedback, R.id.edPhone, "13900000102")
        type(feedback, R.id.edTheme, "Lights")
        // Five characters is below the 15-character minimum, so the first send is refused with a
        // hint dialog and nothing reaches the backend.
        type(feedback, R.id.edContent, "short")
        tap(feedback, R.id.btnSure)
        assertTrue(AppRun.texts(ShadowDialog.getLatestDialog().window!!.decorView).contains("内容不能少于15个字"))
        type(feedback, R.id.edContent, "The hall light answers late at night.")
        tap(feedback, R.id.btnSure)
        // The screen stays open after a send; success shows only as the form being cleared, so the
        // name field is polled until it is empty.
        waitFor("feedback sent") { feedback.findViewById<EditText>(R.id.edName).text.isEmpty() }
        // Finished by hand so that the next tap reaches SystemSettingAtv, which stayed below it.
        feedback.finish()

        tap(system, R.id.llSystem)
        val functions = AppRun.next(FunctionSettingAtv::class.java)
        val history = functions.findViewById<Switch>(R.id.msgSwitch)
        // The starting state is read, not assumed, so the test holds whichever way the switch was
        // stored before.
        val showing = history.isChecked
        tap(history)
        assertEquals(!showing, MySPUtils.showHistory())
        // A fresh FunctionSettingAtv is opened, so the expected state can only come from storage
        // and not from the old view.
        functions.finish()
        tap(system, R.id.llSystem)
        assertEquals(!showing, AppRun.next(FunctionSettingAtv::class.java).findViewById<Switch>(R.id.msgSwitch).isChecked)
    }

    @Test
    fun settingsMenuAndHistoryOfTheChosenMesh() {
        val home = HomeRun.toHome("13900000103")
        // Writes one log for the chosen mesh through the app's model before HistoryAtv opens, so
        // the history has exactly one entry to show.
        HomeRun.call<Any> { DeviceModel().saveLog(HistoryMsgBean().apply { content = "Hall light on"; targetType = 1; functionType = 1 }, this, it) }
        tap(home, R.id.ivEdit)
        val settings = AppRun.next(SettingMainAtv::class.java)
        // Only the first five rows are read, in order; further rows would not fail this check.
        assertEquals(listOf("空间设计", "设备管理", "群组管理", "情景模式", "面板设置"),
            (0 until 5).map { row(settings.window.decorView, R.id.mRecycler, it).findViewById<TextView>(R.id.tvName).text.toString() })
        settings.finish()

        tap(home, R.id.ivLogo)
        tap(AppRun.next(UserInfoAtv::class.java), R.id.tvSystemSetting)
        tap(AppRun.next(SystemSettingAtv::class.java), R.id.llHistory)
        val history = AppRun.next(HistoryAtv::class.java)
        // Both the user's phone and the log's content must show, which proves the row is bound and
        // not merely present.
        waitFor("the log is listed") { AppRun.texts(history.window.decorView).containsAll(listOf("13900000103", "Hall light on")) }

        // pulled down to refresh (the swipe layout calls onRefresh): a tap on the shown row before the reload opens nothing
        val shown = row(history.window.decorView, R.id.mRecycler, 0)
        history.onRefresh()
        tap(shown)
        // A size of exactly 1 also shows that the refresh replaced the list rather than appending
        // the same log a second time.
        waitFor("the log is listed again") { (history.findViewById<RecyclerView>(R.id.mRecycler).adapter as HistoryListAdapter).data.size == 1 }
        // The row is looked up again because the reload may have rebound or replaced the view held
        // in shown.
        tap(row(history.window.decorView, R.id.mRecycler, 0))
        // endsWith allows a label in front of the content in the same TextView.
        assertTrue(AppRun.texts(HomeRun.dialog<HistoryDetailsDialog>()).any { it.endsWith("Hall light on") })
    }

    @Test
    fun rolePermissionsAreSavedPerRoom() {
        val home = HomeRun.toHome("13900000104")
        val hall = HomeRun.addRoom("1F", "Hall")
        tap(home, R.id.ivLogo)
        val user = AppRun.next(UserInfoAtv::class.java)
        // The user owns exactly one mesh, made on the way to Home, so one listed mesh means the
        // list has loaded.
        waitFor("mesh listed") { user.getMeshList().size == 1 }
        tap(row(user.window.decorView, R.id.mRecycler, 0).findViewById(R.id.tvManager))
        val roles = AppRun.next(RoleListAtv::class.java)
        // Index 2 below is the third of the four roles, the one whose name is checked next.
        waitFor("roles listed") { roles.findViewById<RecyclerView>(R.id.mRecycler).adapter!!.itemCount == 4 }
        val member = row(roles.window.decorView, R.id.mRecycler, 2)
        assertEquals("普通成员", member.findViewById<TextView>(R.id.tvRoleName).text.toString())
        // a tap on the role's row opens it on its members: none yet, so only the tile that adds one
        tap(member.findViewById(R.id.rlContent))
        assertTrue((roles.findViewById<RecyclerView>(R.id.mRecycler).adapter as RoleUserAdapter).data[3] is AddTypeBean)
        tap(member.findViewById(R.id.tvManager))
        val pms = AppRun.next(PermissionsManagerAtv::class.java)
        assertEquals("二级权限", pms.findViewById<TextView>(R.id.tvTitle).text.toString())
        // Ticks the Hall room for this role and saves; the screen finishing is the only sign that
        // the save was answered.
        val room = waitForRoom(pms, "Hall")
        tap(room.findViewById(R.id.mSCheckBox))
        tap(pms, R.id.tvMenu)
        waitFor("saved") { pms.isFinishing }

        // Reopening loads the permissions again, so a selected box for Hall proves that the choice
        // was stored per room, not kept in the old screen.
        tap(row(roles.window.decorView, R.id.mRecycler, 2).findViewById(R.id.tvManager))
        val again = AppRun.next(PermissionsManagerAtv::class.java)
        assertTrue(waitForRoom(again, hall.roomName).findViewById<View>(R.id.mSCheckBox).isSelected)
    }

    /** The room row named name on the permissions screen, once floors and rooms are loaded (its floor opened). */
    private fun waitForRoom(pms: Activity, name: String): View {
        // Each poll finds the first floor and expands it only while no room is listed yet. Because
        // expandOrCollapse toggles, expanding again would close the floor. Rooms on any later
        // floor are never opened, so such a name is never found and waitFor gives up.
        val list = pms.findViewById<RecyclerView>(R.id.mRecycler)
        var found: View? = null
        waitFor("room $name listed") {
            val adapter = list.adapter as PMSSettingAdapter
            // Gives -1 while floors are still loading; nothing is expanded then, and the next poll
            // tries again.
            val floor = adapter.data.indexOfFirst { it is FloorBean }
            if (floor >= 0 && adapter.data.none { it is RoomBean }) adapter.expandOrCollapse(floor)
            val at = adapter.data.indexOfFirst { it is RoomBean && it.roomName == name }
            // The adapter index doubles as the RecyclerView position, since row fetches the child
            // at that position.
            found = if (at >= 0) row(pms.window.decorView, R.id.mRecycler, at) else null
            found != null
        }
        return found!!
    }
}
