package com.calbenor.ble.mgsmart

import android.Manifest
import android.app.Activity
import android.app.Application
import android.app.Service
import android.bluetooth.BluetoothManager
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.Utils
import com.calbenor.ble.mgsmart.constant.IPConstant
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import stubs.server.StubServer
import java.io.File
import java.io.FileOutputStream

/**
 * Test helper: runs the app as Android would (launcher intent from the manifest, then the activities
 * and services the app itself starts), with Bluetooth on, permissions granted and the backend replacement on
 * 127.0.0.1 reached through the app's own IPConstant settings.
 */
object AppRun {

    val port: Int by lazy { StubServer.start() }

    val app: Application get() = RuntimeEnvironment.getApplication()

    /** The services the app started, by class, created as Android creates them. */
    val services = mutableMapOf<String, ServiceController<out Service>>()

    fun prepare() {
        services.clear()
        // utilcodex keeps the first test's Application and SharedPreferences: point it at this test's app, start clean
        Utils.init(app)
        SPUtils.getInstance().clear(true)
        // so does MeshUtil's list of the devices in the mesh (a new process starts with none)
        MeshUtil.getInstance().allDevInMesh.clear()
        // ClickUtils' global debounce is re-enabled by a delayed post that an earlier test's looper dropped
        Class.forName("com.blankj.utilcode.util.ClickUtils\$OnDebouncingClickListener").getDeclaredField("mEnabled")
            .apply { isAccessible = true }.setBoolean(null, true)
        IPConstant.instance.saveHttpIp("127.0.0.1")
        IPConstant.instance.saveHttpPort(port.toString())
        shadowOf(app).grantPermissions(
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA,
            Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT
        )
        shadowOf(app.getSystemService(BluetoothManager::class.java).adapter).setEnabled(true)
    }

    /** Starts the manifest's launcher activity. */
    fun launch(): Activity = start(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)

    fun start(intent: Intent): Activity {
        val cls = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /** Runs the main looper (and real time, for the app's Rx timers) until the app starts an activity, then starts it. */
    fun <T : Activity> next(expected: Class<T>, waitMs: Long = 8000): T {
        val end = System.currentTimeMillis() + waitMs
        while (System.currentTimeMillis() < end) {
            idle()
            val intent = shadowOf(app).nextStartedActivity
            if (intent != null && intent.component?.className == expected.name) return expected.cast(start(intent))
            Thread.sleep(20)
        }
        throw AssertionError("the app did not start ${expected.simpleName}")
    }

    /** Creates the services the app started (bindService then gets their binders), then runs the main looper. */
    fun idle() {
        while (true) {
            val intent = shadowOf(app).nextStartedService ?: break
            val name = intent.component!!.className
            val controller = services.getOrPut(name) {
                Robolectric.buildService(Class.forName(name).asSubclass(Service::class.java), intent).create()
            }
            controller.withIntent(intent).startCommand(0, 1)
            shadowOf(app).setComponentNameAndServiceForBindService(intent.component, controller.get().onBind(intent))
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The texts of the visible TextViews (buttons and edit fields included) under view, hints for empty fields. */
    fun texts(view: View): List<String> {
        if (!view.isShown) return emptyList()
        if (view is ViewGroup) return (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        if (view is TextView) return listOf((view.text?.takeIf { it.isNotEmpty() } ?: view.hint ?: "").toString()).filter { it.isNotEmpty() }
        return emptyList()
    }

    fun screenshot(view: View, file: File) {
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        file.parentFile?.mkdirs()
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
