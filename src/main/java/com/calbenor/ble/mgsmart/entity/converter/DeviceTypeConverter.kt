/*
 * Gson adapter that writes a DeviceType as its key string and reads that key back into a
 * DeviceType.
 */
package com.calbenor.ble.mgsmart.entity.converter

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.calbenor.ble.mgsmart.entity.app.DeviceType

import java.lang.reflect.Type

//设备分类与string之间的转换
class DeviceTypeConverter: JsonSerializer<DeviceType>,JsonDeserializer<DeviceType>{

    override fun serialize(
        src: DeviceType?,
        typeOfSrc: Type?,
        context: JsonSerializationContext?
    ): JsonElement {
        // Writes the key, not the constant name, so the output matches what deserialize looks up.
        return JsonPrimitive(src?.key)
    }

    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): DeviceType {

        val key = json?.asString?:""
        // Scans the constants in declaration order and returns the first one whose key equals the
        // string. A string that matches no key yields unable.
        DeviceType.values().forEach {
            if (key == it.key) return it
        }
        return DeviceType.unable
    }

}
