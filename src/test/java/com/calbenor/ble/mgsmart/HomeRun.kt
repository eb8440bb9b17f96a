package com.calbenor.ble.mgsmart

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.calbenor.ble.mgsmart.entity.ResultBean
import com.calbenor.ble.mgsmart.entity.app.RoomBean
import com.calbenor.ble.mgsmart.model.bc.RoomModel
import com.calbenor.ble.mgsmart.model.network.BaseRequestBack
import com.calbenor.ble.mgsmart.ui.atv.HomeAtv
import com.calbenor.ble.mgsmart.ui.atv.login.LoginAtv
import com.calbenor.ble.mgsmart.ui.atv.login.RegisterAtv
import com.calbenor.ble.mgsmart.ui.atv.user.UserInfoAtv
import com.calbenor.ble.mgsmart.ui.dialog.CreateMeshDialog
import com.calbenor.ble.mgsmart.ui.dialog.ProtocolDialog
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil
import com.ralrirex.connectedmesh.lib.central.PlMeshCentral
import io.reactivex.disposables.Disposable
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.server.StubServer
import java.time.Duration

/** Test steps shared by the job tests: the app's start through login and register up to Home with a new mesh of one's own. */
object HomeRun {

    fun tap(a: Activity, id: Int) = tap(a.window.decorView.findViewById(id))

    fun tap(v: View) {
        v.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
    }

    fun type(root: View, id: Int, text: String) = root.findViewById<EditText>(id).setText(text)

    fun waitFor(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (!done()) {
            if (System.currentTimeMillis() > end) throw AssertionError("timed out: $what")
            AppRun.idle()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
    }

    /** The view of the last shown dialog of class T that is still up, once one is (some show only after an HTTP reply). */
    inline fun <reified T : android.app.Dialog> dialog(): View {
        waitFor("a ${T::class.java.simpleName} showing") { ShadowDialog.getShownDialogs().any { it is T && it.isShowing } }
        return ShadowDialog.getShownDialogs().last { it is T && it.isShowing }.window!!.decorView
    }

    /** The row at position of the RecyclerView id, laid out. */
    fun row(root: View, id: Int, position: Int): View {
        val list = root.findViewById<RecyclerView>(id)
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, list.measuredHeight)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** The app started (by default from the manifest's launcher) and the protocol of the first launch agreed: LoginAtv. */
    fun toLogin(start: () -> Unit = { AppRun.prepare(); AppRun.launch() }): LoginAtv {
        start()
        AppRun.idle()
        val protocol = dialog<ProtocolDialog>()
        tap(protocol.findViewById(R.id.ivCheck))
        tap(protocol.findViewById(R.id.btnSure))
        return AppRun.next(LoginAtv::class.java)
    }

    /** Registers phone with a phone code on RegisterAtv, opened from login; its result comes back to login. */
    fun register(login: LoginAtv, phone: String, pwd: String) {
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
    }

    /** Launch, agree, register and log in: UserInfoAtv. */
    fun toUserInfo(phone: String, pwd: String = "pw-$phone"): UserInfoAtv {
        val login = toLogin()
        register(login, phone, pwd)
        logIn(login, phone, pwd)
        return AppRun.next(UserInfoAtv::class.java)
    }

    /**
     * Taps the mesh at position on UserInfoAtv as a person would: once it is listed and the screen's own home-id
     * scan has started (that scan starts on a thread of its own; a start after the tap ends the join's scan).
     */
    fun tapMesh(user: UserInfoAtv, position: Int = 0) {
        waitFor("the mesh listed, the screen's scan started") { user.mesh().size > position && PlMeshCentral.getInstance().scanMode == 1 }
        tap(row(user.window.decorView, R.id.mRecycler, position))
    }

    /** Creates a mesh of one's own on UserInfoAtv (its first) through CreateMeshDialog and waits until it is listed. */
    fun createMesh(user: UserInfoAtv, name: String, password: String) {
        tap(user, R.id.btnAdd)
        val create = dialog<CreateMeshDialog>()
        type(create, R.id.edtName, name)
        type(create, R.id.edtPsd, password)
        tap(create.findViewById(R.id.btnSure))
        waitFor("the new mesh is listed") { user.mesh().size == 1 }
    }

    /** Launch, agree, register and log in, create the mesh "Home" and choose it, then back to Home. */
    fun toHome(phone: String): HomeAtv {
        val user = toUserInfo(phone)
        createMesh(user, "Home", "1234")
        tapMesh(user)
        waitFor("the mesh is chosen") { MeshUtil.getInstance().meshId == user.mesh()[0].id }
        tap(user, R.id.tvBack)
        return AppRun.next(HomeAtv::class.java)
    }

    /** Sends one request through an app model and waits for its reply. */
    fun <T> call(send: (BaseRequestBack<T>) -> Unit): ResultBean<T> {
        var reply: ResultBean<T>? = null
        send(object : BaseRequestBack<T>() {
            override fun requestBefore(d: Disposable) {}
            override fun requestSuccess(result: ResultBean<T>) { reply = result }
            override fun requestError(throwable: Throwable) = throw throwable
            override fun requestComplete() {}
        })
        waitFor("reply") { reply != null }
        return reply!!
    }

    /** A floor with one room in the chosen mesh, made through the app's RoomModel (as the floor screens do). */
    fun addRoom(floorName: String, roomName: String): RoomBean {
        val rooms = RoomModel()
        val meshId = MeshUtil.getInstance().meshId
        call<Any> { rooms.createFloor(floorName, meshId, this, it) }
        val floor = call { rooms.getFloorList(meshId, this, it) }.data!!["floorList"]!!.single { it.floorName == floorName }
        return call { rooms.createRoom(floor.id, roomName, meshId, this, it) }.data!!["room"]!!
    }

    private fun UserInfoAtv.mesh() = getMeshList()
}
