/*
 * Robolectric tests drive the app's mesh screens: creating a mesh on UserInfoAtv and joining and
 * deleting it, refusing a mesh with no password, and handing a mesh from one account to another.
 * The private helpers read the current RecyclerView rows and the latest dialog's views.
 * handOverToAudit plays both accounts in turn, the receiver first, then the engineer, then the
 * receiver again, and returns AuditMeshAtv with its request dialog open. After each test, leave()
 * exits the mesh held by the MeshUtil instance.
 */
package com.calbenor.ble.mgsmart

import android.app.Activity
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.bingoogolapple.qrcode.zxing.ZXingView
import com.calbenor.ble.mgsmart.HomeRun.tap
import com.calbenor.ble.mgsmart.HomeRun.type
import com.calbenor.ble.mgsmart.HomeRun.waitFor
import com.calbenor.ble.mgsmart.ui.atv.engineer.HandOverMeshAtv
import com.calbenor.ble.mgsmart.ui.atv.login.LoginAtv
import com.calbenor.ble.mgsmart.ui.atv.setting.QRCodeAtv
import com.calbenor.ble.mgsmart.ui.atv.setting.QRScanAtv
import com.calbenor.ble.mgsmart.ui.atv.setting.system.AuditMeshAtv
import com.calbenor.ble.mgsmart.ui.atv.setting.system.SystemSettingAtv
import com.calbenor.ble.mgsmart.ui.atv.user.UserInfoAtv
import com.calbenor.ble.mgsmart.utils.QrCodeParseUtils
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.device.MeshDevice
import stubs.server.StubServer

