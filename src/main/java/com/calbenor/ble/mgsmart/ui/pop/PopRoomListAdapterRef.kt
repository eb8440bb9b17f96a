/*
 * Exposes PopRoomList.adapter as a bound, mutable property reference. It reports the owner class,
 * the property name and the JVM getter signature.
 */
package com.calbenor.ble.mgsmart.ui.pop

import com.calbenor.ble.mgsmart.ui.adapter.pop.RoomSelAdapter
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal class PopRoomListAdapterRef(receiver: PopRoomList) :
    MutablePropertyReference0(receiver) {
    override fun getOwner(): KDeclarationContainer =
        Reflection.getOrCreateKotlinClass(PopRoomList::class.java)
    override val name: String get() = "adapter"
    override fun getSignature(): String =
        "getAdapter()Lcom/calbenor/ble/mgsmart/ui/adapter/pop/RoomSelAdapter;"

    /**
     * Reads the property directly, so it throws if initAfterViews has not yet run. set casts, so
     * null or a non-RoomSelAdapter value throws.
     */
    override fun get(): Any = (receiver as PopRoomList).adapter

    override fun set(value: Any?) {
        (receiver as PopRoomList).adapter = value as RoomSelAdapter
    }
}
