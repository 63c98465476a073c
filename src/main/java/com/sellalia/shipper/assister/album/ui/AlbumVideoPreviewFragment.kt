/*
 * Shows the album files already chosen in the parent panel as a horizontal pager of looping
 * videos, and lets the user uncheck items, then confirm or go back. onCreate copies the parent
 * AlbumPanelNode's checkedFiles into mCheckItem, which feeds both the pager data and the footer
 * thumbnail list, so all three hold the same AlbumFile objects. Page changes arrive from the
 * GalleryDecoration index callback and from the ViewPagerLayoutManager callbacks, and both update
 * currentIndex. The checkbox, the title, the footer highlight and playback all act on the item at
 * currentIndex. Confirming passes computeCheckItemList() to the success callback, while going back
 * writes that list into checkedFiles and fires mChangedListener.
 */
package com.sellalia.shipper.assister.album.ui

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.qiwan.video_player.jzvd.JZDataSource
import com.example.qiwan.video_player.jzvd.Jzvd
import com.sellalia.shipper.assister.R
import com.sellalia.shipper.assister.album.bean.AlbumFile
import com.sellalia.shipper.assister.album.bean.FunctionBean
import com.sellalia.shipper.assister.album.interfaces.AlbumPanelNode
import com.sellalia.shipper.assister.album.utils.GalleryDecoration
import com.sellalia.shipper.assister.album.utils.JZMediaExo
import com.sellalia.shipper.assister.album.utils.OnViewPagerListener
import com.sellalia.shipper.assister.album.utils.ViewPagerLayoutManager
import com.sellalia.shipper.assister.album.utils.videoLocalUrl
import com.sellalia.shipper.assister.album.utils.videolist.visibility.items.ListItem
import com.sellalia.shipper.assister.album.utils.videolist.visibility.scroll.ItemsProvider
import com.sellalia.shipper.assister.album.utils.videolist.widget.video_view.AlbumVideoPlayer
import com.sellalia.shipper.assister.funs.particle.netVideoUrl
import com.sellalia.shipper.assister.funs.shipper.adapter.RecyclerViewHolder
import com.sellalia.shipper.assister.funs.shipper.sole.SimpleListFragment

