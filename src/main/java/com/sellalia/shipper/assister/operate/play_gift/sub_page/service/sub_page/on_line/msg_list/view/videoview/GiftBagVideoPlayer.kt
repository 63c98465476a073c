/*
 * Swaps in a gift-bag specific layout for the JzvdStd video player and inherits all of its other
 * behaviour unchanged from the base class.
 */
package com.sellalia.shipper.assister.operate.play_gift.sub_page.service.sub_page.on_line.msg_list.view.videoview

import android.content.Context
import android.util.AttributeSet

import com.example.qiwan.video_player.jzvd.JzvdStd
import com.sellalia.shipper.assister.R

class GiftBagVideoPlayer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : JzvdStd(context, attrs) {
    override fun getLayoutId(): Int {
        return R.layout.shipper_main_gift_bag_video_player
    }
}
