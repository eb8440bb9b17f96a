/*
 * Backs the user-info screen by turning view actions into network calls, mesh searches and QR
 * generation, and pushing the results back to the IUserInfo view. Renaming the user, and creating,
 * renaming and deleting a mesh, go through LoginModel or MyCenterModel callbacks that check for
 * code 200 before changing local state. Both the server mesh list and the results of a 5-second
 * BLE search end in syncMeshList, which marks reachable meshes, sorts them and hands them to the
 * view. The two Disposable fields let a repeated search or sync cancel the earlier one, so only
 * the latest run reaches the view.
 */
package com.calbenor.ble.mgsmart.mvp.presenter.atv

import android.graphics.Bitmap
import android.text.TextUtils

import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BasePresenter
import com.calbenor.ble.mgsmart.entity.ResultBean
import com.calbenor.ble.mgsmart.entity.app.MeshBean
import com.calbenor.ble.mgsmart.model.bc.LoginModel
import com.calbenor.ble.mgsmart.model.bc.MyCenterModel
import com.calbenor.ble.mgsmart.model.network.BaseRequestBack
import com.calbenor.ble.mgsmart.mvp.iv.atv.IUserInfo
import com.calbenor.ble.mgsmart.utils.AESUtil
import com.calbenor.ble.mgsmart.utils.MySPUtils
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList
import java.util.concurrent.TimeUnit

class UserInfoPresenter: BasePresenter<IUserInfo>() {

    private val loginModel = LoginModel()

    private val myCenterModel = MyCenterModel()

    /**
     * Holds the pending 5-second search timer, so a new call to searchMeshList can cancel the
     * earlier one before its stop and resync step runs.
     */
    private var bleSearchDisposable: Disposable? = null

    /**
     * Set in onSubscribe of syncMeshList and disposed by the next sync, so a slower earlier sort
     * cannot overwrite a newer list in the view.
     */
    private var syncObservable: Disposable? = null

    /**
     * 修改用户名
     */
    fun updateUserName(name: String) {

        // The request carries the base parameters plus the user's id and the new name.
        val params = getBaseParams()
        val userBean = mView.getUserBean()
        params["id"] = userBean.id
        params["userName"] = name
        loginModel.updateUserNameInfo(params, mView.mContext(),
            object : BaseRequestBack<Map<String, Any>>() {
                override fun requestBefore(d: Disposable) {
                }

                override fun requestSuccess(result: ResultBean<Map<String, Any>>) {
                    // Only code 200 changes local state: the cached user bean is renamed, saved
                    // with MySPUtils and the view is redrawn from it. Any other code only shows
                    // the server message.
                    if (result.code == 200) {
                        val bean = mView.getUserBean()
                        bean!!.userName = name
                        MySPUtils.saveUserBean(bean)
                        mView.initUserInfo()
                    } else {
                        mView.showErr(result.msg)
                    }
                }

                override fun requestError(throwable: Throwable) {
                    mView.showErr(throwable.message?: "修改失败")
                }

                override fun requestComplete() {
                }
            }
        )
    }

    /**
     * 创建mesh
     */
    fun createMesh(name: String, pwd: String) {

        // Only the password is AES-encrypted before it is sent; the mesh name goes out as given.
        val encryptedPwd = AESUtil.encryptAES(pwd)

        myCenterModel.createMesh(name, encryptedPwd, mView.mContext(), object : BaseRequestBack<Any>() {

            override fun requestBefore(d: Disposable) {
                mView.showProgress("正在创建mesh网络...")
            }

            override fun requestSuccess(result: ResultBean<Any>) {
                if (result.code == 200) {
                    mView.createMeshSuccess()
                } else {
                    mView.showErr(result.msg)
                }
            }

            override fun requestError(throwable: Throwable) {
                mView.showErr(throwable.message?: "mesh网路创建失败")
            }

            override fun requestComplete() {
                mView.hintProgress()
            }
        })
    }

