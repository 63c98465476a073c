/*
 * A JzvdStd player that changes only the layout it inflates. All playback behaviour comes from
 * JzvdStd.
 */
package com.sellalia.shipper.assister.album.utils.videolist.widget.video_view

import android.content.Context
import android.util.AttributeSet
import com.example.qiwan.video_player.jzvd.JzvdStd
import com.sellalia.shipper.assister.R

class AlbumVideoPlayer @JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null) : JzvdStd(context, attrs) {

    override fun getLayoutId(): Int {
        return R.layout.shipper_album_cad_video_player
    }

}
