/*
 * Shows the album's checked files as a horizontally paging full-screen preview, with a header for
 * position and selected count and a footer strip fragment. onCreate copies the checked files from
 * the parent AlbumPanelNode's FunctionBean into mCheckItem, the list data and the footer, so one
 * index addresses all three. The checkbox flips isChecked on the current file and keeps
 * unCheckItemCount in step. Going back writes the still-checked files into the bean and invokes
 * mChangedListener, while tapping the count text hands them to the success callback and finishes
 * the panel.
 */
package com.sellalia.shipper.assister.album.ui

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.sellalia.shipper.assister.R
import com.sellalia.shipper.assister.album.bean.AlbumFile
import com.sellalia.shipper.assister.album.bean.FunctionBean
import com.sellalia.shipper.assister.album.interfaces.AlbumPanelNode
import com.sellalia.shipper.assister.album.utils.GalleryDecoration
import com.sellalia.shipper.assister.album.utils.setImageLocalUrl
import com.sellalia.shipper.assister.funs.shipper.adapter.RecyclerViewHolder
import com.sellalia.shipper.assister.funs.shipper.sole.SimpleListFragment

class AlbumPreviewFragment : SimpleListFragment<AlbumFile>(), View.OnClickListener {

    //当前位置
    private var currentIndex = 0

    companion object {
        fun newInstance(): AlbumPreviewFragment {
            val args = Bundle()
            val fragment = AlbumPreviewFragment()
            fragment.arguments = args
            return fragment
        }
    }

    private var mToolbar: TextView? = null

    private var mCheckItemTextView: TextView? = null

    private var editorImg: TextView? = null
    private var mCheckBox: CheckBox? = null

    private var mPreviewFooterList: AlbumPreviewFooterListFragment = AlbumPreviewFooterListFragment.newInstance()

    private var maxSelectedCount = 1

    private val mCheckItem: MutableList<AlbumFile> = mutableListOf()

    /**
     * Counts files unchecked in this preview. The header shows mCheckItem.size minus this value,
     * and zero lets computeCheckItemList skip filtering.
     */
    private var unCheckItemCount = 0

    /**
     * Invoked from onBackPressedSupport after the bean's checkedFiles has been rewritten.
     */
    var mChangedListener: (() -> Unit)? = null

    private var funBean: FunctionBean? = null

    /**
     * 计算选中项
     */
    private fun computeCheckItemList(): MutableList<AlbumFile> {
        // Files that have an edited path get path overwritten with it, so callers receive the
        // edited image. This changes the shared AlbumFile objects in place.
        mCheckItem.forEach {
            if (!TextUtils.isEmpty(it.editorPath)) {
                it.path = it.editorPath
            }
        }
        val list = mutableListOf<AlbumFile>()
        // With 3 files and one unchecked the count is 1, so only the 2 still checked are returned.
        // At zero every file is copied without reading isChecked.
        if (unCheckItemCount > 0) {
            mCheckItem.forEach { item ->
                if (item.isChecked) {
                    list.add(item)
                }
            }
        } else {
            list.addAll(mCheckItem)
        }

        return list
    }

    private fun initContentFrameView() {
        addFixedContent(R.layout.shipper_album_fragment_preview_footer)

        mContent?.visibility = View.VISIBLE
        loadRootFragment(R.id.selected_List, mPreviewFooterList)
        editorImg = mContent?.findViewById(R.id.editorImg)
        mCheckBox = mContent?.findViewById(R.id.mCheckBox)

        editorImg?.visibility = View.GONE
        editorImg?.setOnClickListener(this)
        mCheckBox?.setOnClickListener(this)

    }

    private fun initHeaderView() {
        addFixedHeader(R.layout.shipper_album_fragment_preview_header)

        mCheckItemTextView = headerFixed?.findViewById(R.id.mCheckItemTextView)
        mToolbar = headerFixed?.findViewById(R.id.mToolbar)

        // Shows checked count over the limit, for example "2/9".
        mCheckItemTextView?.text = _mActivity.getString(
            R.string.shipper_album_selector,
            "${mCheckItem.size}/$maxSelectedCount"
        )
        mToolbar?.text =
            _mActivity.getString(R.string.shipper_album_preview_title, "${currentIndex + 1}/${mCheckItem.size}")

        mToolbar?.setOnClickListener(this)
        mCheckItemTextView?.setOnClickListener(this)

    }

