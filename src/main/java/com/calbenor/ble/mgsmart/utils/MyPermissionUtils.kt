/*
 * Requests runtime permissions through two libraries and reports the result to an
 * OnMyPermissionUtilsBack callback. When access is refused, it shows dialogs that send the user to
 * the app's settings or close all activities. requestAPPPermission uses the PermissionUtils
 * builder and calls itself again until the permissions are granted or some are denied forever.
 * requestAPPPer and requestCamera subscribe to RxPermissions, drop finished subscriptions from the
 * shared ableList and store the new one, so disposeAll can cancel requests that are still pending.
 */
package com.calbenor.ble.mgsmart.utils

import android.Manifest
import android.app.AlertDialog
import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.blankj.utilcode.constant.PermissionConstants
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.PermissionUtils
import com.blankj.utilcode.util.UtilsTransActivity
import com.calbenor.ble.mgsmart.R
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.disposables.Disposable

/*******************************
 * 动态申请权限管理
 ******************************/
class MyPermissionUtils {

    companion object {

        /**
         * Keeps RxPermissions subscriptions that may still be running so disposeAll can stop
         * requests that are still pending.
         */
        private val ableList = ArrayList<Disposable>()

        /*****************************动态申请权限********************************/
        /**
         * 动态申请存储、电话、定位权限
         */
        fun requestAPPPermission(context: Context , checkBack: OnMyPermissionUtilsBack) {
            // The context must be able to show an AlertDialog, such as an Activity, because both
            // the rationale dialog and the denial dialog are built from it.
            PermissionUtils.permission(PermissionConstants.STORAGE, PermissionConstants.PHONE, PermissionConstants.LOCATION).rationale(object : PermissionUtils.OnRationaleListener {
                // The dialog cannot be cancelled, so the user has only two ways out: again(true)
                // continues the request, or every activity is finished.
                override fun rationale(activity: UtilsTransActivity?, shouldRequest: PermissionUtils.OnRationaleListener.ShouldRequest?) {
                    AlertDialog.Builder(context)
                            .setTitle("系统提示")
                            .setIcon(R.mipmap.ic_wrong_red)
                            .setMessage("程序运行需要权限，请同意权限请求")
                            .setPositiveButton("好的") { _, _ ->
                                shouldRequest?.again(true)
                            }
                            .setNegativeButton("退出程序") { _, _ ->
                                ActivityUtils.finishAllActivities()
                            }
                            .setCancelable(false)
                            .create().show()
                }

            }).callback(object : PermissionUtils.FullCallback {
                override fun onGranted(permissionsGranted: List<String>) {
                    checkBack.onGrantedPermission()
                }

                // Permanently denied permissions can no longer be requested from inside the app,
                // so the user is sent to the app's settings page. Otherwise the whole request
                // starts again.
                override fun onDenied(permissionsDeniedForever: MutableList<String>, permissionsDenied: MutableList<String>) {
                    if (permissionsDeniedForever.isNotEmpty()) {
                        AlertDialog.Builder(context, android.R.style.Theme_Material_Light_Dialog_Alert)
                                .setIcon(R.mipmap.ic_wrong_red)
                                .setMessage("权限已被禁止，请手动打开.")
                                .setPositiveButton("好的") { _, _ ->
                                    PermissionUtils.launchAppDetailsSettings()
                                }
                                .setNegativeButton("退出程序") { _, _ ->
                                    ActivityUtils.finishAllActivities()
                                }
                                .setCancelable(false)
                                .create().show()
                    } else {
                        // The recursion keeps asking for as long as the user denies without
                        // choosing never ask again. onCancelPermission is never reached from this
                        // method.
                        requestAPPPermission(context, checkBack)
                    }

                }
            }).request()
        }


        /**
         * 通过RxPermissions动态申请定位、存储、电话权限
         */
        fun requestAPPPer(activity: FragmentActivity, checkBack: OnMyPermissionUtilsBack) {
            // With several permissions, RxPermissions.request emits one Boolean that is true only
            // when all five are granted, so a single refusal leads to the dialog.
            val disposable: Disposable =
                    RxPermissions(activity)
                            .request(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.READ_PHONE_STATE
                            )
                            .subscribe { granted ->
                                if (granted == true) {
                                    checkBack.onGrantedPermission()
                                } else {
                                    // Unlike requestCamera, the negative button here lets the
                                    // caller continue without the permissions through
                                    // onCancelPermission, instead of closing the app.
                                    AlertDialog.Builder(activity, android.R.style.Theme_Material_Light_Dialog_Alert)
                                            .setIcon(R.mipmap.ic_wrong_red)
                                            .setMessage("权限已被禁止，请手动打开.")
                                            .setPositiveButton("手动打开") { _, _ ->
                                                PermissionUtils.launchAppDetailsSettings()
                                            }
                                            .setNegativeButton("继续") { _, _ ->
                                                checkBack.onCancelPermission()
                                            }
                                            .setCancelable(false)
                                            .create().show()
                                }
                            }
            // Finished subscriptions are dropped first so the list does not keep growing across
            // repeated requests. The new one is kept until it is pruned by a later request or
            // disposeAll runs.
            ableList.removeAll { it.isDisposed }
            ableList.add(disposable)
        }


        //摄像头权限申请
        fun requestCamera(activity: FragmentActivity, checkBack: OnMyPermissionUtilsBack) {
            val disposable: Disposable = RxPermissions(activity)
                    .request(Manifest.permission.CAMERA)
                    .subscribe { granted ->
                        if (granted == true) {
                            checkBack.onGrantedPermission()
                        } else {
                            // Both buttons leave the flow: one opens the app's settings and the
                            // other finishes all activities, so the caller gets no callback on
                            // refusal.
                            AlertDialog.Builder(activity, android.R.style.Theme_Material_Light_Dialog_Alert)
                                    .setIcon(R.mipmap.ic_wrong_red)
                                    .setMessage("权限已被禁止，请手动打开.")
                                    .setPositiveButton("好的") { _, _ ->
                                        PermissionUtils.launchAppDetailsSettings()
                                    }
                                    .setNegativeButton("退出程序") { _, _ ->
                                        ActivityUtils.finishAllActivities()
                                    }
                                    .setCancelable(false)
                                    .create().show()
                        }
                    }
            ableList.removeAll { it.isDisposed }
            ableList.add(disposable)
        }
        /*****************************动态申请权限********************************/

        //停止请求权限操作 回收内存
        fun disposeAll() {
            // Disposing stops the subscription, so the callback and dialogs of a pending request
            // never run.
            ableList.forEach {
                if (!it.isDisposed) {
                    it.dispose()
                }
            }
            // Clearing after disposal leaves the list empty for the next request.
            ableList.clear()
        }
    }
    //权限检测回调
    interface OnMyPermissionUtilsBack {
        /**
         * Called when the requested permissions are granted.
         */
        fun onGrantedPermission()
        /**
         * Only requestAPPPer calls this, from the continue button of its refusal dialog.
         */
        fun onCancelPermission()
    }
}