    /**
     * 修改mesh
     */
    fun updateMeshName(mesh: MeshBean, name: String) {

        myCenterModel.updateMeshName(mesh, name, mView.mContext(), object : BaseRequestBack<Any>() {
            override fun requestBefore(d: Disposable) {
                mView.showProgress("正在修改...")
            }

            override fun requestSuccess(result: ResultBean<Any>) {
                if (result.code == 200) {
                    // The MeshBean passed in is renamed in place only after the server accepts the
                    // change, so a failed request leaves it unchanged. MeshUtil.setMeshName and
                    // the view update follow that change.
                    mesh.meshName = name
                    MeshUtil.getInstance().setMeshName()
                    mView.updateMesh(mesh)
                } else {
                    mView.showErr(result.msg)
                }
            }

            override fun requestError(throwable: Throwable) {
                mView.showErr(throwable.message?: "修改失败")
            }

            override fun requestComplete() {
                mView.hintProgress()
            }
        })
    }

    /**
     * 删除mesh
     */
    fun deleteMesh(id: String) {

        myCenterModel.deleteMesh(id, mView.mContext(), object : BaseRequestBack<Any>() {
            override fun requestBefore(d: Disposable) {
                mView.showProgress("正在删除mesh网络..")
            }

            override fun requestSuccess(result: ResultBean<Any>) {
                if (result.code == 200) {
                    // The view gets the deleted id back so it can drop the matching entry itself.
                    mView.deleteMeshSuccess(id)
                } else {
                    mView.showErr(result.msg)
                }
            }

            override fun requestError(throwable: Throwable) {
                mView.showErr(throwable.message?: "mesh网络删除失败")
            }

            override fun requestComplete() {
                mView.hintProgress()
            }
        })
    }

    /**
     * 获取网络数据mesh列表
     */
    fun getMeshListForNet() {

        myCenterModel.getMeshList(mView.mContext(), object : BaseRequestBack<Map<String, Any>>() {
            override fun requestBefore(d: Disposable) {

            }

            override fun requestSuccess(result: ResultBean<Map<String, Any>>) {

                if (result.code == 200) {

                    val data = result.data
                    data?.let {

                        val meshList = ArrayList<MeshBean>()
                        // The meshList value is serialized and parsed again with Gson to turn the
                        // untyped map value into MeshBean objects. A missing data field or a
                        // non-200 code leaves the view's list unchanged.
                        val json = GsonUtils.toJson(data["meshList"])
                        val list = GsonUtils.fromJson<List<MeshBean>>(
                            json, GsonUtils.getListType(
                                MeshBean::class.java))

                        meshList.addAll(list)
                        syncMeshList(meshList)
                    }

                }
            }

            override fun requestError(throwable: Throwable) {
                mView.showToast(throwable.message?: "mesh网络获取失败!")
            }

            override fun requestComplete() {
                mView.hintProgress()
            }
        })
    }


