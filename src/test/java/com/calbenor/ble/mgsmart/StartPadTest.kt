package com.calbenor.ble.mgsmart

import android.content.Intent
import com.blankj.utilcode.util.EncryptUtils
import com.calbenor.ble.mgsmart.model.bc.LoginModel
import com.calbenor.ble.mgsmart.model.bc.MyCenterModel
import com.calbenor.ble.mgsmart.ui.atv.user.UserInfoAtv
import com.calbenor.ble.mgsmart.uipad.HDMainActivity
import com.calbenor.ble.mgsmart.utils.AESUtil
import com.calbenor.ble.mgsmart.utils.MySPUtils
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The tablet's start command (README): on a large landscape screen, starts the manifest's MAIN activity of
 * category DEFAULT (uipad SplashActivity) against the backend replacement, agrees to the protocol, logs a user
 * in whose mesh was made elsewhere, chooses that mesh on UserInfoAtv and lands on the rotary main menu
 * HDMainActivity. Writes target/pad-start.png and prints the menu's texts.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "xlarge-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartPadTest {

    @Test
    fun start() {
        val main = toMainMenu("13900001402")
        AppRun.screenshot(main.window.decorView, File("target/pad-start.png"))
        println("== landed on ${main.javaClass.simpleName}: ${AppRun.texts(main.window.decorView)}")
    }

    companion object {

        /** Starts the manifest's MAIN activity of category DEFAULT, the tablet's start, as Android starts it. */
        fun padStart() {
            val main = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_DEFAULT).setPackage(AppRun.app.packageName)
            val found = AppRun.app.packageManager.resolveActivity(main, 0)!!.activityInfo
            AppRun.start(main.setClassName(found.packageName, found.name))
        }

        /** A user with a mesh of his own starts the tablet app: protocol, login, the mesh chosen, back to the menu. */
        fun toMainMenu(phone: String): HDMainActivity {
            AppRun.prepare()
            backendUser(phone, "pw-$phone")
            // the mesh is made through the app's models as UserInfoAtv makes it, then that session is forgotten
            val reply = backendCall<Map<String, Any>> { LoginModel().userLogin(phone, EncryptUtils.encryptMD5ToString("pw-$phone"), this, it) }
            MySPUtils.saveToken(reply.data!!["token"].toString())
            check(backendCall<Any> { MyCenterModel().createMesh("Pad home", AESUtil.encryptAES("1234"), this, it) }.code == 200)
            MySPUtils.saveToken("")

            val login = HomeRun.toLogin(::padStart)
            logIn(login, phone, "pw-$phone")
            val user = AppRun.next(UserInfoAtv::class.java)
            HomeRun.tapMesh(user)
            assertEquals("Pad home", MeshUtil.getInstance().connectRecord!!.meshName)
            HomeRun.tap(user, R.id.tvBack)
            return AppRun.next(HDMainActivity::class.java)
        }
    }
}
