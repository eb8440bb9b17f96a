package com.calbenor.ble.mgsmart.model.db

import com.blankj.utilcode.util.Utils
import com.calbenor.ble.mgsmart.greendao.gen.DaoMaster
import com.calbenor.ble.mgsmart.greendao.gen.DaoSession

/**
 * 本地数据库(greenDAO)管理：首次使用时打开数据库，closeDao 关闭
 */
class GreenDaoManager private constructor() {

    private var helper: DaoMaster.DevOpenHelper? = null
    private var session: DaoSession? = null

    val daoSession: DaoSession
        @Synchronized get() = session ?: DaoMaster(openHelper().writableDb).newSession().also { session = it }

    private fun openHelper() = helper ?: DaoMaster.DevOpenHelper(Utils.getApp(), DB_NAME).also { helper = it }

    @Synchronized
    fun closeDao() {
        session?.clear()
        session = null
        helper?.close()
        helper = null
    }

    companion object {
        private const val DB_NAME = "mgsmart.db"
        private val instance = GreenDaoManager()

        fun getInstance(): GreenDaoManager = instance
    }
}