/**
 * Mesh networks on UserInfoAtv from the app's start: create a mesh, see it listed, choose it (the app
 * joins a stand-in device's mesh), delete it; hand a mesh over by scanning the receiver's QR card, and
 * the receiver approves the request in AuditMeshAtv.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MeshNetTest {

    /**
     * This reads the window of the most recently shown dialog, so each call must follow the tap
     * that opened the wanted dialog.
     */
    private fun dialog() = ShadowDialog.getLatestDialog().window!!.decorView

    /** The rows of the screen's list (its empty view left out). */
    private fun rows(a: Activity): List<View> {
        val list = a.findViewById<RecyclerView>(R.id.mRecycler)
        // Only attached children are read, and any child without tvName is dropped, so a list that
        // shows only its empty view yields an empty list; the delete wait relies on this.
        return (0 until list.childCount).map { list.getChildAt(it) }.filter { it.findViewById<View>(R.id.tvName) != null }
    }

    /**
     * Each row becomes the texts AppRun.texts finds in it, so a fresh mesh row compares to three
     * strings: the name with the id in parentheses, the status line and the manage label.
     */
    private fun rowTexts(a: Activity) = rows(a).map { AppRun.texts(it) }

    /**
     * The given screen must hold tvSystemSetting; the path goes through SystemSettingAtv's logout
     * entry to the next LoginAtv.
     */
    private fun logOut(from: Activity): LoginAtv {
        tap(from, R.id.tvSystemSetting)
        val settings = AppRun.next(SystemSettingAtv::class.java)
        tap(settings, R.id.llExitLogout)
        return AppRun.next(LoginAtv::class.java)
    }

    @After
    fun leave() = MeshUtil.getInstance().exitMesh()

    @Test
    fun createListChooseDelete() {
        val user = HomeRun.toUserInfo("13900000031", "secret-31")
        HomeRun.createMesh(user, "Home", "1234")
        // The id is a string; it is parsed with toInt for the device's mesh and embedded as is in
        // the row name.
        val meshId = user.getMeshList()[0].id
        assertEquals(listOf("Home($meshId)", "可连接范围内，点击进行连接", "管理"), rowTexts(user)[0])

        // The device joins the mesh before the tap, so the app has a node to connect through.
        MeshDevice("F0:AC:D7:00:03:01", 1, 1, 0x00010001).inMesh(meshId.toInt())
        HomeRun.tapMesh(user)
        // The connection state is awaited first; the row's text only changes after it.
        waitFor("the app joins the mesh") { MeshUtil.getInstance().isConnect && MeshUtil.getInstance().meshId == meshId }
        waitFor("the row shows it") { rowTexts(user)[0][1] == "已连接" }

        // tvEdit puts the list in edit mode, which exposes each row's ivDelete.
        tap(user, R.id.tvEdit)
        tap(rows(user)[0].findViewById(R.id.ivDelete))
        tap(dialog().findViewById(com.calbenor.ble.mghome.pad.R.id.btnSure))
        waitFor("the mesh is gone") { rows(user).isEmpty() }
    }

    @Test
    fun meshWithoutPasswordIsNotCreated() {
        val user = HomeRun.toUserInfo("13900000034", "secret-34")
        tap(user, R.id.btnAdd)
        type(dialog(), R.id.edtName, "Home")
        tap(dialog().findViewById(R.id.btnSure))
        // Only a name was typed, so the dialog still showing means Sure was turned down.
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        // utilcode's ToastUtils shows its text in a view of its own
        assertEquals("请输入网络密码", ShadowToast.getLatestToast().view!!.findViewById<TextView>(android.R.id.message).text.toString())
    }

    /**
     * The engineer hands his new mesh "Shop" over by scanning the receiver's QR card, then the receiver opens the
     * request in AuditMeshAtv; returns that screen (its dialog up) and the mesh's id.
     */
    private fun handOverToAudit(receiverPhone: String, engineerPhone: String): Pair<AuditMeshAtv, String> {
        // the receiver shows the QR of his account
        val receiver = HomeRun.toUserInfo(receiverPhone)
        tap(receiver, R.id.llQr)
        val card = AppRun.next(QRCodeAtv::class.java)
        // The QR bitmap is taken only once the ImageView holds a BitmapDrawable, then the card is
        // closed.
        waitFor("the QR is drawn") { card.findViewById<ImageView>(R.id.ivQrCode).drawable is BitmapDrawable }
        val qr = (card.findViewById<ImageView>(R.id.ivQrCode).drawable as BitmapDrawable).bitmap
        card.finish()

        // an engineer with a mesh scans it and asks to hand the mesh over
        val login = logOut(receiver)
        HomeRun.register(login, engineerPhone, "pw-$engineerPhone")
        // The permission is set before logIn so it is in place when the engineer's session starts.
        StubServer.setPermissions(engineerPhone, 1)
        logIn(login, engineerPhone, "pw-$engineerPhone")
        val engineer = AppRun.next(UserInfoAtv::class.java)
        HomeRun.createMesh(engineer, "Shop", "5678")
        val meshId = engineer.getMeshList()[0].id
        tap(engineer, R.id.tvSystemSetting)
        val settings = AppRun.next(SystemSettingAtv::class.java)
        tap(settings, R.id.llHandOverMesh)
        val handOver = AppRun.next(HandOverMeshAtv::class.java)
        waitFor("the engineer's mesh is listed") { rows(handOver).size == 1 }
        tap(rows(handOver)[0])
        // This is the same password "5678" the mesh was created with on the line above.
        type(dialog(), R.id.edtPassword, "5678")
        tap(dialog().findViewById(R.id.btnSure))
        val scan = AppRun.next(QRScanAtv::class.java)
        // The bitmap is decoded directly in place of a camera frame; the scan screen must then
        // finish with the receiver's phone in its result.
        scan.findViewById<ZXingView>(R.id.mZxingView).decodeQRCode(qr)
        assertTrue(scan.isFinishing)
        assertEquals(receiverPhone, QrCodeParseUtils.getUserPhone(shadowOf(scan).resultIntent.getStringExtra(QRScanAtv.SCAN_RESULT)!!))
        // Robolectric does not deliver results by itself, so the scan's code and intent are handed
        // to handOver as the reply to its pending start.
        shadowOf(handOver).receiveResult(shadowOf(handOver).nextStartedActivityForResult.intent,
            shadowOf(scan).resultCode, shadowOf(scan).resultIntent)
        waitFor("the receiver is found") { AppRun.texts(dialog()).contains(receiverPhone) }
        tap(dialog().findViewById(R.id.btnSure))
        // This second prompt takes the engineer's account password, in the "pw-" plus phone form
        // used at registration.
        type(dialog(), R.id.edtPsw, "pw-$engineerPhone")
        tap(dialog().findViewById(R.id.btnSure))
        // The list grows from one row to two once the request is pending.
        waitFor("the hand-over is pending") { rowTexts(handOver).size == 2 }
        handOver.finish()

        // the receiver opens the request
        tap(settings, R.id.llExitLogout)
        val login2 = AppRun.next(LoginAtv::class.java)
        logIn(login2, receiverPhone, "pw-$receiverPhone")
        val owner = AppRun.next(UserInfoAtv::class.java)
        tap(owner, R.id.tvSystemSetting)
        tap(AppRun.next(SystemSettingAtv::class.java), R.id.llAuditMesh)
        val audit = AppRun.next(AuditMeshAtv::class.java)
        waitFor("the request is listed") { rows(audit).size == 1 }
        tap(rows(audit)[0])
        // The dialog must show the same id the engineer's list gave.
        assertEquals("系统Id：$meshId", dialog().findViewById<TextView>(R.id.tvMeshId).text.toString())
        return audit to meshId
    }

    @Test
    fun handOverByQrThenAudit() {
        val (audit, meshId) = handOverToAudit("13900000032", "13900000033")
        // the receiver approves it and owns the mesh
        tap(dialog().findViewById(R.id.btnSure))
        waitFor("the request is done") { rows(audit).isEmpty() }
        audit.finish()
        // A fresh launch shows UserInfoAtv for the receiver, who is still logged in.
        AppRun.launch()
        val again = AppRun.next(UserInfoAtv::class.java)
        waitFor("the mesh is the receiver's") { rowTexts(again) == listOf(listOf("Shop($meshId)", "可连接范围内，点击进行连接", "管理")) }
    }

    /** Refusing a hand-over in AuditMeshAtv toasts "已拒绝" (not "接收成功") and the mesh stays the engineer's. */
    @Test
    fun refusedHandOverStaysWithEngineer() {
        val (audit, meshId) = handOverToAudit("13900000035", "13900000036")
        // Cancel on the request dialog refuses the hand-over.
        tap(dialog().findViewById(R.id.btnCancel))
        waitFor("the request is done") { rows(audit).isEmpty() }
        assertEquals("已拒绝", ShadowToast.getLatestToast().view!!.findViewById<TextView>(android.R.id.message).text.toString())
        audit.finish()
        AppRun.launch()
        // The receiver logs out so the engineer's own list can be checked.
        val login = logOut(AppRun.next(UserInfoAtv::class.java))
        logIn(login, "13900000036", "pw-13900000036")
        val engineer = AppRun.next(UserInfoAtv::class.java)
        waitFor("the mesh is still the engineer's") { rowTexts(engineer) == listOf(listOf("Shop($meshId)", "可连接范围内，点击进行连接", "管理")) }
    }
}
