/*
 * Activity that shows the paged history-message list for the current mesh, with pull-to-refresh
 * and load-more on one RecyclerView. HistoryPresenter reads its query values through the getter
 * overrides (page, date, target type, function type, mesh id) and reports back through
 * loadHistorySuccess or loadDataError. The pager field and the listHistory list are shared between
 * these callbacks and the adapter. initRecycler must run before the first onRefresh, because the
 * callbacks assume the adapter and its load-more module are already wired.
 */
package com.calbenor.ble.mgsmart.ui.atv.setting.system

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.view.get
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.blankj.utilcode.util.ClickUtils
import com.blankj.utilcode.util.LogUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.chad.library.adapter.base.loadmore.BaseLoadMoreView
import com.chad.library.adapter.base.util.getItemView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseBleActivity
import com.calbenor.ble.mgsmart.base.BaseRxApiManager
import com.calbenor.ble.mgsmart.entity.app.HistoryMsgBean
import com.calbenor.ble.mgsmart.mvp.iv.atv.IHistory
import com.calbenor.ble.mgsmart.mvp.presenter.atv.HistoryPresenter
import com.calbenor.ble.mgsmart.ui.adapter.atv.HistoryListAdapter
import com.calbenor.ble.mgsmart.ui.custom.EmptyView
import com.calbenor.ble.mgsmart.ui.custom.GradientTextView
import com.calbenor.ble.mgsmart.ui.dialog.HistoryDetailsDialog
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil

