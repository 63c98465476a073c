/*
 * Shows local media as a four-column grid that the user picks files from, up to a limit, and hands
 * the picks back to the parent panel. Settings come from the parent AlbumPanelNode's FunctionBean:
 * media type, select limit, camera header and success callback. MediaSuspendingTask loads the
 * folders, and reloadData shows one folder, chosen by currentFolder, in the grid. Each check
 * toggle updates mCheckItem and copies it into funBean.checkedFiles, which the preview screens and
 * the rescan receiver read back. Toolbar, confirm and preview counters live in fixed header and
 * footer views, so they must be built before presentData runs.
 */
package com.sellalia.shipper.assister.album.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.format.Formatter
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.SizeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.sellalia.shipper.assister.R
import com.sellalia.shipper.assister.album.bean.AlbumFile
import com.sellalia.shipper.assister.album.bean.AlbumFolder
import com.sellalia.shipper.assister.album.bean.FunctionBean
import com.sellalia.shipper.assister.album.constant.FILE_SCAN
import com.sellalia.shipper.assister.album.global.AlbumAppGlobals
import com.sellalia.shipper.assister.album.interfaces.AlbumPanelNode
import com.sellalia.shipper.assister.album.media_reader.task.MediaSuspendingTask
import com.sellalia.shipper.assister.album.utils.localUrl
import com.sellalia.shipper.assister.album.utils.setImageLocalUrl
import com.sellalia.shipper.assister.album.utils.setVideoLocalUrl
import com.sellalia.shipper.assister.album.view.AlbumFolderLayout
import com.sellalia.shipper.assister.funs.assem.loading_layout.LoadingLayout
import com.sellalia.shipper.assister.funs.particle.decoration.GridSpacingItemDecoration
import com.sellalia.shipper.assister.funs.shipper.adapter.RecyclerViewHolder
import com.sellalia.shipper.assister.funs.shipper.sole.SimpleListFragment

/**
 * Grid fragment that also acts as the selector callback for the embedded AlbumFolderFragment
 * popup, which reports the picked folder index through onSelector.
 */
