package com.calbenor.ble.mgsmart.entity.adapter

import com.calbenor.ble.mgsmart.entity.app.UserBean
import com.chad.library.adapter.base.entity.node.BaseNode

/**
 * A user row under a role.
 */
class UserTypeBean : BaseNode() {
    lateinit var userBean: UserBean
    override val childNode: MutableList<BaseNode>? = null
}
