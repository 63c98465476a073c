/*
 * Shows search-history tags for the current user in a flow layout. At construction it restores
 * them from ABuff as a JSON list of IssueSearchBean, and it writes them back when the view is
 * detached. hashSet holds each bean's toString so that addTag rejects repeats, and new tags go to
 * the front. Tag clicks go to onItemClick, and mClear wipes the stored value, the list and the
 * set.
 */
package com.sellalia.shipper.assister.operate.play_gift.sub_page.service.sub_page.issue

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

import com.blankj.utilcode.util.GsonUtils
import com.sellalia.shipper.assister.R
import com.sellalia.shipper.assister.funs.assem.xview.XFlowLayout
import com.sellalia.shipper.assister.funs.assem.xview.adapter.CommAdapter
import com.sellalia.shipper.assister.funs.assem.xview.adapter.XQuickViewHolder
import com.sellalia.shipper.assister.funs.models.ShipperSp
import com.sellalia.shipper.assister.funs.particle.buff.ABuff
import com.sellalia.shipper.assister.operate.play_gift.sub_page.service.sub_page.issue.bean.IssueSearchBean

import ikidou.reflect.TypeBuilder

class IssueFragmentListHeaderView : LinearLayout, View.OnClickListener {

    companion object {
        private const val TAG = "IssueFragmentListHeader"
    }

    private val mContent: View
    private val mRecyclerView: XFlowLayout
    private val mAdapter: CommAdapter<IssueSearchBean>

    var onItemClick: ((IssueSearchBean?) -> Unit)? = null

    constructor(context: Context) : this(context, null)
    constructor(context: Context, set: AttributeSet?) : this(context, set, 0)
    constructor(context: Context, set: AttributeSet?, defStyleAttr: Int) : super(
        context,
        set,
        defStyleAttr
    ) {
        // The layout is inflated into this view first, so the findViewById calls below can find
        // its children.
        inflate(context, R.layout.shipper_main_issue_fragment_list_header_view, this)
        mContent = findViewById(R.id.mContent)
        mRecyclerView = findViewById(R.id.mRecyclerView)
        mAdapter = object : CommAdapter<IssueSearchBean>(
            context,
            R.layout.shipper_main_issue_fragment_list_header_view_item
        ) {
            override fun convert(
                holder: XQuickViewHolder?,
                item: IssueSearchBean?,
                position: Int
            ) {
                // Each tag reads onItemClick only when it is clicked, so a callback assigned after
                // construction still applies.
                holder?.setText(R.id.mTextView, item?.title)
                    ?.setOnClickListener {
                        onItemClick?.invoke(item)
                    }
            }
        }
        mRecyclerView.setAdapter(mAdapter)
        // Any exception while restoring the history is printed, and construction carries on with
        // whatever the adapter holds.
        try {
            getFromHistory()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // With no history, the whole header block is hidden.
        if (mAdapter.data.size <= 0) mContent.visibility = View.GONE
        findViewById<View>(R.id.mClear).setOnClickListener(this)
    }

    private val hashSet = HashSet<String>()
    private fun getFromHistory() {
        val json = ABuff.get().getAsString(saveTag())
        // Builds the List<IssueSearchBean> type so that Gson produces typed beans instead of maps.
        val type = TypeBuilder
            .newInstance(MutableList::class.java)
            .beginSubType(IssueSearchBean::class.java)
            .endSubType()
            .build()
        val beans: List<IssueSearchBean?>? = GsonUtils.fromJson(json, type)
        mAdapter.replaceAll(beans)
        // Seeds hashSet with the restored entries so addTag will not add them again.
        for (bean in beans!!) {
            hashSet.add(bean.toString())
        }
    }

    private fun onSave() {
        ABuff.get().put(saveTag(), GsonUtils.toJson(mAdapter.data))
    }

    private fun saveTag(): String {
        // The key carries the user id, so each user keeps a separate history.
        return "$TAG-" + ShipperSp.getUserid()
    }

    fun addTag(mBean: IssueSearchBean?) {
        if (null == mBean) return
        // add returns false when an equal toString is already present, so repeats are neither
        // re-added nor moved to the front.
        if (hashSet.add(mBean.toString())) {
            if (mAdapter.data.size > 0) {
                mAdapter.addFirst(mBean)
            } else {
                mAdapter.add(mBean)
            }
            mContent.visibility = View.VISIBLE
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.mClear -> {
                // The stored value is overwritten with an empty string rather than removed.
                ABuff.get().put(saveTag(), "")
                mAdapter.clear()
                hashSet.clear()
                mContent.visibility = View.GONE
            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // History is persisted only here, so tags added since attachment are saved when the view
        // leaves the window.
        onSave()
    }
}
