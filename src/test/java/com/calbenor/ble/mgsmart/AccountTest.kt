package com.calbenor.ble.mgsmart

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

/**
 * The account job from the start: protocol dialog, LoginAtv, register with a phone code, back to
 * LoginAtv, log in, land on UserInfoAtv; a second launch checks the saved token and lands there again.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AccountTest {

    private val phone = "13900000021"
    private val pwd = "secret-21"

    @Test
    fun registerThenLogInThenStartAgain() {
        AppRun.prepare()
        AppRun.launch()
        AppRun.idle()
        val protocol = ShadowDialog.getLatestDialog().window!!.decorView
        HomeRun.tap(protocol.findViewById(R.id.ivCheck))
        HomeRun.tap(protocol.findViewById(R.id.btnSure))
        val login = AppRun.next(LoginAtv::class.java)

        HomeRun.tap(login, R.id.tvRegister)
        val register = AppRun.next(RegisterAtv::class.java)
        HomeRun.type(register.window.decorView, R.id.edtPhone, phone)
        HomeRun.tap(register, R.id.btnGetCode)
        HomeRun.waitFor("phone code") { StubServer.phoneCode(phone) != null }
        HomeRun.type(register.window.decorView, R.id.edtCode, StubServer.phoneCode(phone))
        HomeRun.type(register.window.decorView, R.id.edtPwd, pwd)
        HomeRun.tap(register, R.id.ivCheck)
        HomeRun.tap(register, R.id.btnRegister)
        HomeRun.waitFor("register finishes") { register.isFinishing }
        val back = shadowOf(register)
        shadowOf(login).receiveResult(register.intent, back.resultCode, back.resultIntent)
        assertEquals(phone, login.findViewById<EditText>(R.id.edtAccount).text.toString())

        HomeRun.type(login.window.decorView, R.id.edtPassword, pwd)
        HomeRun.tap(login, R.id.btnLogin)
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
