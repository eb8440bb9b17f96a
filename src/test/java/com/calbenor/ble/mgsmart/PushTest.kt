package com.calbenor.ble.mgsmart

import android.content.Intent
import android.widget.EditText
import com.blankj.utilcode.util.EncryptUtils
import com.calbenor.ble.mgsmart.entity.ResultBean
import com.calbenor.ble.mgsmart.model.bc.LoginModel
import com.calbenor.ble.mgsmart.model.network.BaseRequestBack
import com.calbenor.ble.mgsmart.receiver.MJPushReceiver
import com.calbenor.ble.mgsmart.ui.atv.login.LoginAtv
import com.calbenor.ble.mgsmart.ui.atv.user.UserInfoAtv
import com.calbenor.ble.mgsmart.utils.MySPUtils
import io.reactivex.disposables.Disposable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.server.StubServer

/**
 * Push: the app registers with the JPush stand-in when it starts, and logging in on LoginAtv sets the
 * user's id as alias; both results reach the app's MJPushReceiver.
 */
@RunWith(RobolectricTestRunner::class)
class PushTest {

    @Test
    fun startRegistersAndLoginSetsAliasThatReachTheReceiver() {
        AppRun.prepare()
        backendUser("13900001201", "pw-1201")
        MySPUtils.saveLookProtocol(true)
        AppRun.launch()
        val login = AppRun.next(LoginAtv::class.java)
        logIn(login, "13900001201", "pw-1201")
        AppRun.next(UserInfoAtv::class.java)

        val alias = pushEvents("alias").last()
        assertEquals(MySPUtils.getUserInfo()!!.userId, alias.getStringExtra("alias"))
        assertEquals(0, alias.getIntExtra("error_code", -1))
        assertTrue(reachesReceiver(alias))
        assertTrue(reachesReceiver(pushEvents("register").last()))
    }

    private fun pushEvents(event: String): List<Intent> =
        shadowOf(AppRun.app).broadcastIntents.filter { it.getStringExtra("event") == event }

    private fun reachesReceiver(intent: Intent) =
        shadowOf(AppRun.app).getReceiversForIntent(intent).any { it is MJPushReceiver }
}

/** A user that the backend replacement knows: registered with a phone code through the app's LoginModel, as RegisterAtv does. */
internal fun backendUser(phone: String, pwd: String) {
    val login = LoginModel()
    check(backendCall<Map<String, Any>> { login.getPhoneCode(phone, login, it) }.code == 200)
    check(backendCall<Map<String, Any>> { login.registerAccount(phone, StubServer.phoneCode(phone), EncryptUtils.encryptMD5ToString(pwd), login, it) }.code == 200)
}

/** Sends one request through a model of the app and runs the main looper until its reply arrives. */
internal fun <T> backendCall(send: (BaseRequestBack<T>) -> Unit): ResultBean<T> {
    var reply: ResultBean<T>? = null
    var error: Throwable? = null
    send(object : BaseRequestBack<T>() {
        override fun requestBefore(d: Disposable) {}
        override fun requestSuccess(result: ResultBean<T>) { reply = result }
        override fun requestError(throwable: Throwable) { error = throwable }
        override fun requestComplete() {}
    })
    val end = System.currentTimeMillis() + 8000
    while (reply == null && error == null && System.currentTimeMillis() < end) {
        AppRun.idle()
        Thread.sleep(10)
    }
    error?.let { throw it }
    return reply ?: throw AssertionError("no reply")
}

/** Types the account on LoginAtv and taps its login button. */
internal fun logIn(login: LoginAtv, phone: String, pwd: String) {
    login.findViewById<EditText>(R.id.edtAccount).setText(phone)
    login.findViewById<EditText>(R.id.edtPassword).setText(pwd)
    HomeRun.tap(login, R.id.btnLogin)
}
