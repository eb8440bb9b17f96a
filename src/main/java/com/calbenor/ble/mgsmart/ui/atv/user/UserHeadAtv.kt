/*
 * Shows one image, either a user avatar or a room photo chosen by the "type" extra, and lets the
 * user replace it from the gallery or the camera. The menu opens a PopPhotoPicker, which starts a
 * TakePhoto capture or gallery pick with crop and compression into a new file under picturesPath.
 * takeSuccess stores the result path and asks the presenter to upload it. The presenter reads it
 * back through getUploadFilePath. uploadFileSuccess then either asks the presenter to update the
 * room or user record or, for a new room image, ends at once via updateUserHeadSuccess, which
 * refreshes the preview or returns the file name to the caller.
 */
package com.calbenor.ble.mgsmart.ui.atv.user

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.View

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ClickUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.PathUtils
import com.blankj.utilcode.util.PermissionUtils
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseBleActivity
import com.calbenor.ble.mgsmart.mvp.iv.atv.IUserHead
import com.calbenor.ble.mgsmart.mvp.presenter.atv.UserHeadPresenter
import com.calbenor.ble.mgsmart.ui.dialog.HintDialog
import com.calbenor.ble.mgsmart.ui.pop.PopPhotoPicker
import com.calbenor.ble.mgsmart.utils.GlideUtils
import com.calbenor.ble.mgsmart.utils.MySPUtils
import com.tbruyelle.rxpermissions2.RxPermissions

import io.reactivex.disposables.Disposable

import java.io.File

import kotlinx.android.synthetic.main.atv_user_head.*

import org.devio.takephoto.app.TakePhoto
import org.devio.takephoto.app.TakePhotoImpl
import org.devio.takephoto.compress.CompressConfig
import org.devio.takephoto.model.CropOptions
import org.devio.takephoto.model.InvokeParam
import org.devio.takephoto.model.TContextWrap
import org.devio.takephoto.model.TResult
import org.devio.takephoto.model.TakePhotoOptions
import org.devio.takephoto.permission.InvokeListener
import org.devio.takephoto.permission.PermissionManager
import org.devio.takephoto.permission.TakePhotoInvocationHandler

/**
 * Implementing InvokeListener lets the TakePhoto proxy ask this activity, through invoke(),
 * whether a take operation may run before it does.
 */
