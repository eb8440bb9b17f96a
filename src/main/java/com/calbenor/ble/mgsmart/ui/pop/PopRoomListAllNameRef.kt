/*
 * Exposes PopRoomList.allName as a bound, mutable property reference. It reports the owner class,
 * the property name and the JVM getter signature.
 */
package com.calbenor.ble.mgsmart.ui.pop

import com.calbenor.ble.mgsmart.ui.custom.GradientTextView
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal class PopRoomListAllNameRef(receiver: PopRoomList) :
    MutablePropertyReference0(receiver) {
    override fun getOwner(): KDeclarationContainer =
        Reflection.getOrCreateKotlinClass(PopRoomList::class.java)
    override val name: String get() = "allName"
    override fun getSignature(): String =
        "getAllName()Lcom/calbenor/ble/mgsmart/ui/custom/GradientTextView;"

    /**
     * Reads the property directly, so it throws before initAfterViews creates the header. set
     * casts, so null or a non-GradientTextView value throws.
     */
    override fun get(): Any = (receiver as PopRoomList).allName

    override fun set(value: Any?) {
        (receiver as PopRoomList).allName = value as GradientTextView
    }
}