    /**
     * 搜索Mesh
     */
    fun searchMeshList() {
        // Cancels any search still in progress, so its timer cannot stop the new search early.
        bleSearchDisposable?.let {
            it.dispose()
        }

        // The search starts when the timer is subscribed. After 5 seconds the search stops on the
        // main thread and the view's current list is synced again against the meshes found.
        bleSearchDisposable = Observable.timer(5, TimeUnit.SECONDS)
            .doOnSubscribe {
                MeshUtil.getInstance().startSearchMesh()
            }
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                MeshUtil.getInstance().stopSearchMesh()
                val meshList = ArrayList<MeshBean>()
                meshList.addAll(mView.getMeshList())
                syncMeshList(meshList)
            }
        // Disposed with the presenter, so the timer does not outlive the screen.
        addDisposable(bleSearchDisposable!!)
    }

    /**
     * 同步列表数据
     */
    fun syncMeshList(meshList: MutableList<MeshBean>) {

        // Cancels an unfinished earlier sync before starting a new one; the new Disposable is
        // stored in onSubscribe.
        if (syncObservable != null) {
            if (!syncObservable!!.isDisposed) {
                syncObservable!!.dispose()
            }
            syncObservable = null
        }
        Observable.create<List<MeshBean>> {
            // Runs on a new worker thread. The found map is keyed by mesh id as a string.
            val foundMeshMap = mView.getFoundMeshMap()

            for (meshBean in meshList) {

                // A mesh counts as reachable (signalStatus 1) if the search found it or if it has
                // no devices. Other beans keep the signalStatus they already had.
                if (foundMeshMap.containsKey(meshBean.id.toString())) {
                    meshBean.signalStatus = 1
                } else if (meshBean.deviceCount == 0) {
                    meshBean.signalStatus = 1
                }
            }

            // The three stable sorts run in order, so the last one is the primary key: the current
            // mesh first, then signalStatus 1 before 0, then numeric role ascending, with an empty
            // role counted as 0. Example: A(role 1, status 1), B(role 0, status 0) and the current
            // mesh C(role 2, status 0) become B,A,C, then A,B,C, and finally C,A,B.
            it.onNext(meshList
                .sortedWith { o1, o2 -> (if(TextUtils.isEmpty(o1.role)) 0 else o1.role.toInt()) - (if(TextUtils.isEmpty(o2.role)) 0 else o2.role.toInt())}
                .sortedWith { o1, o2 -> -(o1.signalStatus - o2.signalStatus)  }
                .sortedWith { o1, o2 ->
                    -((if(MeshUtil.getInstance().meshId == o1.id) 1 else 0) - (if(MeshUtil.getInstance().meshId == o2.id) 1 else 0))
                })
            it.onComplete()
        }.subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<List<MeshBean>> {
                override fun onSubscribe(d: Disposable) {
                    syncObservable = d
                }

                override fun onError(e: Throwable) {

                }

                override fun onComplete() {
                    mView.hintProgress()
                }

                override fun onNext(t: List<MeshBean>) {
                    mView.setMeshList(t)
                }
            })
    }

    /**
     * Groups the list into the current mesh, then reachable or empty meshes with role "0", then
     * other reachable or empty ones, then the rest with role "0", then everything else. Items keep
     * their input order within each group.
     */
    fun sortList(list: MutableList<MeshBean>): MutableList<MeshBean> {

        val newList = mutableListOf<MeshBean>()

        var currentMesh: MeshBean? = null
        val networkOeList = mutableListOf<MeshBean>()
        val networkOtList = mutableListOf<MeshBean>()

        val otherOeList = mutableListOf<MeshBean>()
        val otherOtList = mutableListOf<MeshBean>()

        for(meshBean in list) {

            // Matching the current meshId takes priority over every other grouping.
            if (meshBean.id == MeshUtil.getInstance().meshId) {
                currentMesh = meshBean
            } else if (meshBean.signalStatus == 1 || meshBean.deviceCount == 0) {
                if (meshBean.role == "0") {
                    networkOeList.add(meshBean)
                } else {
                    networkOtList.add(meshBean)
                }
            } else {
                if (meshBean.role == "0") {
                    otherOeList.add(meshBean)
                } else {
                    otherOtList.add(meshBean)
                }
            }
        }

        // When no mesh matches the current meshId, the list starts with the reachable group.
        if (currentMesh != null) {
            newList.add(currentMesh)
        }
        newList.addAll(networkOeList)
        newList.addAll(networkOtList)
        newList.addAll(otherOeList)
        newList.addAll(otherOtList)

        return newList
    }


    fun createQR() {
        // Builds a QR code on the io scheduler and shows it on the main thread.
        Observable.create<Bitmap?> {

            val userBean = mView.getUserBean()
            val map = mutableMapOf<String, Any>()

            // With no user bean, the stream completes without a bitmap and no QR code is shown.
            userBean?.let { user ->
                map["p"] = user.phone
                // The current time is added as "t" next to the phone number "p", so each call
                // encodes different content.
                map["t"] = System.currentTimeMillis()

                // The JSON of the phone and timestamp is AES-encrypted, and the QR bitmap is sized
                // by the px_300 dimension in pixels.
                val content = AESUtil.encryptAES(GsonUtils.toJson(map))
                LogUtils.e("QRContent:${content}")
                val bitmap = QRCodeEncoder.syncEncodeQRCode(
                    content,
                    mView.mContext().resources.getDimensionPixelSize(R.dimen.px_300)
                )
                it.onNext(bitmap)
            }
            it.onComplete()
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                // Registered with the presenter so that disposal stops the encoding.
                addDisposable(it)
            }
            .doOnNext {

                // Shows the bitmap only if one was emitted. Errors are only logged by the
                // subscriber.
                it?.let { bitmap -> mView.showQrCode(bitmap) }
            }
            .subscribe({ }, { LogUtils.e(it) })
    }
}
