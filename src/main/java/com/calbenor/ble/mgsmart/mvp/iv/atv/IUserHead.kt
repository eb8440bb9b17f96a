/*
 * The presenter reads the upload file path, file name and room id, then reports upload and update
 * success.
 */
package com.calbenor.ble.mgsmart.mvp.iv.atv

import com.calbenor.ble.mgsmart.base.BaseView

/**
 * 用户头像上传
 */
interface IUserHead : BaseView {

    fun getUploadFilePath(): String
    fun getUploadFileName(): String
    fun updateUserHeadSuccess(path: String)
    fun uploadFileSuccess(fileName: String)
    fun getRoomId(): Long //选择的 房间ID
}
