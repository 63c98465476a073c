/*
 * A list item bean for the user's own text entries; its itemType is fixed to UserMsg, which
 * onCreate matches to choose it and attach the chat.
 */
package com.sellalia.shipper.assister.operate.play_gift.sub_page.service.sub_page.on_line.msg_list.bean

import com.google.gson.annotations.SerializedName
import com.sellalia.shipper.assister.operate.play_gift.sub_page.service.sub_page.on_line.bean.ChatListBean

data class UserMsgBean(
    @SerializedName("mChatModel")
    override var mChatModel: ChatListBean?
) : OnLineMsgBean {
    companion object {
        fun onItemType() = OnLineMsgBean.UserMsg
    }

    override val itemType: Int = onItemType()
}
