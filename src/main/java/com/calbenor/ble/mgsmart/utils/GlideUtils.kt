package com.calbenor.ble.mgsmart.utils

import android.content.Context
import android.widget.ImageView
import androidx.annotation.DrawableRes
import com.blankj.utilcode.util.SizeUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.calbenor.ble.mgsmart.constant.IPConstant

object GlideUtils {

    private const val CORNER_DP = 6f

    /**
     * 按服务器上的图片名称加载圆角图片；名称为空或加载失败时显示默认图
     */
    fun loadImageCornersFromName(context: Context, iv: ImageView, name: String?, @DrawableRes defRes: Int) {
        val request = Glide.with(context)
        val builder = if (name.isNullOrBlank()) request.load(defRes)
        else request.load(IPConstant.instance.getImagePath(name)).placeholder(defRes).error(defRes)
        builder.transform(CenterCrop(), RoundedCorners(SizeUtils.dp2px(CORNER_DP))).into(iv)
    }

    /**
     * 加载圆角图片，path 为网络地址或本地文件路径
     */
    fun loadCorners(context: Context, iv: ImageView, path: String) {
        Glide.with(context).load(path)
            .transform(CenterCrop(), RoundedCorners(SizeUtils.dp2px(CORNER_DP)))
            .into(iv)
    }
}
