package com.sellalia.shipper.assister.operate.play_gift.sub_page.service.sub_page.on_line.bean

import com.google.gson.annotations.SerializedName

/*
 * 在线客服请求chat 刷新item 我的信息 数据结构
 */
open class ChatListBean {

    @SerializedName("chat_id")
    val chatId = ""

    fun chatIdNum(): Long {
        try {
            return chatId.toLong()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return 0L
    }

    @SerializedName("userid")
    val userId = ""

    @SerializedName("touid")
    val touId = ""

    @SerializedName("contenttype")
    val contentType = ""

    //是否服务客户 true 游戏用户 false 管家
    @SerializedName("isuser")
    val isUser = ""

    @SerializedName("content")
    val content = ""

    @SerializedName("aname")
    val serviceNick = ""

    @SerializedName("date")
    val dateStr = ""

    @SerializedName("isread")
    var isRead = "" // 0 没有读取 1 已经读取

    @SerializedName("isreadContent")
    var isReadContent = "" // 0 没有读取 1 已经读取

    @SerializedName("video")
    var video: String? = null

    @SerializedName("question_id")
    val questionId = ""    //问题id  为0的时候   不显示

    @SerializedName("title")
    val title = ""

    @SerializedName("description")
    val description = ""

    @SerializedName("uiPos")
    var uiPos = -1

    fun isMoreQuest(): Boolean {
        return questionId != "0"
    }

    //是否服务客户 true 游戏用户 false 管家
    //是否是本人
    fun isOnUserId(): Boolean {
        return isUser == "1"
    }

    fun isUnRead(): Boolean {
        return isRead == "0"
    }

    fun isTxt(): Boolean {//文字
        return contentType == "0"
    }

    fun isImg(): Boolean {
        return contentType == "1"//图片
    }

    fun isVideo(): Boolean {
        return contentType == "2"//视频
    }

    fun isNorQuestion(): Boolean {
        return contentType == "3"//常见问题头部
    }

    fun isEmj(): Boolean {
        return contentType == "4"//表情
    }

    @SerializedName("avatarImages")
    var avatarImages: String? = null
        private set
}
