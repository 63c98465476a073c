/*
 * Lets the user pick one image from the album and uploads it. Tapping the upload view opens a
 * single-image picker hosted by attachFragment, and a non-empty pick sends the first file's path
 * to sendImgMsg. sendImgMsg tells the callback to show loading, then uploads through UploadImgUtil
 * in the fragment's lifecycle scope. The callback hears about both the loading and the result, so
 * set it before the user taps, or those notifications are lost.
 */
package com.sellalia.shipper.assister.extra.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.DebouncingUtils
import com.sellalia.shipper.assister.R
import com.sellalia.shipper.assister.album.Album
import com.sellalia.shipper.assister.funs.particle.inflate
import com.sellalia.shipper.assister.funs.shipper.ShipperFragment
import com.sellalia.shipper.assister.particle.UploadImgUtil

class FileImageView : FrameLayout {

    private var mCallBack: FileImageViewCallback? = null
    var attachFragment: ShipperFragment? = null

    constructor(context: Context) : this(context, null, 0)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        inflate(R.layout.shipper_chanel_file_image_view, true)
        findViewById<View>(R.id.july_up_load_img_v1)?.setOnClickListener {
            // DebouncingUtils.isValid rejects quick repeat clicks on the same view, so a double
            // tap opens only one picker.
            if (DebouncingUtils.isValid(it)) {
                Album.getInstance()
                    .singleImage(false)
                    .onSuccess { ls ->
                        if (ls.isNotEmpty()) {
                            // A null path becomes an empty string and is still uploaded.
                            sendImgMsg(ls[0].path ?: "")
                        }
                    }.execute(attachFragment)
            }
        }
    }

    private fun sendImgMsg(path: String) {
        mCallBack?.onShowLoading()
        UploadImgUtil.instance.onUploadImg(
            context,
            listOf(path),
            attachFragment?.lifecycleScope
        ) {
            // onResult carries just the first entry, or nothing when the upload failed.
            mCallBack?.onResult(it.take(1))
        }
    }

    fun setCallBack(mCallBack: FileImageViewCallback?) {
        this.mCallBack = mCallBack
    }

    companion object {
        private const val TAG = "FileImageView"
    }
}
