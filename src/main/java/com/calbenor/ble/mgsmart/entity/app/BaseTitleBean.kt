package com.calbenor.ble.mgsmart.entity.app

import com.chad.library.adapter.base.entity.node.BaseNode

/**
 * A heading row of a node list.
 */
class BaseTitleBean : BaseNode() {
    override val childNode: MutableList<BaseNode>? = null
}
