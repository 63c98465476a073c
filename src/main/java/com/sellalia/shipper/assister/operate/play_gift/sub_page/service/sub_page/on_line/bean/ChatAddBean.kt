package com.sellalia.shipper.assister.operate.play_gift.sub_page.service.sub_page.on_line.bean

/*
 * 在线客服请求chat 刷新item 我的信息 数据结构
 */
class ChatAddBean : ChatListBean()