    override fun addItemDecoration(): RecyclerView.ItemDecoration? {
        return GalleryDecoration().also {
            it.setIndexIndicator { index, count ->
                mToolbar?.text =
                    _mActivity.getString(R.string.shipper_album_preview_title, "${index + 1}/$count")
                currentIndex = index
                // The decoration's index is used directly on mCheckItem, which matches the list
                // order because both were filled from the same files in onCreate.
                mCheckBox?.isChecked = mCheckItem[index].isChecked
                mPreviewFooterList.setCurrentIndexCheck(currentIndex, mCheckBox?.isChecked ?: false)
            }
        }
    }

    override fun convertItem(helper: RecyclerViewHolder?, item: AlbumFile) {
        // Prefers the edited image when one exists, otherwise the original path.
        val imgPath = if (TextUtils.isEmpty(item.editorPath)) {
            item.path
        } else {
            item.editorPath
        }
        helper?.setImageLocalUrl(R.id.mPhotoView, imgPath)
    }

    override fun getItemLayout(): Int {
        return R.layout.shipper_album_fragment_preview_item
    }

    override fun getLayoutManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(_mActivity, LinearLayoutManager.HORIZONTAL, false)
    }

    override fun onBackPressedSupport(): Boolean {
        // Clearing first replaces the bean's selection instead of appending duplicates.
        funBean?.checkedFiles?.clear()
        funBean?.checkedFiles?.addAll(computeCheckItemList())
        mChangedListener?.invoke()
        return super.onBackPressedSupport()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.mToolbar -> {
                onBackPressedSupport()
            }
            R.id.mCheckItemTextView -> {
                // The callback gets the filtered list before the parent panel is closed.
                funBean?.successCallback?.onSuccess(computeCheckItemList())
                (parentFragment as? AlbumPanelNode)?.finish()
            }

            R.id.mCheckBox -> {
                // Unchecking adds one to unCheckItemCount and checking again takes one away, so a
                // double toggle leaves the count unchanged.
                mCheckItem[currentIndex].isChecked = !mCheckItem[currentIndex].isChecked
                if (!mCheckItem[currentIndex].isChecked) {
                    unCheckItemCount++
                } else {
                    unCheckItemCount--
                }
                mCheckItemTextView?.text = _mActivity.getString(
                    R.string.shipper_album_selector,
                    "${mCheckItem.size - unCheckItemCount}/$maxSelectedCount"
                )
                // Keeps the footer strip's mark for this file in step with the checkbox.
                mPreviewFooterList.setCurrentIndexCheck(currentIndex, mCheckBox?.isChecked ?: false)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //关闭preview 返回
        mSuperBackPressedSupport = false
        enableLoadMore = false
        alwaysRefresh = false
        (parentFragment as? AlbumPanelNode)?.let {
            funBean = it.getFunctionBean()
            maxSelectedCount = funBean?.selectCount ?: maxSelectedCount
            // A null checkedFiles leaves the preview empty.
            mCheckItem.addAll(funBean?.checkedFiles ?: mutableListOf())
            mData.addAll(mCheckItem)
            // The footer gets the same list, so its indices line up with the pager's.
            mPreviewFooterList.addData(mData)

        }
    }

    override fun onFirstRequest() {

    }

    override fun onInitView(savedInstanceState: Bundle?) {
        super.onInitView(savedInstanceState)
        // 禁用下拉
        mSwipeRefreshLayout?.isEnabled = false
        initHeaderView()
        initContentFrameView()
        // Applies an index that setCurrentIndex may have stored before the view existed.
        mRecyclerView?.scrollToPosition(currentIndex)
        val snapHelper = PagerSnapHelper()
        // attachToRecyclerView throws if a fling listener is already set, so it is cleared first.
        mRecyclerView?.onFlingListener = null
        snapHelper.attachToRecyclerView(mRecyclerView)

        mPreviewFooterList.setMListItemClick {
            // Matches the clicked file by equality. If nothing matches, currentIndex keeps its old
            // value, and with duplicates the last match wins.
            mCheckItem.forEachIndexed { index, checkItem ->
                if (it == checkItem) {
                    currentIndex = index
                }
            }
            mToolbar?.text =
                _mActivity.getString(R.string.shipper_album_preview_title, "${currentIndex + 1}/${mCheckItem.size}")
            mRecyclerView?.scrollToPosition(currentIndex)
        }
    }

    override fun onNetRequest() {
    }

    /**
     * The bound is mCheckItem's current size, so index 5 with 3 files becomes 0. While mCheckItem
     * is still empty, every index becomes 0.
     */
    fun setCurrentIndex(index: Int) {
        var index = index
        if (index < 0 || index >= mCheckItem.size) {
            index = 0
        }
        currentIndex = index
        mPreviewFooterList.setCurrentIndex(index)
    }

}
