/*
 * Renders a user's video message row. convert fills the time, read status and avatar, loads an
 * image from the message content into mVideo, and writes the row's position back onto the chat
 * model. Tapping mVideo opens VideoViewPop, but only when the adapter has an attached fragment,
 * whose view width sets the popup width. The row's image comes from the content field, while the
 * popup's cover and playback paths both come from the video field.
 */
package com.sellalia.shipper.assister.operate.play_gift.sub_page.service.sub_page.on_line.msg_list.provider

import android.view.View

import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.ScreenUtils
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lxj.xpopup.XPopup
import com.sellalia.shipper.assister.R
import com.sellalia.shipper.assister.funs.shipper.ShipperFragment
import com.sellalia.shipper.assister.funs.shipper.adapter.RecyclerViewHolder
import com.sellalia.shipper.assister.funs.shipper.multielement.adapter.MultiElementItemEntity
import com.sellalia.shipper.assister.funs.shipper.multielement.theory.BaseItemProvider
import com.sellalia.shipper.assister.operate.play_gift.sub_page.service.sub_page.on_line.bean.ChatListBean
import com.sellalia.shipper.assister.operate.play_gift.sub_page.service.sub_page.on_line.msg_list.bean.OnLineMsgBean
import com.sellalia.shipper.assister.operate.play_gift.sub_page.service.sub_page.on_line.msg_list.bean.UserVideoBean
import com.sellalia.shipper.assister.operate.play_gift.sub_page.service.sub_page.on_line.msg_list.pop.VideoViewPop

//接收用户发送的视频消息
class UserMsgVideoProvider : BaseItemProvider<OnLineMsgBean, RecyclerViewHolder>() {
    init {
        // Without this registration, taps on mVideo never reach onChildClick.
        addChildClickViewIds(R.id.mVideo)
    }

    override fun convert(helper: RecyclerViewHolder?, item: OnLineMsgBean) {
        var mChatModel: ChatListBean? = item.mChatModel
        mChatModel?.let {
            // The holder's layout position is stored on the shared model, or 0 when there is no
            // holder.
            it.uiPos = helper?.layoutPosition ?: 0
        }

        helper?.apply {
            setText(R.id.mTime, mChatModel?.dateStr)
                 ?.setText(R.id.mReadingStatus, mChatModel?.isReadContent)
                 ?.setImageNetUrlNor(R.id.mVideo, mChatModel?.content?.trim() ?: "")
                 ?.setImageNetUrl(R.id.mAvatar, mChatModel?.avatarImages ?: "")
        }
    }

    /** 用户发来的 视频消息 */
    override fun getItemViewType(): Int = UserVideoBean.onItemType()

    override fun getLayoutId(): Int = R.layout.shipper_provider_user_video

    override fun onChildClick(
        helper: BaseViewHolder,
        view: View,
        data: OnLineMsgBean,
        position: Int
    ) {
        super.onChildClick(helper, view, data, position)
        val shipperFragment: ShipperFragment? = getAdapter()?.attachFragment
        // Unlike the image preview, there is no screen-width fallback here, so with no attached
        // fragment the tap does nothing.
        if (view.id == R.id.mVideo && DebouncingUtils.isValid(view) && shipperFragment != null) {

            val popWidth = shipperFragment.requireView().width
            // The full app screen height is used, with no margin taken off.
            val popHeight = ScreenUtils.getAppScreenHeight()

            VideoViewPop(context).apply {

                val mChatModel: ChatListBean? = data.mChatModel

                // The cover and the playback path get the same trimmed video string; a null model
                // or video gives an empty string.
                mVideoCoverPath = mChatModel?.video?.trim() ?: ""
                mVideoPath = mChatModel?.video?.trim() ?: ""


                // Inside apply, this is the popup, so the provider's context is named explicitly,
                // while asCustom(this) passes the popup itself.
                XPopup.Builder(this@UserMsgVideoProvider.context).hasStatusBar(false).hasNavigationBar(false)
                    .maxWidth(popWidth)
                    .maxHeight(popHeight)
                    .popupHeight(popHeight)
                    .asCustom(this).show()
            }
        }
    }


}