class AlbumVideoPreviewFragment : SimpleListFragment<AlbumFile>(), View.OnClickListener,
    OnViewPagerListener, ItemsProvider {

    /**
     * Index into mCheckItem and mData of the page on screen.
     */
    private var currentIndex = 0

    // 当前是否可选
    private var mCheckBox: CheckBox? = null
    private var editorImg: TextView? = null
    private var mToolbar: TextView? = null
    private var mCheckItemTextView: TextView? = null
    private var funBean: FunctionBean? = null
    private val mPreviewFooterList = AlbumPreviewFooterListFragment.newInstance()
    /**
     * Count of items currently unchecked, raised on uncheck and lowered on recheck. With 5 items
     * and 2 unchecked, the header shows "3/max" and computeCheckItemList filters by isChecked.
     */
    private var unCheckItemCount = 0
    /**
     * Invoked from onBackPressedSupport after checkedFiles has been rewritten.
     */
    var mChangedListener: (() -> Unit)? = null
    /**
     * Replaced by funBean.selectCount in onCreate, and only used as the denominator of the header
     * count.
     */
    private var maxSelectedCount = 1

    companion object {
        /**
         * The arguments bundle stays empty because all items come from the parent fragment in
         * onCreate, so the preview is empty unless the parent is an AlbumPanelNode.
         */
        fun newInstance(): AlbumVideoPreviewFragment {

            val args = Bundle()

            val fragment = AlbumVideoPreviewFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Starts the player inside the RecyclerView's first attached child view. Nothing happens if
     * the list, that child or its mVideoFrame is missing.
     */
    private fun autoPlayVideo(position: Int) {
        mRecyclerView?.let { rv ->
            val mListItem = rv.getChildAt(0)
            mListItem?.findViewById<AlbumVideoPlayer>(R.id.mVideoFrame)?.startVideoAfterPreloading()
        }
    }

    override fun onPause() {
        super.onPause()
        // Stops and releases every Jzvd player when the fragment pauses, so no video keeps
        // running.
        Jzvd.releaseAllVideos()
    }

    fun setCurrentIndex(index: Int) {
        // An out-of-range index falls back to 0, so with 3 items an index of 5 becomes 0. If
        // mCheckItem is still empty, every index becomes 0.
        currentIndex = if (index < 0 || index >= mCheckItem.size) {
            0
        } else {
            index
        }
        mPreviewFooterList.setCurrentIndex(currentIndex)
    }

    override fun onInitView(savedInstanceState: Bundle?) {
        super.onInitView(savedInstanceState)
        mSwipeRefreshLayout?.isEnabled = false
        initHeaderView()
        initContentFrameView()
        // Opens the pager on the index set through setCurrentIndex.
        mRecyclerView?.scrollToPosition(currentIndex)

        // The loop does not stop at the first match, so the last equal item wins, and an item that
        // is not found leaves currentIndex unchanged. The title and the scroll position then
        // follow the new index.
        mPreviewFooterList.setMListItemClick { item ->
            mCheckItem.forEachIndexed { i, albumFile ->
                if (item == albumFile) {
                    currentIndex = i
                }
            }
            mToolbar?.text = _mActivity.getString(
                R.string.shipper_album_preview_title,
                "${currentIndex + 1}/${mCheckItem.size}"
            )
            mRecyclerView?.scrollToPosition(currentIndex)
        }

        mRecyclerView?.addOnChildAttachStateChangeListener(object :
            RecyclerView.OnChildAttachStateChangeListener {
            override fun onChildViewAttachedToWindow(view: View) {
            }

            // Releases players only when the detached page holds the URL that is now playing and
            // that player is not in full screen, so full-screen playback survives its page
            // scrolling away.
            override fun onChildViewDetachedFromWindow(view: View) {
                var jzvdStd = view.findViewById<AlbumVideoPlayer>(R.id.mVideoFrame)
                if (jzvdStd != null && Jzvd.CURRENT_JZVD != null && jzvdStd.jzDataSource != null
                    && jzvdStd.jzDataSource.containsTheUrl(Jzvd.CURRENT_JZVD.jzDataSource.currentUrl)
                ) {
                    // 1 = full screen
                    if (Jzvd.CURRENT_JZVD != null && Jzvd.CURRENT_JZVD.screen != Jzvd.SCREEN_FULLSCREEN) {
                        Jzvd.releaseAllVideos()
                    }
                }
            }
        })
    }

    /**
     * The footer holds the checkbox and the hidden editor button, and the footer list fragment is
     * loaded into its selected_List container.
     */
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
        // Shows "selected/max", for example "2/9", and the title shows the position, for example
        // "1/2" for the first page.
        mCheckItemTextView?.text = _mActivity.getString(
            R.string.shipper_album_selector,
            "${mCheckItem.size}/$maxSelectedCount"
        )
        mToolbar?.text = _mActivity.getString(
            R.string.shipper_album_preview_title,
            "${currentIndex + 1}/${mCheckItem.size}"
        )
        mToolbar?.setOnClickListener(this)
        mCheckItemTextView?.setOnClickListener(this)
    }

    override fun getItemLayout(): Int {
        return R.layout.shipper_album_fragment_video_preview_item
    }

    /**
     * A horizontal paging layout that reports page selection and release to this fragment.
     */
    override fun getLayoutManager(): RecyclerView.LayoutManager {
        val manager = ViewPagerLayoutManager(_mActivity, RecyclerView.HORIZONTAL, false)
        manager.setOnViewPagerListener(this)
        return manager
    }

    override fun addItemDecoration(): RecyclerView.ItemDecoration {
        return GalleryDecoration().apply {
            // On each page change, sets currentIndex and syncs the checkbox and footer highlight
            // with that item's isChecked.
            setIndexIndicator { index, count ->
                mToolbar?.text = _mActivity.getString(
                    R.string.shipper_album_preview_title,
                    "${index + 1}/${count}"
                )
                currentIndex = index
                mCheckBox?.isChecked = mCheckItem[currentIndex].isChecked
                mPreviewFooterList.setCurrentIndexCheck(currentIndex, mCheckBox?.isChecked ?: false)
            }
        }
    }

    /**
     * Every bind builds a new looping data source played through JZMediaExo. The poster comes from
     * the local file or the network URL, depending on isFormLocal.
     */
    override fun convertItem(holder: RecyclerViewHolder?, item: AlbumFile) {
        val mVideoPlayer: AlbumVideoPlayer? = holder?.getView(R.id.mVideoFrame)
        val jzDataSource = JZDataSource(item.path)
        jzDataSource.isLocal = item.isFormLocal
        jzDataSource.looping = true
        mVideoPlayer?.setUp(jzDataSource, 0, JZMediaExo::class.java)
        if (item.isFormLocal) {
            mVideoPlayer?.posterImageView?.videoLocalUrl(item.path)
        } else {
            mVideoPlayer?.posterImageView?.netVideoUrl(item.path)
        }
    }

    /**
     * 计算已选择的文件列表
     */
    private fun computeCheckItemList(): MutableList<AlbumFile> {
        // 替换掉已编辑的项目
        mCheckItem.forEach {
            // This writes the edited path into the AlbumFile objects themselves, so every list
            // sharing them sees the change.
            if (!TextUtils.isEmpty(it.editorPath)) {
                it.path = it.editorPath
            }
        }
        return mutableListOf<AlbumFile>().apply {
            // If nothing was unchecked, all items are returned as they are. Otherwise only checked
            // ones are kept, so 4 items with the second unchecked give 3.
            if (unCheckItemCount > 0) {
                mCheckItem.forEach {
                    if (it.isChecked) {
                        add(it)
                    }
                }
            } else {
                addAll(mCheckItem)
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.editorImg -> {
            }
            R.id.mCheckBox -> {
                // Flips the stored flag and keeps unCheckItemCount in step with it.
                mCheckItem[currentIndex].isChecked = !mCheckItem[currentIndex].isChecked
                if (!mCheckItem[currentIndex].isChecked) {
                    unCheckItemCount++
                } else {
                    unCheckItemCount--
                }
                // With 4 items, 1 unchecked and a maximum of 9, the header shows "3/9".
                mCheckItemTextView?.text = _mActivity.getString(
                    R.string.shipper_album_selector,
                    "${mCheckItem.size - unCheckItemCount}/$maxSelectedCount"
                )
                // Reads the CheckBox, which has already toggled itself by the time onClick runs.
                mPreviewFooterList.setCurrentIndexCheck(currentIndex, mCheckBox?.isChecked ?: false)
            }
            R.id.mCheckItemTextView -> {
                // Confirming hands the filtered list to the caller, then asks the parent panel to
                // close.
                funBean?.successCallback?.onSuccess(computeCheckItemList())
                (parentFragment as? AlbumPanelNode)?.finish()
            }
            R.id.mToolbar -> {
                // The title acts as a back button.
                onBackPressedSupport()
            }
            else -> {
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mSuperBackPressedSupport = false
        enableLoadMore = false
        alwaysRefresh = false
        (parentFragment as? AlbumPanelNode)?.let { bean ->
            funBean = bean.functionBean
            maxSelectedCount = (funBean?.selectCount ?: maxSelectedCount)
            mCheckItem.addAll(funBean?.checkedFiles ?: emptyList())
            mData.addAll(mCheckItem)
            mPreviewFooterList.addData(mData)
        }
    }

    private val mCheckItem: MutableList<AlbumFile> = mutableListOf()
    override fun onFirstRequest() {

    }

    override fun onBackPressedSupport(): Boolean {
        // Returns early when the player consumes the back press, such as when leaving full screen,
        // so the selection is not written yet.
        if (Jzvd.backPress()) {
            return true
        }
        // Clearing is safe because computeCheckItemList reads mCheckItem, a separate list copied
        // in onCreate.
        funBean?.checkedFiles?.clear()
        funBean?.checkedFiles?.addAll(computeCheckItemList())
        mChangedListener?.invoke()
        return super.onBackPressedSupport()
    }

    override fun onInitComplete() {
        // Starts playback once the list has been set up.
        autoPlayVideo(currentIndex)
    }

    override fun listItemSize(): Int {
        return mData.size
    }

    override fun getListItem(position: Int): ListItem? {
        // Returns null when the page at that position has no bound view holder, for example when
        // it is off screen.
        val holder = mRecyclerView?.findViewHolderForAdapterPosition(position)
        if (holder is RecyclerViewHolder) {
            return holder.getView(
                R.id.mVideoFrame
            )
        }
        return null
    }

    override fun onNetRequest() {
    }

    override fun onPageRelease(isNext: Boolean, position: Int) {
        // Releases players only when the page being released is the current one.
        if (currentIndex == position) {
            Jzvd.releaseAllVideos()
        }
    }


    private var mScrollState = 0
    override fun onPageSelected(position: Int, isBottom: Boolean) {
        // Reselecting the same page does nothing, so playback is not restarted. Otherwise playback
        // starts before currentIndex moves to the new page.
        if (currentIndex == position) {
            return
        }
        autoPlayVideo(position)
        currentIndex = position
    }

}
