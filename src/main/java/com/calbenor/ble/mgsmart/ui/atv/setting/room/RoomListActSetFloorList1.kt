/*
 * Wraps the floorSelectorDialog property of one RoomListAct as a Kotlin mutable property
 * reference. get and set cast the stored receiver and read or write that field directly, while
 * name, owner and signature describe the property.
 */
package com.calbenor.ble.mgsmart.ui.atv.setting.room

import com.calbenor.ble.mgsmart.ui.dialog.FloorSelectorDialog
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal class RoomListActSetFloorList1 internal constructor(
    act: RoomListAct,
) : MutablePropertyReference0(act) {
    override fun get(): Any? {
        return (receiver as RoomListAct).floorSelectorDialog
    }

    /**
     * A null value or one of any other type throws when it is cast.
     */
    override fun set(value: Any?) {
        (receiver as RoomListAct).floorSelectorDialog = value as FloorSelectorDialog
    }

    override val name: String get() {
        return "floorSelectorDialog"
    }

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(RoomListAct::class.java)
    }

    override fun getSignature(): String {
        return "getFloorSelectorDialog()Lcom/calbenor/ble/mgsmart/ui/dialog/FloorSelectorDialog;"
    }
}
