/*
 * Exposes PopRoomList.callback as a bound, mutable property reference. It reports the owner class,
 * the property name and the Function1 getter signature.
 */
package com.calbenor.ble.mgsmart.ui.pop

import com.calbenor.ble.mgsmart.entity.app.RoomBean
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal class PopRoomListCallbackRef1(receiver: PopRoomList) :
    MutablePropertyReference0(receiver) {
    override fun getOwner(): KDeclarationContainer =
        Reflection.getOrCreateKotlinClass(PopRoomList::class.java)
    override val name: String get() = "callback"
    override fun getSignature(): String =
        "getCallback()Lkotlin/jvm/functions/Function1;"

    /**
     * Reads the lateinit callback, which throws while it is unset. set casts the given value to a
     * RoomBean function type.
     */
    override fun get(): Any = (receiver as PopRoomList).callback

    override fun set(value: Any?) {
        (receiver as PopRoomList).callback = value as (RoomBean) -> Unit
    }
}
