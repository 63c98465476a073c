/*
 * Shows the gift package list and a banner header inside a sub-page. onNetRequest posts to
 * "/kkgiftcode". On success it loads the list, then calls getGiftBanner, then passes the user
 * values to WindowBabysitters. getGiftBanner posts to "/kkgameBanner" and fills the header created
 * in addHeaderAndFooterInList. Tapping a row's get button opens RitePop for that gift and logs an
 * analytics event. Tapping a banner goes to an external browser or to WebViewActivity, depending
 * on its type. The open state lives in onViewOpened: onPageOpenedStatus writes it and isPageOpened
 * reads it.
 */
package com.sellalia.shipper.assister.operate.play_gift.sub_page.bag

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.DefaultItemAnimator

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.LogUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.github.kittinunf.fuel.httpGet
import com.lxj.xpopup.XPopup
import com.sellalia.shipper.assister.R
import com.sellalia.shipper.assister.flyer.hand.WindowBabysitters
import com.sellalia.shipper.assister.funs.assem.loading_layout.LoadingLayout
import com.sellalia.shipper.assister.funs.models.ShipperSp
import com.sellalia.shipper.assister.funs.particle.ToastView
import com.sellalia.shipper.assister.funs.particle.goneAlphaAnimation
import com.sellalia.shipper.assister.funs.particle.tr
import com.sellalia.shipper.assister.funs.particle.visibleAlphaAnimation
import com.sellalia.shipper.assister.funs.shipper.adapter.RecyclerViewHolder
import com.sellalia.shipper.assister.funs.shipper.sole.SimpleListFragment
import com.sellalia.shipper.assister.funs.shipper_caver.ModelParse
import com.sellalia.shipper.assister.funs.shipper_caver.forRequestFlow
import com.sellalia.shipper.assister.funs.shipper_caver.getScope
import com.sellalia.shipper.assister.funs.shipper_caver.webUrl
import com.sellalia.shipper.assister.operate.play_gift.sub_page.RiteSubPageIdeal
import com.sellalia.shipper.assister.operate.play_gift.sub_page.bag.bean.PresentPackEntity
import com.sellalia.shipper.assister.operate.play_gift.sub_page.bag.bean.RiteBannerBean
import com.sellalia.shipper.assister.operate.play_gift.sub_page.bag.bean.RiteBannerBeanLs
import com.sellalia.shipper.assister.operate.web.WebViewActivity
import com.sellalia.shipper.assister.particle.KKUtil
import com.sellalia.shipper.assister.particle.ads.AnalyticsEventUtil
import com.sellalia.shipper.assister.particle.doPost
import com.sellalia.shipper.assister.shipper.Shipper

/**
 * @des 礼包列表
 */
