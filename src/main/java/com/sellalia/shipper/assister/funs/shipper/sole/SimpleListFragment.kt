/*
 * A reusable paged list screen: subclasses supply an item layout, bind items in convertItem, fetch
 * in onNetRequest, and hand results back through loadListData or onFailed. onInitView wires the
 * RecyclerView, adapter, swipe-to-refresh and load-more, and lazyInit then starts onFirstRequest,
 * which shows the loading layout and turns off refresh and paging before requesting. pageIndex is
 * the shared state: onRefresh resets it to 1 and clears the adapter, onLoadMore increments it, and
 * isFirstPage decides whether results replace the list or are appended. After each loadListData,
 * onEndUp stops the spinner and restores pull-to-refresh per alwaysRefresh.
 */
package com.sellalia.shipper.assister.funs.shipper.sole

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.blankj.utilcode.util.NetworkUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.sellalia.shipper.assister.R
import com.sellalia.shipper.assister.funs.assem.loading_layout.LoadingLayout
import com.sellalia.shipper.assister.funs.particle.context.MinaToContext
import com.sellalia.shipper.assister.funs.shipper.ShipperFragment
import com.sellalia.shipper.assister.funs.shipper.adapter.RecyclerQuickAdapter
import com.sellalia.shipper.assister.funs.shipper.adapter.RecyclerViewHolder

