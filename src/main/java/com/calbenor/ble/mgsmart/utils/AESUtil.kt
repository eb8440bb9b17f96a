package com.calbenor.ble.mgsmart.utils

import android.util.Base64
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * AES-128/CBC/PKCS5 with the app's key for mesh passwords and QR contents. The text is Base64 of a
 * random 16-byte IV followed by the cipher bytes.
 */
object AESUtil {
    private const val TRANSFORMATION = "AES/CBC/PKCS5Padding"
    private val KEY = SecretKeySpec("mgsmart-mesh-key".toByteArray(Charsets.UTF_8), "AES")

    fun encryptAES(plain: String): String {
        val iv = ByteArray(16).also { SecureRandom().nextBytes(it) }
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.ENCRYPT_MODE, KEY, IvParameterSpec(iv))
        return Base64.encodeToString(iv + cipher.doFinal(plain.toByteArray(Charsets.UTF_8)), Base64.NO_WRAP)
    }

    /** Throws when the text is not Base64 of IV and cipher bytes made with this key. */
    fun decryptAES(encrypted: String): String {
        val data = Base64.decode(encrypted, Base64.NO_WRAP)
        require(data.size > 16) { "not AES data" }
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.DECRYPT_MODE, KEY, IvParameterSpec(data, 0, 16))
        return String(cipher.doFinal(data, 16, data.size - 16), Charsets.UTF_8)
    }
}
