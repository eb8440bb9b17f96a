package com.calbenor.ble.mgsmart.utils

import com.chad.library.adapter.base.BaseNodeAdapter

/**
 * 树形列表适配器的基类，子类注册各节点的 provider 并按节点返回类型
 */
abstract class MyBaseNodeAdapter : BaseNodeAdapter()
