package com.sellalia.shipper.assister.operate.play_gift.sub_page.service.sub_page.on_line.msg_list.util

import com.sellalia.shipper.assister.operate.play_gift.sub_page.service.sub_page.on_line.bean.ChatListBean
import com.sellalia.shipper.assister.operate.play_gift.sub_page.service.sub_page.on_line.msg_list.bean.OnLineMsgBean

/**
 * 提供数据回调
 */
interface DataRepositoryCallback {

    /**
     * 获取chatList
     */
    fun chatList(list: List<OnLineMsgBean>)

    /**
     * 从后向前添加chatList
     */
    fun chatFormer(data: List<OnLineMsgBean>)

    /**
     * 侦听chatList变化
     */
    fun chatListLooper(data: List<OnLineMsgBean>)

    /**
     * 返回第一条
     */
    fun getFirstChat(): ChatListBean?

    /**
     * 返回最后一条
     */
    fun getLastChat(): ChatListBean?

    /**
     * 未读list
     */
    fun getChatListUnRead(): List<ChatListBean>

    /**
     * 更新已读
     */
    fun refreshReadList(readMap: Map<String, String>)

}
