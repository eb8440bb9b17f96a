/*
 * Keeps app-wide values in a companion object: one instance made on first access through the
 * holder object, a storage root path, and a room limit.
 */
package com.calbenor.ble.mgsmart.constant

import com.blankj.utilcode.util.PathUtils

class APPConstant private constructor() {
    companion object {
        val instance: APPConstant
            get() = APPConstantHolder.appConstant
         //文件保存更目录路径
         var mainPath =   PathUtils.getExternalStoragePath()+"/mage/"
        //一个file最大存 room个数
        var MAX_ROOM = 25


    }
    private object APPConstantHolder {
        val appConstant = APPConstant()
    }


}
