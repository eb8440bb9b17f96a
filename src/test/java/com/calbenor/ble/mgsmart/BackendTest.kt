/*
 * Sends requests through the app's login, center and room models to the local stub server and
 * asserts on the ResultBean each reply carries. Before every test, AppRun.prepare clears the saved
 * preferences and points the app's address at the stub. The replies tested are 200 for success,
 * 201 for a wrong password and 401 for a bad token. register asks for a phone code, then reads
 * that code back from StubServer to finish signing up.
 */
package com.calbenor.ble.mgsmart

import com.calbenor.ble.mgsmart.entity.ResultBean
import com.calbenor.ble.mgsmart.model.bc.LoginModel
import com.calbenor.ble.mgsmart.model.bc.MyCenterModel
import com.calbenor.ble.mgsmart.model.bc.RoomModel
import com.calbenor.ble.mgsmart.utils.MySPUtils
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.server.StubServer

/** The app's own models (Retrofit, Rx, MyObserver) against the backend replacement. */
@RunWith(RobolectricTestRunner::class)
class BackendTest {

    /**
     * JUnit builds a new test instance per method, so each test gets a fresh LoginModel.
     */
    private val login = LoginModel()

    @Before
    fun setUp() = AppRun.prepare()

    private fun register(phone: String, pwd: String) {
        assertEquals(200, backendCall<Map<String, Any>> { login.getPhoneCode(phone, this, it) }.code)
        // Both steps must answer 200. The code sent is the one the stub recorded for this phone
        // during getPhoneCode, so getPhoneCode has to come first.
        assertEquals(200, backendCall<Map<String, Any>> { login.registerAccount(phone, StubServer.phoneCode(phone), pwd, this, it) }.code)
    }

    private fun logIn(phone: String, pwd: String): ResultBean<Map<String, Any>> = backendCall { login.userLogin(phone, pwd, this, it) }

    @Test
    fun logInAnswersTokenAndUser() {
        register("13800000011", "pw-11")
        val reply = logIn("13800000011", "pw-11")
        assertEquals(200, reply.code)
        // The token must be exactly 32 characters long. toString() is needed because the data
        // values arrive untyped.
        assertEquals(32, reply.data!!["token"].toString().length)
        assertEquals("13800000011", (reply.data!!["user"] as Map<*, *>)["phone"])
    }

    @Test
    fun wrongPasswordIsRefused() {
        register("13800000012", "pw-12")
        val reply = logIn("13800000012", "other")
        // A wrong password comes back as a normal reply with code 201 and no data.
        assertEquals(201, reply.code)
        assertEquals(null, reply.data)
    }

    @Test
    fun badTokenIsAnswered401() {
        // No login happens here: a made-up token is saved directly, and both calls must answer
        // 401.
        MySPUtils.saveToken("not-a-token")
        assertEquals(401, backendCall<Map<String, Any>> { login.checkToken(this, it) }.code)
        assertEquals(401, backendCall<Map<String, Any>> { MyCenterModel().getMeshList(this, it) }.code)
    }

    @Test
    fun roomCreatedIsReadBack() {
        register("13800000013", "pw-13")
        MySPUtils.saveToken(logIn("13800000013", "pw-13").data!!["token"].toString())
        assertEquals(200, backendCall<Map<String, Any>> { login.checkToken(this, it) }.code)
        val mesh = backendCall<Any> { MyCenterModel().createMesh("home", "1234", this, it) }.data as Map<*, *>
        // Going through Number and toLong turns a parsed value such as 7.0 into "7", the form the
        // room calls take.
        val meshId = ((mesh["mesh"] as Map<*, *>)["id"] as Number).toLong().toString()
        val rooms = RoomModel()
        assertEquals(200, backendCall<Any> { rooms.createFloor("F1", meshId, this, it) }.code)
        // single() also asserts that the new mesh holds exactly one floor.
        val floor = backendCall { rooms.getFloorList(meshId, this, it) }.data!!["floorList"]!!.single()
        assertEquals("F1", floor.floorName)
        val created = backendCall { rooms.createRoom(floor.id, "Kitchen", meshId, this, it) }.data!!["room"]!!
        val read = backendCall { rooms.getRoomList(floor.id, this, it) }.data!!["roomList"]!!
        // Comparing the id lists proves that the one room read back is the room just created.
        assertEquals(listOf(created.id), read.map { it.id })
        assertEquals("Kitchen", read.single().roomName)
        assertEquals(floor.id, read.single().floorId)
    }
}
