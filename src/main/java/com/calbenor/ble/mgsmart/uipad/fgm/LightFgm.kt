/*
 * Shows the light devices and groups as a checkable list and drives a LightBtn control for the
 * checked ones. On/off, lightness and temperature input from the control is handed to
 * LightFgmPresenter, which reads the selection back through checkList and unCheckList. The
 * presenter pushes lightness, temperature and all/none selection state back through the ILightFgm
 * overrides. Every change to the selection is followed by mPresenter.onCheckChange() so the
 * buttons and control stay in step with the list. Bus events reload the data, show or hide the
 * ivAI button, or store the selected room that the presenter reads through selRoom.
 */
package com.calbenor.ble.mgsmart.uipad.fgm

import android.animation.Animator
import android.content.Intent
import android.os.Bundle
import android.view.View

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ClickUtils
import com.chad.library.adapter.base.entity.node.BaseNode
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseFragment
import com.calbenor.ble.mgsmart.entity.app.DeviceType
import com.calbenor.ble.mgsmart.entity.app.GroupBean
import com.calbenor.ble.mgsmart.entity.app.IControl
import com.calbenor.ble.mgsmart.entity.app.MGDeviceBean
import com.calbenor.ble.mgsmart.entity.app.RoomBean
import com.calbenor.ble.mgsmart.entity.bus.BusBean
import com.calbenor.ble.mgsmart.mvp.iv.fgm.ILightFgm
import com.calbenor.ble.mgsmart.mvp.presenter.fgm.LightFgmPresenter
import com.calbenor.ble.mgsmart.ui.adapter.fgm.HomeDevAdapter
import com.calbenor.ble.mgsmart.ui.atv.setting.scene.SceneDetailAtv
import com.calbenor.ble.mgsmart.ui.custom.EmptyView
import com.calbenor.ble.mgsmart.ui.custom.LightBtn
import com.calbenor.ble.mgsmart.utils.AppCommUtil
import com.calbenor.ble.mgsmart.utils.CacheData
import com.calbenor.ble.mgsmart.utils.MyAnimUtils

import kotlinx.android.synthetic.main.fgm_light.*

import java.io.Serializable

class LightFgm : BaseFragment<ILightFgm, LightFgmPresenter>(), ILightFgm {
    private var mSelRoom: RoomBean? = null
    private val adapter = HomeDevAdapter()
    /**
     * Bridges the LightBtn widget to the presenter; the widget calls these methods when it is
     * tapped or its sliders move.
     */
    private val lightListener = object : LightBtn.OnLightBtnChangerListener{
        override fun onLightBtnClick() {
            mPresenter.lightOnOff()
        }

        override fun onLightBtnLightnessChanger(percent: Int, user: Boolean, end: Boolean) {
            // Only changes flagged as made by the user become commands; other changes are dropped,
            // and end is passed through unchanged.
            if(user){
                mPresenter.lightLevel(percent,end)
            }
        }

        override fun onLightBtnTemperatureChanger(percent: Int, user: Boolean, end: Boolean) {
            if(user){
                mPresenter.lightTemperature(percent,end)
            }
        }

        override fun getSelBleCount(): Int {
            return 1
        }
    }

    override fun setLayoutId(): Int {
        return R.layout.fgm_light
    }

    override fun initPresenter(): LightFgmPresenter {
        return LightFgmPresenter()
    }

    /**
     * The adapter and empty view must be set up before refreshData(), because the presenter
     * answers through refreshDataList(), which fills this adapter.
     */
    override fun initLayoutAfter(savedInstanceState: Bundle?) {
        initRecycler()
        llLightBtn.setListener(lightListener)
        refreshData()

        // A single debounced handler serves all three buttons and tells them apart by view id, so
        // fast repeated taps are not handled again and again.
        ClickUtils.applyGlobalDebouncing(arrayOf(
            btAllSel,btAllUnSel,ivAI)){
            when(it.id){
                R.id.btAllSel->{
                    AppCommUtil.vibrate()
                    // Only MGDeviceBean and GroupBean nodes carry a check flag; any other node
                    // type in the list is left unchanged.
                    adapter.data.forEachIndexed { _, data ->
                        if(data is MGDeviceBean){
                            data.check = true
                        }else if(data is GroupBean){
                            data.check = true
                        }
                    }
                    // The presenter recomputes the selection state before the rows are redrawn
                    // with their new check marks.
                    mPresenter.onCheckChange()
                    adapter.notifyDataSetChanged()
                }
                R.id.btAllUnSel->{
                    AppCommUtil.vibrate()
                    adapter.data.forEachIndexed { _, data ->
                        if(data is MGDeviceBean){
                            data.check = false
                        }else if(data is GroupBean){
                            data.check = false
                        }
                    }
                    mPresenter.onCheckChange()
                    adapter.notifyDataSetChanged()
                }
                R.id.ivAI->{
                    AppCommUtil.vibrate()
                    val intent = Intent(context,SceneDetailAtv::class.java)

                    // With nothing checked, a toast is shown and no scene screen opens; the Intent
                    // built above is then simply dropped.
                    if(checkList.isEmpty()){
                        showToast("请选择设备")
                        return@applyGlobalDebouncing
                    }
                    // The presenter's scene data and the light device type go to SceneDetailAtv as
                    // Serializable extras under the keys it reads.
                    intent.putExtra("devList",mPresenter.getEnterSceneData() as Serializable)
                    intent.putExtra("deviceType",DeviceType.light as Serializable)
                    ActivityUtils.startActivity(intent)
                }
            }
        }

        // Syncs the all/none buttons and the LightBtn with the selection as it stands once the
        // view is first built.
        mPresenter.onCheckChange()
    }

