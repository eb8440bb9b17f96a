package com.calbenor.ble.mgsmart

import android.os.Looper
import com.calbenor.ble.mgsmart.entity.app.MGDeviceBean
import com.calbenor.ble.mgsmart.entity.app.MeshBean
import com.calbenor.ble.mgsmart.ui.atv.login.LoginAtv
import com.calbenor.ble.mgsmart.utils.AESUtil
import com.calbenor.ble.mgsmart.utils.MySPUtils
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil
import com.ralrirex.connectedmesh.lib.util.Util
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.device.MeshDevice
import java.time.Duration
import java.util.concurrent.TimeUnit

/**
 * The mesh stack against a stand-in light: the app starts (and starts MeshService), joins the mesh
 * through MeshUtil.connectMesh as UserInfoAtv does, and its commands are read back as the bytes the
 * light receives.
 */
@RunWith(RobolectricTestRunner::class)
class MeshStackTest {

    private val mesh = MeshBean(70001, "Home", AESUtil.encryptAES("1234"), "", "Home", false, 1, 0, "0", "", 0)
    private lateinit var light: MeshDevice

    @Before
    fun joinMesh() {
        AppRun.prepare()
        MySPUtils.saveLookProtocol(true)
        AppRun.launch()
        AppRun.next(LoginAtv::class.java) // creates MeshService; LoginAtv, a BaseBleActivity, registers the app's MeshCallback
        light = MeshDevice("F0:AC:D7:00:00:01", 1, 1, 0x00010001).inMesh(70001)
        assertTrue(MeshUtil.getInstance().connectMesh(mesh))
        val end = System.currentTimeMillis() + 8000
        while (!(MeshUtil.getInstance().isConnect && MeshUtil.getInstance().allDevInMesh.map { it.btAddrStr } == listOf(light.mac))) {
            assertTrue("the app did not join the stand-in's mesh", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(5)
        }
        light.frames.clear()
    }

    @After
    fun leave() {
        MeshUtil.getInstance().exitMesh()
    }

    private fun nextFrame(): String = Util.byte2HexStr_haspace(light.frames.poll(3, TimeUnit.SECONDS))

    private fun lightAsTheAppSeesIt() = MGDeviceBean(MeshUtil.getInstance().allDevInMesh[0])

    @Test
    fun onOffLevelAndSceneReachTheLight() {
        MeshUtil.getInstance().onOffSet(lightAsTheAppSeesIt(), true, 1)
        // to the light's vaddr, profile packet: all units, from the phone's vaddr, opcode 833 (on/off set, acked), on
        assertEquals("01 01 00 01 00 20 00 FF FF 00 01 00 00 00 00 41 03 01 00 00 00 00 00 00", nextFrame())

        MeshUtil.getInstance().sendLevel(lightAsTheAppSeesIt(), 0x8000, false, 2)
        // opcode 867 (level set, ack all), level 0x8000
        assertEquals("01 01 00 01 00 20 00 FF FF 00 01 00 00 00 00 63 03 00 80 00 00 00 00 00 00", nextFrame())

        MeshUtil.getInstance().sendScene(5)
        // to every node, opcode 0x30d (scene recall, ack all), scene 5
        assertEquals("01 FF FF FF FF 20 00 FF FF 00 01 00 00 00 00 0D 03 05 00 00 00 00 00 00", nextFrame())
    }

    @Test
    fun commandForDeviceOutsideTheMeshIsDropped() {
        // a device the mesh does not hold has no vaddr: the stack drops its command, the light gets the next one
        MeshUtil.getInstance().onOffSet(MGDeviceBean("F0:AC:D7:00:00:09", 0), true, 1)
        MeshUtil.getInstance().onOffSet(lightAsTheAppSeesIt(), false, 1)
        assertEquals("01 01 00 01 00 20 00 FF FF 00 01 00 00 00 00 41 03 00 00 00 00 00 00 00", nextFrame())
    }

    @Test
    fun levelStatusTooShortChangesNothing() {
        val unit = MeshUtil.getInstance().allDevInMesh[0].unitInfoList[0]
        // the light's level status (868) with one byte of its two, then its on/off status (836): on
        light.send(Util.hexStringToBytes("03 00000000 20 00 FFFF 00 01 01000100 6403 80"))
        light.send(Util.hexStringToBytes("03 00000000 20 00 FFFF 00 01 01000100 4403 01"))
        AppRun.idle()
        assertTrue(unit.onoff)
        assertEquals(0, unit.level)
    }
}
