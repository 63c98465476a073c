package com.sellalia.shipper.assister.operate.play_gift.sub_page.service.sub_page.on_line.bean

import com.google.gson.annotations.SerializedName

/*
 * 在线客服请求chat 刷新item list 第一次的进入详情请求 头像数据在info
 */
data class ChatListBeanLs(
    @SerializedName("list")
    val list: List<ChatListBean>?,
    //第一次进入的时候 不给 返回array格式 其他空时 null
    @SerializedName("readList")
    val readList: Any? = null,
    @SerializedName("dataTime")
    val dataTime: Int,
    @SerializedName("info")
    var info: OnLineBean? = null//管家信息
)
