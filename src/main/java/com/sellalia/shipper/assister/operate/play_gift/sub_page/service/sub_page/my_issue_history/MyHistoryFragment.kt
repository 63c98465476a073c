/*
 * Shows the user's own work-order history as a list of pages fetched by POST from
 * "/kkservingWoOrList", ten rows per page. Every load path sets pageIndex and then calls
 * getWorkOrderList: the first load, pull-to-refresh, load-more, retry, the "To_Refresh" event and
 * the callback from MyIssueSendFragment. The result handlers read pageIndex again through
 * isFirstPage, which decides whether rows are replaced or appended and which refresh gesture is
 * finished. The StateLayout switches between loading, error, empty and content views, and the
 * TwinklingRefreshLayout gestures are switched off during the first load. Tapping a row opens
 * OnLineFragment for that row's work_id.
 */
package com.sellalia.shipper.assister.operate.play_gift.sub_page.service.sub_page.my_issue_history

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.lifecycle.Observer
import com.blankj.utilcode.util.DebouncingUtils
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import com.sellalia.shipper.assister.R
import com.sellalia.shipper.assister.funs.assem.statelayout.StateLayout
import com.sellalia.shipper.assister.funs.particle.EventNotify
import com.sellalia.shipper.assister.funs.particle.listview_adapter.CommonListviewAdapter
import com.sellalia.shipper.assister.funs.particle.listview_adapter.ListviewViewHolder
import com.sellalia.shipper.assister.funs.shipper.ShipperFragment
import com.sellalia.shipper.assister.funs.shipper_caver.ModelParse
import com.sellalia.shipper.assister.funs.shipper_caver.forRequestFlow
import com.sellalia.shipper.assister.funs.shipper_caver.getScope
import com.sellalia.shipper.assister.operate.play_gift.sub_page.charge.view.SevenPlayLoadingView
import com.sellalia.shipper.assister.operate.play_gift.sub_page.charge.view.SevenPlaySinaRefreshView
import com.sellalia.shipper.assister.operate.play_gift.sub_page.service.sub_page.my_issue_history.bean.MyHistoryBean
import com.sellalia.shipper.assister.operate.play_gift.sub_page.service.sub_page.my_issue_history.bean.MyHistoryListBean
import com.sellalia.shipper.assister.operate.play_gift.sub_page.service.sub_page.on_line.OnLineFragment
import com.sellalia.shipper.assister.particle.doPost
import com.sellalia.shipper.assister.shipper.Shipper
import java.util.regex.Pattern

class MyHistoryFragment: ShipperFragment(), View.OnClickListener {
    private var mTitle:String = ""
    private var mLoading:StateLayout? = null
    private var mListView: ListView? = null
    private var refreshLayout: TwinklingRefreshLayout? = null
    private var mListViewAdapter: CommonListviewAdapter<MyHistoryBean>? = null
    /**
     * Page number of the request last sent. First load and refresh reset it to pageIndexPri, and
     * each load-more raises it by one.
     */
    private var pageIndex:Int = pageIndexPri

    companion object {
        /**
         * Number of the first page the server is asked for; isFirstPage compares pageIndex against
         * it.
         */
        const val pageIndexPri:Int = 1
        /**
         * Stores the title under the "mTitle" key, which onCreate reads back.
         */
        fun newInstance(mTitle:String): MyHistoryFragment {
            val fragment = MyHistoryFragment()
            fragment.arguments = bundleOf(
                "mTitle" to mTitle)
            return fragment
        }
    }