    private fun initRecycler(){
        // Assigns the lateinit emptyView declared at the end of the class; it has to be set here
        // before the adapter uses it.
        emptyView = EmptyView(context)
            .setHint(getString(R.string.empty_list_light))
            .setHeight(resources.getDimensionPixelOffset(R.dimen.px_150))

        mRecycler.adapter = this.adapter
        this.adapter.setEmptyView(this.emptyView)
        // Lets the adapter show a header and the empty view together when the list has no items.
        this.adapter.headerWithEmptyEnable = true


        // The presenter handles the tapped node, then only that row is redrawn, and the selection
        // state is recomputed last so it sees the change.
        adapter.setOnItemClickListener { _, _, position ->
            mPresenter.onItemClick(adapter.data[position])
            adapter.notifyItemChanged(position)
            mPresenter.onCheckChange()
        }
    }

    override fun onResume() {
        super.onResume()
        // Each time the page returns, the presenter's control list is cleared, rows are redrawn if
        // there are any, and the ivAI button is synced with the cached setting.
        mPresenter.clearControlList()
        if(adapter.data.isNotEmpty()){
            adapter.notifyDataSetChanged()
        }
        changeAIV()
    }

    private fun changeAIV(){
        // The cached flag decides the state, and the animation runs only when the state actually
        // changes: it shows only if ivAI is hidden and hides only if it is visible.
        if(CacheData.instance.fgmAIVisibility == View.VISIBLE){
            if(ivAI.visibility!=View.VISIBLE){
                val animatorSet = MyAnimUtils.showAnimZoom(ivAI)
                animatorSet.addListener(object : Animator.AnimatorListener{
                    override fun onAnimationRepeat(animation: Animator?) {
                    }

                    override fun onAnimationEnd(animation: Animator?) {
                    }

                    override fun onAnimationCancel(animation: Animator?) {
                    }

                    override fun onAnimationStart(animation: Animator?) {
                        // Visibility is switched on as the zoom-in starts, so the view is on
                        // screen for the whole animation.
                        ivAI.visibility = View.VISIBLE
                    }
                })
                animatorSet.start()
            }
        }else{
            if(ivAI.visibility == View.VISIBLE){
                MyAnimUtils.hintAnimZoom(ivAI).start()
            }
        }
    }

    /**
     * Builds a new list on every read by scanning all adapter nodes; for example, three devices
     * with two checked give a list of two.
     */
    override val checkList: MutableList<IControl> get() {
        val data = arrayListOf<IControl>()
        adapter.data.forEachIndexed { _, b ->
            if(b is MGDeviceBean && b.check){
                data.add(b)
            }else if(b is GroupBean && b.check){
                data.add(b)
            }
        }
        return data
    }

    /**
     * The complement of checkList over the same node types; nodes that are neither MGDeviceBean
     * nor GroupBean appear in neither list.
     */
    override val unCheckList: MutableList<IControl> get() {
        val data = arrayListOf<IControl>()
        adapter.data.forEachIndexed { _, b ->
            if(b is MGDeviceBean && !b.check){
                data.add(b)
            }else if(b is GroupBean && !b.check){
                data.add(b)
            }
        }
        return data
    }

    override fun setLightness(lightPercent: Int) {
        this.llLightBtn.setLightness(lightPercent)
    }

    override fun setTemperature(temperPercent: Int) {
        this.llLightBtn.setTemperature(temperPercent)
    }

    override fun allSelChange(isAllCheck: Boolean, isUnAllCheck: Boolean) {
        btAllUnSel.isSelected = isUnAllCheck
        btAllSel.isSelected = isAllCheck
        // When nothing is checked, the LightBtn shows its off text; nothing resets that text here
        // when a selection comes back.
        if(isUnAllCheck){
            llLightBtn.setOffText()
        }
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onStop() {
        super.onStop()
    }

    //获取数据
    private fun refreshData(){
        // Skips the reload when the fragment is not attached, for example when a bus event or
        // outside call comes in after it is removed.
        if(!isAdded)return
        mPresenter.refreshDataList()
    }

    override fun needBus(): Boolean {
        return true
    }

    override fun onBusEvent(bus: BusBean) {
        super.onBusEvent(bus)
        when(bus.busId){
            R.id.quick_entry_scene->{
                changeAIV()
            }
            R.id.main_on_data_change->{
                refreshData()
            }
            R.id.sel_room_change->{
                // The safe cast stores null when the event carries no RoomBean.
                mSelRoom = bus.obj as? RoomBean
            }
        }
    }

    override fun notifyAdapter() {
        adapter.notifyDataSetChanged()
    }

    override fun refreshDataList(list: MutableList<BaseNode>) {
        // Replaces the adapter's list with the presenter's node list, which drops any check marks
        // set on the old nodes.
        adapter.setNewInstance(list)
        adapter.notifyDataSetChanged()
    }

    override val selRoom: RoomBean? get() {
        return mSelRoom
    }

    /**
     * Entry point for callers outside the fragment; it asks the presenter to refresh device state
     * only while the fragment is attached.
     */
    fun onDeviceStatusChange(){
        if(!isAdded)return
        mPresenter.refreshDevState()
    }

    private lateinit var emptyView: EmptyView
}
