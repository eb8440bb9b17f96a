/*
 * Shows the scene list, sends a scene over the mesh when its row is tapped, and in edit mode lets
 * the user delete, rename and drag-reorder scenes. Each change goes to the presenter, which
 * reports back through the ISceneList callbacks at the bottom. sceneList is the adapter's backing
 * list, so refilling it and calling notifyDataSetChanged redraws the rows. editState is 0 or 1, is
 * switched by tvMenu, and gates both renaming and dragging. tempList holds the order from before a
 * drag so that sortError can put it back.
 */
package com.calbenor.ble.mgsmart.ui.atv.setting.scene

import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ClickUtils
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseBleActivity
import com.calbenor.ble.mgsmart.entity.app.SceneBean
import com.calbenor.ble.mgsmart.mvp.iv.atv.ISceneList
import com.calbenor.ble.mgsmart.mvp.presenter.atv.SceneListPresenter
import com.calbenor.ble.mgsmart.ui.adapter.atv.SceneFullAdapter
import com.calbenor.ble.mgsmart.ui.custom.EmptyView
import com.calbenor.ble.mgsmart.ui.dialog.HintDialog
import com.calbenor.ble.mgsmart.ui.dialog.InputNameDialog
import com.calbenor.ble.mgsmart.utils.AppCommUtil
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil
import com.calbenor.ble.mgsmart.utils.view.ItemDragTouchCallback
import kotlinx.android.synthetic.main.atv_scene_list.*
import java.io.Serializable

class SceneListAtv : BaseBleActivity<ISceneList, SceneListPresenter>(), ISceneList {
    var adapter = SceneFullAdapter()
    /**
     * Passed to adapter.setNewInstance, so it is filled in place rather than replaced, keeping the
     * adapter bound to it.
     */
    private var sceneList = arrayListOf<SceneBean>()
    /**
     * Snapshot of the row order taken when a drag starts; sortError copies it back.
     */
    private var tempList = arrayListOf<SceneBean>()
    /**
     * 0 means normal mode and 1 means edit mode; the value is mirrored into the adapter.
     */
    var editState = 0
    private var emptyView: EmptyView? = null
    lateinit var reNameDlg: InputNameDialog

    override fun setLayoutId() = R.layout.atv_scene_list

    override fun initPresenter() = SceneListPresenter()

