package com.calbenor.ble.mgsmart

import com.calbenor.ble.mgsmart.ui.atv.login.LoginAtv
import com.calbenor.ble.mgsmart.ui.dialog.ProtocolDialog
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * The start command (README): launches the app from the manifest's launcher against the backend
 * replacement, shows the protocol dialog of the first launch, agrees, and shows the screen it lands
 * on (the test of the start: protocol dialog, then LoginAtv). Writes target/start-1-protocol.png and target/start-2-landing.png and prints their texts.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartAppTest {

    @Test
    fun start() {
        AppRun.prepare()
        val splash = AppRun.launch()
        AppRun.idle()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog is ProtocolDialog)
        val dialogView = dialog.window!!.decorView
        AppRun.screenshot(dialogView, File("target/start-1-protocol.png"))
        println("== ${splash.javaClass.simpleName} shows ${dialog.javaClass.simpleName}: ${AppRun.texts(dialogView)}")
        dialogView.findViewById<android.view.View>(R.id.ivCheck).performClick()
        dialogView.findViewById<android.view.View>(R.id.btnSure).performClick()
        val landing = AppRun.next(LoginAtv::class.java)
        val view = landing.window.decorView
        AppRun.screenshot(view, File("target/start-2-landing.png"))
        println("== landed on ${landing.javaClass.simpleName}: ${AppRun.texts(view)}")
    }
}
