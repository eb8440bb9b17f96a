/*
 * Keeps the list of product attribute records both in memory and as JSON in SPUtils storage, and
 * looks up one record by product id and company id. setAttrMap replaces the list and rewrites the
 * cache. Both lookups go through getTypeList, which refills the list from the cache only when the
 * list is empty. The list lives in the companion object, so every instance shares it, not just the
 * lazy singleton.
 */
package com.calbenor.ble.mgsmart.utils.ble

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.SPUtils
import com.calbenor.ble.mgsmart.entity.app.ProductAttrBean
import com.calbenor.ble.mgsmart.utils.NumUtils

/**
 * 设备属性工具类
 */
class ProductAttrUtil {

    //同步配置属性到当前工具类，和本地缓存
    fun setAttrMap(list: List<ProductAttrBean>) {
        // Clearing before addAll replaces the old records instead of appending to them.
        deviceTypeList.clear()
        deviceTypeList.addAll(list)
        SPUtils.getInstance().put(SP_KEY, GsonUtils.toJson(list))
    }

    /** Java-style property for setAttrMap; entries may arrive as parsed JSON maps. */
    var attrMap: List<*>
        @JvmName("attrMapValue") get() = getTypeList()
        /**
         * The value is serialized and parsed again as a ProductAttrBean list, so entries that
         * arrive as generic JSON maps become typed beans before they are stored.
         */
        @JvmName("attrMapAssign") set(value) = setAttrMap(
            GsonUtils.fromJson(GsonUtils.toJson(value), GsonUtils.getListType(ProductAttrBean::class.java)))

    //根据公司id 和 pid 获取当前类型设备属性
    fun getProductAttr(pId:Int,companyId:Int):ProductAttrBean {
        var bean = getTypeList().firstOrNull {
            pId==it.productId && companyId == it.companyId
        }
        // When no record matches, a new default bean is returned, so callers never get null.
        return bean ?: ProductAttrBean()

    }

    fun getProductAttr(pId:Short,companyId:Short) : ProductAttrBean{
        return getProductAttr(NumUtils.shortToInt(pId),NumUtils.shortToInt(companyId))
    }

    //列表为空时从本地缓存读取
    private fun getTypeList(): List<ProductAttrBean> {
        // The cache is read only while the list is empty. After setAttrMap stores an empty list,
        // the cache holds that same empty list, so reloading adds nothing.
        if (deviceTypeList.isEmpty()) {
            val string = SPUtils.getInstance().getString(SP_KEY)
            if (string.isNotEmpty()) {
                try {
                    val cached: List<ProductAttrBean> = GsonUtils.fromJson(
                            string, GsonUtils.getListType(
                            ProductAttrBean::class.java
                    )
                    )
                    deviceTypeList.addAll(cached)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        }
        return deviceTypeList
    }

    companion object {
        private const val SP_KEY = "dev_attr_key"

        /** Most callers reach the instance Java-style. */
        fun getInstance(): ProductAttrUtil = instance

        @get:JvmName("instanceValue")
        val instance : ProductAttrUtil by lazy(
                LazyThreadSafetyMode.SYNCHRONIZED
        ) {
            ProductAttrUtil()
        }

        /**
         * Shared by all instances and filled lazily by getTypeList.
         */
        private val deviceTypeList: MutableList<ProductAttrBean> = ArrayList()
    }


}
