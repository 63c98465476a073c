/*
 * Shows a paged list of store exchange orders in a table, with pull-to-refresh and load-more. The
 * three entry points (onFirstLoading, onRefreshing and onLoadMore) each set pageIndex, show the
 * loading view and call onNetRequest. onNetRequest posts the page number and sends the response to
 * loadListData, to the empty state or to an error path. The first page replaces the table rows and
 * later pages are appended. mTable.isSelected is set true on the empty and first-page error paths
 * and false when rows arrive.
 */
package com.sellalia.shipper.assister.operate.play_gift.sub_page.charge.viewholder

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.core.content.ContextCompat

import com.bin.david.form.data.CellInfo
import com.bin.david.form.data.column.Column
import com.bin.david.form.data.format.grid.BaseGridFormat
import com.blankj.utilcode.util.SizeUtils
import com.sellalia.shipper.assister.R
import com.sellalia.shipper.assister.extra.easy_refresh_layout.EasyRefreshLayout
import com.sellalia.shipper.assister.extra.easy_refresh_layout.LoadModel
import com.sellalia.shipper.assister.funs.assem.SmartTableFrame
import com.sellalia.shipper.assister.funs.assem.loading_layout.LoadingLayout
import com.sellalia.shipper.assister.funs.assem.possess.NeoPossessSlice
import com.sellalia.shipper.assister.funs.particle.ToastView
import com.sellalia.shipper.assister.funs.particle.tr
import com.sellalia.shipper.assister.funs.shipper_caver.ModelParse
import com.sellalia.shipper.assister.funs.shipper_caver.forRequest
import com.sellalia.shipper.assister.operate.play_gift.sub_page.charge.bean.StoreExChangeBean
import com.sellalia.shipper.assister.operate.play_gift.sub_page.charge.bean.StoreExChangeBeanWrapper
import com.sellalia.shipper.assister.operate.play_gift.sub_page.charge.bean.StoreExChangeOrderStatus
import com.sellalia.shipper.assister.operate.play_gift.sub_page.charge.bean.StoreExChangeTab
import com.sellalia.shipper.assister.operate.play_gift.sub_page.charge.view.OrderStatusDrawFormat
import com.sellalia.shipper.assister.particle.doPost
import com.sellalia.shipper.assister.shipper.Shipper

/**
 * Implements EasyRefreshLayout.EasyEvent so that the refresh layout can call onRefreshing and
 * onLoadMore once initRefresh registers this panel.
 */
