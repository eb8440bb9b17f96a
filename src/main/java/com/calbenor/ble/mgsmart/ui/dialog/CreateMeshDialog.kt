/*
 * Collects a network name and password and passes both to the callback set through setCallBack.
 * The confirm handler reads the two fields in order and stops with a toast at the first empty one.
 * Only when both are filled does it dismiss the dialog and then invoke the callback.
 */
package com.calbenor.ble.mgsmart.ui.dialog

import android.content.Context
import android.text.TextUtils
import android.widget.Button
import android.widget.EditText
import com.blankj.utilcode.util.ClickUtils
import com.blankj.utilcode.util.ToastUtils
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseDialog

class CreateMeshDialog(context: Context) : BaseDialog(context, R.style.BaseDialogNoBgStyle) {
    /**
     * Must be set through setCallBack before confirm is tapped with both fields filled, or the
     * lateinit access throws.
     */
    private lateinit var callBack: (name: String, psd: String) -> Unit
    fun setCallBack(callBack: (name: String, psd: String) -> Unit) {
        this.callBack = callBack
    }

    override fun initAfter() {
        ClickUtils.applyGlobalDebouncing(findViewById<Button>(R.id.btnCancel)) {
            dismiss()
        }
        ClickUtils.applyGlobalDebouncing(findViewById<Button>(R.id.btnSure)) {
            val name=findViewById<EditText>(R.id.edtName).text.toString()
            if (TextUtils.isEmpty(name)){
                ToastUtils.showShort("请输入网络名称")
                return@applyGlobalDebouncing
            }
            val psd=findViewById<EditText>(R.id.edtPsd).text.toString()
            if (TextUtils.isEmpty(psd)){
                ToastUtils.showShort("请输入网络密码")
                return@applyGlobalDebouncing
            }
            dismiss()
            callBack.invoke(name,psd)
        }
    }

    override fun initLayout(): Int {
        return R.layout.dialog_create_mesh
    }
}
