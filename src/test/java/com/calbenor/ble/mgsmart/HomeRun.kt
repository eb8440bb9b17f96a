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
import io.reactivex.disposables.Disposable
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.server.StubServer
import java.time.Duration

/** Test steps shared by HomeTest and DevicesTest: the app's start up to Home with a new mesh of one's own. */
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

    /** The view of the last shown dialog of class T that is still up. */
    inline fun <reified T : android.app.Dialog> dialog(): View =
        ShadowDialog.getShownDialogs().last { it is T && it.isShowing }.window!!.decorView

    /** The row at position of the RecyclerView id, laid out. */
    fun row(root: View, id: Int, position: Int): View {
        val list = root.findViewById<RecyclerView>(id)
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, list.measuredHeight)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** Launch, agree, register and log in, create the mesh "Home" and choose it, then back to Home. */
    fun toHome(phone: String): HomeAtv {
        AppRun.prepare()
        AppRun.launch()
        AppRun.idle()
        val protocol = dialog<ProtocolDialog>()
        tap(protocol.findViewById(R.id.ivCheck))
        tap(protocol.findViewById(R.id.btnSure))
        val login = AppRun.next(LoginAtv::class.java)
        tap(login, R.id.tvRegister)
        val register = AppRun.next(RegisterAtv::class.java)
        type(register.window.decorView, R.id.edtPhone, phone)
        tap(register, R.id.btnGetCode)
        waitFor("phone code") { StubServer.phoneCode(phone) != null }
        type(register.window.decorView, R.id.edtCode, StubServer.phoneCode(phone))
        type(register.window.decorView, R.id.edtPwd, "pw-$phone")
        tap(register, R.id.ivCheck)
        tap(register, R.id.btnRegister)
        waitFor("register finishes") { register.isFinishing }
        type(login.window.decorView, R.id.edtAccount, phone)
        type(login.window.decorView, R.id.edtPassword, "pw-$phone")
        tap(login, R.id.btnLogin)
        val user = AppRun.next(UserInfoAtv::class.java)

        tap(user, R.id.btnAdd)
        val create = dialog<CreateMeshDialog>()
        type(create, R.id.edtName, "Home")
        type(create, R.id.edtPsd, "1234")
        tap(create.findViewById(R.id.btnSure))
        waitFor("the new mesh is listed") { user.mesh().size == 1 }
        tap(row(user.window.decorView, R.id.mRecycler, 0))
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
