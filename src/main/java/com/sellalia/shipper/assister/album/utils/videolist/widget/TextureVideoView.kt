/*
 * A VideoView for list items: stop() calls stopPlayback(), and JvmOverloads provides the
 * constructors that layouts need.
 */
package com.sellalia.shipper.assister.album.utils.videolist.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.VideoView

/**
 * The video surface of a list item: android's VideoView with stop().
 */
class TextureVideoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    VideoView(context, attrs, defStyle) {
    fun stop() = stopPlayback()
}
