package com.calbenor.ble.mgsmart.entity.adapter

import com.chad.library.adapter.base.entity.node.BaseNode

/**
 * The "add a user" entry that ends each role's children.
 */
class AddTypeBean : BaseNode() {
    override val childNode: MutableList<BaseNode>? = null
}
