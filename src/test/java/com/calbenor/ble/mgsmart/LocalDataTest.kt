package com.calbenor.ble.mgsmart

import android.content.Intent
import android.view.ViewGroup
import com.calbenor.ble.mgsmart.entity.app.TestBean
import com.calbenor.ble.mgsmart.model.db.GreenDaoManager
import com.calbenor.ble.mgsmart.ui.atv.login.LoginAtv
import com.calbenor.ble.mgsmart.utils.MySPUtils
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
}
