/*
 * Adds a protected list of IControl items for control presenters, which clearControlList empties
 * in place.
 */
package com.calbenor.ble.mgsmart.base

import com.calbenor.ble.mgsmart.entity.app.IControl

/**
 * 仅用于控制逻辑公用部分
 */
abstract class CommControlPresenter<V:BaseView>: BasePresenter<V>(){

    protected val controlList: MutableList<IControl> = mutableListOf()

    //清空下发内容
    fun clearControlList(){
        controlList.clear()
    }

    fun setNewControlList(sendList: List<IControl>) {

    }


}
