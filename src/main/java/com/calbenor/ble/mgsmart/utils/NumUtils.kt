package com.calbenor.ble.mgsmart.utils

object NumUtils {

    /** The unsigned value of a 16-bit id, e.g. (short) 0x8005 gives 32773. */
    fun shortToInt(value: Short): Int {
        return value.toInt() and 0xffff
    }

    /** A colour temperature in Kelvin rounded to the nearest 100 K, e.g. 4536 gives 4500. */
    fun tempToInteger(kelvin: Int): Int {
        return (kelvin + 50) / 100 * 100
    }
}
