package com.calbenor.ble.mgsmart.entity.api

/**
 * A room as sent with devices moved into it: its id and its three mesh group numbers.
 */
class ApiRoom(val id: Long, val roomGroupId: Int, val lightGroupId: Int, val curtainsGroupId: Int)
