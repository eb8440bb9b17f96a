package com.calbenor.ble.mgsmart

import android.app.Activity
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.bingoogolapple.qrcode.zxing.ZXingView
import com.calbenor.ble.mgsmart.ui.atv.engineer.HandOverMeshAtv
import com.calbenor.ble.mgsmart.ui.atv.login.LoginAtv
import com.calbenor.ble.mgsmart.ui.atv.login.RegisterAtv
import com.calbenor.ble.mgsmart.ui.atv.setting.QRCodeAtv
import com.calbenor.ble.mgsmart.ui.atv.setting.QRScanAtv
import com.calbenor.ble.mgsmart.ui.atv.setting.system.AuditMeshAtv
import com.calbenor.ble.mgsmart.ui.atv.setting.system.SystemSettingAtv
import com.calbenor.ble.mgsmart.ui.atv.user.UserInfoAtv
import com.calbenor.ble.mgsmart.utils.QrCodeParseUtils
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil
import java.time.Duration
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

    private fun tap(a: Activity, id: Int) = tap(a.window.decorView.findViewById(id))

    private fun tap(v: View) {
        v.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
    }

    private fun type(root: View, id: Int, text: String) = root.findViewById<EditText>(id).setText(text)

    private fun waitFor(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 8000
        while (!done()) {
            if (System.currentTimeMillis() > end) throw AssertionError("timed out: $what")
            AppRun.idle()
            Thread.sleep(20)
        }
    }

    private fun dialog() = ShadowDialog.getLatestDialog().window!!.decorView

    /** From the start (protocol dialog on first launch) through register and log in, to UserInfoAtv. */
    private fun signUp(phone: String, pwd: String, loggedOut: LoginAtv? = null, registered: () -> Unit = {}): UserInfoAtv {
        if (loggedOut == null) {
            AppRun.prepare()
            AppRun.launch()
            AppRun.idle()
            tap(dialog().findViewById(R.id.ivCheck))
            tap(dialog().findViewById(R.id.btnSure))
        }
        val login = loggedOut ?: AppRun.next(LoginAtv::class.java)
        tap(login, R.id.tvRegister)
        val register = AppRun.next(RegisterAtv::class.java)
        type(register.window.decorView, R.id.edtPhone, phone)
        tap(register, R.id.btnGetCode)
        waitFor("phone code") { StubServer.phoneCode(phone) != null }
        type(register.window.decorView, R.id.edtCode, StubServer.phoneCode(phone))
        type(register.window.decorView, R.id.edtPwd, pwd)
        tap(register, R.id.ivCheck)
        tap(register, R.id.btnRegister)
        waitFor("register finishes") { register.isFinishing }
        shadowOf(login).receiveResult(register.intent, shadowOf(register).resultCode, shadowOf(register).resultIntent)
        registered()
        type(login.window.decorView, R.id.edtPassword, pwd)
        tap(login, R.id.btnLogin)
        return AppRun.next(UserInfoAtv::class.java)
    }

    /** The rows of the screen's list (its empty view left out). */
    private fun rows(a: Activity): List<View> {
        val list = a.findViewById<RecyclerView>(R.id.mRecycler)
        return (0 until list.childCount).map { list.getChildAt(it) }.filter { it.findViewById<View>(R.id.tvName) != null }
    }

    private fun rowTexts(a: Activity) = rows(a).map { AppRun.texts(it) }

    private fun logOut(from: Activity): LoginAtv {
        tap(from, R.id.tvSystemSetting)
        val settings = AppRun.next(SystemSettingAtv::class.java)
        tap(settings, R.id.llExitLogout)
        return AppRun.next(LoginAtv::class.java)
    }

    @After
    fun leave() {
        MeshUtil.getInstance().exitMesh()
        // UserInfoAtv's 5 s mesh search timer ends in this test, not in the next one
        Thread.sleep(5500)
        AppRun.idle()
    }

    @Test
    fun createListChooseDelete() {
        val user = signUp("13900000031", "secret-31")
        tap(user, R.id.btnAdd)
        type(dialog(), R.id.edtName, "Home")
        type(dialog(), R.id.edtPsd, "1234")
        tap(dialog().findViewById(R.id.btnSure))
        waitFor("the mesh is listed") { rows(user).size == 1 }
        val meshId = user.getMeshList()[0].id
        assertEquals(listOf("Home($meshId)", "可连接范围内，点击进行连接", "管理"), rowTexts(user)[0])

        MeshDevice("F0:AC:D7:00:03:01", 1, 1, 0x00010001).inMesh(meshId.toInt())
        tap(rows(user)[0])
        waitFor("the app joins the mesh") { MeshUtil.getInstance().isConnect && MeshUtil.getInstance().meshId == meshId }
        waitFor("the row shows it") { rowTexts(user)[0][1] == "已连接" }

        tap(user, R.id.tvEdit)
        tap(rows(user)[0].findViewById(R.id.ivDelete))
        tap(dialog().findViewById(com.calbenor.ble.mghome.pad.R.id.btnSure))
        waitFor("the mesh is gone") { rows(user).isEmpty() }
    }

    @Test
    fun meshWithoutPasswordIsNotCreated() {
        val user = signUp("13900000034", "secret-34")
        tap(user, R.id.btnAdd)
        type(dialog(), R.id.edtName, "Home")
        tap(dialog().findViewById(R.id.btnSure))
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        // utilcode's ToastUtils shows its text in a view of its own
        assertEquals("请输入网络密码", ShadowToast.getLatestToast().view!!.findViewById<TextView>(android.R.id.message).text.toString())
    }

    @Test
    fun handOverByQrThenAudit() {
        // the receiver shows the QR of his account
        val receiver = signUp("13900000032", "secret-32")
        tap(receiver, R.id.llQr)
        val card = AppRun.next(QRCodeAtv::class.java)
        waitFor("the QR is drawn") { card.findViewById<ImageView>(R.id.ivQrCode).drawable is BitmapDrawable }
        val qr = (card.findViewById<ImageView>(R.id.ivQrCode).drawable as BitmapDrawable).bitmap
        card.finish()

        // an engineer with a mesh scans it and asks to hand the mesh over
        val login = logOut(receiver)
        val engineer = signUp("13900000033", "secret-33", login) { StubServer.setPermissions("13900000033", 1) }
        tap(engineer, R.id.btnAdd)
        type(dialog(), R.id.edtName, "Shop")
        type(dialog(), R.id.edtPsd, "5678")
        tap(dialog().findViewById(R.id.btnSure))
        waitFor("the mesh is listed") { rows(engineer).size == 1 }
        val meshId = engineer.getMeshList()[0].id
        tap(engineer, R.id.tvSystemSetting)
        val settings = AppRun.next(SystemSettingAtv::class.java)
        tap(settings, R.id.llHandOverMesh)
        val handOver = AppRun.next(HandOverMeshAtv::class.java)
        waitFor("the engineer's mesh is listed") { rows(handOver).size == 1 }
        tap(rows(handOver)[0])
        type(dialog(), R.id.edtPassword, "5678")
        tap(dialog().findViewById(R.id.btnSure))
        val scan = AppRun.next(QRScanAtv::class.java)
        scan.findViewById<ZXingView>(R.id.mZxingView).decodeQRCode(qr)
        assertTrue(scan.isFinishing)
        assertEquals("13900000032", QrCodeParseUtils.getUserPhone(shadowOf(scan).resultIntent.getStringExtra(QRScanAtv.SCAN_RESULT)!!))
        shadowOf(handOver).receiveResult(shadowOf(handOver).nextStartedActivityForResult.intent,
            shadowOf(scan).resultCode, shadowOf(scan).resultIntent)
        waitFor("the receiver is found") { AppRun.texts(dialog()).contains("13900000032") }
        tap(dialog().findViewById(R.id.btnSure))
        type(dialog(), R.id.edtPsw, "secret-33")
        tap(dialog().findViewById(R.id.btnSure))
        waitFor("the hand-over is pending") { rowTexts(handOver).size == 2 }
        handOver.finish()

        // the receiver approves it and owns the mesh
        tap(settings, R.id.llExitLogout)
        val login2 = AppRun.next(LoginAtv::class.java)
        type(login2.window.decorView, R.id.edtAccount, "13900000032")
        type(login2.window.decorView, R.id.edtPassword, "secret-32")
        tap(login2, R.id.btnLogin)
        val owner = AppRun.next(UserInfoAtv::class.java)
        tap(owner, R.id.tvSystemSetting)
        tap(AppRun.next(SystemSettingAtv::class.java), R.id.llAuditMesh)
        val audit = AppRun.next(AuditMeshAtv::class.java)
        waitFor("the request is listed") { rows(audit).size == 1 }
        tap(rows(audit)[0])
        assertEquals("系统Id：$meshId", dialog().findViewById<TextView>(R.id.tvMeshId).text.toString())
        tap(dialog().findViewById(R.id.btnSure))
        waitFor("the request is done") { rows(audit).isEmpty() }
        audit.finish()
        AppRun.launch()
        val again = AppRun.next(UserInfoAtv::class.java)
        waitFor("the mesh is the receiver's") { rowTexts(again) == listOf(listOf("Shop($meshId)", "可连接范围内，点击进行连接", "管理")) }
    }
}
