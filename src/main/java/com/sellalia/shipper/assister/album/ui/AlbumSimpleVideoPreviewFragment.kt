/*
 * Shows a fixed list of videos from a FunctionVideoBean as horizontally paged items, each with its
 * own player, and plays the page in view. setFunctionBean fills mCheckItem and mData, which the
 * adapter, the header title and listItemSize read, so it runs before the view is built. The
 * ViewPagerLayoutManager reports page selection and release back to this fragment, which starts a
 * player and tracks currentIndex. The GalleryDecoration callback also moves currentIndex and
 * rewrites the "n/count" title. Playback goes through Jzvd's static state and is released on
 * pause, on page release, and when a playing item is detached.
 */
package com.sellalia.shipper.assister.album.ui

import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.example.qiwan.video_player.jzvd.JZDataSource
import com.example.qiwan.video_player.jzvd.Jzvd
import com.example.qiwan.video_player.jzvd.JzvdStd
import com.sellalia.shipper.assister.R
import com.sellalia.shipper.assister.album.bean.AlbumFile
import com.sellalia.shipper.assister.album.bean.FunctionBean
import com.sellalia.shipper.assister.album.bean.FunctionVideoBean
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

import me.yokeyword.fragmentation.anim.DefaultVerticalAnimator
import me.yokeyword.fragmentation.anim.FragmentAnimator