class StoreExChangeV3ViewPanel(context: Context, mParentView: ViewGroup) :
    NeoPossessSlice(context, mParentView), EasyRefreshLayout.EasyEvent {

    private var mLoading: LoadingLayout? = null
    private var mTable: SmartTableFrame<StoreExChangeTab>? = null
    private var refreshLayout: EasyRefreshLayout? = null

    /**
     * Set on each successful response: true when the list was null or empty, false when a first
     * page had rows. doRefresh copies it into mTable.isSelected before the new request.
     */
    private var isEmpty = false

    /**
     * Load-more advances this before the request, and refresh or first load resets it, so while a
     * request is in flight it already holds the page being fetched. A failed load-more steps it
     * back.
     */
    private var pageIndex = pageIndexPri

    companion object {
        /**
         * First page number. isFirstPage compares pageIndex with it to choose between replacing
         * and appending rows, and between refreshComplete and loadMoreComplete.
         */
        const val pageIndexPri = 1
    }

    override fun getLayoutId() =
        R.layout.shipper_main_store_exchange_v3_content_view_holder

    /**
     * initTable and initRefresh must run after the lookups because they use mTable and
     * refreshLayout. The table starts selected, the same value the empty and error paths set.
     */
    override fun initView() {
        mLoading = mContentView?.findViewById(R.id.mLoading)
        refreshLayout = mContentView?.findViewById(R.id.refreshLayout)
        mTable = mContentView?.findViewById(R.id.mTable)
        mLoading?.setLoading(R.layout.shipper_main_store_ex_change_v3_content_view_holder_loading)
        mLoading?.setEmpty(R.layout.shipper_main_store_ex_change_v3_content_view_holder_empty)
        mTable?.isSelected = true
        initTable()
        initRefresh()
    }

    /**
     * Makes the panel fill its parent in both directions.
     */
    override fun layoutParams(): FrameLayout.LayoutParams {
        return super.layoutParams().apply {
            width = ViewGroup.LayoutParams.MATCH_PARENT
            height = ViewGroup.LayoutParams.MATCH_PARENT
        }
    }


    /**
     * 初始化 表格
     */
    private fun initTable() {
        // Each non-null column is cast and passed to handleColumn. Null columns are skipped.
        mTable?.setColumnsHandler { column, _ ->
            if (column != null) {
                handleColumn(column as Column<StoreExChangeOrderStatus>)
            }
        }
        mTable?.setViewSizeChange { _, _ ->
        }
        mTable?.setTableInitExtra {
            it.config?.setFixedXSequence(true)
            // The grid format turns off horizontal lines for every cell through
            // isShowHorizontalLine and draws its own line only on order status cells.
            it.config?.setTableGridFormat(object : BaseGridFormat() {

                override fun drawContentGrid(
                    c: Canvas?,
                    col: Int,
                    row: Int,
                    rect: Rect?,
                    cellInfo: CellInfo<*>?,
                    paint: Paint?
                ) {
                    // 只在状态列的单元格顶部画一条分隔线
                    if (cellInfo?.column?.id == StoreExChangeTab.orderStatusId) {
                        rect?.apply {
                            // A cell whose top is above the canvas (negative top) gets no line.
                            if (top < 0) {
                                return
                            }
                        }
                        // The line starts at x = 0 rather than at the cell's left edge, so it also
                        // runs under the columns before the status column. For example, a cell
                        // with top 40 and right 300 gets a line from (0, 40) to (300, 40). Only
                        // the top edge of the 1dp rect is drawn.
                        mRect.set(0, rect?.top ?: 0, rect?.right ?: 0, (rect?.top ?: 0) + SizeUtils.dp2px(1f))
                        paint?.color = ContextCompat.getColor(
                            mContext,
                            R.color.shipper_cs_line
                        )
                        paint?.style = Paint.Style.FILL
                        paint?.apply {
                            c?.drawLine(
                                mRect.left * 1f,
                                mRect.top * 1f,
                                mRect.right * 1f,
                                mRect.top * 1f,
                                this
                            )
                        }
                    }

                }

                override fun isShowHorizontalLine(col: Int, row: Int, cellInfo: CellInfo<*>?) =
                    false
            })


        }

    }

    /**
     * One Rect is reused for every drawContentGrid call instead of allocating a new one per cell.
     */
    var mRect: Rect = Rect()

    private fun handleColumn(column: Column<StoreExChangeOrderStatus>?) {
        // Column titles come from StoreExChangeTab.getColumnTitle by column id. Only the status
        // column gets OrderStatusDrawFormat.
        column?.let { it.columnName = StoreExChangeTab.getColumnTitle(it.id) }
        if (column?.id == StoreExChangeTab.orderStatusId) {
            column?.drawFormat = OrderStatusDrawFormat()
        }
    }


    /**
     * 初始化 刷新控件 加载更多控件
     */
    private fun initRefresh() {
        //设置上拉加载更多  and  下拉刷新
        refreshLayout?.setLoadMoreModel(LoadModel.COMMON_MODEL)
        // Registers this panel to receive the refresh and load-more callbacks.
        refreshLayout?.addEasyEvent(this)
    }


    override fun onRefreshing() {
        doRefresh()
    }

    /**
     * Receives submitName from every successful response, or an empty string when it is absent.
     */
    var mApplyOrderText: ((str: String) -> Unit)? = null
    override fun onLoadMore() {
        doLoadMore()
    }

    private fun doLoadMore() {
        mLoading?.showLoading()
        // If this request fails, pageIndex is stepped back and the next load-more asks for the
        // same page again.
        ++pageIndex

        onNetRequest()
    }

    private fun doRefresh() {
        mTable?.isSelected = isEmpty
        mLoading?.showLoading()
        // Refresh always restarts from the first page, so the next success replaces the table
        // rows.
        pageIndex = pageIndexPri
        onNetRequest()
    }

    private fun isFirstPage(): Boolean = pageIndex == pageIndexPri

    /**
     * 加载订单列表数据
     */
    private fun loadListData(list: List<StoreExChangeBean>?) {
        // The content view is shown first even for an empty list. onEmpty may then switch to the
        // empty view.
        mLoading?.showContent()
        if (!list.isNullOrEmpty()) {
            if (isFirstPage()) {
                mTable?.upTableData(ArrayList<StoreExChangeTab>().apply {
                    list?.forEach {
                        this.add(StoreExChangeTab.create(it))
                    }
                })
                refreshLayout?.refreshComplete()
                // Restores load-more, which onEmpty turns off after an empty page.
                refreshLayout?.setLoadMoreModel(LoadModel.COMMON_MODEL)
                isEmpty = false
                mTable?.isSelected = false
            } else {
                // Appends the rows of a later page to the rows already in the table.
                mTable?.addTableData(ArrayList<StoreExChangeTab>().apply {
                    list?.forEach {
                        this.add(StoreExChangeTab.create(it))
                    }
                }, true)
                mTable?.isSelected = false
                refreshLayout?.loadMoreComplete()
            }
        } else {
            // An empty first page shows the empty view. An empty later page only ends the
            // load-more. Either way, further load-more is turned off.
            onEmpty()
            isEmpty = true
        }
    }

    private fun onEmpty() {
        if (isFirstPage()) {
            mTable?.isSelected = true
            mLoading?.setEmptyText(Shipper.getContext().getString(R.string.shipper_july_no_msg))
            mLoading?.showEmpty()
            refreshLayout?.refreshComplete()
            refreshLayout?.setLoadMoreModel(LoadModel.NONE)
        } else {
            refreshLayout?.loadMoreComplete()
            refreshLayout?.setLoadMoreModel(LoadModel.NONE)
        }
    }


    /**
     * Gate for onFirstLoading. It is cleared when a first load starts and set again by every
     * response.
     */
    private var isFirstLoading = true
    fun onFirstLoading() {
        // Only one first load runs until a response arrives and resetFirstLoading re-arms it.
        if (!isFirstLoading) {
            return
        }
        isFirstLoading = false
        mLoading?.showLoading()
        pageIndex = pageIndexPri
        onNetRequest()
    }

    fun resetFirstLoading() {
        isFirstLoading = true
    }


    private fun onNetRequest() {
        // Posts the current pageIndex. The callback runs for both success and failure.
        doPost(
            "/kktranPayList",
            listOf(
                "page" to pageIndex,
            )
        ).forRequest(modelParse = ModelParse<StoreExChangeBeanWrapper>(StoreExChangeBeanWrapper::class.java)) {
            // Runs before any branch, so any response, even a failed one, lets onFirstLoading run
            // again.
            resetFirstLoading()
            if (it.isSuccess()) {
                loadListData(it.model?.list)
                mApplyOrderText?.invoke(it.model?.submitName ?: "")
            } else if (isFirstPage()) {
                mLoading?.apply {
                    // Uses the exception message if there is one. Otherwise it uses the translated
                    // no-network string.
                    this.mErrorText = it.e?.message ?: Shipper.getContext().getString(R.string.shipper_str_not_network).tr()
                }
                mLoading?.showError()
                mTable?.isSelected = true
                refreshLayout?.refreshComplete()
            } else {
                --pageIndex
                mLoading?.showContent()
                refreshLayout?.loadMoreComplete()
                ToastView.toastInfo(
                    Shipper.getContext(),
                    it.e?.message ?: Shipper.getContext().getString(R.string.shipper_str_not_network).tr()
                )
            }

        }
    }

}
