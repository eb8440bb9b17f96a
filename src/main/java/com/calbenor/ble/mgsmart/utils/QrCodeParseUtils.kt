/*
 * Decrypts QR code text with AESUtil and parses the JSON into a string-keyed map. Each accessor
 * decrypts the content again and reads one key ("i", "n", "p" or "t"), where "t" is a creation
 * time in epoch milliseconds. Exceptions fall back to an empty map, an empty string, 0L or false.
 */
package com.calbenor.ble.mgsmart.utils

import com.blankj.utilcode.util.GsonUtils
import java.util.LinkedHashMap

/**
 *@Description 二维码解析
 */
class QrCodeParseUtils {
    companion object {

        /**
         * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
         */
        private const val MORE_THAN_TIME = 24 * 60 * 60 * 1000L

        /**
         * 解析二维码内容为map
         */
        fun getQrContent(content: String): Map<String, Any> {
            return try {
                val json = AESUtil.decryptAES(content)
                // A decryption error, a JSON error or a null parse result each give an empty map,
                // the same as a code with no keys.
                GsonUtils.fromJson(json, GsonUtils.getMapType(String::class.java, Any::class.java))
                    ?: LinkedHashMap<String, Any>()
            } catch (e: Exception) {
                LinkedHashMap<String, Any>()
            }
        }

        /**
         * 二维码生成时间是否在一天以内
         */
        fun userQrIsValid(content: String): Boolean {
            return try {
                val map = getQrContent(content)
                // A missing or non-numeric "t" makes the code invalid.
                val createTime = (map["t"] as? Number)?.toLong()
                createTime?.let {
                    // The bound is inclusive: a code made exactly 86,400,000 ms ago passes, and a
                    // future "t" gives a negative difference and also passes.
                    System.currentTimeMillis() - it <= MORE_THAN_TIME
                } ?: false
            } catch (e: Exception) {
                false
            }
        }

        fun getUserId(content: String): Any {
            return try {
                val map = getQrContent(content)
                map["i"] ?: ""
            } catch (e: Exception) {
                ""
            }
        }

        fun getUserName(content: String): Any {
            return try {
                val map = getQrContent(content)
                map["n"] ?: ""
            } catch (e: Exception) {
                ""
            }
        }

        fun getUserPhone(content: String): Any {
            return try {
                val map = getQrContent(content)
                map["p"] ?: ""
            } catch (e: Exception) {
                ""
            }
        }

        fun getUserQrCreateTime(content: String): Any {
            return try {
                val map = getQrContent(content)
                // Returns the parsed value without the Number-to-Long conversion that
                // userQrIsValid applies.
                map["t"] ?: 0L
            } catch (e: Exception) {
                0L
            }
        }

    }
}
