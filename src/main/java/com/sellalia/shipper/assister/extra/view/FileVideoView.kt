/*
 * Lets the user pick one mp4 video under 100 MB and uploads it. The upload view's click opens a
 * single-video picker with a size filter and a type filter, and each filter lambda returns true to
 * exclude a file. The first chosen path goes to sendVideoMsg. That method tells the callback to
 * show loading, then uploads through UploadImgUtil in attachFragment's lifecycle scope and reports
 * the result.
 */
package com.sellalia.shipper.assister.extra.view

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.DebouncingUtils
import com.sellalia.shipper.assister.R
import com.sellalia.shipper.assister.album.Album
import com.sellalia.shipper.assister.funs.particle.inflate
import com.sellalia.shipper.assister.funs.shipper.ShipperFragment
import com.sellalia.shipper.assister.particle.UploadImgUtil

class FileVideoView : FrameLayout {

    var attachFragment: ShipperFragment? = null
    private var mCallBack: FileVideoViewCallBack? = null

    constructor(context: Context) : this(context, null, 0)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        inflate(R.layout.shipper_chanel_file_video_view, true)
        findViewById<View>(R.id.july_up_load_video_v1)?.setOnClickListener {
            // A quick second tap on the same view fails isValid, so only one picker opens.
            if (DebouncingUtils.isValid(it)) {
                Album.getInstance()
                    .singleVideo()
                    .filterVisibility(false)
                    // Filters out videos of 100 MB or more
                    .videoMaxSizeFilter { l ->
                        Log.d(
                            TAG,
                            "upLoadVideo: mSize $l"
                        )
                        // The second log shows whether this file is about to be excluded.
                        Log.d(
                            TAG,
                            "upLoadVideo: mSize ${l >= 100 * 1024 * 1024}"
                        )
                        // 100 * 1024 * 1024 is 104,857,600 bytes. A file of exactly that size
                        // returns true and is excluded, as is anything larger.
                        return@videoMaxSizeFilter l >= 100 * 1024 * 1024
                    }
                    // Filters out anything that is not mp4
                    .videoTypeFilter { s ->
                        Log.d(
                            TAG,
                            "upLoadVideo: mVideoType $s"
                        )
                        // The type gets a dot prefix and the match ignores case. "MP4" and
                        // "video/mp4" both return false and stay listed, while "mov" or an empty
                        // type returns true and is excluded.
                        return@videoTypeFilter !".$s".endsWith("mp4", true)
                    }
                    .onSuccess { ls ->
                        if (ls.isNotEmpty()) {
                            // A null path becomes an empty string and is still uploaded.
                            sendVideoMsg(ls[0].path ?: "")
                        }
                    }
                    .execute(attachFragment)
            }
        }
    }

    private fun sendVideoMsg(path: String) {
        // Loading is shown before the upload starts. onResult gets the first entry only, or nothing
        // when the upload failed.
        mCallBack?.onShowLoading()
        UploadImgUtil.instance.onUpLoadVideo(
            listOf(path),
            attachFragment?.lifecycleScope
        ) { paths ->
            mCallBack?.onResult(paths.take(1))
        }
    }

    fun setCallBack(mCallBack: FileVideoViewCallBack?) {
        this.mCallBack = mCallBack
    }

    companion object {
        private const val TAG = "FileVideoView"
    }
}