class AlbumFragment :
    SimpleListFragment<AlbumFile>(),
    OnItemChildClickListener, View.OnClickListener,
    AlbumFolderFragment.AlbumFolderSelector {

    companion object {
        private const val TAG = "AlbumFragment"
        private const val TAG_ID = 1000

        @JvmStatic
        fun newInstance(): AlbumFragment {
            val args = Bundle()
            val fragment = AlbumFragment()
            fragment.arguments = args
            return fragment
        }

    }

    /**
     * Set only in onCreate, and only when the parent is an AlbumPanelNode; while it is null the
     * media type, camera header and callbacks fall back to their defaults.
     */
    private var funBean: FunctionBean? = null
    private var albumFolderMask: AlbumFolderLayout? = null
    private var albumFolderName: TextView? = null
    private var albumFolderAvatar: ImageView? = null
    private var mToolbar: TextView? = null
    private var mPreViewTextView: TextView? = null
    private var mCheckItemTextView: TextView? = null
    /**
     * Index into mAlbumFolderData of the folder shown in the grid.
     */
    private var currentFolder: Int = 0     //选择的文件夹
    private val mAlbumFolderData: MutableList<AlbumFolder> = ArrayList()

    /**
     * 列表分列数
     */
    private val spanCount = 4

    /**
     * A set, so one file can't be counted twice; it keeps no order, so checkedFiles and the
     * success callback get files in hash order, not in tap order.
     */
    private val mCheckItem: HashSet<AlbumFile> = HashSet() //选中的Media
    private val albumFolderFragment = AlbumFolderFragment.newInstance()
    /**
     * Stays 1 unless the bean supplies a non-null selectCount.
     */
    private var maxSelectedCount: Int = 1

    /**
     * Views are built before presentData so the counter texts it sets already exist.
     */
    override fun onInitView(savedInstanceState: Bundle?) {
        super.onInitView(savedInstanceState)
        // Keeps the camera header visible when the folder has no files.
        mAdapter?.headerWithEmptyEnable = true
        initRootHeader()
        initRootFooter()
        initCenter()
        presentData()
    }

    /**
     * The loading state is cleared in loadMedia's callback once the folders arrive.
     */
    override fun onNetRequest() {
        mLoading?.showLoading()
        loadMedia()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Paired with the unregister in onDestroy; the receiver lives for the whole fragment, not
        // just while it is visible.
        _mActivity.registerReceiver(mFileReScan, IntentFilter(FILE_SCAN))
        albumFolderFragment.setAlbumFolderSelector(this)
        enableLoadMore = false
        alwaysRefresh = false
        (parentFragment as? AlbumPanelNode)?.let {
            funBean = it.getFunctionBean()
            maxSelectedCount = funBean?.selectCount ?: maxSelectedCount
        }
    }

    /**
     * Empty text follows mediaType: "image" and "video" get their own text, and any other value
     * gets the general media text.
     */
    override fun preEmptyView() {
        // 设置empty提示
        listEmptyView?.findViewById<LoadingLayout>(R.id.mStateLayout)
            ?.apply {
                setMEmptyText(
                    when (funBean?.mediaType) {
                        "image" -> AlbumAppGlobals.getContext().getString(R.string.shipper_album_no_img)
                        "video" -> AlbumAppGlobals.getContext().getString(R.string.shipper_album_no_video)
                        else -> AlbumAppGlobals.getContext().getString(R.string.shipper_album_no_media)
                    }
                )
            }?.showEmpty()
    }

    /**
     * Four columns with 2dp gaps, matching spanCount in getLayoutManager.
     */
    override fun addItemDecoration(): RecyclerView.ItemDecoration =
        GridSpacingItemDecoration(spanCount, SizeUtils.dp2px(2f), true)

    override fun addHeaderAndFooterInList() {
        super.addHeaderAndFooterInList()
        initListHeader()
    }


    /**
     * Videos and images use different thumbnail loaders; both show the size formatted by the
     * platform, such as "1.2 MB", and drive the selected overlay and check mark from
     * item.isChecked.
     */
    override fun convertItem(holder: RecyclerViewHolder?, item: AlbumFile) {
        if (item.mediaType == AlbumFile.TYPE_VIDEO) {
            holder?.setVideoLocalUrl(R.id.bg_cover, item.path)
                ?.setText(
                    R.id.mSizeTv, Formatter.formatFileSize(
                        AlbumAppGlobals.getContext(),
                        item.size
                    )
                )
                ?.setViewVisible(R.id.selectedCover, item.isChecked)
                ?.setViewSelect(R.id.albumChecked, item.isChecked)
        } else {
            holder?.setImageLocalUrl(R.id.bg_cover, item.path)
                ?.setText(
                    R.id.mSizeTv, Formatter.formatFileSize(
                        AlbumAppGlobals.getContext(),
                        item.size
                    )
                )
                ?.setViewVisible(R.id.selectedCover, item.isChecked)
                ?.setViewSelect(R.id.albumChecked, item.isChecked)
        }
    }

    override fun getItemLayout(): Int = R.layout.shipper_album_fragment_item

    override fun getLayoutManager(): RecyclerView.LayoutManager = GridLayoutManager(_mActivity, spanCount)

    /**
     * Only the check mark is handled. At the limit an unchecked item is refused, but a checked one
     * can still be unchecked; with a limit of 3 and 3 checked, tapping a fourth shows the toast
     * and changes nothing.
     */
    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        if (view.id == R.id.albumChecked) {
            val item = mAdapter?.getItem(position)
            if (mCheckItem.size >= maxSelectedCount && item != null && !item.isChecked) {
                Toast.makeText(_mActivity, "最多选$maxSelectedCount", Toast.LENGTH_SHORT).show()
                return
            }
            item?.isChecked = !(item?.isChecked ?: false)
            if (item?.isChecked == true) {
                mCheckItem.add(item)
            } else {
                item?.let { mCheckItem.remove(it) }
            }
            // Rewrites the shared list from the set so the preview screens and the rescan receiver
            // see the same selection.
            funBean?.checkedFiles?.clear()
            funBean?.checkedFiles?.addAll(mCheckItem)
            presentData()
            // 列表头部占用的位置需要计入
            val itemPosition = position + (mAdapter?.headerLayoutCount ?: 0)
            mAdapter?.notifyItemChanged(
                itemPosition
            )
            return
        }
    }

    /**
     * With 2 of 9 selected, the confirm text gets "2/9" and the preview text gets "2"; both
     * buttons are disabled at zero.
     */
    private fun presentData() {
        mCheckItemTextView?.text =
            _mActivity.getString(R.string.shipper_album_selector, "${mCheckItem.size}/${maxSelectedCount}")
        mCheckItemTextView?.isEnabled = mCheckItem.size > 0
        mPreViewTextView?.text = _mActivity.getString(R.string.shipper_album_selector_preview, mCheckItem.size.toString())
        mPreViewTextView?.isEnabled = mCheckItem.size > 0
    }


    override fun onDestroy() {
        super.onDestroy()
        _mActivity.unregisterReceiver(mFileReScan)
    }

    /**
     * Always consumes back: an open folder popup is closed first, otherwise the parent panel
     * handles back.
     */
    override fun onBackPressedSupport(): Boolean {
        val parent = parentFragment
        if (albumFolderMask != null && albumFolderMask?.isPopupShowing() == true)
            albumFolderMask?.toggle()
        else if (parent is AlbumPanelNode) {
            parent.onBackPressed()
        }
        return true
    }

    /**
     * Old headers are removed before the camera header is added, so a repeated call doesn't stack
     * copies.
     */
    private fun initListHeader() {
        mAdapter?.addChildClickViewIds(R.id.albumChecked)
        mAdapter?.setOnItemChildClickListener(this)
        val isUseCamera = funBean?.isUseCamera ?: false
        if (isUseCamera) { // 判断是否使用相机
            val headView = LayoutInflater.from(_mActivity).inflate(
                R.layout.shipper_album_fragment_list_header,
                getView() as ViewGroup,
                false
            )
            mAdapter?.removeAllHeaderView()
            mAdapter?.addHeaderView(
                headView
            )
            headView.findViewById<ImageView>(R.id.mCameraCover).apply {
                setOnClickListener(this@AlbumFragment)
                setImageResource(R.drawable.shipper_album_camera_icon)
            }
        }
    }

    /**
     * Runs on lifecycleScope, so a pending load is cancelled with the fragment's lifecycle.
     */
    private fun loadMedia() {
        MediaSuspendingTask.instance
            .getMediaList(lifecycleScope, funBean) { data: Collection<AlbumFolder> ->
                mLoading?.showContent()
                reloadData(data)
            }
    }

    private fun reloadData(data: Collection<AlbumFolder>) {
        mAlbumFolderData.clear()
        mAlbumFolderData.addAll(data)
        // A rescan that lists fewer folders goes back to the first; with none, an empty folder
        // stands in so the empty branch below runs.
        if (currentFolder >= mAlbumFolderData.size) currentFolder = 0
        val folder: AlbumFolder = mAlbumFolderData.getOrElse(currentFolder) { AlbumFolder() }
        loadListData(folder.albumFiles)
        // An empty folder passes "#" to the avatar loader in place of a first file path.
        val logo = if (folder.albumFiles.isNotEmpty()) folder.albumFiles[0].path else "#"
        albumFolderAvatar?.localUrl(logo)
        albumFolderName?.text = folder.name
        Log.d(TAG, "reloadData:${mAlbumFolderData.size}")
        // Footer, folder panel and confirm button are hidden when there are zero or one folders;
        // with two or more their visibility is left as it is.
        if (mAlbumFolderData.isEmpty()) {
            footerFixed?.visibility = View.GONE
            mContent?.visibility = View.GONE
            mCheckItemTextView?.visibility = View.GONE
        } else {
            if (mAlbumFolderData.size > 1) {
            } else {
                footerFixed?.visibility = View.GONE
                mContent?.visibility = View.GONE
                mCheckItemTextView?.visibility = View.GONE
            }
        }
    }

    /**
     * A rescan broadcast doesn't reload the grid here; it clears isLoaded and restores the
     * selection from checkedFiles, so picks made elsewhere are kept.
     */
    private val mFileReScan: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            Log.d(TAG, "onReceive: ")
            when (intent?.action) {
                FILE_SCAN -> {
                    isLoaded = false
                    mCheckItem.clear()
                    mCheckItem.addAll(funBean?.checkedFiles?: emptyList())
                    presentData()
                }
            }
        }
    }


    /**
     * Title follows mediaType: "all", "image" and "video" each get their own text, and anything
     * else the generic file text.
     */
    private fun initRootHeader() {
        headerFixed?.removeAllViews()
        addFixedHeader(R.layout.shipper_album_fragment_root_header)
        mToolbar = headerFixed?.findViewById<TextView>(R.id.mToolbar)?.apply {
                text = when(funBean?.mediaType){
                    "all" -> AlbumAppGlobals.getContext()
                        .getString(R.string.shipper_album_media)
                    "image" -> AlbumAppGlobals.getContext()
                        .getString(R.string.shipper_album_pic)
                    "video" -> AlbumAppGlobals.getContext()
                        .getString(R.string.shipper_album_video)
                    else -> AlbumAppGlobals.getContext()
                        .getString(R.string.shipper_album_file)
                }
            }
        mToolbar?.setOnClickListener { onBackPressedSupport() }
        mCheckItemTextView = headerFixed?.findViewById(R.id.mCheckItemTextView)
        mCheckItemTextView?.setOnClickListener {
            // Hands the callback a list copy of the set, then closes the whole panel, whether or
            // not a callback is set.
            funBean?.successCallback?.onSuccess(mCheckItem.toTypedArray().toList())
            (parentFragment as? AlbumPanelNode)?.finish()
        }

    }

    /**
     * Hosts the folder popup; while it is open, pull-to-refresh is disabled and the folder name
     * shows as selected.
     */
    private fun initCenter() {
        mContent?.removeAllViews()
        mContent?.visibility = View.VISIBLE
        addFixedContent(R.layout.shipper_album_fragment_folder_panel)
        albumFolderMask = mContent?.findViewById(R.id.albumFolderMask)
        albumFolderMask?.apply {
            setToggleListener {
                mSwipeRefreshLayout?.isEnabled = !isPopupShowing()
                albumFolderName?.isSelected = isPopupShowing()
            }
        }
        // Falls back to container id 0 when the popup view wasn't found.
        loadRootFragment(albumFolderMask?.albumFolderPopupMenuViews?.id ?: 0, albumFolderFragment)
    }


    /**
     * Wires the footer: folder picker button, folder avatar and name, and the preview button.
     */
    private fun initRootFooter() {
        footerFixed?.removeAllViews()
        addFixedFoot(R.layout.shipper_album_fragment_root_footer)
        mPreViewTextView = footerFixed?.findViewById(R.id.mPreViewTextView)
        albumFolderAvatar = footerFixed?.findViewById(R.id.albumFolderAvatar)
        albumFolderName = footerFixed?.findViewById(R.id.albumFolderName)
        footerFixed?.findViewById<View>(R.id.albumFolderLayout)?.setOnClickListener(this)
        mPreViewTextView?.setOnClickListener {
            if (mCheckItem.isEmpty())
                return@setOnClickListener
            // Only "image" opens the image preview; every other media type, "all" included, opens
            // the video preview.
            if (funBean?.mediaType == "image") {
                val preview = AlbumPreviewFragment.newInstance()
                preview.setCurrentIndex(0)
                // After the preview edits checkedFiles, the set is rebuilt from it and every cell
                // is redrawn, since any item may have changed.
                preview.mChangedListener = {
                    mCheckItem.clear()
                    mCheckItem.addAll(funBean?.checkedFiles?: emptyList())
                    mAdapter?.notifyDataSetChanged()
                    presentData()
                 }
                supportDelegate.start(preview)
            }else {
                val preview = AlbumVideoPreviewFragment.newInstance()
                preview.setCurrentIndex(0)
                preview.mChangedListener = {
                    mCheckItem.clear()
                    mCheckItem.addAll(funBean?.checkedFiles?: emptyList())
                    mAdapter?.notifyDataSetChanged()
                    presentData()
                }
                supportDelegate.start(preview)
            }
        }
    }

    /**
     * Gives the folder list a copy, so later reloads of mAlbumFolderData don't change the list the
     * popup is showing.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.albumFolderLayout -> {
                albumFolderMask?.toggle()
                val args = ArrayList<AlbumFolder>()
                args.addAll(mAlbumFolderData)
                albumFolderFragment.loadListData(args, currentFolder)
            }
        }
    }


    /**
     * Picking the folder already shown returns without closing the popup. Otherwise the grid
     * reloads and the popup closes; mCheckItem is not cleared, so picks made in other folders
     * still count toward the limit.
     */
    override fun onSelector(position: Int) {
        if (currentFolder == position) {
            return
        }
        currentFolder = position
        val args = ArrayList<AlbumFolder>()
        args.addAll(mAlbumFolderData)
        this@AlbumFragment.reloadData(args)
        albumFolderMask?.toggle()
    }
}
