/*
 * A list item bean for service question entries; its fixed itemType ServiceMoreMsg is what
 * OnLineMsgBean.onCreate matches to pick it and attach the chat.
 */
package com.sellalia.shipper.assister.operate.play_gift.sub_page.service.sub_page.on_line.msg_list.bean

import com.google.gson.annotations.SerializedName
import com.sellalia.shipper.assister.operate.play_gift.sub_page.service.sub_page.on_line.bean.ChatListBean

data class ServiceMoreMsgBean(@SerializedName("mChatModel") override var mChatModel: ChatListBean?) :
    OnLineMsgBean {

    companion object {
        fun onItemType() = OnLineMsgBean.ServiceMoreMsg
    }

    override val itemType: Int = onItemType()
}
