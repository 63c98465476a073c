/*
 * Shows the files being previewed as a horizontal thumbnail strip and highlights the one at
 * currentIndex. mCheckItem is kept alongside mData: addData appends to both, and every clamp
 * checks against mCheckItem.size. When a user taps a thumbnail, the strip moves currentIndex,
 * scrolls to it, redraws and passes the tapped item to mListItemClick. The host keeps the strip in
 * step from outside: setCurrentIndex and setCurrentIndexCheck move the highlight, and
 * notifyItemChanged swaps in an edited file at the current position.
 */
package com.sellalia.shipper.assister.album.ui

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.sellalia.shipper.assister.R
import com.sellalia.shipper.assister.album.bean.AlbumFile
import com.sellalia.shipper.assister.album.utils.setImageLocalUrl
import com.sellalia.shipper.assister.album.utils.setVideoLocalUrl
import com.sellalia.shipper.assister.funs.shipper.adapter.RecyclerViewHolder
import com.sellalia.shipper.assister.funs.shipper.sole.SimpleListFragment

class AlbumPreviewFooterListFragment :
    SimpleListFragment<AlbumFile>() {
    /**
     * A second list of the files that have been appended. Its size is the upper bound used
     * whenever currentIndex is clamped.
     */
    private val mCheckItem = mutableListOf<AlbumFile>()

    /**
     *  @param item  被点击的item
     */
    private var mListItemClick: ((item: AlbumFile?) -> Unit?)? = null

    /**
     * The highlighted position. Every setter clamps it to 0 when it falls outside 0 until
     * mCheckItem.size.
     */
    private var currentIndex = 0

    companion object {
        fun newInstance(): AlbumPreviewFooterListFragment {
            val bundle = Bundle()
            val fragment = AlbumPreviewFooterListFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Appends the same files to both lists so positions stay aligned. No adapter notification is
     * made here.
     */
    fun addData(newData: List<AlbumFile>) {
        mCheckItem.addAll(newData)
        mData.addAll(newData)
    }

    override fun getItemLayout(): Int {
        return R.layout.shipper_album_fragment_preview_footer_list_item
    }

    override fun addItemDecoration(): RecyclerView.ItemDecoration? {
        // Horizontal dividers go between columns, matching the horizontal layout manager. If the
        // drawable cannot be loaded, an empty ColorDrawable is used instead.
        val decoration = DividerItemDecoration(_mActivity, RecyclerView.HORIZONTAL)
        val drawable = ContextCompat.getDrawable(_mActivity, R.drawable.shipper_album_preview_list_shap)
        decoration.setDrawable(drawable ?: ColorDrawable())
        return decoration
    }

    override fun getLayoutManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(_mActivity, LinearLayoutManager.HORIZONTAL, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mSuperBackPressedSupport = false
        enableLoadMore=false
        alwaysRefresh=false
    }

    override fun convertItem(holder: RecyclerViewHolder?, item: AlbumFile) {
        // An edited copy, when one exists, is shown instead of the source file.
        val path = if (item.editorPath.isNullOrEmpty()) item.path else item.editorPath
        // media type 2 is a video
        if (item.mediaType == AlbumFile.TYPE_VIDEO) {
            holder?.setVideoLocalUrl(R.id.preViewImg, path)?.setViewSelect(
                R.id.mPreViewCheckStatus,
                currentIndex == holder.layoutPosition
            )
        } else {
            holder?.setImageLocalUrl(R.id.preViewImg, path)
                ?.setViewSelect(R.id.mPreViewCheckStatus, currentIndex == holder.layoutPosition)
        }

    }

    override fun onInitView(savedInstanceState: Bundle?) {
        super.onInitView(savedInstanceState)
        mSwipeRefreshLayout?.isEnabled = false
        // Brings into view an index set through setCurrentIndex before the view was created.
        mRecyclerView?.scrollToPosition(currentIndex)
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        super.onItemClick(adapter, view, position)
        // Tapping the row that is already highlighted neither redraws nor calls the listener
        // again.
        if (currentIndex == position) {
            return
        }
        // With 3 files, a position of 5 falls back to 0.
        currentIndex = if (position < 0 || position >= mCheckItem.size) 0 else position
        mRecyclerView?.scrollToPosition(currentIndex)
        val item = mAdapter?.getItem(currentIndex)
        // A full redraw is done because both the old and the new highlighted rows change.
        mAdapter?.notifyDataSetChanged()
        mListItemClick?.invoke(item)

    }

    override fun onFirstRequest() {
    }

    override fun onNetRequest() {
    }

    /**
     * Moves the highlight (clamped) and sets checked on the file now at currentIndex. For example,
     * index 2 with 4 files and check true makes currentIndex 2 and marks item 2 checked. If index
     * is already current, only the flag changes.
     */
    fun setCurrentIndexCheck(index: Int, check: Boolean) {
        if (currentIndex != index) {
            currentIndex = if (index < 0 || index >= mCheckItem.size) 0 else index
            mRecyclerView?.scrollToPosition(currentIndex)
        }
        // Guards getItem when the adapter's list is shorter than currentIndex, for example while
        // it is empty.
        if (mAdapter != null && currentIndex < mAdapter?.data?.size ?: 0) {
            mAdapter?.getItem(currentIndex)?.checked = check
            mAdapter?.notifyDataSetChanged()
        }
    }

    fun setCurrentIndex(index: Int) {
        // Unlike setCurrentIndexCheck, this neither scrolls nor redraws.
        currentIndex = if (index < 0 || index >= mCheckItem.size) 0 else index
    }

    fun getMListItemClick(): ((item: AlbumFile?) -> Unit?)? = mListItemClick


    fun setMListItemClick(mListItemClick: ((item: AlbumFile?) -> Unit?)?) {
        this.mListItemClick = mListItemClick
    }

    /**
     * Replaces the file at currentIndex in mCheckItem and in the adapter's list, and redraws just
     * that row.
     */
    fun notifyItemChanged(item:AlbumFile){
        // currentIndex must be a valid index in both lists here, because these assignments do not
        // clamp it.
        mCheckItem[currentIndex]=item
        mData[currentIndex]=item
        mAdapter?.notifyItemChanged(currentIndex)
    }
}
