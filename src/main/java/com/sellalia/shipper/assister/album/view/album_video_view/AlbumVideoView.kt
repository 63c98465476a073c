/*
 * Shows one album entry as a cover image over a video surface, and plays the video while the list
 * marks this item active. convertItem binds an AlbumFile and must run before setActive, because
 * only a local item leaves a path for setActive to play; remote items get only a network cover.
 * deactivate stops playback, and the animator callback hides whichever view finished animating.
 */
package com.sellalia.shipper.assister.album.view.album_video_view

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar

import androidx.core.view.ViewPropertyAnimatorListener

import com.sellalia.shipper.assister.R
import com.sellalia.shipper.assister.album.bean.AlbumFile
import com.sellalia.shipper.assister.album.utils.videoLocalUrl
import com.sellalia.shipper.assister.album.utils.videolist.visibility.items.ListItem
import com.sellalia.shipper.assister.album.utils.videolist.widget.TextureVideoView
import com.sellalia.shipper.assister.funs.particle.inflate
import com.sellalia.shipper.assister.funs.particle.netVideoUrl

class AlbumVideoView : FrameLayout, ListItem, ViewPropertyAnimatorListener {

    companion object {
        private const val TAG = "AlbumVideoView"
        private const val SHOW_LOGS = true

        private const val STATE_IDLE = 0
        private const val STATE_ACTIVED = 1
        private const val STATE_DEACTIVED = 2
    }

    private val videoView: TextureVideoView
    private val mVideoCover: ImageView
    private val mVideoProgress: ProgressBar

    private var videoState = STATE_IDLE
    private var videoLocalPath: String? = null

    @JvmOverloads
    constructor(context: Context, attributeSet: AttributeSet? = null, defStyle: Int = 0) : super(context, attributeSet, defStyle)

    /**
     * Inflates the layout into this frame with the attach flag set before the lookups, so the
     * findViewById calls below resolve children of this view.
     */
    init {
        this.inflate(R.layout.shipper_album_video_view, true)

        // Get a reference to the TextureVideoView
        videoView = findViewById(R.id.video_view)
        mVideoCover = findViewById(R.id.mVideoCover)
        mVideoProgress = findViewById(R.id.video_progress)

        // Hide the TextureVideoView
        videoView.alpha = 0f
    }

    /**
     * Stops playback and clears the path, so a view reused for another item cannot replay the
     * previous item's video.
     */
    private fun reset() {
        videoState = STATE_IDLE
        videoView.stop()
        videoLocalPath = null
    }

    fun convertItem(item: AlbumFile) {
        reset()

        Log.d(TAG, "convertItem: path ${item.path}")

        // Only local files keep a path; for a remote item videoLocalPath stays null after reset,
        // so setActive starts nothing for it.
        if (item.isFormLocal) {
            videoLocalPath = item.path
            mVideoCover.videoLocalUrl(item.path)
        } else {
            mVideoCover.netVideoUrl(item.path)
        }
    }

    // Implements ListItem
    // **************************

    override fun setActive(newActiveView: View?, newActiveViewPosition: Int) {
        Log.i(TAG, "setActive $newActiveViewPosition path $videoLocalPath")

        videoState = STATE_ACTIVED
        // Copied into a local val so the null check can smart-cast; the mutable property itself
        // cannot be smart-cast.
        val videoLocalPath = videoLocalPath
        if (videoLocalPath != null) {
            videoView.setVideoPath(videoLocalPath)
            videoView.start()
        }
    }

    override fun deactivate(currentView: View?, position: Int) {
        Log.w(TAG, "deactivate $position")

        videoState = STATE_DEACTIVED
        videoView.stop()
    }

    // Implements ViewPropertyAnimatorListener
    // **************************

    override fun onAnimationStart(view: View) {

    }

    /**
     * Hides the animated view once its animation ends, so a faded-out view no longer takes layout
     * space or touches.
     */
    override fun onAnimationEnd(view: View) {
        view.visibility = View.GONE
    }

    override fun onAnimationCancel(view: View) {

    }
}
