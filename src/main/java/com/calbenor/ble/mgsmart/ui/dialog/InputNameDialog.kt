/*
 * Collects a name in a dialog, checks that it is non-empty and at most maxByteSize bytes long,
 * then passes it to the callback set with setCallBackName and closes. The title, hint and content
 * setters keep their value in a field and also write it to the view when the layout already
 * exists. initAfter applies any values stored before the layout was built, so the setters work at
 * either time. Dismissing hides the keyboard and clears the text field.
 */
package com.calbenor.ble.mgsmart.ui.dialog

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import com.blankj.utilcode.util.ClickUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.ToastUtils
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseDialog
import com.calbenor.ble.mgsmart.ui.custom.GradientTextView
import com.calbenor.ble.mgsmart.utils.EmojiExcludeFilter
import com.ralrirex.connectedmesh.lib.util.Util
import kotlinx.android.synthetic.main.dialog_input_name.*

class InputNameDialog(context: Context) : BaseDialog(context, R.style.BaseDialogNoBgStyle) {

    // Null keeps the title from the layout; otherwise initAfter copies this value into tvTitle.
    private var digTile: CharSequence? = null
    private var hint: CharSequence? = null
    private var content: CharSequence? = null
    // The limit counts bytes, not characters: a common CJK character is three UTF-8 bytes, so ten
    // of them already reach 30 and an eleventh is rejected.
    private var maxByteSize: Int = 30

    // Because this is lateinit, confirming before setCallBackName has been called throws
    // UninitializedPropertyAccessException.
    private lateinit var callBack: (result: String) -> Unit

    fun setCallBackName(callBack: (result: String) -> Unit): InputNameDialog {
        this.callBack = callBack
        return this
    }


    override fun initLayout(): Int {
        return R.layout.dialog_input_name
    }

    override fun initAfter() {
        digTile?.let {
            val tvTitle = findViewById<GradientTextView>(R.id.tvTitle)
            tvTitle.text = it
        }
        hint?.let {
            val edtName = findViewById<EditText>(R.id.edtName)
            edtName.hint = it
        }
        content?.let {
            val edtName = findViewById<EditText>(R.id.edtName)
            edtName.text = Editable.Factory.getInstance()
                .newEditable(it)
        }
        // This assignment replaces any filters declared on the field in the layout, leaving only
        // the emoji filter.
        edtName.filters = arrayOf<InputFilter>(EmojiExcludeFilter())
        // Both buttons share one debounced listener, so repeated taps inside the debounce window
        // are ignored.
        ClickUtils.applySingleDebouncing(arrayOf(btnCancel, btnSure),
            object : View.OnClickListener {
                override fun onClick(view: View) {
                    when (view.id) {
                        R.id.btnCancel -> dismiss()
                        R.id.btnSure -> {
                            // isEmpty only tests for length zero, so a name of only spaces passes
                            // this check and is saved as typed.
                            if (TextUtils.isEmpty(edtName.text)) {
                                ToastUtils.showShort("请输入名称后保存")
                                return
                            }
                            // length limit is measured in UTF-8 bytes
                            if (Util.toUtf8(edtName.text.toString()).size > maxByteSize) {
                                ToastUtils.showShort("名称过长，请重新输入")
                                return
                            }

                            // The callback gets the untrimmed text, and the dialog closes only
                            // after a name passes both checks.
                            callBack.invoke(edtName.text.toString())
                            dismiss()
                        }
                    }
                }
            })
    }

    fun setDialogTitle(title: CharSequence): InputNameDialog {
        this.digTile = title
        // findViewById returns null before the layout is set, so the title then stays in digTile
        // until initAfter applies it.
        if (this.findViewById<GradientTextView>(R.id.tvTitle) != null) {
            val tvTitle = this.findViewById<GradientTextView>(R.id.tvTitle)
            tvTitle.text = title
        }
        return this
    }

    fun setHint(hint: CharSequence): InputNameDialog {
        this.hint = hint
        if (this.findViewById<EditText>(R.id.edtName) != null) {
            val edtName = this.findViewById<EditText>(R.id.edtName)
            edtName.hint = hint
        }
        return this
    }

    fun setContent(content: String?): InputNameDialog {
        this.content = content
        if (this.findViewById<EditText>(R.id.edtName) != null) {
            val edtName = this.findViewById<EditText>(R.id.edtName)
            // Null content clears the field; the cursor moves to the end only when there is real
            // content.
            edtName.text = Editable.Factory.getInstance()
                .newEditable(content ?: "")
            content?.let {
                val length = it.length
                this.findViewById<EditText>(R.id.edtName).setSelection(length)
            }

        }
        return this
    }

    // Only the view's text is cleared here; the content field keeps its last value.
    override fun dismiss() {
        KeyboardUtils.hideSoftInput(edtName)
        edtName.text.clear()
        super.dismiss()
    }

}
