package com.calbenor.ble.mgsmart

import android.view.View
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Home from the start: one's own new mesh chosen on UserInfoAtv, back lands on Home with its tabs and settings button. */
@RunWith(RobolectricTestRunner::class)
class HomeTest {

    @After
    fun leave() = MeshUtil.getInstance().exitMesh()

    @Test
    fun ownerLandsOnHomeWithSettings() {
        val home = HomeRun.toHome("13900000041")
        AppRun.idle()
        val texts = AppRun.texts(home.window.decorView)
        assertTrue(texts.containsAll(listOf("全屋所有区域", "灯光", "窗帘")))
        // the mesh's owner (role "0") gets the settings button
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.ivEdit).visibility)
    }
}