class RiteFragment : SimpleListFragment<PresentPackEntity.GiftBagPackage>(),
    RiteSubPageIdeal, OnItemChildClickListener {
    /**
     * Set in addHeaderAndFooterInList and read by getGiftBanner; while it is null, every call made
     * through ?. does nothing.
     */
    private var mHeader: RiteFragmentHeader? = null
    /**
     * Starts true, and only onPageOpenedStatus changes it.
     */
    private var onViewOpened = true
    /*是否已跳转外部H5页面*/
    private var isShowOutWeb = false

    /**
     * A null id is passed to RitePop as an empty string; the popup is shown with XPopup's status
     * bar and navigation bar options turned off.
     */
    private fun getGift(id: String?) {
        val ritePop = RitePop(_mActivity)
            .setGiftId(id ?: "")
        XPopup.Builder(_mActivity)
            .hasStatusBar(false)
            .hasNavigationBar(false)
            .asCustom(ritePop)
            .show()
    }

    /**
     * Called only after a successful gift list load, so the banner header stays GONE, as set in
     * addHeaderAndFooterInList, until the list has arrived. A failed request keeps the banner
     * GONE.
     */
    private fun getGiftBanner() {
        Log.d("getGiftBanner", "onSuccess")
        getScope {
          "/kkgameBanner".doPost().forRequestFlow(
              modelParse = ModelParse<RiteBannerBeanLs>(RiteBannerBeanLs::class.java)
          ) { result ->
              if (result.isSuccess) {
                  // The comparison with true is needed because list?.isEmpty() is a Boolean?; only
                  // a non-null empty list takes this branch.
                  if (result.model?.list?.isEmpty() == true) {
                      mHeader?.setBannerVisibility(View.GONE)
                  } else {
                      mHeader?.setBannerVisibility(View.VISIBLE)
                      mHeader?.adapter?.addAll(result.model?.list)
                  }
              } else{
                  mHeader?.setBannerVisibility(View.GONE)
              }
          }
        }
    }

    /**
     * [onHandlerItemClick] bannerItem点击事件
     */
    private fun onHandlerItemClick(data: RiteBannerBean?) {
        // Any other type, including null data, matches no branch, so the tap does nothing.
        when (data?.type) {
            "web" -> {
                // The bean's fields, from toMap, become parameters of a Fuel GET request on
                // data.url, and webUrl reads the final URL back from that request.
                val url = data.url.httpGet(data.toMap().toList()).webUrl()
                LogUtils.dTag(TAG, url)
                val uri = Uri.parse(url)
                val intent = Intent(Intent.ACTION_VIEW, uri)
                // resolveActivity returns null when no installed app handles ACTION_VIEW for this
                // uri; calling startActivity in that case would throw ActivityNotFoundException,
                // so a toast is shown instead.
                if (intent.resolveActivity(requireContext().packageManager) != null) {
                    // Set before launching so that onResume, on return from the external page,
                    // runs KKUtil.updateLocale once and then clears the flag.
                    isShowOutWeb = true
                    requireContext().startActivity(intent)
                } else {
                    ToastView.toastInfo(
                        Shipper.context,
                        Shipper.context.getString(R.string.shipper_str_url_error_and_retry_hint).tr()
                    )
                }
            }
            "webview" -> {
                // Builds the same URL as the "web" branch but opens it in the app's own
                // WebViewActivity, titled with the app name. isShowOutWeb is not set here, so
                // onResume leaves the locale alone.
                val url = data.url.httpGet(data.toMap().toList()).webUrl()
                LogUtils.dTag(TAG, url)
                WebViewActivity.entry(
                    requireContext(),
                    AppUtils.getAppName(),
                    url = url
                )
            }
        }
    }

    /**
     * The header is added to the list adapter and hidden straight away; getGiftBanner later
     * decides whether it is shown.
     */
    override fun addHeaderAndFooterInList() {
        super.addHeaderAndFooterInList()
        val ritePage = RiteFragmentHeader(_mActivity)
        mAdapter?.addHeaderView(ritePage)
        ritePage.setBannerVisibility(View.GONE)
        mHeader = ritePage
        // Banner taps from the header adapter are routed to onHandlerItemClick.
        mHeader?.adapter?.setItemClick(
            object : RiteHeaderAdapter.ItemClick {
                override fun onItemClick(data: RiteBannerBean?) {
                    onHandlerItemClick(data)
                }
            })
    }

    /**
     * Uses RiteSubPageIdeal's implementation rather than the list base class.
     */
    override fun animateDuration(): Long =
        super<RiteSubPageIdeal>.animateDuration()


    /**
     * Only the title and info text change between rows; every row gets the same fixed icon.
     */
    override fun convertItem(holder: RecyclerViewHolder?, item: PresentPackEntity.GiftBagPackage) {
        holder?.setText(R.id.cs_gb_item_title, item.name)
            ?.setText(R.id.cs_gb_item_info, item.info)
            ?.setImageResource(R.id.cs_gb_item_icon, R.mipmap.shipper_gift_icon)

    }

    override fun getItemLayout(): Int = R.layout.shipper_main_gift_bag_fragment_list_item

    override fun getListEmptyView(): Int =
        R.layout.shipper_main_gift_bag_v2_july_list_empty_view

    override fun icon(): Int =
        R.drawable.shipper_main_gift_floating_gift_bag

    override fun isPageOpened(): Boolean =
        onViewOpened


    /**
     * These base-class flags are set in onCreate, so they are in place before onInitView and the
     * first request; with load-more off, the list is a single page.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mSuperBackPressedSupport = false
        alwaysRefresh = false
        enableLoadMore = false

    }

    override fun onDestroy() {
        super.onDestroy()
        isInitView = false
        isLoaded = false
    }

    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)
        addFixedHeader(R.layout.shipper_main_gift_bag_v2_fragment_fixed_header)
        view.findViewById<TextView>(R.id.mTitle)?.setText(title())
        // Turning off change animations stops the cross-fade that DefaultItemAnimator plays when
        // an item is updated.
        val defaultItemAnimator = mRecyclerView?.itemAnimator as DefaultItemAnimator
        defaultItemAnimator.supportsChangeAnimations = false
        /*渲染游戏侧边栏背景信息*/
        val gameBackground = Shipper.configurator.getGameBackground()
        val gamePackageDes = gameBackground?.gamePackageDes
        val mGiftBagBroadHorn = view.findViewById<TextView>(R.id.mGiftBagBroadHorn)
        // The broadcast text is shown only when the configuration exists and gamePackageDes is
        // non-empty; a null configuration, null text or empty text hides the view.
        if (!(gameBackground == null || gamePackageDes == null || gamePackageDes.isEmpty())) {
            mGiftBagBroadHorn?.text = gameBackground.gamePackageDes
            mGiftBagBroadHorn.visibleAlphaAnimation()
        } else {
            mGiftBagBroadHorn.goneAlphaAnimation()
        }
        // Only the get button is registered for child clicks, so onItemChildClick receives no
        // other view ids.
        mAdapter?.addChildClickViewIds(R.id.cs_gb_item_get)
        mAdapter?.onItemChildClickListener = this
        // headerWithEmptyEnable lets the banner header stay visible while the empty view is
        // showing.
        mAdapter?.headerWithEmptyEnable = true
        mAdapter?.animationEnable = false
    }

    /**
     * [RiteFragment] Item Click
     * 点击获取
     */
    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        if (view.id == R.id.cs_gb_item_get) {
            // DebouncingUtils.isValid rejects repeat taps on the same view within its debounce
            // window, so a quick double tap opens one popup and logs one event.
            if (DebouncingUtils.isValid(view)) {
                LogUtils.d("position $position", TAG)
                val data = mData[position]
                val id = data.id
                getGift(id)
                // 礼包统计
                AnalyticsEventUtil.getInstance().platformPackageEvent(id)
            }
        }
    }

    /**
     * The order is: fill the list, request the banner, then update the floating window. On
     * failure, the error text falls back to the no-network string when the exception has no
     * message.
     */
    override fun onNetRequest() {
        getScope {
            "/kkgiftcode".doPost().forRequestFlow(
                modelParse = ModelParse<PresentPackEntity>(PresentPackEntity::class.java)
            ) {
                if (it.isSuccess) {
                    loadListData(it.model?.gift ?: emptyList())
                    // 礼包列表加载完毕后加载banner
                    getGiftBanner()
                    // Missing user data or missing fields are sent as 0.
                    WindowBabysitters.getInstance().setFloat(it.model?.user?.yz ?: 0, it.model?.user?.vip ?: 0)
                } else {
                    mLoading?.setErrorText(it.e?.message ?: Shipper.context.getString(R.string.shipper_str_not_network))
                    mLoading?.showError()
                }
            }
        }
    }

    /**
     * Stores the value that isPageOpened returns.
     */
    override fun onPageOpenedStatus(mOpenedStatus: Boolean) {
        onViewOpened = mOpenedStatus
    }

    override fun onPageSupportInvisible() =
        super<RiteSubPageIdeal>.onPageSupportInvisible()


    override fun onPageSupportVisible() {
        super<RiteSubPageIdeal>.onPageSupportVisible()
    }

    override fun onResume() {
        super.onResume()
        if (isShowOutWeb) {
            KKUtil.updateLocale(requireContext())
            isShowOutWeb = false
        }
    }

    /**
     * requireView throws if it is called before the view is created or after it is destroyed.
     */
    override fun onRootView(): View = requireView()

    /**
     * The base class runs first, then the visibility change is forwarded to RiteSubPageIdeal;
     * onSupportVisible below follows the same order.
     */
    override fun onSupportInvisible() {
        super.onSupportInvisible()
        onPageSupportInvisible()
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        onPageSupportVisible()
    }

    /**
     * Fixed page id for this sub-page.
     */
    override fun pageId(): Int {
        return 1
    }

    /**
     * Looks up the empty layout's LoadingLayout, sets its empty message to the no-gift text, then
     * switches it to the empty state; if the view is absent, both calls do nothing.
     */
    override fun preEmptyView() {
        listEmptyView?.findViewById<LoadingLayout>(R.id.mStateLayout)?.setMEmptyText(
            Shipper.context.getString(
                R.string.shipper_str_not_gift_bag
            )
        )
        listEmptyView?.findViewById<LoadingLayout>(R.id.mStateLayout)?.showEmpty()
    }

    override fun title(): Int = R.string.shipper_gift_floating_gift_bag

    companion object {

        private const val TAG = "RiteFragment"
        /**
         * Gives the fragment an empty arguments Bundle, so arguments is never null.
         */
        fun newInstance() = RiteFragment().apply {
            arguments = Bundle()
        }
    }

}