abstract class SimpleListFragment<T>() : ShipperFragment(), OnItemClickListener, OnLoadMoreListener,
    SwipeRefreshLayout.OnRefreshListener {

    protected open var mRecyclerView: RecyclerView? = null
    /**
     * Resolved from the fragment view on first access, so addBagLayout only works once the view
     * exists.
     */
    private val mBag: FrameLayout? by lazy { view?.findViewById(R.id.mBag) }
    private var mInitView = false
    protected open var mSwipeRefreshLayout: SwipeRefreshLayout? = null
    protected open var headerFixed: LinearLayout? = null
    open var mContent: FrameLayout? = null
        protected set
    protected open var footerFixed: LinearLayout? = null

    protected open var mLoading: LoadingLayout? = null
    var mAdapter: RecyclerQuickAdapter<T>? = null
        protected set
    protected open var listEmptyView: ViewGroup? = null
    protected open fun getListEmptyView(): Int = R.layout.shipper_list_empty_view

    //是否添加分隔
    protected open var isAddDividerItemDecoration = true
    protected open var enableLoadMore = true
    protected var mData: MutableList<T> = mutableListOf()
    protected open var mFirstRequest = true
    /**
     * Pages are numbered from 1; isFirstPage compares pageIndex against this value.
     */
    private val mPrimaryPageIndex = 1
    protected open var alwaysRefresh = true
    /**
     * Current page requested by onNetRequest; subclasses read it to build their request.
     */
    protected var pageIndex = mPrimaryPageIndex
    abstract fun getItemLayout(): Int
    abstract fun onNetRequest()
    final override fun getLayoutId(): Int = R.layout.shipper_simple_list_fragment

    /**
     * The default adapter is built over mData and forwards each bind to convertItem after the base
     * convert runs.
     */
    protected open fun getAdapter(): RecyclerQuickAdapter<T> = object : RecyclerQuickAdapter<T>(getItemLayout(), mData) {
        override fun convert(holder: RecyclerViewHolder, item: T) {
            super.convert(holder, item)
            convertItem(holder, item)
        }
    }

    protected open fun getLayoutManager(): RecyclerView.LayoutManager? =
        LinearLayoutManager(_mActivity, RecyclerView.VERTICAL, false)

    protected open fun addItemDecoration(): RecyclerView.ItemDecoration? {
        val decoration = DividerItemDecoration(_mActivity, DividerItemDecoration.VERTICAL)
        // The divider drawable is transparent, so nothing visible is drawn between rows.
        decoration.setDrawable(ColorDrawable(Color.TRANSPARENT))
        return decoration
    }

    /**
     * Hook run after mAdapter is created but before it is attached to the RecyclerView, so
     * subclasses can add list headers and footers here.
     */
    protected open fun addHeaderAndFooterInList() {

    }

    /**
     * These helpers inflate a layout and attach it into their container, so they must be called
     * after onInitView has looked the containers up.
     */
    protected fun addBagLayout(layoutId: Int) {
        LayoutInflater.from(_mActivity).inflate(layoutId, mBag, true)
    }

    protected fun addFixedHeader(layoutId: Int) {
        LayoutInflater.from(_mActivity).inflate(layoutId, headerFixed, true)
    }

    protected fun addFixedFoot(layoutId: Int) {
        LayoutInflater.from(_mActivity).inflate(layoutId, footerFixed, true)
    }

    protected fun addFixedContent(layoutId: Int) {
        LayoutInflater.from(_mActivity).inflate(layoutId, mContent, true)
    }

    /**
     * Subclass hook, run near the end of the base onInitView, after the adapter and refresh setup
     * but before the empty view is built.
     */
    protected open fun onInitView(savedInstanceState: Bundle?) {}

    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)
        mRecyclerView = view.findViewById(R.id.mRecyclerView)
        mSwipeRefreshLayout = view.findViewById(R.id.mSwipeRefreshLayout)
        headerFixed = view.findViewById(R.id.header)
        mContent = view.findViewById(R.id.content_frame)
        footerFixed = view.findViewById(R.id.footer)
        mLoading = view.findViewById(R.id.mLoading)
        //设置manager
        mRecyclerView?.layoutManager = getLayoutManager()
        // Existing decorations are removed before the new one is added.
        if (isAddDividerItemDecoration) {
            val decoration = addItemDecoration()
            //移除之前添加的
            val itemDecorationCount = mRecyclerView?.itemDecorationCount ?: 0
            if (itemDecorationCount > 0) {
                for (i in 0 until itemDecorationCount) {
                    mRecyclerView?.removeItemDecorationAt(i)
                }
            }
            //添加分隔
            decoration?.let { mRecyclerView?.addItemDecoration(it) }
        }
        //适配器
        mRecyclerView?.setHasFixedSize(true)
        mAdapter = getAdapter()
        addHeaderAndFooterInList()
        // Headers and footers stay visible alongside the empty view.
        mAdapter?.apply {
            this.footerWithEmptyEnable = true
            this.headerWithEmptyEnable = true
            this.headerViewAsFlow = true
            this.footerViewAsFlow = true
        }

        mRecyclerView?.adapter = mAdapter
        //分页载入
        mAdapter?.setOnItemClickListener(this)
        if (enableLoadMore)
            mAdapter?.loadMoreModule?.setOnLoadMoreListener(this)
        // Load-more may fire even when the first page does not fill the screen.
        mAdapter?.loadMoreModule?.isEnableLoadMoreIfNotFullPage = true
        //分页开关
        mAdapter?.loadMoreModule?.isEnableLoadMore = enableLoadMore
        //下拉
        mSwipeRefreshLayout?.isEnabled = alwaysRefresh
        mAdapter?.setAnimationWithDefault(BaseQuickAdapter.AnimationType.AlphaIn)
        mSwipeRefreshLayout?.elevation = 0f
        mSwipeRefreshLayout?.setProgressBackgroundColorSchemeResource(android.R.color.white)
        mSwipeRefreshLayout?.setColorSchemeColors(ContextCompat.getColor(MinaToContext.getContext(), R.color.g_base_primary_color))
        mSwipeRefreshLayout?.setOnRefreshListener(this)
        onInitView(savedInstanceState)
        // The empty view is inflated with the root as parent for its layout params but not
        // attached; the adapter shows it only while isUseEmpty is true, which is off until onEmpty
        // or onFailed turns it on.
        listEmptyView =
            LayoutInflater.from(_mActivity).inflate(getListEmptyView(), view as ViewGroup, false) as ViewGroup
        mAdapter?.setEmptyView(listEmptyView!!)
        mAdapter?.isUseEmpty = false

    }


    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {}
    abstract fun convertItem(holder: RecyclerViewHolder?, item: T)

    override fun lazyInit() {
        super.lazyInit()
        //请求数据
        onFirstRequest()
    }

    //首次请求数据
    protected open fun onFirstRequest() {

        mLoading?.showLoading()
        mSwipeRefreshLayout?.isEnabled = false
        mAdapter?.loadMoreModule?.isEnableLoadMore = false
        // Retry reruns the whole first request, including the loading state.
        mLoading?.setRetryListener { onFirstRequest() }
        onNetRequest()
    }

    private fun isFirstPage() = pageIndex == mPrimaryPageIndex


    /**
     * Refresh goes back to page 1 and empties the adapter, with paging off so load-more cannot
     * fire during the reload.
     */
    override fun onRefresh() {
        mFirstRequest = false
        mAdapter?.loadMoreModule?.isEnableLoadMore = false
        pageIndex = mPrimaryPageIndex
        mAdapter?.clears()
        onNetRequest()
    }

    /**
     * Pull-to-refresh is turned off while a page loads, so a refresh cannot reset pageIndex
     * mid-request; onEndUp turns it back on per alwaysRefresh.
     */
    override fun onLoadMore() {
        mFirstRequest=false
        mSwipeRefreshLayout?.isEnabled = false
        pageIndex++
        onNetRequest()

    }
    private fun onEndUp() {

        if (mSwipeRefreshLayout?.isRefreshing == true) {
            mSwipeRefreshLayout?.isRefreshing = false
        }
        // Called after each loadListData to give pull-to-refresh back according to
        // alwaysRefresh.
        mSwipeRefreshLayout?.isEnabled = alwaysRefresh

    }

    /**
     * An empty first page shows the empty state; an empty later page ends paging, and
     * loadMoreEnd(false) keeps the end footer visible.
     */
    private fun onEmpty() {
        if (isFirstPage()) {
            //首页没数据
            preEmptyView()
            mAdapter?.isUseEmpty = true
            mAdapter?.setList(listOf())
        } else {
            //不是首页
            mAdapter?.loadMoreModule?.loadMoreComplete()
            mAdapter?.loadMoreModule?.loadMoreEnd(false)
        }
    }

    protected open fun preFailedView(str: String ?=null) {
        var mListLoadingLayout: LoadingLayout? = null
        listEmptyView?.apply {
            mListLoadingLayout = this.findViewById(R.id.mListLoadingLayout)
        }

        mListLoadingLayout?.apply {
            // Null, empty, or the literal text "null" fall back to the generic no-message string.
            mErrorText = if (str.isNullOrEmpty() || str == "null") {
                MinaToContext.getContext().getString(R.string.g_base_no_msg)
            } else {
                str
            }
        }
        mListLoadingLayout?.showError()
        // The network check is asynchronous, so the error text may be replaced after it is first
        // shown when there is no connection.
        NetworkUtils.isAvailableAsync { isAvailable ->
            if (!isAvailable) {

                mListLoadingLayout?.apply {
                    mErrorText =  MinaToContext.getContext().getString(R.string.g_base_str_not_network)
                }
                mListLoadingLayout?.showError()

            }
        }
    }

    /**
     * The failure view is shown only on the first page; on later pages paging is ended instead.
     */
    protected open fun onFailed(str: String? = null) {
        if (isFirstPage()) {
            //首页没数据
            preFailedView(str?:"")
            mAdapter?.isUseEmpty = true
        } else {
            //不是首页
            mAdapter?.loadMoreModule?.loadMoreComplete()
            mAdapter?.loadMoreModule?.loadMoreEnd(false)
        }
    }
    protected open fun preEmptyView() {
        var mListLoadingLayout: LoadingLayout? = null
        listEmptyView?.apply {
            mListLoadingLayout = this.findViewById(R.id.mListLoadingLayout)
        }
        mListLoadingLayout?.apply {
            mEmptyText = MinaToContext.getContext().getString(R.string.g_base_no_msg)
        }
        mListLoadingLayout?.showEmpty()
    }

    /**
     * Example: page 1 with 10 items replaces the list; after onLoadMore sets pageIndex to 2, 10
     * more are appended and loadMoreComplete is called; an empty result on page 2 goes through
     * onEmpty and ends paging.
     */
    protected open fun loadListData(ls: Collection<T>?) {
        mLoading?.apply {
            showContent()
        }
        if (ls.isNullOrEmpty()) {
            onEmpty()
        } else {
            if (isFirstPage()) mAdapter?.setList(ls) else {
                mAdapter?.addData(ls)
                mAdapter?.loadMoreModule?.loadMoreComplete()
            }
        }
        onEndUp()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The adapter's data is cleared when the fragment is destroyed.
        mAdapter?.clears()
    }

    companion object {
        private val TAG = SimpleListFragment::class.java.simpleName

    }


}
