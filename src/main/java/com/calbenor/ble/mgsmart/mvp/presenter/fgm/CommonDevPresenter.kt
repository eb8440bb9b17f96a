/*
 * Sends renames of devices and loops, and forced deletions, through a DeviceModel, and reports
 * each request's progress, errors and results to the bound view. updateDevName picks the loop or
 * device route by the bean's runtime type. Each call passes a BaseRequestBack whose hooks show a
 * progress message before the request and hide it on completion. Only a result code of 200 counts
 * as success; any other code shows the server's message. Local names change only after success.
 */
package com.calbenor.ble.mgsmart.mvp.presenter.fgm

import com.calbenor.ble.mgsmart.base.BasePresenter
import com.calbenor.ble.mgsmart.entity.ResultBean
import com.calbenor.ble.mgsmart.entity.app.LoopBean
import com.calbenor.ble.mgsmart.entity.app.MGDeviceBean
import com.calbenor.ble.mgsmart.model.bc.DeviceModel
import com.calbenor.ble.mgsmart.model.network.BaseRequestBack
import com.calbenor.ble.mgsmart.mvp.iv.fgm.ICommonDevView
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil

import io.reactivex.disposables.Disposable

abstract class CommonDevPresenter<V : ICommonDevView> : BasePresenter<V>() {

    /**
     * One model instance per presenter, shared by all three requests and visible to subclasses.
     */
    protected val deviceModel: DeviceModel = DeviceModel()

    fun updateDevName(dev: MGDeviceBean, name: String) {
        // A LoopBean goes to the loop endpoint; every other bean takes the device route, which
        // also renames the mesh copy.
        if (dev is LoopBean) {
            updateLoopName(dev, name)
        } else {
            updateDeviceName(dev, name)
        }
    }

    fun updateLoopName(loop: LoopBean, name: String) {
        deviceModel.updateLoopName(loop, name, mView.mContext(),object :BaseRequestBack<Any>(){
            override fun requestBefore(d: Disposable) {
                mView.showProgress("正在修改名字..")
            }

            override fun requestError(throwable: Throwable) {
                // A throwable with a null message falls back to the fixed failure text.
                mView.showErr(throwable.message ?: "修改失败")
            }

            override fun requestComplete() {
                mView.hintProgress()
            }

            override fun requestSuccess(result: ResultBean<Any>) {
                // On a non-200 code the loop keeps its old unit name.
                if(result.code == 200){
                    loop.setUnitName(name);
                    mView.updateNameSuccess(loop)
                    mView.showSuccess("修改成功！")
                }else{
                    mView.showErr(result.msg)
                }
            }
        })
    }

    private fun updateDeviceName(dev: MGDeviceBean, name: String) {
        // The mesh id is read from the MeshUtil singleton each time a rename is sent.
        deviceModel.updateDeviceName(MeshUtil.getInstance().getMeshId(),
            dev, name, mView.mContext(),object :
                BaseRequestBack<Any>() {
                override fun requestBefore(d: Disposable) {
                    mView.showProgress("正在修改名字..")
                }

                override fun requestError(throwable: Throwable) {
                    mView.showErr(throwable.message ?: "修改失败")
                }

                override fun requestComplete() {
                    mView.hintProgress()
                }

                override fun requestSuccess(result: ResultBean<Any>) {
                    if(result.code == 200){
                        val deviceBean = dev.deviceBean
                        // When deviceBean is null, the mesh copy is left as is, but the bean's own
                        // name is still updated below.
                        deviceBean?.let { it ->
                            MeshUtil.getInstance().changeDeviceName(it, name)
                        }
                        dev.setDeviceName(name)
                        mView.updateNameSuccess(dev)
                        mView.showSuccess("修改成功！")
                    }else{
                        mView.showErr(result.msg)
                    }
                }
            })
    }


    /**
     * The presenter removes nothing itself; the view learns of a deletion through dropDevSuccess,
     * and only on code 200.
     */
    fun forceDelete(dev: MGDeviceBean) {
        deviceModel.dropDevice(dev, mView.mContext(), object : BaseRequestBack<Any>() {
            override fun requestBefore(d: Disposable) {
                mView.showProgress("正在删除设备....")
            }

            override fun requestError(throwable: Throwable) {
                mView.showErr(throwable.message ?: "设备删除失败！")
            }

            override fun requestComplete() {
                mView.hintProgress()
            }

            override fun requestSuccess(result: ResultBean<Any>) {
                if(result.code == 200){
                    mView.dropDevSuccess(dev)
                }else{
                    mView.showErr(result.msg)
                }
            }
        })
    }
}
