/*
 * Shows album folders as a vertical list with divider lines: each row has the first file's image
 * as a cover, the folder name, and a selector view marked on the row at selectedPos. The host
 * passes the folders and the selected index through the two-argument loadListData and registers an
 * AlbumFolderSelector. Taps on a row's selector view go through onItemChildClick to that listener
 * as the adapter position. Tapping does not change selectedPos here, so the highlight moves only
 * when the host reloads the list with a new index.
 */
package com.sellalia.shipper.assister.album.ui

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.sellalia.shipper.assister.R
import com.sellalia.shipper.assister.album.bean.AlbumFolder
import com.sellalia.shipper.assister.album.utils.setImageLocalUrl
import com.sellalia.shipper.assister.funs.shipper.adapter.RecyclerViewHolder
import com.sellalia.shipper.assister.funs.shipper.sole.SimpleListFragment

/**
 * 选择照片选择框
 */
class AlbumFolderFragment :
    SimpleListFragment<AlbumFolder>(),
    OnItemChildClickListener {

    /**
     * The row drawn as selected, compared against holder.layoutPosition in convertItem. It changes
     * only through loadListData(data, selectedPos).
     */
    private var selectedPos: Int = 0

    private var albumFolderSelector: AlbumFolderSelector?=null

    /**
     * Implemented by the host to receive the adapter position of the folder whose selector was
     * tapped.
     */
    interface AlbumFolderSelector {
        fun onSelector(position: Int)
    }

    companion object {
        @JvmStatic
        fun newInstance(): AlbumFolderFragment {
            val bundle = Bundle()
            val fragment = AlbumFolderFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onNetRequest() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        alwaysRefresh = false
        enableLoadMore = false
    }

    override fun addItemDecoration(): RecyclerView.ItemDecoration? {
        val decoration = DividerItemDecoration(_mActivity, RecyclerView.VERTICAL)
        decoration.setDrawable(
            ColorDrawable(
                ContextCompat.getColor(
                    _mActivity,
                    R.color.shipper_black_06
                )
            )
        )
        return decoration
    }

    override fun getItemLayout(): Int {
        return R.layout.shipper_album_folder_fragment_item_layout
    }

    override fun convertItem(holder: RecyclerViewHolder?, item: AlbumFolder) {
        // The cover comes from the first file, so a folder with a null or empty file list is
        // skipped before indexing into it.
        if (item.albumFiles.isNullOrEmpty()) {
            return
        }
        val path = item.albumFiles?.get(0)?.path
        holder?.setImageLocalUrl(R.id.albumFolderAvatar, path)?.setText(R.id.albumFolderName, item.name)
            ?.setViewSelect(R.id.albumFolderSelector, holder.layoutPosition == selectedPos)
    }

    override fun onInitView(savedInstanceState: Bundle?) {
        super.onInitView(savedInstanceState)
        mAdapter?.setOnItemChildClickListener(this)
        // Only child views registered here raise onItemChildClick, so the selector view is the one
        // tap target passed to the listener.
        mAdapter?.addChildClickViewIds(R.id.albumFolderSelector)
    }

    fun loadListData(data: Collection<AlbumFolder>, selectedPos: Int) {
        // Set before delegating, so rows bound while the new data loads are compared against the
        // new index.
        this.selectedPos=selectedPos
        loadListData(data)
    }


    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // Does nothing when no selector has been registered.
        albumFolderSelector?.onSelector(position)
    }

    fun setAlbumFolderSelector(listener: AlbumFolderSelector?) {
        albumFolderSelector = listener
    }
}
