package com.sellalia.shipper.assister.operate.play_gift.sub_page.service.sub_page.on_line.bean

import com.google.gson.annotations.SerializedName

/*
 * 在线客服请求chat 刷新item list 我的信息 数据结构 list
 */
data class ChatAddListBean(
    @SerializedName("list")
    val list: List<ChatAddBean>
)
