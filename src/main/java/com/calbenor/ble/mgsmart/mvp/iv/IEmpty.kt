/*
 * View contract that adds no callbacks beyond those BaseView declares.
 */
package com.calbenor.ble.mgsmart.mvp.iv

import com.calbenor.ble.mgsmart.base.BaseView

interface IEmpty:BaseView {
}
