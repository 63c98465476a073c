/*
 * Shows a paged list of issues fetched by posting the page index to "/kkservingQuList", with a
 * fixed header, a search box and a search-history header above the list. Typing in the search box
 * rebuilds an IssueSearchPanel inside mPanelView. Picking a result records it in the history
 * header, opens IssueDetailFragment, clears the search text and hides the content layer. List rows
 * and history tags also open the detail page, throttled by DebouncingUtils. The fragment is the
 * NeoPossessHooker for the panel, so its remove hooks and the back press tear down the topmost
 * panel piece before normal navigation happens.
 */
package com.sellalia.shipper.assister.operate.play_gift.sub_page.service.sub_page.issue

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner

import com.blankj.utilcode.util.DebouncingUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.sellalia.shipper.assister.R
import com.sellalia.shipper.assister.funs.assem.possess.NeoPossess
import com.sellalia.shipper.assister.funs.assem.possess.NeoPossessHooker
import com.sellalia.shipper.assister.funs.assem.possess.NeoPossessPiece
import com.sellalia.shipper.assister.funs.particle.goneAlphaAnimation
import com.sellalia.shipper.assister.funs.particle.visibleAlphaAnimation
import com.sellalia.shipper.assister.funs.shipper.adapter.RecyclerViewHolder
import com.sellalia.shipper.assister.funs.shipper.sole.SimpleListFragment
import com.sellalia.shipper.assister.funs.shipper_caver.ModelParse
import com.sellalia.shipper.assister.funs.shipper_caver.forRequestFlow
import com.sellalia.shipper.assister.funs.shipper_caver.getScope
import com.sellalia.shipper.assister.operate.play_gift.sub_page.service.sub_page.issue.bean.IssueBean
import com.sellalia.shipper.assister.operate.play_gift.sub_page.service.sub_page.issue.bean.IssueBeanList
import com.sellalia.shipper.assister.particle.doPost
import com.sellalia.shipper.assister.shipper.Shipper

class IssueFragment : SimpleListFragment<IssueBean>(), View.OnClickListener, NeoPossessHooker {

    companion object {

        private const val TAG = "IssueFragment"

        /**
         * The title travels in the arguments under "mTitle", and onCreate reads it back from
         * there.
         */
        fun newInstance(mTitle: String): IssueFragment {
            val args = Bundle()
            args.putString("mTitle", mTitle)
            val fragment = IssueFragment()
            fragment.arguments = args
            return fragment
        }

    }

