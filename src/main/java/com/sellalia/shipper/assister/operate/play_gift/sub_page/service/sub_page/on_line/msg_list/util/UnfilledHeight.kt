package com.sellalia.shipper.assister.operate.play_gift.sub_page.service.sub_page.on_line.msg_list.util

/**
 * 底部扩展
 */
interface UnfilledHeight {

    /**
     * 底部空充
     */
    fun setUnfilledHeight(newUnfilledHeight: Int)
}
