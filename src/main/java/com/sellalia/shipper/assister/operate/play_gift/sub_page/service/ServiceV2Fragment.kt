/*
 * Shows a list of service entries from the "/kkservingMainList" endpoint, with a header view that
 * receives the same response for its banners. onNetRequest posts the request; on success the list
 * goes to loadListData and the whole model to onHeader, and on failure the loading view shows an
 * error. A row tap branches on the item's id: it opens a sub page, copies text, or shows a copy
 * popup that can hand the text to another app once dismissed. Banner taps from the header reach
 * handleBanner, which opens a built URL either outside the app or in an in-app web view.
 */
package com.sellalia.shipper.assister.operate.play_gift.sub_page.service

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.util.Size
import android.view.View
import android.widget.TextView
import coil.ImageLoader
import coil.request.ImageRequest
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ClipboardUtils
import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.SizeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.github.kittinunf.fuel.httpGet
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.interfaces.SimpleCallback
import com.sellalia.shipper.assister.R
import com.sellalia.shipper.assister.funs.particle.ToastView
import com.sellalia.shipper.assister.funs.particle.tr
import com.sellalia.shipper.assister.funs.shipper.adapter.RecyclerViewHolder
import com.sellalia.shipper.assister.funs.shipper.sole.SimpleListFragment
import com.sellalia.shipper.assister.funs.shipper_caver.ModelParse
import com.sellalia.shipper.assister.funs.shipper_caver.forRequestFlow
import com.sellalia.shipper.assister.funs.shipper_caver.getScope
import com.sellalia.shipper.assister.funs.shipper_caver.webUrl
import com.sellalia.shipper.assister.operate.play_gift.sub_page.RiteSubPageIdeal
import com.sellalia.shipper.assister.operate.play_gift.sub_page.service.sub_page.issue.IssueFragment
import com.sellalia.shipper.assister.operate.play_gift.sub_page.service.sub_page.my_issue_history.MyHistoryFragment
import com.sellalia.shipper.assister.operate.web.WebViewActivity
import com.sellalia.shipper.assister.particle.doPost
import com.sellalia.shipper.assister.particle.onGameEncrypt
import com.sellalia.shipper.assister.particle.JumpToThirdApp
import com.sellalia.shipper.assister.shipper.Shipper

class ServiceV2Fragment : SimpleListFragment<GiftFloatServiceItemList>(),RiteSubPageIdeal{

    /**
     * Set in addHeaderAndFooterInList; if onHeader runs while it is still null, the ?. calls skip
     * the callback wiring.
     */
    private var mHeader:ServiceFragmentHeader?=null
    companion object {
        private const val TAG = "ServiceV2Fragment"
        fun newInstance(): ServiceV2Fragment {
            val args = Bundle()
            val fragment = ServiceV2Fragment()
            fragment.arguments = args
            return fragment
        }
    }
    override fun icon(): Int {
        return R.drawable.shipper_main_gift_floating_service
    }

    override fun title(): Int {
        return R.string.shipper_gift_floating_service
    }
    /**
     * Fixed id of this sub page in the gift panel; the open state it reports comes from
     * onViewOpened, which starts as true.
     */
    override fun pageId(): Int {
        return 2
    }
    override fun isPageOpened(): Boolean {
        return onViewOpened
    }

