/*
 * Renders a user's text message row as a chat bubble. convert fills the text, time, read status
 * and avatar from the row's chat model and writes the row's position back onto that model. The
 * bubble is measured again each time the row is attached to the window.
 */
package com.sellalia.shipper.assister.operate.play_gift.sub_page.service.sub_page.on_line.msg_list.provider

import com.sellalia.shipper.assister.R
import com.sellalia.shipper.assister.funs.assem.bubble.BubbleLayout
import com.sellalia.shipper.assister.funs.shipper.adapter.RecyclerViewHolder
import com.sellalia.shipper.assister.funs.shipper.multielement.theory.BaseItemProvider
import com.sellalia.shipper.assister.operate.play_gift.sub_page.service.sub_page.on_line.msg_list.bean.OnLineMsgBean
import com.sellalia.shipper.assister.operate.play_gift.sub_page.service.sub_page.on_line.msg_list.bean.UserMsgBean

/**用户对话 聊天 气泡*/
class UserMsgProvider : BaseItemProvider<OnLineMsgBean, RecyclerViewHolder>() {

    override fun getItemViewType(): Int {
        return UserMsgBean.onItemType()
    }

    override fun getLayoutId(): Int {
        return R.layout.shipper_provider_user_msg
    }

    /** 视图附加时 重新测量 bubbleLayout 宽高 */
    override fun onViewAttachedToWindow(holder: RecyclerViewHolder) {
        super.onViewAttachedToWindow(holder)
        // Passing 0 for both specs means UNSPECIFIED with size 0, so the bubble works out its own
        // size with no limit from its parent.
        holder.getView<BubbleLayout>(R.id.mBubbleLayout).measure(0, 0)
    }

    override fun convert(helper: RecyclerViewHolder?, item: OnLineMsgBean) {
        val mChatModel = item.mChatModel

        mChatModel?.let {
            it.uiPos = helper?.layoutPosition ?: 0
        }

        // The text is trimmed once and used for both the shown text and the tag; a null model or
        // content gives an empty string.
        val content = mChatModel?.content?.trim() ?: ""

        helper?.setText(R.id.mTitle, content)
             ?.setText(R.id.mTime, mChatModel?.dateStr)
             ?.setText(R.id.mReadingStatus, mChatModel?.isReadContent)
             ?.setImageNetUrl(R.id.mAvatar, mChatModel?.avatarImages ?: "")

        helper?.getView<BubbleLayout>(R.id.mBubbleLayout)?.let {
            // The tag holds the trimmed message text after a fixed prefix, so each bubble's tag
            // identifies the text it shows.
            it.tag = "UserMsgProvider $content"
        }
    }
}
