package com.calbenor.ble.mgsmart

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.calbenor.ble.mgsmart.ui.atv.login.LoginAtv
import com.calbenor.ble.mgsmart.ui.atv.login.RegisterAtv
import com.calbenor.ble.mgsmart.ui.atv.user.UserInfoAtv
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import stubs.server.StubServer
import java.io.File
import java.time.Duration

/**
 * The account job from the start: protocol dialog, LoginAtv, register with a phone code, back to
 * LoginAtv, log in, land on UserInfoAtv; a second launch checks the saved token and lands there again.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AccountTest {

    private val phone = "13900000021"
    private val pwd = "secret-21"

    /** Taps a view and lets the app's click debouncing pass. */
    private fun tap(a: Activity, id: Int) = tap(a.window.decorView.findViewById(id))

    private fun tap(v: View) {
        v.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
    }

    private fun type(a: Activity, id: Int, text: String) = a.findViewById<EditText>(id).setText(text)

    private fun waitFor(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 8000
        while (!done()) {
            if (System.currentTimeMillis() > end) throw AssertionError("timed out: $what")
            AppRun.idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun registerThenLogInThenStartAgain() {
        AppRun.prepare()
        AppRun.launch()
        AppRun.idle()
        val protocol = ShadowDialog.getLatestDialog().window!!.decorView
        tap(protocol.findViewById(R.id.ivCheck))
        tap(protocol.findViewById(R.id.btnSure))
        val login = AppRun.next(LoginAtv::class.java)

        tap(login, R.id.tvRegister)
        val register = AppRun.next(RegisterAtv::class.java)
        type(register, R.id.edtPhone, phone)
        tap(register, R.id.btnGetCode)
        waitFor("phone code") { StubServer.phoneCode(phone) != null }
        type(register, R.id.edtCode, StubServer.phoneCode(phone))
        type(register, R.id.edtPwd, pwd)
        tap(register, R.id.ivCheck)
        tap(register, R.id.btnRegister)
        waitFor("register finishes") { register.isFinishing }
        val back = shadowOf(register)
        shadowOf(login).receiveResult(register.intent, back.resultCode, back.resultIntent)
        assertEquals(phone, login.findViewById<EditText>(R.id.edtAccount).text.toString())

        type(login, R.id.edtPassword, pwd)
        tap(login, R.id.btnLogin)
        val user = AppRun.next(UserInfoAtv::class.java)
        AppRun.idle()
        assertTrue(login.isFinishing)
        assertEquals("账号:$phone", user.findViewById<TextView>(R.id.tvAccount).text.toString())
        AppRun.screenshot(user.window.decorView, File("target/account-userinfo.png"))
        println("== landed on ${user.javaClass.simpleName}: ${AppRun.texts(user.window.decorView)}")

        AppRun.launch()
        AppRun.next(UserInfoAtv::class.java)
    }
}
