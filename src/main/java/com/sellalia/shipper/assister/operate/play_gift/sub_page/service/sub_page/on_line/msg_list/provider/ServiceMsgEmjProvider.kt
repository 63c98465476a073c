/*
 * Binds a chat row whose message is an emoji image: the trimmed message content is loaded as an
 * image URL into mEmj, next to the sender nick, time and avatar. getItemViewType ties this
 * provider to the ServiceMsgEmjBean type, and the row has no click handling.
 */
package com.sellalia.shipper.assister.operate.play_gift.sub_page.service.sub_page.on_line.msg_list.provider

import com.sellalia.shipper.assister.R
import com.sellalia.shipper.assister.funs.shipper.adapter.RecyclerViewHolder
import com.sellalia.shipper.assister.funs.shipper.multielement.theory.BaseItemProvider
import com.sellalia.shipper.assister.operate.play_gift.sub_page.service.sub_page.on_line.msg_list.bean.OnLineMsgBean
import com.sellalia.shipper.assister.operate.play_gift.sub_page.service.sub_page.on_line.msg_list.bean.ServiceMsgEmjBean

class ServiceMsgEmjProvider : BaseItemProvider<OnLineMsgBean, RecyclerViewHolder>() {

    override fun convert(helper: RecyclerViewHolder?, item: OnLineMsgBean) {
        val chatModel = item.mChatModel
        // Updated on every bind, so the model holds its latest layout position; 0 if helper is
        // null.
        chatModel?.uiPos = helper?.layoutPosition ?: 0

        helper
            ?.setImageNetUrl(R.id.mEmj, chatModel?.content?.trim() ?: "")
            ?.setText(R.id.mServiceName, chatModel?.serviceNick)
            ?.setText(R.id.mTime, chatModel?.dateStr)
            ?.setImageNetUrl(R.id.mAvatar, chatModel?.avatarImages ?: "")

    }

    override fun getLayoutId(): Int {
        return R.layout.shipper_provider_service_emj_msg_bean
    }

    override fun getItemViewType(): Int {
        return ServiceMsgEmjBean.onItemType()
    }
}
