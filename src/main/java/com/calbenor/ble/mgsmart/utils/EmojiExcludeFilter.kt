package com.calbenor.ble.mgsmart.utils

import android.text.InputFilter
import android.text.Spanned

/**
 * 输入过滤：去掉输入中的表情符号，其余文字保留
 */
class EmojiExcludeFilter : InputFilter {

    override fun filter(
        source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int
    ): CharSequence? {
        val kept = StringBuilder()
        var removed = false
        var i = start
        while (i < end) {
            val cp = Character.codePointAt(source, i)
            if (isEmoji(cp)) removed = true else kept.appendCodePoint(cp)
            i += Character.charCount(cp)
        }
        // null keeps the source unchanged
        return if (removed) kept else null
    }

    private fun isEmoji(cp: Int): Boolean {
        val type = Character.getType(cp)
        return type == Character.OTHER_SYMBOL.toInt() || type == Character.SURROGATE.toInt() ||
                cp in 0x1F000..0x1FFFF || cp in 0xE0000..0xE007F ||
                cp == 0x200D || cp == 0x20E3 || cp in 0xFE00..0xFE0F
    }
}