    @SuppressLint("SetTextI18n", "NewApi")
    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)
        refreshLayout = view.findViewById(R.id.refreshLayout)
        mLoading = view.findViewById(R.id.mLoading)
        mListView = view.findViewById(R.id.mListView)
        // A failed first load shows the StateLayout error view, and its retry runs the whole
        // first-load sequence again.
        mLoading?.setNoBackground(true)
        mLoading?.setMRetryAction {
            onFirstLoading()
        }
        // Starts with an empty list; onDataFill later replaces or appends rows.
        mListViewAdapter = object :CommonListviewAdapter<MyHistoryBean>(_mActivity, R.layout.shipper_main_my_history_fragment_item_list, mutableListOf()) {
            override fun convert(viewHolder: ListviewViewHolder?, item: MyHistoryBean?, position: Int) {
                // The unread badge is hidden when onReadNum gives null or empty. A null
                // avatarImages passes an empty URL, and the fallback icon depends on whether state
                // equals "2".
                viewHolder?.setText(
                    R.id.orderNumTv,item?.orderNum?.trim())?.setText(
                    R.id.dateTv, item?.date)?.setText(
                    R.id.descriptionTv, replaceBlank(item?.description))?.setText(
                    R.id.stateName, item?.stateName)?.setText(
                    R.id.unReading, item?.onReadNum())?.setVisible(
                    R.id.unReading, !item?.onReadNum().isNullOrEmpty())?.setImageByUrl(
                    R.id.mUserAvatar,item?.avatarImages?:"",
                    if (item?.state == "2") R.mipmap.shipper_service_icon_true else R.mipmap.shipper_service_icon_false)

            }

        }
        mListView?.adapter = mListViewAdapter
        mListView?.setOnItemClickListener { _, v, position, _ ->
            val item = mListViewAdapter?.getItem(position)
            enterMsg(item, v)
        }
        mLoading?.setNoBackground(true)
        mLoading?.setMRetryAction {
            onFirstLoading()
        }
        view.findViewById<TextView>(R.id.mNavBack)?.text = mTitle
        intArrayOf(R.id.mNavBack, R.id.history_hand_over).forEach {
            view.findViewById<View>(it).setOnClickListener(this)
        }
        // Any value on the "To_Refresh" channel reloads page one without showing the full-screen
        // loading view; the observer is bound to this fragment.
        EventNotify.getInstance().with("To_Refresh").observerSticky(this, true, Observer<String> {
            doRefresh()
        })
        refreshLayout?.setHeaderView(SevenPlaySinaRefreshView(_mActivity))
        refreshLayout?.setBottomView(SevenPlayLoadingView(_mActivity))
        refreshLayout?.setOnRefreshListener(object : RefreshListenerAdapter() {
            override fun onLoadMore(refreshLayout: TwinklingRefreshLayout?) {
                super.onLoadMore(refreshLayout)
                doLoadMore()
            }

            override fun onRefresh(refreshLayout: TwinklingRefreshLayout?) {
                super.onRefresh(refreshLayout)
                doRefresh()
            }
        })
        // Runs only after the adapter and refresh listeners are set, so the first response has
        // somewhere to land.
        onFirstLoading()
    }

    private fun enterMsg(item: MyHistoryBean?, view: View) {
        // Repeated taps on the same view within the DebouncingUtils interval are ignored, so one
        // row cannot push the chat page twice. A null work_id is passed as an empty string.
        if (DebouncingUtils.isValid(view)) {
            start(OnLineFragment.newInstance(mTitle, item?.work_id ?: ""))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reads the title stored by newInstance; a missing bundle or key leaves it empty.
        mTitle = arguments?.getString("mTitle", "") ?: ""
    }

    override fun getLayoutId(): Int {
        return R.layout.shipper_main_my_history_fragment
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.mNavBack -> {
                pop()
            }
            R.id.history_hand_over -> {
                if (DebouncingUtils.isValid(v)) {
                    val fragment = MyIssueSendFragment.newInstance(mTitle)
                    // Once the send page reports back, this list reloads from page one.
                    fragment.onNotify = {
                        doRefresh()
                    }
                    start(fragment)
                }
            }
            else -> {

            }
        }
    }


    @SuppressLint("NewApi")
    private fun onFirstLoading() {
        // Both pull gestures stay off until the first page returns. handleList turns them back on
        // only when that page has rows.
        mLoading?.showLoading()
        pageIndex = pageIndexPri
        //禁用刷新控件
        refreshLayout?.setEnableLoadmore(false)
        refreshLayout?.setEnableRefresh(false)
        getWorkOrderList()
    }

    private fun doLoadMore() {
        // Raised before the request, so the handlers see a page other than the first and append.
        // For example, after page 1, load-more asks for page 2 and addAll puts its rows under the
        // first ten.
        pageIndex++
        getWorkOrderList()
    }

    private fun doRefresh() {
        // Returns to the first page without showing the loading view; a non-empty result replaces
        // all rows.
        pageIndex = pageIndexPri
        getWorkOrderList()
    }

    private fun getWorkOrderList() {
        getScope {
            doPost(
                "/kkservingWoOrList",
                listOf(
                    "pagesize" to 10,
                    "page" to pageIndex
                )
            ).forRequestFlow(modelParse = ModelParse<MyHistoryListBean>(MyHistoryListBean::class.java)) {
                if (it.isSuccess) {
                    handleList(it.model)
                } else {
                    // A first-page failure shows the exception message in the error view, or the
                    // no-network string when there is none. A later-page failure keeps the rows
                    // and switches load-more off, and pageIndex keeps the failed page number until
                    // a refresh resets it.
                    if (isFirstPage()) {
                        mLoading?.setErrorText(
                            it.e?.message ?: Shipper.getContext().getString(R.string.shipper_str_not_network)
                        )
                        mLoading?.showError()
                        refreshLayout?.finishRefreshing()
                    } else {
                        refreshLayout?.finishLoadmore()
                        refreshLayout?.setEnableLoadmore(false)
                    }
                }
            }
        }
    }
    @SuppressLint("NewApi")
    private fun handleList(response: MyHistoryListBean?) {
        // A null response counts as empty. Only an empty page stops paging: with 23 rows, pages 1
        // and 2 give 10 each, page 3 gives 3 and load-more stays on, and page 4 comes back empty
        // and calls onEmpty.
        if (response?.list.isNullOrEmpty() ) {
            onEmpty()
        } else {
            mLoading?.showContent()
            onDataFill(response)
            if (isFirstPage()) {
                refreshLayout?.finishRefreshing()
                // Load-more is turned back on only here, after onFirstLoading or a failure
                // switched it off.
                refreshLayout?.setEnableLoadmore(true)
                refreshLayout?.setEnableRefresh(true)
            } else {
                refreshLayout?.finishLoadmore()
            }
        }
    }
    private fun isFirstPage(): Boolean {
        return pageIndex == pageIndexPri
    }
    private fun onDataFill(response: MyHistoryListBean?) {
        if (isFirstPage()) {
            // Page one replaces the whole list, so a refresh drops rows that were loaded earlier.
            mListViewAdapter?.replace(response?.list?:emptyList())
        } else {
            mListViewAdapter?.addAll(response?.list?:emptyList())
        }
    }
    @SuppressLint("NewApi")
    private fun onEmpty() {
        // An empty first page shows the empty view but keeps pull-to-refresh on so the user can
        // try again. An empty later page leaves the loaded rows visible and only ends load-more.
        if (isFirstPage()) {
            mLoading?.setNoBackground(true)
            mLoading?.showEmpty()
            refreshLayout?.finishRefreshing()
            refreshLayout?.setEnableLoadmore(false)
            refreshLayout?.setEnableRefresh(true)
        } else {
            refreshLayout?.finishLoadmore()
            refreshLayout?.setEnableRefresh(true)
            refreshLayout?.setEnableLoadmore(false)
        }
    }

    /**
     * Removes every whitespace character, spaces included, from the description text. For example,
     * "a b\n c" becomes "abc", and a null input gives an empty string.
     */
    internal fun replaceBlank(str: String?): String {
        var mStr = ""
        if (null == str) {
            return mStr
        } else {
            val p = Pattern.compile("\\s*|\t|\r|\n")
            val m = p.matcher(str)
            mStr = m.replaceAll("")
        }
        return mStr
    }
}