    override fun initLayoutAfter(savedInstanceState: Bundle?) {
        tvTitle.text = "情景模式"
        tvMenu.text = "编辑"
        btnAdd.bindRecyclerView(mRecycler)
        mRecycler.adapter = adapter
        adapter.setNewInstance(sceneList)
        // Shows a loading hint until setSceneList changes it to "暂无场景".
        emptyView = EmptyView(this@SceneListAtv).setHint("正在获取场景数据..")
        emptyView?.let { adapter.setEmptyView(it) }


        mSwipe.setOnRefreshListener { refresh() }
        ClickUtils.applyGlobalDebouncing(
            arrayOf(tvBack, btnAdd, tvMenu)
        ) {
            when (it?.id) {
                R.id.tvBack -> finish()
                R.id.btnAdd -> {
                    ActivityUtils.startActivity(SceneDetailAtv::class.java)
                }
                R.id.tvMenu -> {
                    // Toggles the mode, e.g. 0 becomes 1, the menu reads "完成", and rename and
                    // long-press drag are enabled.
                    editState = if (editState == 0) 1 else 0
                    btnAdd.setEditState(editState == 1)
                    tvMenu.text = if (editState == 0) "编辑" else "完成"
                    adapter.editState = editState
                    adapter.notifyDataSetChanged()
                }
            }
        }

        // Marks the row selected by its id but sends its sceneId over the mesh, then vibrates.
        adapter.setOnItemClickListener { _, view, i ->
            val sceneBean: SceneBean = adapter.data[i]
            adapter.selSceneId = sceneBean.id
            adapter.notifyDataSetChanged()
            MeshUtil.getInstance().sendScene(sceneBean.sceneId)
            AppCommUtil.vibrate()
        }
        // Child views must be registered here before the child click listener below receives their
        // clicks.
        adapter.addChildClickViewIds(
            R.id.btnDel,
            R.id.llName,
            R.id.tvDetails,
            R.id.ivError
        )
        adapter.setOnItemChildClickListener { _, view, i ->
            val bean: SceneBean = adapter.data[i]
            when (view.id) {
                R.id.btnDel -> {
                    HintDialog(this)
                        .setIconState(HintDialog.State.Wrong)
                        .setMessage("是否删除该情景")
                        .setLeftBtnText("取消")
                        .setRightBtnText("删除")
                        .setSureCallback {
                            // Deletes only after confirmation; the row is removed later, in
                            // delSuccess, once the presenter reports success.
                            mPresenter.delScene(bean)
                        }.show()
                }
                R.id.ivError -> {
                    showWrong("该场景下包含的群组存在变动，请进入场景详情重新编辑该场景")
                }
                R.id.llName -> {
                    // Outside edit mode, taps on the name are ignored.
                    if (editState != 1) return@setOnItemChildClickListener
                    showReNameDlg(bean)
                }
                R.id.tvDetails -> {
                    val intent = Intent(this, SceneDetailAtv::class.java)
                    // SceneDetailAtv receives the scene under the "sceneData" extra; the add
                    // button opens it with no extra.
                    intent.putExtra("sceneData", bean as Serializable)
                    ActivityUtils.startActivity(intent)
                }
            }
        }


        //列表新增拖拽移动item效果
        val itemDragCallback = object : ItemDragTouchCallback<SceneBean, BaseViewHolder>(adapter) {
            // Gets the dragged item and the item it replaced; if the presenter cannot save the
            // order, it calls sortError.
            override fun onTouchComplete(sItem: SceneBean, replaceItem: SceneBean) {
                mPresenter.dragToSort(sItem, replaceItem)
            }

            override fun onSelectedChanged(
                viewHolder: RecyclerView.ViewHolder?,
                actionState: Int
            ) {
                super.onSelectedChanged(viewHolder, actionState)
                // Runs for any non-idle state, so the snapshot is taken as the drag begins and
                // holds the order from before the move.
                if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                    tempList.clear()
                    tempList.addAll(adapter.data)
                }
            }

            override fun isLongPressDragEnabled(): Boolean {
                // Drag is allowed only in edit mode and with at least two scenes.
                return editState == 1 && sceneList.size > 1
            }
        }
        ItemTouchHelper(itemDragCallback).attachToRecyclerView(mRecycler)

        //获取情景列表
        mSwipe.isRefreshing = true
        // The first load uses getDataList, while onResume and pull-to-refresh use getSceneList.
        mPresenter.getDataList()

    }

    fun showReNameDlg(scene: SceneBean) {
        // Creates the dialog once and reuses it; the title and hint are set only on first use.
        if (!::reNameDlg.isInitialized) {
            reNameDlg = InputNameDialog(this)
                .setDialogTitle("情景名字")
                .setHint("请输入情景名字")
        }
        // Content and callback are reset on every show, so the rename goes to the scene that was
        // just tapped.
        reNameDlg.setContent(scene.sceneName)
            .setCallBackName {
                mPresenter.updateSceneName(scene, it)
            }.show()
    }

    override fun hintProgress() {
        super.hintProgress()
        // Stops the swipe spinner whenever the progress indicator is hidden.
        mSwipe.isRefreshing = false
    }

    fun refresh() {
        emptyView?.setHint("正在获取场景数据..")
        mPresenter.getSceneList()
    }

    override fun onResume() {
        super.onResume()
        // Reloads on every resume, so edits made in SceneDetailAtv appear on return.
        refresh()
    }

    override fun setSceneList(list: List<SceneBean>) {
        sceneList.clear()
        sceneList.addAll(list)
        adapter.notifyDataSetChanged()
        emptyView?.setHint("暂无场景")
    }

    override fun delSuccess(sceneBean: SceneBean) {
        // Finds the scene by equality; if it is not found, no row is removed but success is still
        // shown.
        val index = adapter.data.indexOf(sceneBean)
        if (index != -1) {
            adapter.removeAt(index)
        }
        showSuccess("删除成功！")
    }

    override fun sortError() {
        sceneList.clear()
        sceneList.addAll(tempList)
        adapter.notifyDataSetChanged()
    }
}