    private var mTitle: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Falls back to an empty string when there are no arguments or no key, so mTitle is never
        // null.
        mTitle = arguments?.getString("mTitle", "") ?: ""
    }

    override fun getItemLayout(): Int {
        return R.layout.shipper_main_issue_fragment_list_item
    }

    override fun convertItem(holder: RecyclerViewHolder?, item: IssueBean) {
        // A null holder skips binding; otherwise the chain sets the title and then the
        // description.
        holder?.setText(R.id.mTitle, item.title)?.setText(R.id.mDes, item.description)
    }

    override fun onInitView(savedInstanceState: Bundle?) {
        super.onInitView(savedInstanceState)
        // The fixed content has to be added before mPanelView is looked up inside mContent below.
        addBagLayout(R.layout.shipper_main_cs_bg_layout)
        addFixedHeader(R.layout.shipper_main_issue_fragment_header)
        addFixedContent(R.layout.shipper_main_issue_fragment_content)
        val navBack = headerFixed?.findViewById<TextView>(R.id.mNavBack)
        navBack?.text = mTitle
        mPanelView = mContent?.findViewById(R.id.mContainer)
        // The back label routes through onClick, which pops this fragment.
        getView()?.findViewById<View>(R.id.mNavBack)?.setOnClickListener(this)
        mSearch = getView()?.findViewById(R.id.mSearchTv)
        mSearch?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // Every text change reruns showPop, including the clear done after a result is picked.
            override fun afterTextChanged(s: Editable?) {
                showPop()
            }
        })
    }

    private var mPanelView: NeoPossess? = null
    private var mSearch: EditText? = null
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.mNavBack -> {
                pop()
            }

        }
    }

    private var mIssueSearchHolder: IssueSearchPanel? = null
    private fun showPop() {
        // The panel built on the previous keystroke is removed before a new one is made.
        mIssueSearchHolder?.removeFromParent()
        val text = mSearch?.text?.toString() ?: ""
        // For empty text, only the content layer is hidden and no panel is built; for example,
        // deleting "abc" down to "" ends here.
        if (text.isEmpty()) {
            mContent?.goneAlphaAnimation()
            return
        }
        mContent?.visibleAlphaAnimation()
        // Pull-to-refresh stays off while a panel is shown; removeAllFromParent sets it back to
        // alwaysRefresh.
        mSwipeRefreshLayout?.isEnabled = false
        mIssueSearchHolder = IssueSearchPanel(_mActivity, mPanelView as ViewGroup)
            .setSearchText(text)
            .setItemClickListener {
                hideSoftInput()
                it?.let {
                    mHeader?.addTag(it)
                }
                // The key is "IssueFragment-<question_id>" with a 2000 ms window, so a second pick
                // of the same question within 2 s opens no second page. The tag is recorded and
                // the search is cleared either way.
                if (DebouncingUtils.isValid("$TAG-${it?.question_id}", 2_000)) {
                    if (it != null) {
                        start(IssueDetailFragment.newInstance(it.question_id))
                    }
                }
                // Clearing the text fires afterTextChanged, so showPop runs with empty text and
                // removes this panel.
                mSearch?.setText("")
                mContent?.goneAlphaAnimation()
            }?.apply {
                addToParent(this@IssueFragment)
            }
    }

    private var mHeader: IssueFragmentListHeaderView? = null
    override fun addHeaderAndFooterInList() {
        super.addHeaderAndFooterInList()
        // The header is rebuilt on each call; its tag clicks are debounced on the fragment's view
        // rather than on a question-id key.
        mHeader = IssueFragmentListHeaderView(_mActivity).apply {
            onItemClick = {
                if (DebouncingUtils.isValid(requireView()) && null != it) {
                    start(IssueDetailFragment.newInstance(it.question_id))
                }
            }
        }
        // mHeader was assigned just above, so the non-null assertion holds.
        mAdapter?.addHeaderView(mHeader!!)
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        super.onItemClick(adapter, view, position)
        val item = mAdapter?.getItem(position)
        // A null item gives the key "IssueFragment-null" and opens the detail page with an empty
        // id.
        if (DebouncingUtils.isValid("$TAG-${item?.question_id}", 2_000)) {
            start(IssueDetailFragment.newInstance(item?.question_id ?: ""))
        }
    }

    /**
     * A success passes the possibly null list to loadListData. A failure passes null and reports
     * the exception message, or the no-network string when there is none.
     */
    override fun onNetRequest() {
        getScope {
            doPost(
                "/kkservingQuList", listOf(
                    "page" to pageIndex
                )
            ).forRequestFlow(modelParse = ModelParse<IssueBeanList>(IssueBeanList::class.java)) {
                if (it.isSuccess) {
                    loadListData(it.model?.list)
                } else {
                    loadListData(null)
                    onFailed(it.e?.message ?: Shipper.getContext()
                        .getString(R.string.shipper_str_not_network))
                }
            }
        }
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        // The explicit super<NeoPossessHooker> picks that interface's implementation among the
        // inherited ones.
        super<NeoPossessHooker>.onStateChanged(source, event)
    }

    override fun onReViews() {
        super.onReViews()
    }

    override fun removeAllFromParent() {
        super.removeAllFromParent()
        // After the base removal, the last piece view is removed from mPanelView, refresh is
        // restored and the content is hidden.
        mPanelView?.lastViewHolderContentView?.let { piece ->
            mPanelView?.removeView(piece)
        }
        mSwipeRefreshLayout?.isEnabled = alwaysRefresh
        mContent?.goneAlphaAnimation()
    }

    override fun removeFromParent() {
        super.removeFromParent()
        mPanelView?.lastViewHolderContentView?.let { piece ->
            mPanelView?.removeView(piece)
        }
    }

    override fun addToParent(hooker: NeoPossessHooker?) {
        super<NeoPossessHooker>.addToParent(hooker)
    }

    override fun addToParent(piece: NeoPossessPiece?) {
        super<NeoPossessHooker>.addToParent(piece)
    }

    override fun onBackPressedSupport(): Boolean {
        // Close the topmost panel first if one is open
        mPanelView?.lastViewHolderContentView?.let { piece ->
            piece.mCurrentProxy?.removeFromParent()
            // Returning true consumes the press, so each back press closes one open piece before
            // the fragment itself can be popped.
            return true
        }
        return super.onBackPressedSupport()
    }

}
