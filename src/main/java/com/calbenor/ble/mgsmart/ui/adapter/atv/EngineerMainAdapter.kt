package com.calbenor.ble.mgsmart.ui.adapter.atv

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.entity.app.EngineerFunBean

class EngineerMainAdapter : BaseQuickAdapter<EngineerFunBean, BaseViewHolder>(R.layout.item_engineer_main) {

    override fun convert(holder: BaseViewHolder, item: EngineerFunBean) {
        holder.setText(R.id.tvName, item.funName)
    }
}
