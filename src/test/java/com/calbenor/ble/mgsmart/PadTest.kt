package com.calbenor.ble.mgsmart

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.calbenor.ble.mgsmart.uipad.HDMainActivity
import com.calbenor.ble.mgsmart.uipad.atv.HomeAtv
import com.calbenor.ble.mgsmart.uipad.fgm.LightFgm
import com.calbenor.ble.mgsmart.uipad.fgm.SceneFgm
import com.dalong.library.view.LoopRotarySwitchView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * The tablet app from its own start (StartPadTest's way) to the rotary main menu HDMainActivity; the light
 * item is turned to the front, then opens the pad HomeAtv on its light page, beside the scene page. A second
 * start goes straight to the menu.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "xlarge-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PadTest {

    @Test
    fun splashLoginMeshThenRotaryMenuOpensPadHome() {
        val main = StartPadTest.toMainMenu("13900001401")
        val ring = main.findViewById<LoopRotarySwitchView>(R.id.mLoopRotarySwitchView)
        val light = main.findViewById<View>(R.id.itemLight)
        tapOn(ring, light) // not the selected item: the ring only turns it to the front
        assertTrue(light.isSelected)
        assertNull(shadowOf(AppRun.app).peekNextStartedActivity())
        tapOn(ring, light)

        val home = AppRun.next(HomeAtv::class.java)
        assertEquals(1, home.intent.getIntExtra("initIndex", -1))
        HomeRun.waitFor("the pad home pages") { home.supportFragmentManager.fragments.let { f -> f.any { it is SceneFgm } && f.any { it is LightFgm } } }
        assertEquals(1, home.findViewById<ViewPager>(R.id.mPager).currentItem)
        assertTrue(home.supportFragmentManager.fragments.single { it is LightFgm }.isVisible)
        assertEquals(listOf(true, false), listOf(R.id.tabLayout, R.id.layout_bar).map { home.findViewById<View>(it).isShown }) // not the phone's bar
        AppRun.screenshot(home.window.decorView, File("target/pad-home.png"))
        println("== pad home: ${AppRun.texts(home.window.decorView)}")

        StartPadTest.padStart() // a second start: the saved token and mesh lead straight to the main menu
        AppRun.next(HDMainActivity::class.java)
    }

    /** Taps the ring where the item now is, then lets its turn finish. */
    private fun tapOn(ring: View, item: View) {
        val x = item.left + item.width / 2f + item.translationX
        val y = item.top + item.height / 2f + item.translationY
        val t = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            MotionEvent.obtain(t, t, action, x, y, 0).also { ring.dispatchTouchEvent(it) }.recycle()
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
    }
}
