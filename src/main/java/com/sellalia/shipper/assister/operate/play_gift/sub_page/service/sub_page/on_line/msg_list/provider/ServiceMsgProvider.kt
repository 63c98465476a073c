/*
 * Binds a plain text chat row: the trimmed message content is shown as mTitle with the sender
 * nick, time and avatar, and onViewAttachedToWindow re-measures the message bubble whenever the
 * row is shown. The row has no click handling; getItemViewType ties this provider to the
 * ServiceMsgBean type.
 */
package com.sellalia.shipper.assister.operate.play_gift.sub_page.service.sub_page.on_line.msg_list.provider

import com.sellalia.shipper.assister.R
import com.sellalia.shipper.assister.funs.assem.bubble.BubbleLayout
import com.sellalia.shipper.assister.funs.shipper.adapter.RecyclerViewHolder
import com.sellalia.shipper.assister.funs.shipper.multielement.theory.BaseItemProvider
import com.sellalia.shipper.assister.operate.play_gift.sub_page.service.sub_page.on_line.msg_list.bean.OnLineMsgBean
import com.sellalia.shipper.assister.operate.play_gift.sub_page.service.sub_page.on_line.msg_list.bean.ServiceMsgBean

class ServiceMsgProvider : BaseItemProvider<OnLineMsgBean, RecyclerViewHolder>() {

    override fun convert(helper: RecyclerViewHolder?, item: OnLineMsgBean) {
        val chatModel = item.mChatModel
        chatModel?.uiPos = helper?.layoutPosition?:0

        // Here the content is always the text, trimmed, and a null model or content gives an empty
        // string.
        val title = chatModel?.content?.trim() ?: ""

        helper
            ?.setText(R.id.mTitle, title)
            ?.setText(R.id.mServiceName, chatModel?.serviceNick)
            ?.setText(R.id.mTime, chatModel?.dateStr)
            ?.setImageNetUrl(R.id.mAvatar, chatModel?.avatarImages ?: "")

        // The tag carries the shown text, e.g. "ServiceMsgProvider hello".
        helper?.getView<BubbleLayout>(R.id.mBubbleLayout)?.tag = "ServiceMsgProvider " + title

    }

    override fun getLayoutId(): Int {
        return R.layout.shipper_provider_service_msg_bean
    }


    override fun getItemViewType(): Int {
        return ServiceMsgBean.onItemType()
    }

    override fun onViewAttachedToWindow(holder: RecyclerViewHolder) {
        super.onViewAttachedToWindow(holder)
        val bubbleLayout = holder.getView<BubbleLayout>(R.id.mBubbleLayout)
        // 0 and 0 are UNSPECIFIED specs, so the bubble measures at its own wanted size.
        bubbleLayout.measure(0, 0)
    }
}
