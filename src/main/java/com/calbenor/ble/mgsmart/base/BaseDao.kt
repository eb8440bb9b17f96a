package com.calbenor.ble.mgsmart.base

import org.greenrobot.greendao.AbstractDao

/**
 * 常用数据库-初始化数据库表操作dao
 */
abstract class BaseDao<T : AbstractDao<*, *>?> {
    /**
     * 创建dao
     *
     * @return dao对象
     */
    abstract fun createDao(): T

    /**
     * dao对象
     */
    protected val mDao: T = createDao()

}
