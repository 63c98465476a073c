/*
 * Runs a single search for the stored text when the view is built, lists the returned titles, and
 * closes itself once a choice is made. Callers must chain setSearchText and setItemClickListener
 * before initView runs, because getSearch reads mSearchText only at that point. Results go from
 * the POST response into mAdapter and fill the ListView. Picking a row or tapping the zone passes
 * the chosen item, or null, to the callback and then removes the panel. An empty or failed
 * response removes the panel without calling the callback.
 */
package com.sellalia.shipper.assister.operate.play_gift.sub_page.service.sub_page.issue

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.FrameLayout
import android.widget.ListView

import com.sellalia.shipper.assister.R
import com.sellalia.shipper.assister.funs.assem.possess.NeoPossessSlice
import com.sellalia.shipper.assister.funs.assem.statelayout.StateLayout
import com.sellalia.shipper.assister.funs.shipper_caver.forRequest
import com.sellalia.shipper.assister.funs.shipper_caver.ModelParse
import com.sellalia.shipper.assister.operate.play_gift.sub_page.service.sub_page.issue.bean.IssueSearchBean
import com.sellalia.shipper.assister.operate.play_gift.sub_page.service.sub_page.issue.bean.IssueSearchListBean
import com.sellalia.shipper.assister.particle.doPost

class IssueSearchPanel(context: Context, mParentView: ViewGroup) : NeoPossessSlice(context, mParentView), AdapterView.OnItemClickListener, View.OnClickListener {
    private var mLoading: StateLayout? = null
    private var mListView: ListView? = null

    private var mAdapter: ArrayAdapter<IssueSearchBean>? = null

    private var mSearchText: String = ""

    override fun getLayoutId(): Int = R.layout.shipper_main_issue_search_pop

    override fun initView() {
        // Asks the parent not to intercept touch events that reach this panel.
        mContentView?.parent?.requestDisallowInterceptTouchEvent(true)

        mLoading = mContentView?.findViewById(R.id.mLoading)
        mListView = mContentView?.findViewById(R.id.mListView)
        mLoading?.setNoBackground(true)

        // ArrayAdapter puts each item's toString, which IssueSearchBean overrides to return its
        // title, into the mIconText view of each row.
        mAdapter = ArrayAdapter<IssueSearchBean>(mContext, R.layout.shipper_main_issue_search_pop_list_item, R.id.mIconText)
        mListView?.adapter = mAdapter
        mListView?.onItemClickListener = this

        mContentView?.findViewById<View>(R.id.mZone)?.setOnClickListener(this)

        // The search runs only here, so changing the search text after initView has no effect.
        getSearch()

    }

    private fun getSearch() {
        mLoading?.showLoading()
        "/kkservingQuSearch".doPost(listOf("search" to mSearchText))
            .forRequest(null, ModelParse(IssueSearchListBean::class.java)) { resp ->
                if (resp.isSuccess) {
                    // A missing model or a null list both count as empty.
                    val list = resp.model?.list.orEmpty()
                    if (list.isEmpty()) {
                        // With no hits the panel closes and the callback is never called.
                        removeFromParent()
                    } else {
                        mLoading?.showContent()
                        // addAll appends, but since getSearch runs once, the adapter only ever
                        // holds this one response.
                        mAdapter?.addAll(list)
                    }
                } else {
                    removeFromParent()
                }

            }


    }


    override fun layoutParams(): FrameLayout.LayoutParams {
        return super.layoutParams().apply {
            height = ViewGroup.LayoutParams.MATCH_PARENT
            gravity = Gravity.TOP
            width = ViewGroup.LayoutParams.MATCH_PARENT
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.mZone -> {
                // Null here means the user dismissed the panel without choosing, so the callback
                // must accept null.
                mItemClickListener?.invoke(null)
                removeFromParent()
            }
        }
    }

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // The row position indexes straight into the adapter, so row 2 yields the third returned
        // item.
        mItemClickListener?.invoke(mAdapter?.getItem(position))
        removeFromParent()

    }

    /**
     * Stays null until set, and while it is null each invoke call is skipped.
     */
    private var mItemClickListener: ((IssueSearchBean?) -> Unit)? = null

    fun setItemClickListener(mItemClickListener: ((IssueSearchBean?) -> Unit)?): IssueSearchPanel {
        this.mItemClickListener = mItemClickListener
        return this
    }

    /**
     * Returns this so the setters can be chained before the view is built.
     */
    fun setSearchText(mSearchText: String): IssueSearchPanel {
        this.mSearchText = mSearchText
        return this
    }
}
