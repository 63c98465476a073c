/*
 * Base fragment for a paged list whose rows come from several item providers; subclasses supply
 * the providers and implement onNetRequest, which reads pageIndex and reports results through
 * loadListData. onInitView builds the RecyclerView, adapter, empty view and pull-to-refresh, then
 * starts the first request at once or waits for lazyInit, depending on isLazyLoading. Refresh
 * resets pageIndex to the first page and load-more increments it, so loadListData knows whether to
 * replace or append. mData is the adapter's own backing list, and onEndUp turns the loading,
 * refresh and load-more controls back on after every response.
 */
package com.sellalia.shipper.assister.funs.shipper.multielement

import android.os.Bundle
import android.util.Log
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
import com.sellalia.shipper.assister.funs.shipper.adapter.RecyclerViewHolder
import com.sellalia.shipper.assister.funs.shipper.multielement.adapter.MultiElementItemEntity
import com.sellalia.shipper.assister.funs.shipper.multielement.adapter.TheoryMultiElementAdapter
import com.sellalia.shipper.assister.funs.shipper.multielement.adapter.TheoryMultiElementProviders
import com.sellalia.shipper.assister.funs.shipper.multielement.theory.BaseItemProvider

/**
 * 多布局加载
 */
abstract class MultiElementListFragment<T : MultiElementItemEntity, P : BaseItemProvider<T, RecyclerViewHolder>> : ShipperFragment(), OnItemClickListener,
  OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {
  /**
   * Passed to the adapter in createAdapter, so changing this list and notifying the adapter
   * changes what is shown.
   */
  protected open val mData: MutableList<T> = ArrayList()
  protected open var mAdapter: TheoryMultiElementAdapter<T, P>? = null
  protected open var listEmptyView: ViewGroup? = null

  /**
   * Each lazy lookup caches its first result, null included, so it must not be read before the
   * fragment's view exists.
   */
  protected open val headerFixed by lazy {
    view?.findViewById<LinearLayout>(R.id.header)
  }
  protected open val mContent by lazy {
    view?.findViewById<FrameLayout>(R.id.content_frame)
  }
  private val footerFixed by lazy {
    view?.findViewById<LinearLayout>(R.id.footer)
  }
  private val mBag by lazy {
    view?.findViewById<FrameLayout>(R.id.mBag)
  }
  protected open val mSwipeRefreshLayout by lazy {
    view?.findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout)
  }
  protected open val mRecyclerView by lazy {
    view?.findViewById<RecyclerView>(R.id.mRecyclerView)
  }
  protected open var mLoading: LoadingLayout? = null
  private var mInitView = false


  /**
   * These flags are read in onInitView, so subclasses must set them before it runs.
   */
  protected open var addDividerItemDecoration = true
  protected open var enableLoadMore = true
  var isLazyLoading = true
  protected open var mFirstRequest = true
  /**
   * Pages are counted from 1, and pageIndex starts here.
   */
  protected val mPrimaryPageIndex = 1
  protected open var alwaysRefresh = true

  /**
   * 当前页码
   */
  protected var pageIndex = mPrimaryPageIndex


  //网络请求首页
  private fun onFirstRequest() {
    // Refresh and load-more stay off while the first page loads; onEndUp turns them back on. Retry
    // simply runs this whole sequence again.
    mLoading?.showLoading()
    mSwipeRefreshLayout?.isEnabled = false
    mAdapter?.loadMoreModule?.isEnableLoadMore = false
    mLoading?.setRetryListener {
      onFirstRequest()
    }
    onNetRequest()
  }

  /**
   * Each of these four helpers inflates a layout into its fixed container, attaching it
   * immediately, so it needs the view to exist.
   */
  protected fun addBagLayout(layoutId: Int) {
    LayoutInflater.from(_mActivity).inflate(layoutId, mBag, true)
  }

  protected fun addFixedContent(layoutId: Int) {
    LayoutInflater.from(_mActivity).inflate(layoutId, mContent, true)
  }

  protected fun addFixedFoot(layoutId: Int) {
    LayoutInflater.from(_mActivity).inflate(layoutId, footerFixed, true)
  }

  protected fun addFixedHeader(layoutId: Int) {
    LayoutInflater.from(_mActivity).inflate(layoutId, headerFixed, true)
  }
  /**
   * 配置列表头部/底部等
   */
  protected open fun addHeaderAndFooterInList() {}


  /**
   * 再请求失败则调用
   */
  protected open fun preFailedView(str: String? = null) {
    // This is the LoadingLayout inside the list's empty view, not mLoading. A missing network
    // takes precedence over the given message.
    val layout = listEmptyView?.findViewById<LoadingLayout>(R.id.mLoading)
    if (!NetworkUtils.isAvailable()) {
      layout?.setMErrorText(MinaToContext.getContext().getString(R.string.g_base_str_not_network))
      layout?.showError()
    } else {
      layout?.setMErrorText(str ?: MinaToContext.getContext().getString(R.string.g_base_no_msg))
      layout?.showError()
    }
  }

  /**
   * 配置空资源
   */
  private fun preEmptyView() {
    val layout = listEmptyView?.findViewById<LoadingLayout>(R.id.mLoading)
    //设置文本
    layout?.setMEmptyText(MinaToContext.getContext().getString(R.string.g_base_no_msg))
    layout?.showEmpty()
  }


  /**
   * The anonymous providers object calls listItemProviderList each time the adapter asks for
   * providers, and the adapter is given mData as its list.
   */
  protected open fun createAdapter(): TheoryMultiElementAdapter<T, P> {
    return object : TheoryMultiElementAdapter<T, P>(object : TheoryMultiElementProviders<T, P> {
      override fun listItemProvider(): List<P> = listItemProviderList()
    }, mData) {

    }
  }

  /**
   * 实现该方法进行 item 的配置
   */
  abstract fun listItemProviderList(): List<P>

  protected open fun addItemDecoration(): RecyclerView.ItemDecoration {
    return DividerItemDecoration(_mActivity, DividerItemDecoration.VERTICAL)
  }

  protected open fun getLayoutManager(): RecyclerView.LayoutManager {
    return LinearLayoutManager(_mActivity, LinearLayoutManager.VERTICAL, false)
  }

  override fun getLayoutId(): Int {
    return R.layout.shipper_simple_list_fragment
  }

  protected fun isFirstPage(): Boolean {
    return pageIndex == mPrimaryPageIndex
  }

  /**
   * Subclass hook, run after the adapter is attached but before the empty view is created and
   * before any request.
   */
  protected open fun onInitView(savedInstanceState: Bundle?) {

  }

  override fun onInitView(view: View, savedInstanceState: Bundle?) {
    super.onInitView(view, savedInstanceState)


    mLoading = view.findViewById(R.id.mLoading)
    mRecyclerView?.layoutManager = getLayoutManager()
    //移除默认的分割线，添加自定义的分割线
    if (addDividerItemDecoration) {
      val itemDecoration = addItemDecoration()
      // Any decorations already on the list are cleared first. Index 0 is removed count times
      // because each removal shifts the rest down; with 2 decorations, removeItemDecorationAt(0)
      // runs twice.
      val itemDecorationCount = mRecyclerView?.itemDecorationCount ?: 0 // 获取当前的分割线数量
      if (itemDecorationCount > 0) {
        for (i in 0 until itemDecorationCount) {
          mRecyclerView?.removeItemDecorationAt(0)
        }
      }
      mRecyclerView?.addItemDecoration(itemDecoration)
    }

    mRecyclerView?.setHasFixedSize(true) // 列表内容变化不影响 RecyclerView 自身尺寸
    mAdapter = createAdapter()
    // Runs after mAdapter is assigned, so subclasses can add header and footer views to it.
    addHeaderAndFooterInList()
    mAdapter?.footerWithEmptyEnable = true
    mAdapter?.headerWithEmptyEnable = true
    mAdapter?.headerViewAsFlow = true
    mAdapter?.footerViewAsFlow = true
    mAdapter?.attachFragment(this)
    mRecyclerView?.adapter = mAdapter
    mAdapter?.setOnItemClickListener(this)
    // The listener is only registered when enableLoadMore is set, and the enable flag follows it.
    if (enableLoadMore) mAdapter?.loadMoreModule?.setOnLoadMoreListener(this)
    mAdapter?.loadMoreModule?.isEnableLoadMore = enableLoadMore
    mAdapter?.setAnimationWithDefault(BaseQuickAdapter.AnimationType.AlphaIn)
    mSwipeRefreshLayout?.setElevation(0F)
    mSwipeRefreshLayout?.setProgressBackgroundColorSchemeResource(android.R.color.white)
    mSwipeRefreshLayout?.setColorSchemeColors(
      ContextCompat.getColor(
        MinaToContext.getContext(),
        R.color.g_base_primary_color
      )
    )
    mSwipeRefreshLayout?.setOnRefreshListener(this)


    onInitView(savedInstanceState)

    // The root view is used only for layout params, so it must be a ViewGroup. isUseEmpty stays
    // false until onFailed or onEmpty shows a state on the first page.
    listEmptyView = LayoutInflater.from(_mActivity).inflate(R.layout.shipper_list_empty_view, view as ViewGroup, false) as ViewGroup
    mAdapter?.setEmptyView(listEmptyView!!)
    mAdapter?.isUseEmpty = false
    if (!isLazyLoading) {
      onFirstRequest()
    }
  }

  /**
   * A null list counts as a failure and an empty one as no data. Otherwise page 1 replaces the
   * list: 10 items at pageIndex 1 leave exactly those 10, while at pageIndex 2 they are appended
   * after the rows already loaded. onEndUp runs on every branch, including after onFailed here.
   */
  protected open fun loadListData(ls: Collection<T>?) {
    Log.d(TAG, "loadListData: $ls")
    Log.d(TAG, "loadListData: ${mLoading == null}")
    when {
      ls == null -> onFailed()
      ls.isEmpty() -> onEmpty()
      else -> if (isFirstPage()) {
        mData.clear()
        mData.addAll(ls)
        mAdapter?.notifyDataSetChanged()
      } else {
        mAdapter?.addData(ls)
        mAdapter?.loadMoreModule?.loadMoreComplete()
      }
    }
    onEndUp()
  }


  override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
  }


  /**
   * pageIndex is incremented before the request, so onNetRequest reads the next page number.
   * Refresh stays disabled until onEndUp.
   */
  override fun onLoadMore() {
    mFirstRequest = false
    mSwipeRefreshLayout?.isEnabled = false
    pageIndex++
    onNetRequest()
  }

  /**
   * Must load data for pageIndex and pass the result, or null on failure, to loadListData.
   */
  abstract fun onNetRequest()

  /**
   * Page 1 shows the error in the empty view. Later pages keep the rows already loaded and end
   * load-more. Called directly, this does not run onEndUp.
   */
  protected open fun onFailed(str: String? = null) {
    if (isFirstPage()) {
      //第一页处理
      preFailedView(str)
      mAdapter?.isUseEmpty = true
    } else {//非第一页处理
      mAdapter?.loadMoreModule?.loadMoreComplete()
      mAdapter?.loadMoreModule?.loadMoreEnd(false)
    }
  }


  /**
   * Same split as onFailed, but page 1 shows the no-data text.
   */
  protected fun onEmpty() {
    if (isFirstPage()) {
      //第一页处理
      preEmptyView()
      mAdapter?.isUseEmpty = true
    } else {//非第一页处理
      mAdapter?.loadMoreModule?.loadMoreComplete()
      mAdapter?.loadMoreModule?.loadMoreEnd(false)
    }
  }


  override fun onDestroy() {
    super.onDestroy()
    mAdapter?.clears()
    mAdapter?.detachFragment()
  }


  override fun onRefresh() {
    mFirstRequest = false
    // Load-more is turned off so a next-page request cannot run during the refresh; onEndUp
    // restores it.
    mAdapter?.loadMoreModule?.isEnableLoadMore = false
    // The reset to the first page comes before the request, so loadListData replaces the list
    // instead of appending to it.
    pageIndex = mPrimaryPageIndex
    mAdapter?.clears()
    onNetRequest()
  }


  /**
   * Restores the controls that the first request, refresh or load-more disabled. Load-more again
   * follows enableLoadMore.
   */
  protected fun onEndUp() {
    mLoading?.showContent()
    if (mSwipeRefreshLayout?.isRefreshing == true) {
      mSwipeRefreshLayout?.isRefreshing = false
    }
    // When alwaysRefresh is false, pull-to-refresh stays off after the first response.
    mSwipeRefreshLayout?.isEnabled = alwaysRefresh
    mAdapter?.loadMoreModule?.isEnableLoadMore = enableLoadMore
  }


  /**
   * 懒加载
   */
  override fun lazyInit() {
    // Starts the first request here only in lazy mode; otherwise onInitView has already started
    // it.
    super.lazyInit()
    if (isLazyLoading) onFirstRequest()
  }

  companion object {
    private const val TAG = "MultiElementListFragment"
  }
}
