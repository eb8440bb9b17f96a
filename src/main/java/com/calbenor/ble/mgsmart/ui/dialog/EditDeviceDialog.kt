/*
 * Edits a device name, lets the user pick a room, and hands both to a callback on confirm. Title,
 * hint and content given before the views exist are kept in fields and applied in initAfter.
 * setHint and setContent also write straight to the EditText when it can already be found. The
 * room comes from a reused MoveDeviceToRoomDialog whose callback stores the choice in mSelRoom.
 * Confirm rejects an empty name or one whose byte array from Util.toUtf8 is longer than
 * maxByteSize, and dismiss hides the keyboard and clears the field.
 */
package com.calbenor.ble.mgsmart.ui.dialog

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.blankj.utilcode.util.ClickUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.ToastUtils
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseDialog
import com.calbenor.ble.mgsmart.entity.app.RoomBean
import com.calbenor.ble.mgsmart.ui.custom.GradientTextView
import com.calbenor.ble.mgsmart.utils.EmojiExcludeFilter
import com.ralrirex.connectedmesh.lib.util.Util

class EditDeviceDialog(context: Context) :
    BaseDialog(context, R.style.BaseDialogNoBgStyle) {
    private var hint: CharSequence? = null
    private var content: CharSequence? = null
    private var digTile: CharSequence? = null
    private lateinit var callBack: (name: String, roomBean: RoomBean?) -> Unit
    /**
     * Compared against the size of the array from Util.toUtf8, so it limits bytes rather than
     * characters; with 30, a 31-byte array is refused.
     */
    private var maxByteSize = 30
    fun setCallBackName(callBack: (name: String, roomBean: RoomBean?) -> Unit): EditDeviceDialog {
        this.callBack = callBack
        return this
    }

    override fun initAfter() {
        if (digTile != null) {
            findViewById<GradientTextView>(R.id.tvTitle).text = digTile
        }
        if (hint != null) {
            findViewById<EditText>(R.id.edtName).hint = hint
        }
        if (content != null) {
            findViewById<EditText>(R.id.edtName).text =
                Editable.Factory.getInstance().newEditable(content)
        }
        // Assigning the array replaces every filter already on the field, leaving
        // EmojiExcludeFilter as the only one.
        findViewById<EditText>(R.id.edtName).filters = arrayOf<InputFilter>(EmojiExcludeFilter())
        findViewById<LinearLayout>(R.id.llRoom).setOnClickListener {
            showSelRoomDlg()
        }
        ClickUtils.applySingleDebouncing(
            arrayOf(
                findViewById<Button>(R.id.btnCancel),
                findViewById<Button>(R.id.btnSure)
            )
        ) {
            when (it.id) {
                R.id.btnCancel -> {
                    //取消
                    dismiss()
                }
                R.id.btnSure -> {
                    if (TextUtils.isEmpty(findViewById<EditText>(R.id.edtName).text)) {
                        ToastUtils.showShort("请输入名称后保存")
                        return@applySingleDebouncing
                    }
                    if (Util.toUtf8(findViewById<EditText>(R.id.edtName).text.toString()).size > maxByteSize) {
                        ToastUtils.showShort("名称过长，请重新输入")
                        return@applySingleDebouncing
                    }
                    // The name is read before dismiss, which clears the field, so swapping these
                    // two calls would pass an empty name. mSelRoom is null when no room was
                    // picked.
                    callBack(findViewById<EditText>(R.id.edtName).text.toString(), mSelRoom)
                    dismiss()
                }
            }
        }
    }

    fun setHint(hint: CharSequence): EditDeviceDialog {
        this.hint = hint
        // While the view cannot be found yet, the hint is only stored and initAfter applies it
        // later.
        if (findViewById<EditText>(R.id.edtName) != null) {
            findViewById<EditText>(R.id.edtName).hint = hint
        }
        return this
    }

    fun setContent(content: String?): EditDeviceDialog {
        this.content = content
        if (findViewById<EditText>(R.id.edtName) != null) {
            findViewById<EditText>(R.id.edtName).text =
                Editable.Factory.getInstance().newEditable(this.content ?: "")
            if (this.content != null)
                // Puts the cursor after the last character of the restored text.
                findViewById<EditText>(R.id.edtName).setSelection(this.content!!.length)
        }
        return this
    }

    override fun initLayout(): Int {
        return R.layout.dialog_edit_device
    }

    private var mSelRoom: RoomBean? = null
    private lateinit var moveDeviceToRoomDlg: MoveDeviceToRoomDialog
    private fun showSelRoomDlg() {
        // Created once and reused; its callback is reassigned on each open.
        if (!::moveDeviceToRoomDlg.isInitialized) {
            moveDeviceToRoomDlg = MoveDeviceToRoomDialog(context)

        }
        moveDeviceToRoomDlg.setCallBack {
            mSelRoom = it
            findViewById<TextView>(R.id.tvRoomName).text = it.roomName
        }
        moveDeviceToRoomDlg.show()
    }

    /**
     * Runs on every close, including after confirm, so the name field is empty the next time the
     * views are reused.
     */
    override fun dismiss() {
        KeyboardUtils.hideSoftInput(findViewById<EditText>(R.id.edtName))
        this.findViewById<EditText>(R.id.edtName).text.clear()
        super.dismiss()
    }
}
