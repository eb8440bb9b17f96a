package com.calbenor.ble.mgsmart

import android.widget.EditText
import android.widget.TextView
import com.calbenor.ble.mgsmart.ui.atv.login.LoginAtv
import com.calbenor.ble.mgsmart.ui.atv.user.UserInfoAtv
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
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
        val login = HomeRun.toLogin()
        HomeRun.register(login, phone, pwd)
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
