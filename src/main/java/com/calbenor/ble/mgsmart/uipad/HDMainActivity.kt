/*
 * Pad home screen that shows the signed-in user's name and three item views highlighted from a
 * rotary view. A click on the already selected rotary entry opens HomeAtv at that entry. Once
 * Bluetooth is on, it binds MeshService, and the mesh callbacks are registered when the binder
 * arrives. At layout time it tries to reconnect to the last recorded mesh. onDestroy unbinds,
 * leaves the mesh and pauses before the base class tears down.
 */
package com.calbenor.ble.mgsmart.uipad

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.view.View
import android.widget.TextView
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ClickUtils
import com.dalong.library.listener.OnItemClickListener
import com.dalong.library.listener.OnItemSelectedListener
import com.dalong.library.view.LoopRotarySwitchView
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseApplication
import com.calbenor.ble.mgsmart.base.BaseBleActivity
import com.calbenor.ble.mgsmart.mvp.iv.IEmpty
import com.calbenor.ble.mgsmart.mvp.presenter.EmptyPresenter
import com.calbenor.ble.mgsmart.uipad.atv.HomeAtv
import com.calbenor.ble.mgsmart.uipad.custom.MainItemView
import com.calbenor.ble.mgsmart.utils.MySPUtils
import com.calbenor.ble.mgsmart.utils.RolePmsUtils
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil
import com.ralrirex.connectedmesh.lib.MeshService
import com.ralrirex.connectedmesh.lib.util.Util

/**
 * HD 版本主页
 */
class HDMainActivity : BaseBleActivity<IEmpty, EmptyPresenter>() {

    override fun setLayoutId(): Int = R.layout.activity_main_hd

    override fun initPresenter(): EmptyPresenter = EmptyPresenter()
    /**
     * Created only by initConnection on the first onBleOn, right before bindService. The
     * isInitialized guards rely on this, so onDestroy only unbinds a connection that onBleOn has
     * bound.
     */
    private lateinit var mMeshConnection: ServiceConnection
    /**
     * Last rotary position reported by the selection listener. changeSelect uses it as an index
     * into mItemList, so the rotary order is matched to the add order: scene 0, light 1, curtain
     * 2.
     */
    private var mSelIndex = 0//选中index
    private val mItemList = mutableListOf<MainItemView>()
    override fun onBleOn() {
        super.onBleOn()
        // A repeated onBleOn reuses the same connection object and binds again with it.
        if(!::mMeshConnection.isInitialized){
            initConnection()
        }
        //连接服务
        val intent = Intent(this, MeshService::class.java)
        bindService(intent, mMeshConnection, Context.BIND_AUTO_CREATE)
    }

    override fun initLayoutAfter(savedInstanceState: Bundle?) {
        mItemList.add(findViewById(R.id.itemScene))
        mItemList.add(findViewById(R.id.itemLight))
        mItemList.add(findViewById(R.id.itemCurtain))
        // Press feedback: each item fades and shrinks while held down.
        mItemList.forEach { item ->
            ClickUtils.applyPressedViewAlpha(item)
            ClickUtils.applyPressedViewScale(item)
        }
        val tvName = findViewById<TextView>(R.id.tvName)
        // Shows "--" when getUserInfo() returns null.
        tvName.text = MySPUtils.getUserInfo()?.userName ?: "--"
        findViewById<LoopRotarySwitchView>(R.id.mLoopRotarySwitchView)
            .setOnItemSelectedListener(object : OnItemSelectedListener{
            override fun selected(i: Int, view: View?) {
                mSelIndex = i
                changeSelect()
            }
        })
        findViewById<LoopRotarySwitchView>(R.id.mLoopRotarySwitchView)
            .setOnItemClickListener(object : OnItemClickListener{
            override fun onItemClick(i: Int, view: View?) {
               // Opens HomeAtv only when the click hits the entry that is already selected. For
               // example, with entry 1 selected, a click on 1 opens HomeAtv with initIndex 1, and
               // a click on 2 does nothing here.
               if(mSelIndex == i){
                  val intent = Intent(this@HDMainActivity,HomeAtv::class.java)
                  intent.putExtra("initIndex",mSelIndex)
                  ActivityUtils.startActivity(intent,R.anim.act_alpha_enter,R.anim.act_alpha_out)
               }
            }
        })
        // Runs once per layout, whether or not the service has bound yet.
        connectLast()
    }

    private fun connectLast() {
        // When not connected, data channels 32 through 49 (i + 32 for i = 0..17) are unregistered
        // before any new attempt.
        if(!MeshUtil.getInstance().isConnect()){
            for(i in 0 until 18){
                MeshService.getInstance().API_unregister_mesh_data_channel((i+ 32).toByte())
            }
        }
        val record = MeshUtil.getInstance().getConnectRecord()
        // Without a stored record, no connection is tried and no timeout is started.
        if(record != null){
            //开始连接
            startConnectTimeOut("正在连接...")
            MeshUtil.getInstance().connectMesh(record)
        }
    }

    private fun changeSelect() {
        // Selects the one item whose position equals mSelIndex. An index outside 0..2 leaves all
        // three unselected.
        mItemList.forEachIndexed { i, item ->
            item.setSelected(i == mSelIndex)
        }
    }
    private fun initConnection() {
        mMeshConnection = object : ServiceConnection {
            // Mesh callbacks are registered only once the service binder arrives. After that,
            // service logging is switched on at file-log level 1.
            override fun onServiceConnected(componentName: ComponentName, service: IBinder) {
                //注册蓝牙连接监听回调
                registerMeshCallBack()
                MeshService.test_logging = true
                MeshService.set_filelog_level(1)
            }

            override fun onServiceDisconnected(componentName: ComponentName) {
            }
        }
    }

    override fun onDestroy() {
        // unbindService is only valid for a connection that was bound, hence the guard.
        if (::mMeshConnection.isInitialized) {
            unbindService(mMeshConnection)
        }
        RolePmsUtils.getInstance().onDestroyUtil()
        BaseApplication.needReJoin = false
        //退出 mesh 网络
        MeshUtil.getInstance().exitMesh()
        // The 500 ms pause sits between exitMesh and the base class teardown.
        Util.sleep(500)
        super.onDestroy()
    }
}