class UserHeadAtv : BaseBleActivity<IUserHead, UserHeadPresenter>(), IUserHead,
    TakePhoto.TakeResultListener, InvokeListener {

    companion object {
        const val HISTORY_USER_HEAD = "history_user_head"
        const val USER_HEAD = "user_head"
        const val ROOM_UPDATE_IMG = "room_update_img"
        const val ROOM_ADD_IMG = "room_add_img"
        /**
         * Read once, when the companion is first used; every capture and crop target file is
         * created in this directory.
         */
        val picturesPath: String = PathUtils.getExternalPicturesPath()
    }

    override fun initPresenter() = UserHeadPresenter()

    private var cameraDisposable: Disposable? = null
    private var storageDisposable: Disposable? = null
    var takePhoto: TakePhoto? = null
        get() = if (field == null) {
            field = TakePhotoInvocationHandler.of(this)
                .bind(TakePhotoImpl(this, this)) as TakePhoto
            field
        } else {
            field
        }
        private set

    /**
     * Kept only when a permission check answers WAIT, so onRequestPermissionsResult can resume
     * that pending call.
     */
    private var invokeParam: InvokeParam? = null
    /**
     * A 1:1 crop ratio for avatars. initPhoto switches both values to 172:83 for room photos
     * before any crop can start, and configCrop reads them at call time.
     */
    private var aspectX = 1
    private var aspectY = 1
    /**
     * Stays 0 unless the type is a room type. It becomes -1 if that type arrives without a
     * "roomId" extra.
     */
    private var roomId = 0L
    /**
     * Holds the local path of the last image that was picked. takeSuccess keeps the old value when
     * a result carries no path.
     */
    private var uploadPath = ""
    private var uploadFileName = ""
    private lateinit var headPicker: PopPhotoPicker
    override fun initLayoutAfter(savedInstanceState: Bundle?) {
        tvTitle.text = "用户头像"
        tvMenu.text = "\u2022\u2022\u2022 "
        initPhoto()
        ClickUtils.applySingleDebouncing(tvBack) {
            onClickToolbarCallBack(it)
        }

        ClickUtils.applySingleDebouncing(tvMenu) {
            showChoosePicker()
        }
    }

    private fun initPhoto() {
        // A missing or unknown type gives an empty image name, and the aspect ratio stays 1:1.
        val img: String? = when (intent.getStringExtra("type")) {
            HISTORY_USER_HEAD -> {
                tvTitle.text = "用户头像"
                intent.getStringExtra("photoName")
            }
            USER_HEAD -> {
                tvTitle.text = "用户头像"
                val userBean = MySPUtils.getUserInfo()
                userBean?.headPortrait
            }
            ROOM_UPDATE_IMG, ROOM_ADD_IMG -> {
                tvTitle.text = "房间照片"
                val photoName = intent.getStringExtra("photoName")
                roomId = intent.getLongExtra("roomId", -1L)
                aspectX = 172
                aspectY = 83
                photoName

            }
            else -> ""
        }
        // In view-only mode the menu is made INVISIBLE rather than GONE, so the toolbar layout
        // does not shift and no replacement can be started.
        if (intent.getBooleanExtra("isLook", false)) {
            tvMenu.visibility = View.INVISIBLE
        }
        GlideUtils.loadImageCornersFromName(
            this,
            mPhoto,
            img,
            R.drawable.icon_def_img_max
        )
    }

    private fun showChoosePicker() {
        // The picker and its listener are created only on the first tap and are reused after that,
        // so the listener is never attached twice.
        if (!::headPicker.isInitialized) {
            headPicker = PopPhotoPicker(this)
            headPicker.addClickListener { it ->
                when (it.id) {
                    com.calbenor.ble.mghome.pad.R.id.tvGallery -> openGallery()
                    com.calbenor.ble.mghome.pad.R.id.tvTakePhoto -> openCamera()
                }
            }
        }
        // Skips the call when the picker is already on screen, so repeated taps do not show it
        // again.
        if (!headPicker.isShowing) headPicker.showAtLocation(tvTitle, Gravity.BOTTOM, 0, 0)
    }

    private fun checkCameraPermissions() {
        // On grant it opens the camera. On denial it shows a dialog whose confirm button opens
        // this app's system settings page.
        cameraDisposable = RxPermissions(this).request(Manifest.permission.CAMERA)
            .subscribe {
                if (it == true) {
                    openCamera()
                } else {
                    // 拒绝
                    HintDialog(this)
                        .setMessage("相机权限被禁止，请手动打开。")
                        .setLeftBtnText("取消")
                        .setRightBtnText("好的")
                        .setSureCallback {
                            PermissionUtils.launchAppDetailsSettings()
                        }.show()
                }

            }
    }

    private fun checkStoragePermissions() {
        // Asks for read and write storage together; the boolean is true only if both are granted.
        storageDisposable = RxPermissions(this)
            .request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            .subscribe {
                if (it == true) {
                    openGallery()
                } else {
                    // 拒绝
                    HintDialog(this)
                        .setMessage("读写权限被禁止，请手动打开。")
                        .setLeftBtnText("取消")
                        .setRightBtnText("好的")
                        .setSureCallback {
                            PermissionUtils.launchAppDetailsSettings()
                        }.show()
                }
            }
    }

    /**
     * Each capture gets a new file named by the current time in milliseconds. If the file cannot
     * be created, nothing happens and no message is shown.
     */
    private fun openCamera() {
        takePhoto?.run {
            setTakePhotoOptions(configTakePhotoOptions())
            // 设置压缩配置
            onEnableCompress(configCompress(), false)
            // 获取文件路径
            val file = File("$picturesPath${File.separator}${System.currentTimeMillis()}.jpg")
            // 创建文件（删除同名文件）
            if (FileUtils.createFileByDeleteOldFile(file)) {
                onPickFromCaptureWithCrop(
                    Uri.fromFile(file), // 图片路径
                    configCrop() // 裁剪配置
                )
            }
        }
    }

    private fun openGallery() {
        takePhoto?.run {
            setTakePhotoOptions(configTakePhotoOptions())
            // 设置压缩配置
            onEnableCompress(configCompress(), false)
            // 获取文件路径
            val file = File("$picturesPath${File.separator}${System.currentTimeMillis()}.jpg")
            // 创建文件（删除同名文件）
            if (FileUtils.createFileByDeleteOldFile(file)) {
                // Same steps as openCamera, except the source image comes from the gallery; the
                // cropped result is written to the new file.
                onPickFromGalleryWithCrop(
                    Uri.fromFile(file), // 图片路径
                    configCrop() // 裁剪配置
                )
            }
        }
    }

    // 相册库配置
    private fun configTakePhotoOptions(): TakePhotoOptions = TakePhotoOptions.Builder()
        .setWithOwnGallery(true)
        .setCorrectImage(false)
        .create()

    // 压缩配置
    private fun configCompress(): CompressConfig = CompressConfig.Builder()
        .setMaxPixel(800)
        .setMaxSize(10 * 1024)
        .enableReserveRaw(true)
        .create()

    // 裁剪配置
    private fun configCrop(): CropOptions = CropOptions.Builder()
        .setAspectX(aspectX)
        .setAspectY(aspectY)
        .setWithOwnCrop(true)
        .create()

    override fun onDestroy() {
        // Disposes any pending permission subscription so that its callback cannot open the
        // camera, the gallery or a dialog after the activity is gone.
        if (cameraDisposable != null && !cameraDisposable!!.isDisposed) cameraDisposable!!.dispose()
        if (storageDisposable != null && !storageDisposable!!.isDisposed) storageDisposable!!.dispose()
        super.onDestroy()
    }

    // ------------权限和相册的回调------------
    override fun onCreate(savedInstanceState: Bundle?) {
        // Reading takePhoto here creates the proxy and restores its saved state before
        // super.onCreate runs the layout setup.
        takePhoto?.onCreate(savedInstanceState)
        super.onCreate(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        takePhoto?.onSaveInstanceState(outState)
        super.onSaveInstanceState(outState)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // TakePhoto must see every activity result; it then reports through takeSuccess, takeFail
        // or takeCancel.
        takePhoto?.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // The raw result is turned into a permission type first. handlePermissionsResult then uses
        // the stored invokeParam to resume or drop the waiting call.
        val type = PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults)
        PermissionManager.handlePermissionsResult(this, type, invokeParam, this)
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun invoke(invokeParam: InvokeParam?): PermissionManager.TPermissionType {
        // invokeParam must not be null here, because the !! throws otherwise.
        val type = PermissionManager.checkPermission(TContextWrap.of(this), invokeParam!!.method)
        if (PermissionManager.TPermissionType.WAIT == type) this.invokeParam = invokeParam
        return type
    }

    /**
     * A cancelled or failed take leaves the current image and uploadPath unchanged.
     */
    override fun takeCancel() {
    }

    override fun takeFail(result: TResult?, msg: String?) {
    }

    override fun takeSuccess(result: TResult?) {
        // The path falls back to the previous one. If the first pick gave /a.jpg and a later
        // result has no image, /a.jpg is uploaded again.
        uploadPath = result?.image?.originalPath ?: uploadPath
        if (uploadPath.isEmpty()) {
            showErr("头像获取失败,请重试")
        } else {
            mPresenter.uploadFile()
        }
    }

    override fun getUploadFilePath() = uploadPath

    /**
     * The server file name is stored first, because the presenter's update calls read it through
     * getUploadFileName. ROOM_ADD_IMG has no room to update yet, so it goes straight to the
     * success handling. HISTORY_USER_HEAD does nothing further.
     */
    override fun uploadFileSuccess(fileName: String) {
        uploadFileName = fileName
        when (intent.getStringExtra("type")) {
            ROOM_UPDATE_IMG -> mPresenter.updateRoomImg()
            USER_HEAD -> mPresenter.updateUserHead()
            ROOM_ADD_IMG -> updateUserHeadSuccess(fileName)
        }
    }
    override fun getUploadFileName() = uploadFileName

    /**
     * path is the uploaded file name. The preview, however, is loaded from the local uploadPath.
     */
    override fun updateUserHeadSuccess(path: String) {
        when (intent.getStringExtra("type")) {
            USER_HEAD -> {
                // If no user info is stored, the block is skipped, so there is no toast, no
                // preview update and no save.
                val userBean = MySPUtils.getUserInfo()
                userBean?.run {
                    showToast("头像上传成功")
                    headPortrait = path
                    GlideUtils.loadCorners(this@UserHeadAtv, mPhoto, uploadPath)
                    MySPUtils.saveUserBean(userBean)
                }
            }
            ROOM_UPDATE_IMG -> {
                showToast("图片上传成功")
                GlideUtils.loadCorners(this@UserHeadAtv, mPhoto, uploadPath)
                val intent = Intent()
                // Passes back the caller's list position, or -1 if it was not given, so the caller
                // can tell which room image to replace.
                intent.putExtra("position", this@UserHeadAtv.intent.getIntExtra("position", -1))
                intent.putExtra("imgName", path)
                setResult(Activity.RESULT_OK, intent)
                ActivityUtils.finishActivity(this@UserHeadAtv)
            }
            ROOM_ADD_IMG -> {
                showToast("图片上传成功")
                val intent = Intent()
                // Only the new file name is returned; no preview is loaded because the activity
                // finishes right away.
                intent.putExtra("imgName", path)
                setResult(Activity.RESULT_OK, intent)
                ActivityUtils.finishActivity(this@UserHeadAtv)
            }
        }

    }

    override fun getRoomId() = roomId

    override fun setLayoutId() = R.layout.atv_user_head

}
