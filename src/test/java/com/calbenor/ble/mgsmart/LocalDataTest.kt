package com.calbenor.ble.mgsmart

import android.content.Intent
import android.view.ViewGroup
import com.calbenor.ble.mgsmart.entity.app.TestBean
import com.calbenor.ble.mgsmart.model.db.GreenDaoManager
import com.calbenor.ble.mgsmart.ui.atv.login.LoginAtv
import com.calbenor.ble.mgsmart.utils.CacheData
import com.calbenor.ble.mgsmart.utils.MySPUtils
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Local data: after the app's start, the test screens of both front ends open, and rows written through
 * GreenDaoManager's DaoSession are read back from the database file after the app closes it (onTerminate).
 */
@RunWith(RobolectricTestRunner::class)
class LocalDataTest {

    @After
    fun leave() {
        MeshUtil.getInstance().exitMesh()
    }

    @Test
    fun testScreensOpenAndRowsOutliveTheSession() {
        AppRun.prepare()
        MySPUtils.saveLookProtocol(true)
        AppRun.launch()
        AppRun.next(LoginAtv::class.java)
        for (screen in listOf(com.calbenor.ble.mgsmart.ui.atv.TestAtv::class.java, com.calbenor.ble.mgsmart.uipad.TestAtv::class.java)) {
            val atv = AppRun.start(Intent(AppRun.app, screen))
            assertFalse(atv.isFinishing)
            assertEquals(1, atv.findViewById<ViewGroup>(android.R.id.content).childCount)
        }

        val dao = GreenDaoManager.getInstance().daoSession.testBeanDao
        dao.deleteAll()
        dao.insert(TestBean("hall"))
        dao.insert(TestBean(null)) // the statement is reused: a null name must not keep "hall"
        AppRun.app.onTerminate()
        assertEquals(listOf("hall", null), GreenDaoManager.getInstance().daoSession.testBeanDao.loadAll().map { it.testName })
    }

    /** Home's reload answered with an error (the login expired: 401) keeps the floors cached in memory and in the offline data. */
    @Test
    fun cachedFloorsOutliveARefusedReload() {
        val home = HomeRun.toHome("13900001501")
        HomeRun.addRoom("1F", "Hall")
        ToSettings.backTo(home) // Home reloads its floors on every resume, and caches them
        HomeRun.waitFor("the floor loaded") { home.getAllDataList().map { it.floorName } == listOf("1F") }
        MySPUtils.saveToken("expired") // the backend no longer knows the app's login
        ToSettings.backTo(home)
        HomeRun.waitFor("the refused reload") { home.getAllDataList().isEmpty() }
        assertEquals(listOf("1F"), CacheData.getInstance().serviceData.map { it.floorName })
        assertEquals(listOf("1F"), CacheData.getInstance().offlineData.map { it.floorName })
    }
}
