package com.sellalia.shipper.assister.operate.play_gift.sub_page.service.sub_page.on_line.msg_list.util

/**
 * 售后提交
 */
interface ServiceWorkOrderChatInfo {

    /**
     * 成功提交，
     */
    fun onSuccess()

    /**
     * 失败，显示msg
     */
    fun onError(msg: String)

}
