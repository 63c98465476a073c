/*
 * A bottom popup that plays a looping video from mVideoPath with a cover from mVideoCoverPath,
 * starting playback as soon as the popup is created. Both paths are read only in onCreate, so they
 * must be set before the popup is shown. Dismissing calls Jzvd.releaseAllVideos and then hideSysUI
 * on an AppCompatActivity host. Height is capped at 70% of the app screen.
 */
package com.sellalia.shipper.assister.operate.play_gift.sub_page.service.sub_page.on_line.msg_list.pop

import android.content.Context
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.blankj.utilcode.util.ScreenUtils
import com.example.qiwan.video_player.jzvd.JZDataSource
import com.example.qiwan.video_player.jzvd.Jzvd
import com.lxj.xpopup.core.BottomPopupView
import com.sellalia.shipper.assister.R
import com.sellalia.shipper.assister.funs.particle.hideSysUI
import com.sellalia.shipper.assister.funs.particle.netVideoUrl
import com.sellalia.shipper.assister.operate.play_gift.sub_page.service.sub_page.on_line.msg_list.view.videoview.GiftBagJZMediaExo
import com.sellalia.shipper.assister.operate.play_gift.sub_page.service.sub_page.on_line.msg_list.view.videoview.GiftBagVideoPlayer

class VideoViewPop(context: Context) : BottomPopupView(context), View.OnClickListener {

    var mVideoPath = ""
    var mVideoCoverPath = ""

    private var mGiftBagVideoPlayer: GiftBagVideoPlayer? = null

    override fun getImplLayoutId(): Int {
        return R.layout.shipper_service_video_view_pop
    }

    override fun getMaxHeight(): Int {
        return (ScreenUtils.getAppScreenHeight() * 0.7f).toInt()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.mClose -> dismiss()
        }
    }

    override fun onCreate() {
        super.onCreate()
        // The nullable lookup and safe call let the layout leave out mClose without a crash.
        findViewById<View?>(R.id.mClose)?.setOnClickListener(this)
        mGiftBagVideoPlayer = findViewById(R.id.mGiftBagVideoPlayer)

        mGiftBagVideoPlayer?.run {
            setUp(JZDataSource(mVideoPath).apply {
                // Looping makes the clip restart when it ends instead of stopping.
                looping = true
            }, 0, GiftBagJZMediaExo::class.java)

            // Skipped when the player has no poster view.
            posterImageView?.netVideoUrl(mVideoCoverPath)

            startVideo()
        }
    }

    override fun onDismiss() {
        super.onDismiss()
        Jzvd.releaseAllVideos()

        if (activity is AppCompatActivity){
            (activity as AppCompatActivity).hideSysUI()
        }
    }
}