class AlbumSimpleVideoPreviewFragment :
    SimpleListFragment<AlbumFile>(), View.OnClickListener, ItemsProvider, OnViewPagerListener {

    private var mCheckItemTextView: TextView? = null
    private var mToolbar: TextView? = null

    /**
     * Zero-based index of the current page; the title shows it plus one.
     */
    private var currentIndex: Int = 0

    private var maxSelectedCount : Int = 1
    /**
     * Videos handed in through setFunctionBean; its size is the title's first total.
     */
    private val mCheckItem: MutableList<AlbumFile> = mutableListOf()

    private var functionBean: FunctionBean? = null

    private var mScrollState: Int = 0

    override fun onFirstRequest() {
    }

    override fun onNetRequest() {
    }

    /**
     * Binds one page: a looping data source from the file path, with the poster loader picked by
     * isFormLocal.
     */
    override fun convertItem(holder: RecyclerViewHolder?, item: AlbumFile) {
        val jzvdStd = holder?.getView<AlbumVideoPlayer>(R.id.mVideoFrame)
        val dataSource = JZDataSource(
            item.path
        )
        dataSource.isLocal = item.isFormLocal
        dataSource.looping = true
        // JZMediaExo is passed as the media engine class the player creates for this source.
        jzvdStd?.setUp(dataSource, 0, JZMediaExo::class.java)
        if(item.isFormLocal) {
            jzvdStd?.posterImageView?.videoLocalUrl(item.path)
        } else {
            jzvdStd?.posterImageView?.netVideoUrl(item.path)
        }
    }

    override fun getLayoutManager(): RecyclerView.LayoutManager {
        // Registering this fragment is what makes onPageSelected and onPageRelease fire.
        val viewPagerLayoutManager = ViewPagerLayoutManager(_mActivity, RecyclerView.HORIZONTAL, false)
        viewPagerLayoutManager.setOnViewPagerListener(this)
        return viewPagerLayoutManager
    }


    override fun getItemLayout(): Int {
        return R.layout.shipper_album_fragment_video_preview_item
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This is a static Jzvd setting, so it applies to every Jzvd player, not only this screen.
        Jzvd.setVideoImageDisplayType(Jzvd.VIDEO_IMAGE_DISPLAY_TYPE_ORIGINAL)
        mSuperBackPressedSupport = false
        // The list comes only from setFunctionBean, so loading more and refreshing are turned off.
        enableLoadMore = false
        alwaysRefresh = false
    }

    override fun onInitView(savedInstanceState: Bundle?) {
        super.onInitView(savedInstanceState)
        addBagLayout(R.layout.shipper_main_cs_bg_layout)
        mSwipeRefreshLayout?.isEnabled = false
        initHeaderView()
        // Starts on currentIndex, which is 0 unless it was changed before the view was built.
        mRecyclerView?.scrollToPosition(currentIndex)
        mRecyclerView?.addOnChildAttachStateChangeListener(object : RecyclerView.OnChildAttachStateChangeListener {
            override fun onChildViewAttachedToWindow(view: View) {}

            // Releases playback when the detached item holds the playing, non-fullscreen video
            override fun onChildViewDetachedFromWindow(view: View) {
                val jzvdStd: JzvdStd? = view.findViewById<AlbumVideoPlayer>(R.id.mVideoFrame)
                val currentJzvd = Jzvd.CURRENT_JZVD
                // A match means the detached item owns the global current player; a fullscreen
                // player is left running even when its list item scrolls away.
                if (jzvdStd != null && currentJzvd != null && jzvdStd.jzDataSource != null
                    && jzvdStd.jzDataSource.containsTheUrl(currentJzvd.jzDataSource.currentUrl)
                    && currentJzvd.screen != Jzvd.SCREEN_FULLSCREEN
                ) {
                    Jzvd.releaseAllVideos()
                }
            }
        })
    }

    /**
     * Starts the player in child 0 of the RecyclerView, the page the pager layout shows; position
     * is not read.
     */
    private fun autoPlayVideo(position: Int) {
        if(mRecyclerView != null) {
            val childAt = mRecyclerView?.getChildAt(0)
            childAt?.findViewById<AlbumVideoPlayer>(R.id.mVideoFrame)?.startVideoAfterPreloading()
        }
    }

    private fun initHeaderView() {
        addFixedHeader(R.layout.shipper_album_fragment_preview_header)

        mCheckItemTextView = headerFixed?.findViewById(R.id.mCheckItemTextView)
        mToolbar = headerFixed?.findViewById(R.id.mToolbar)

        mCheckItemTextView?.visibility = View.GONE
        // With 3 videos and currentIndex 0, the title is formatted with "1/3".
        mToolbar?.text = _mActivity.getString(R.string.shipper_album_preview_title, "${currentIndex + 1}/${mCheckItem.size}")

        mToolbar?.setOnClickListener(this)
        mCheckItemTextView?.setOnClickListener(this)
    }

    override fun onPause() {
        super.onPause()
        Jzvd.releaseAllVideos()
    }

    override fun onCreateFragmentAnimator(): FragmentAnimator {
        return DefaultVerticalAnimator()
    }

    override fun getListItem(position: Int): ListItem? {
        // Null when that adapter position has no bound holder, for example when it is not laid
        // out.
        val viewHolder = mRecyclerView?.findViewHolderForAdapterPosition(position)
        return if (viewHolder is RecyclerViewHolder) {
            val jzvdStd = viewHolder.getView<AlbumVideoPlayer>(R.id.mVideoFrame)
            jzvdStd as ListItem
        } else null
    }

    override fun listItemSize(): Int {
        // Counts mData, so duplicates added by setFunctionBean are counted too.
        return mData.size
    }

    override fun addItemDecoration(): RecyclerView.ItemDecoration? {
        return GalleryDecoration().apply {
            // For index 2 of 5 this shows "3/5" and sets currentIndex to 2.
            this.setIndexIndicator { index, count ->
                mToolbar?.text = _mActivity.getString(R.string.shipper_album_preview_title, "${index+1}/${count}")
                currentIndex = index
            }
        }
    }

    override fun onBackPressedSupport(): Boolean {
        // If Jzvd consumes the back press, the fragment stays open; otherwise normal back handling
        // runs.
        return if (Jzvd.backPress()) {
            true
        } else {
            return super.onBackPressedSupport()
        }
    }

    override fun onClick(v: View?) {
        when(v?.id) {
            // Tapping the title bar acts as a back press.
            R.id.mToolbar -> {
                onBackPressedSupport()
            }
        }
    }

    fun setFunctionBean(functionBean: FunctionVideoBean?) {
        // A null bean adds nothing and keeps the previous maxSelectedCount.
        this.functionBean = functionBean
        maxSelectedCount = functionBean?.videoList?.size ?: maxSelectedCount
        // Items are appended, so a second call duplicates them in both lists.
        mCheckItem.addAll(functionBean?.videoList ?: emptyList())
        mData.addAll(mCheckItem)
    }

    override fun onInitComplete() {
        // Starts the first page once the list has finished its initial setup.
        autoPlayVideo(currentIndex)
    }

    override fun onPageRelease(isNext: Boolean, position: Int) {
        // Only the page that was current releases playback, so a neighbour's release does not stop
        // the video in view.
        if(currentIndex == position) {
            Jzvd.releaseAllVideos()
        }
    }

    override fun onPageSelected(position: Int, isBottom: Boolean) {
        // A repeated selection of the current page is ignored, so a playing video is not
        // restarted.
        if(currentIndex == position) { return }
        autoPlayVideo(position)
        currentIndex = position
    }

}
