/*
 * Exposes PopSelBtnType.callback as a bound, mutable property reference, like the other two
 * callback references. It has the same owner, name and signature.
 */
package com.calbenor.ble.mgsmart.ui.pop

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal class PopSelBtnTypeCallbackRef3(receiver: PopSelBtnType) :
    MutablePropertyReference0(receiver) {
    override fun getOwner(): KDeclarationContainer =
        Reflection.getOrCreateKotlinClass(PopSelBtnType::class.java)
    override val name: String get() = "callback"
    override fun getSignature(): String =
        "getCallback()Lkotlin/jvm/functions/Function1;"

    /**
     * Throws while the callback is unset. set casts the given value to an Int function type.
     */
    override fun get(): Any = (receiver as PopSelBtnType).callback

    override fun set(value: Any?) {
        (receiver as PopSelBtnType).callback = value as (Int) -> Unit
    }
}
