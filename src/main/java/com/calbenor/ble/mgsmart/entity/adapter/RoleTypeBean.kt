package com.calbenor.ble.mgsmart.entity.adapter

import com.calbenor.ble.mgsmart.entity.app.RoleBean
import com.chad.library.adapter.base.entity.node.BaseExpandNode
import com.chad.library.adapter.base.entity.node.BaseNode

/**
 * A role row of the role list; its users and the add entry are its children.
 */
class RoleTypeBean : BaseExpandNode() {
    lateinit var role: RoleBean
    override var childNode: MutableList<BaseNode>? = null

    init {
        isExpanded = false
    }
}
