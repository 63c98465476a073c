/*
 * A footer panel with a horizontal strip of 20 image slots that the user fills from the album,
 * then uploads together. initView seeds the adapter with null placeholders, and null means an
 * empty slot. onItemChildClick opens a one-image picker and puts the pick into the clicked slot,
 * or into the first empty slot. mCurrentAlbumFiles keeps the same file from being placed twice,
 * and mCallback fires after each pick. imgSize counts filled slots, uploadImg sends their paths,
 * and clear resets the strip to empty slots. attachFragment hosts the picker and gives the upload
 * its scope.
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

class ChargeFragmentFooterViewPanel(context: Context, mParentView: ViewGroup) :
    NeoPossessSlice(
        context,
        mParentView
    ), OnItemChildClickListener {

    var attachFragment: ShipperFragment? = null

    private var mImageLs: RecyclerView? = null
    private var mAdapter: RecyclerQuickAdapter<AlbumFile?>? = null
    /**
     * Files placed in slots. The set uses AlbumFile equality to reject a file that is already
     * placed.
     */
    private val mCurrentAlbumFiles = mutableSetOf<AlbumFile>()

    /**
     * Number of slots. maxPicCount returns it, and both initView and clear create this many
     * placeholders.
     */
    private val maxPicItem = 20

    var mCallback: (() -> Unit)? = null

    private fun currentAvailableCount(): Int {
        // Gives the number of empty slots. With 3 slots filled, abs(3 - 20) gives 17.
        return abs(imgSize - maxPicCount())
    }

    /**
     * Gives the index of the first null placeholder, or -1 when every slot holds a file.
     */
    private fun nullIndex(): Int {
        for (i in 0 until (mAdapter?.itemCount ?: 0)) {
            if (mAdapter?.getItem(i) == null) {
                return i
            }
        }
        return -1
    }

    /**
     * Hides the picture for an empty slot and binds the file's local path otherwise. A null holder
     * returns before anything is bound.
     */
    private fun onItemConvert(holder: RecyclerViewHolder?, item: AlbumFile?) {
        val itemView = holder
            ?.setJsVisible(
                R.id.mPic,
                item != null
            )
        (itemView ?: return).setImageLocalUrl(
            R.id.mPic,
            item?.path
        )
    }

    private fun maxPicCount(): Int {
        return maxPicItem
    }

    override fun getLayoutId(): Int = R.layout.shipper_chanel_charge_fragment_footer_view_holder

    override fun initView() {
        mImageLs = mContentView?.findViewById(R.id.mImageLs)
        mImageLs?.layoutManager = LinearLayoutManager(
            mContext,
            RecyclerView.HORIZONTAL,
            false
        )
        mImageLs?.setHasFixedSize(true)
        mAdapter =
            object :
                RecyclerQuickAdapter<AlbumFile?>(R.layout.shipper_chanel_charge_fragment_money_type_albun) {
                override fun convert(holder: RecyclerViewHolder, item: AlbumFile?) {
                    super.convert(
                        holder,
                        item
                    )
                    onItemConvert(
                        holder = holder, item = item
                    )
                }
            }
        // Fill every slot with an empty placeholder
        for (i in 0 until maxPicCount()) {
            mAdapter?.addData(
                null as AlbumFile?
            )
        }
        mImageLs?.adapter = mAdapter
        // Taps on these two child views are routed to onItemChildClick.
        mAdapter?.addChildClickViewIds(
            R.id.mDelete,
            R.id.my_send_issue_pic
        )
        mAdapter?.setOnItemChildClickListener(this)
    }

    /**
     * Stretches the panel to the parent's width and keeps the other parameters from the
     * superclass.
     */
    override fun layoutParams(): FrameLayout.LayoutParams {
        return super.layoutParams().apply {
            width = FrameLayout.LayoutParams.MATCH_PARENT
        }
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        when (view.id) {
            R.id.mDelete -> {
            }
            R.id.my_send_issue_pic -> {
                // Quick repeat taps on the same view are ignored.
                if (!DebouncingUtils.isValid(
                        view
                    )
                ) return
                val currentAvailableCount = currentAvailableCount()
                // When all 20 slots are filled, the count is 0 and the tap does nothing, even on a
                // filled slot.
                if (currentAvailableCount <= 0) return
                Album.getInstance()
                    .multipleImageAlbum(false)
                    .setMaxSelectCount(1)
                    .onSuccess { ls ->
                        ls?.forEach { f ->
                            if (mCurrentAlbumFiles.add(f)) {
                                // Only a file that was not already placed reaches this point, and
                                // add has already recorded it.
                                val targetItem = mAdapter?.getItem(position)
                                if (targetItem != null) {
                                    // Replace the picture already in the clicked slot
                                    mCurrentAlbumFiles.remove(targetItem)
                                    mAdapter?.setData(
                                        position,
                                        f
                                    )
                                } else {
                                    // Put the picture into the first empty slot
                                    val targetPosition = nullIndex()
                                    // Example: slots 0 and 1 are filled and the user taps empty
                                    // slot 5. nullIndex returns 2, so the pick lands in slot 2,
                                    // not in slot 5.
                                    if (targetPosition < 0) {
                                        mAdapter?.setData(
                                            position,
                                            f
                                        )
                                    } else {
                                        mAdapter?.setData(
                                            targetPosition,
                                            f
                                        )
                                    }
                                }
                            }
                        }
                        // Fires after every successful pick, even when the picked file was already
                        // placed and nothing changed.
                        mCallback?.invoke()
                    }
                    .execute(attachFragment)
            }
            else -> {
            }
        }
    }

    /**
     * Counts non-null slots by scanning the adapter on each read. Before initView creates the
     * adapter, the count is 0.
     */
    val imgSize
        get() = kotlin.run {
            var sum = 0
            for (i in 0 until (mAdapter?.itemCount ?: 0)) {
                if (mAdapter?.getItem(i) != null) {
                    sum++
                }
            }
            sum
        }

    /**
     * Uploads the paths of filled slots in slot order. res gets every returned path, or an empty
     * list when fewer came back than were sent. For example, 3 paths sent and 2 returned gives
     * emptyList(). With no filled slots, ls is empty, the upload is still called, and any result
     * passes the size check.
     */
    fun uploadImg(res: (List<String>) -> Unit) {
        val ls = mutableListOf<String>()
        for (i in 0 until (mAdapter?.itemCount ?: 0)) {
            mAdapter?.getItem(i)?.apply {
                // A file with a null path adds an empty string, so ls keeps one entry per filled
                // slot.
                ls.add(path ?: "")
            }
        }
        UploadImgUtil.instance.onUploadImg(mContext, ls, attachFragment?.lifecycleScope) {
            if (it.size >= ls.size) {
                res.invoke(it)
            } else {
                res.invoke(emptyList())
            }
        }
    }

    /**
     * Empties every slot and forgets the placed files.
     */
    fun clear() {
        // Re-adding the 20 null placeholders after clears restores the empty slots that nullIndex
        // and currentAvailableCount rely on.
        mAdapter?.clears()
        // Forgetting the placed files lets the same pictures be picked again.
        mCurrentAlbumFiles.clear()
        for (i in 0 until maxPicCount()) {
            mAdapter?.addData(
                null as AlbumFile?
            )
        }
    }

    companion object {
        private const val TAG = "ChargeFragmentFooterVie"
    }
}
