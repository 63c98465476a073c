/*
 * A horizontal strip of three image slots where the user picks pictures from the album one at a
 * time and then uploads them. initView fills the adapter with maxPicCount null placeholders, so an
 * empty slot is a null item, and filled slots are counted by scanning for non-null items. Tapping
 * a slot opens the album picker through attachFragment; the chosen file replaces the tapped slot
 * if it holds one, or else goes into the first empty slot. mCurrentAlbumFiles tracks the files on
 * show so the same file is not added twice. uploadImg sends the filled slots' paths and passes the
 * caller either the full result list or an empty list.
 */
package com.sellalia.shipper.assister.extra.view_poss

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.DebouncingUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.sellalia.shipper.assister.R
import com.sellalia.shipper.assister.album.Album
import com.sellalia.shipper.assister.album.bean.AlbumFile
import com.sellalia.shipper.assister.album.utils.setImageLocalUrl
import com.sellalia.shipper.assister.funs.assem.possess.NeoPossessSlice
import com.sellalia.shipper.assister.funs.shipper.ShipperFragment
import com.sellalia.shipper.assister.funs.shipper.adapter.RecyclerQuickAdapter
import com.sellalia.shipper.assister.funs.shipper.adapter.RecyclerViewHolder
import com.sellalia.shipper.assister.particle.UploadImgUtil
import kotlin.math.abs

class MyIssueSendViewPanel(context: Context, mParentView: ViewGroup) : NeoPossessSlice(context, mParentView),
    OnItemChildClickListener {

    private var mAdapter: RecyclerQuickAdapter<AlbumFile>? = null
    private var mImageLs: RecyclerView? = null
    var attachFragment: ShipperFragment? = null
    /**
     * Files currently shown in the slots; add() returns false for a file already shown, and that
     * stops the same picture from filling two slots.
     */
    private val mCurrentAlbumFiles = mutableSetOf<AlbumFile>()

    /**
     * The adapter always holds maxPicCount items, so this is the number of empty slots: with two
     * of three slots filled, abs(2 - 3) = 1.
     */
    private fun currentAvailableCount(): Int {
        return abs(getImgSize() - maxPicCount())
    }

    /**
     * Returns the first empty placeholder slot in adapter order, or -1 when every slot holds a
     * file.
     */
    private fun nullIndex(): Int {
        val size = mAdapter?.itemCount ?: 0
        for (index in 0 until size) {
            val item = mAdapter?.getItem(index)
            if (item == null) {
                return index
            }
        }
        return -1
    }

    /**
     * Placeholders are added back after clearing because empty slots exist only as null items;
     * without them the strip would have no slots to tap.
     */
    fun clear() {
        mAdapter?.clears()
        mCurrentAlbumFiles.clear()
        for (index in 0 until maxPicCount()) {
            mAdapter?.addData(null)
        }
    }

    private fun onItemConvert(holder: RecyclerViewHolder?, item: AlbumFile?) {
        // A null placeholder keeps its slot but hides mPic.
        holder?.setJsVisible(R.id.mPic, item != null)?.setImageLocalUrl(R.id.mPic, item?.path)
    }

    private fun maxPicCount(): Int {
        return 3
    }

    fun getImgSize(): Int {
        return (0 until (mAdapter?.itemCount ?: 0)).count { mAdapter?.getItem(it) != null }
    }

    override fun getLayoutId(): Int {
        return R.layout.shipper_chanel_my_issue_send_view_holder
    }

    override fun initView() {
        mImageLs = getMContentView()?.findViewById(R.id.mImageLs)
        mImageLs?.layoutManager = LinearLayoutManager(getMContext(), RecyclerView.HORIZONTAL, false)
        mImageLs?.setHasFixedSize(true)
        mAdapter = object : RecyclerQuickAdapter<AlbumFile>(R.layout.shipper_chanel_my_issue_send_fragment_item_album) {
            override fun convert(holder: RecyclerViewHolder?, item: AlbumFile?) {
                super.convert(holder, item)
                onItemConvert(holder, item)
            }
        }
        for (index in 0 until maxPicCount()) {
            mAdapter?.addData(null)
        }
        mImageLs?.adapter = mAdapter
        mAdapter?.addChildClickViewIds(R.id.mDelete, R.id.my_send_issue_pic)
        mAdapter?.setOnItemChildClickListener(this)
    }

    override fun layoutParams(): FrameLayout.LayoutParams {
        return super.layoutParams().apply {
            width = ViewGroup.LayoutParams.MATCH_PARENT
            height = ViewGroup.LayoutParams.WRAP_CONTENT
        }
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        when (view.id) {
            R.id.my_send_issue_pic -> {
                if (!DebouncingUtils.isValid(view)) {
                    return
                }
                // When no slot is empty the picker is not opened, even if the tapped slot holds a
                // file.
                if (currentAvailableCount() <= 0) {
                    return
                }
                // The picker returns at most one file per opening; attachFragment must be set
                // before any tap, since it is passed to execute.
                Album.getInstance().multipleImageAlbum(false)
                    .setMaxSelectCount(1)
                    .onSuccess { albumFiles ->
                        albumFiles?.forEach {
                            if (mCurrentAlbumFiles.add(it)) {
                                // When the tapped slot holds a file, that file is replaced and
                                // dropped from the set so it can be picked again. When the tapped
                                // slot is empty, the new file goes to the first empty index, which
                                // may lie left of the tap, so files stay packed from the start.
                                if (mAdapter?.getItem(position) != null) {
                                    mCurrentAlbumFiles.remove(mAdapter?.getItem(position))
                                    mAdapter?.setData(position, it)
                                } else {
                                    val nullIndex = nullIndex()
                                    if (nullIndex >= 0) {
                                        mAdapter?.setData(nullIndex, it)
                                    } else {
                                        mAdapter?.setData(position, it)
                                    }
                                }

                            }
                        }
                    }
                    .execute(attachFragment)
            }
        }
    }


    fun uploadImg(res: (List<String>) -> Unit) {
        val uploadImg = mutableListOf<String>()
        (0 until (mAdapter?.itemCount ?: 0)).forEach {
            var item = mAdapter?.getItem(it)
            if (item != null) {
                val path = item.path
                // Paths follow slot order, and a file with a null path is sent as an empty string
                // so the list stays the same length as the filled slots.
                uploadImg.add(path ?: "")
            }
        }
        UploadImgUtil.instance.onUploadImg(
            getMContext(),
            uploadImg,
            attachFragment?.lifecycleScope
        ) {
            // The result is all-or-nothing: if fewer results come back than paths were sent, the
            // caller gets an empty list, so two results for three paths gives emptyList().
            if (it.size >= uploadImg.size) {
                res(it)
            } else {
                res(emptyList())
            }
        }


    }
}