class HistoryAtv : BaseBleActivity<IHistory, HistoryPresenter>(), IHistory,
    SwipeRefreshLayout.OnRefreshListener, OnLoadMoreListener {


    /**
     * Last page number the presenter reported; 0 means nothing has been loaded since the last
     * refresh.
     */
    private var pager = 0

    private val historyAdapter = HistoryListAdapter()
    private var listHistory = mutableListOf<HistoryMsgBean>()

    /**
     * Fixed filter values handed to the presenter unchanged; nothing in this class modifies them.
     */
    private var cDate = "20200808"
    private var targetType = -1
    private var funType = -1

    override fun initPresenter(): HistoryPresenter {
        return HistoryPresenter()
    }

    override fun initLayoutAfter(savedInstanceState: Bundle?) {
        val tvTitle = findViewById<GradientTextView>(R.id.tvTitle)
        tvTitle.text = "系统讯息"

        val tvBack = findViewById<ImageView>(R.id.tvBack)
        ClickUtils.applyGlobalDebouncing(tvBack) {
            onClickToolbarCallBack(it)
        }
        initRecycler()

        // With a blank mesh id the first load is skipped, but the list and refresh listeners are
        // still set up above.
        if (MeshUtil.getInstance().meshId.isBlank()) {
            showWrong("请先连接网络")
            return
        }
        onRefresh()
    }

    private fun initRecycler() {
        val emptyView = EmptyView(this)
            .setHint("暂无历史记录")
            .setHeight(resources.getDimensionPixelOffset(R.dimen.px_350))
        historyAdapter.setEmptyView(emptyView)

        historyAdapter.setList(listHistory)
        val recycler = findViewById<RecyclerView>(R.id.mRecycler)
        recycler.adapter = historyAdapter
        historyAdapter.loadMoreModule.setOnLoadMoreListener(this)
        val refreshLayout = findViewById<SwipeRefreshLayout>(R.id.refreshLayout)
        refreshLayout.setOnRefreshListener(this)
        historyAdapter.loadMoreModule.enableLoadMoreEndClick = true
        historyAdapter.loadMoreModule.loadMoreView = MyLoadView()
        historyAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // The position indexes listHistory directly, so this relies on that list being the
                // adapter's data with no header rows.
                showDetailsDialog(listHistory[position])
            }
        })

    }

    private lateinit var detailsDialog: HistoryDetailsDialog

    /**
     * The dialog is built on first use, and the method then calls itself so that this and every
     * later call take the reuse branch.
     */
    private fun showDetailsDialog(msgBean: HistoryMsgBean) {
        if (::detailsDialog.isInitialized) {
            detailsDialog.setDetails(msgBean).show()
        } else {
            detailsDialog = HistoryDetailsDialog(this)
            showDetailsDialog(msgBean)
        }
    }

    override fun onRefresh() {
        // Passing true stops a load-more that is still running, so a refresh and a load-more never
        // overlap.
        stopLoadAndRefresh(true)
        listHistory.clear()
        historyAdapter.notifyDataSetChanged()
        // A new list object replaces the old one, so the adapter keeps the old list until page 1
        // arrives and setNewInstance rebinds it.
        listHistory = mutableListOf()
        pager = 0
        LogUtils.e("刷新")
        mPresenter.getHistoryList()
    }

    override fun onLoadMore() {

        // Passing false stops the refresh spinner before the next page is requested.
        stopLoadAndRefresh(false)
        LogUtils.e("加载更多")
        mPresenter.getHistoryList()
    }

    /**
     * isLoad selects which of the other in-flight actions to stop. In both cases pending requests
     * registered with BaseRxApiManager for this activity are cancelled.
     */
    private fun stopLoadAndRefresh(isLoad: Boolean) {
        val refreshLayout = findViewById<SwipeRefreshLayout>(R.id.refreshLayout)
        if (refreshLayout.isRefreshing && !isLoad) {
            refreshLayout.isRefreshing = false
        }
        if (historyAdapter.loadMoreModule.isLoading && isLoad) {
            historyAdapter.loadMoreModule.loadMoreComplete()
        }
        BaseRxApiManager.getInstance().cancel(this)
    }

    override fun getPager(): Int {
        return pager
    }

    override fun createDate(): String {
        return cDate
    }

    override fun targetType(): Int {
        return targetType
    }

    override fun functionType(): Int {
        return funType
    }

    override fun meshId(): String {
        return MeshUtil.getInstance().meshId
    }

    /**
     * If current is 1, the list is replaced and rebound to the adapter. Otherwise the new rows are
     * appended. For example, totalPager 3 with current 2 completes the load normally so another
     * load-more can fire, while current 3 reaches the end and shows the end view.
     */
    override fun loadHistorySuccess(totalPager: Int, current: Int, list: List<HistoryMsgBean>) {
        pager = current
        if (current == 1) {
            listHistory.clear()
            listHistory.addAll(list)
            historyAdapter.setNewInstance(listHistory)
        } else {
            listHistory.addAll(list)
            historyAdapter.notifyDataSetChanged()
        }

        val refreshLayout = findViewById<SwipeRefreshLayout>(R.id.refreshLayout)
        if (refreshLayout.isRefreshing) {
            refreshLayout.isRefreshing = false
        }
        // Using >= also covers a reported total of 0: with current 1, loading still ends and does
        // not loop.
        if (current >= totalPager) {
            historyAdapter.loadMoreModule.loadMoreEnd()
        } else {
            historyAdapter.loadMoreModule.loadMoreComplete()
        }
    }

    /**
     * A failure during a pull-to-refresh is shown as a toast. Any other failure is treated as a
     * failed load-more, which shows the module's fail view.
     */
    override fun loadDataError() {
        val refreshLayout = findViewById<SwipeRefreshLayout>(R.id.refreshLayout)
        if (refreshLayout.isRefreshing) {
            refreshLayout.isRefreshing = false
            showToast("数据加载异常")
        } else {
            historyAdapter.loadMoreModule.loadMoreFail()
        }
    }

    override fun setLayoutId(): Int = R.layout.atv_history

    /**
     * Load-more footer built from the library's default layout, with its texts recoloured to
     * R.color.txt3.
     */
    inner class MyLoadView : BaseLoadMoreView() {
        override fun getRootView(parent: ViewGroup): View {
            val itemView = parent.getItemView(R.layout.brvah_quick_view_load_more)
            itemView.findViewById<TextView>(R.id.loading_text)
                .setTextColor(ContextCompat.getColor(this@HistoryAtv, R.color.txt3))
            itemView.findViewById<TextView>(R.id.tv_prompt)
                .setTextColor(ContextCompat.getColor(this@HistoryAtv, R.color.txt3))

            // The complete and end containers are cast to ViewGroup, and their first child is
            // assumed to be a TextView. A layout with a different first child would throw here.
            val load_more_load_complete_view =
                itemView.findViewById<View>(R.id.load_more_load_complete_view) as ViewGroup
            (load_more_load_complete_view[0] as TextView).setTextColor(
                ContextCompat.getColor(
                    this@HistoryAtv,
                    R.color.txt3
                )
            )
            val load_more_load_end_view =
                itemView.findViewById<View>(R.id.load_more_load_end_view) as ViewGroup
            (load_more_load_end_view[0] as TextView).setTextColor(
                ContextCompat.getColor(
                    this@HistoryAtv,
                    R.color.txt3
                )
            )
            return itemView
        }

        /**
         * The four getters below map each load-more state to its child view in the inflated
         * footer.
         */
        override fun getLoadingView(holder: BaseViewHolder): View {
            return holder.getView(R.id.load_more_loading_view)
        }

        override fun getLoadComplete(holder: BaseViewHolder): View {
            return holder.getView(R.id.load_more_load_complete_view)
        }

        override fun getLoadEndView(holder: BaseViewHolder): View {
            return holder.getView(R.id.load_more_load_end_view)
        }

        override fun getLoadFailView(holder: BaseViewHolder): View {
            return holder.getView(R.id.load_more_load_fail_view)
        }

    }
}