    override fun onPageOpenedStatus(mOpenedStatus: Boolean) {
        onViewOpened = mOpenedStatus
    }
    override fun onSupportVisible() {
        super.onSupportVisible()
        onPageSupportVisible()
    }
    override fun onSupportInvisible() {
        super.onSupportInvisible()
        onPageSupportInvisible()
    }
    /**
     * These base-class flags are set before the view exists, so the list loads without paging and
     * without forced refresh.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableLoadMore = false
        alwaysRefresh = false
        mSuperBackPressedSupport = false
    }
    override fun getItemLayout(): Int {
        return R.layout.shipper_main_service_fragment_list_item
    }
    /**
     * Resets the base class flags isInitView and isLoaded when the fragment is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        isInitView = false
        isLoaded = false
    }
    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)

        // The fixed header is added before the title lookup, so mTitle may be found in it.
        addFixedHeader(R.layout.shipper_main_service_fragment_fixed_header)
        view.findViewById<TextView>(R.id.mTitle)?.setText(title())
    }
    override fun convertItem(holder: RecyclerViewHolder?, item: GiftFloatServiceItemList) {
        holder?.setText(R.id.mTitle,item.name)
            ?.setText(R.id.mTitleEx,item.description)
            ?.setImageNetUrl(R.id.mLeftIcon,item.images)
            ?.setViewVisible(R.id.mReadIcon,item.isOnMessage)
    }
    /**
     * position is a data index here, since getItem(position) is used directly.
     */
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        super.onItemClick(adapter, view, position)
        Log.d(TAG, "onItemClick: position "+position)
        val item = mAdapter?.getItem(position)
        if (item?.isOnMessage == true){
            item.isMessage = "0"
            // Adapter rows count header views, so with one header a tap on data item 2 refreshes
            // adapter row 3.
            mAdapter?.notifyItemChanged(position + (mAdapter?.headerLayoutCount ?: 0))
        }
        when (item?.id) {
            "1" -> {
                // The debounce key includes the id, so ids 1 and 2 each ignore repeat taps within
                // 2000 ms on their own.
                if (DebouncingUtils.isValid("${TAG}-${item.id}",2000)) {
                    start(MyHistoryFragment.newInstance(item.name))
                }
            }
            "2" -> {
                if (DebouncingUtils.isValid("${TAG}-${item.id}",2000)) {
                    start(IssueFragment.newInstance(item.name))
                }
            }
            "3" -> {
                // The description is copied before the popup shows, so it is on the clipboard even
                // if the user never takes the jump.
                val pop = ServiceCopyPop(_mActivity)
                pop.mTitle = item.name

                item.description.let {
                    ClipboardUtils.copyText(it)
                }
                XPopup.Builder(_mActivity)
                    .hasStatusBar(false)
                    .hasNavigationBar(false)
                    .setPopupCallback(object : SimpleCallback() {
                        override fun onDismiss(popupView: BasePopupView) {
                            super.onDismiss(popupView)
                            // onIntent is read only after dismissal; when true the description
                            // goes to the jump call, and any exception is printed rather than
                            // crashing the tap.
                            if (pop.onIntent){
                                try {
                                    JumpToThirdApp.onJumpToLineAdd(item.description)
                                }catch (e:Exception){
                                    e.printStackTrace()
                                }
                            }
                        }
                    })
                    .asCustom(pop).show()
            }
            "4" -> {
                // Copies and confirms with a toast, with no popup.
                ClipboardUtils.copyText(item.description)
                ToastView.toastInfo(Shipper.context,Shipper.context.getString(R.string.shipper_july_copy).tr())
            }
            "5" -> {
                // Same flow as id "3", but the dismissed popup hands the description to
                // onJumpToWechatAdd.
                val pop = ServiceCopyPop(_mActivity)

                pop.mTitle = item.name

                item.description.let {
                    ClipboardUtils.copyText(it)
                }

                XPopup.Builder(_mActivity)
                    .hasStatusBar(false)
                    .hasNavigationBar(false)
                    .setPopupCallback(object : SimpleCallback() {
                        override fun onDismiss(popupView: BasePopupView) {
                            super.onDismiss(popupView)
                            if (pop.onIntent){
                                try {
                                    JumpToThirdApp.onJumpToWechatAdd(item.description)
                                }catch (e:Exception){
                                    e.printStackTrace()
                                }
                            }
                        }
                    })
                    .asCustom(pop).show()
            }
            else -> {
                // A null item lands here and copies an empty string.
                ClipboardUtils.copyText(item?.description ?: "")
                ToastView.toastInfo(Shipper.context,Shipper.context.getString(R.string.shipper_july_copy).tr())
            }
        }
    }
    /**
     * requireView throws if this is called while no view exists.
     */
    override fun onRootView(): View = requireView()
    override fun addHeaderAndFooterInList() {
        super.addHeaderAndFooterInList()
        // apply keeps a reference to the header so onHeader can reach it later.
        mAdapter?.addHeaderView(ServiceFragmentHeader(_mActivity).apply { mHeader = this })
    }
    override fun onNetRequest(){
        getScope {
            "/kkservingMainList"
                .doPost()
                .forRequestFlow(ModelParse(GiftFloatServiceList::class.java)) {
                    when{
                        it.isSuccess -> {
                            loadListData(it.model?.list)
                            onHeader(it.model)
                        }
                        else ->{
                            // Uses the exception message when present, otherwise the no-network
                            // string.
                            mLoading?.setErrorText(it.e?.message?:Shipper.context.getString(R.string.shipper_str_not_network))
                            mLoading?.showError()
                        }
                    }
                }
        }
    }
    private var onViewOpened = true
    private fun onHeader(response: GiftFloatServiceList?) {
        // Loads each banner URL one after another inside a coroutine and keeps the largest width
        // and the largest height separately. For images of 750x300 and 600x400 the result is
        // 750x400, even though no single image has that size.
        mHeader?.onResSize = { view: View, urls: List<String> ->
            var mSize = Size(0, 0)
            getScope {
                // Find the largest width and height among all banner images
                for (url in urls) {
                    val loader = ImageLoader(Shipper.context)
                    // allowHardware(false) asks Coil for a software bitmap instead of a hardware
                    // one.
                    val request = ImageRequest.Builder(Shipper.context)
                        .data(url)
                        .allowHardware(false)
                        .build()
                    val result = loader.execute(request)

                    mSize = Size(
                        Math.max(result.drawable?.intrinsicWidth ?: 0, mSize.width),
                        Math.max(result.drawable?.intrinsicHeight ?: 0, mSize.height)
                    )
                }
                if (view == null) return@getScope null
                // Scale the view height to keep the images' aspect ratio at the view's width
                SizeUtils.forceGetViewSize(view){
                    val layoutParams = view.layoutParams
                    val realW = view.width
                    val realH = realW * mSize.height/ Math.max(mSize.width,1)
                    layoutParams.height = realH
                    view.layoutParams = layoutParams
                }
            }
        }
        // Passes the response to the header, together with a click handler that sends the tapped
        // banner to handleBanner.
        mHeader?.upData(response){
            handleBanner(it)
        }
    }
    /**
     * Only the types "web" and "webview" act; a null item or any other type does nothing.
     */
    private fun handleBanner(item: ServiceBannerModel?) {
        when(item?.type){
            "web" -> {
                // The request URL is built from item.url plus the parameter list that
                // onGameEncrypt returns for the item's map entries, and webUrl() turns it into a
                // string.
                val webUrl = item.url.httpGet(item.url.onGameEncrypt(item.toMap().toList()))
                    .webUrl()
                LogUtils.dTag(TAG,webUrl)
                val uri = Uri.parse(webUrl)
                val intent = Intent(Intent.ACTION_VIEW, uri)
                // Checks for an activity that can handle ACTION_VIEW, because starting one when
                // none exists would throw; when none is found a retry toast is shown instead.
                if (intent.resolveActivity(requireContext().packageManager) != null) {
                    requireContext().startActivity(intent)
                }else{
                    ToastView.toastInfo(Shipper.context,Shipper.context.getString(R.string.shipper_str_url_error_and_retry_hint).tr())
                }
            }
            "webview" -> {
                val webUrl = item.url.httpGet(item.url.onGameEncrypt(item.toMap().toList()))
                    .webUrl()
                LogUtils.dTag(TAG,webUrl)
                // Opens the same kind of URL inside the app, passing the app name, an empty string
                // and the URL.
                WebViewActivity.entry(requireContext(),AppUtils.getAppName(),"",webUrl)
            }
        }
    }
}
