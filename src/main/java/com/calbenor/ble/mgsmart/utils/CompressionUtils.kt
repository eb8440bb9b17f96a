package com.calbenor.ble.mgsmart.utils

import android.graphics.Bitmap
import com.blankj.utilcode.util.ImageUtils

object CompressionUtils {

    //压缩后图片的最长边
    private const val MAX_SIDE = 1080
    private const val QUALITY = 80

    /**
     * 按比例压缩图片：最长边缩到 MAX_SIDE 以内，保持拍照方向，存为 JPEG 到 destPath
     * @return 是否保存成功
     */
    fun compressionPictureByScale(srcPath: String, destPath: String): Boolean {
        var bitmap: Bitmap = ImageUtils.getBitmap(srcPath, MAX_SIDE, MAX_SIDE) ?: return false
        val longSide = maxOf(bitmap.width, bitmap.height)
        if (longSide > MAX_SIDE) {
            val scale = MAX_SIDE.toFloat() / longSide
            bitmap = ImageUtils.compressByScale(bitmap, scale, scale, true)
        }
        val degree = ImageUtils.getRotateDegree(srcPath)
        if (degree > 0) {
            bitmap = ImageUtils.rotate(bitmap, degree, bitmap.width / 2f, bitmap.height / 2f, true)
        }
        return ImageUtils.save(bitmap, destPath, Bitmap.CompressFormat.JPEG, QUALITY, true)
    }
}
