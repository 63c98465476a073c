/*
 * Binds a chat row for a video message and plays the video in a VideoViewPop when its preview is
 * tapped. convert loads the trimmed content field into mVideo as an image, while the tap reads the
 * model's video field for both the cover and the playback path. The popup opens only when the
 * adapter has a host fragment, because its width comes from that fragment's root view.
 */
package com.sellalia.shipper.assister.operate.play_gift.sub_page.service.sub_page.on_line.msg_list.provider

import android.view.View
import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.ScreenUtils
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lxj.xpopup.XPopup
import com.sellalia.shipper.assister.R
import com.sellalia.shipper.assister.funs.shipper.adapter.RecyclerViewHolder
import com.sellalia.shipper.assister.funs.shipper.multielement.theory.BaseItemProvider
import com.sellalia.shipper.assister.operate.play_gift.sub_page.service.sub_page.on_line.msg_list.bean.OnLineMsgBean
import com.sellalia.shipper.assister.operate.play_gift.sub_page.service.sub_page.on_line.msg_list.bean.ServiceMsgVideoBean
import com.sellalia.shipper.assister.operate.play_gift.sub_page.service.sub_page.on_line.msg_list.pop.VideoViewPop

class ServiceMsgVideoProvider : BaseItemProvider<OnLineMsgBean, RecyclerViewHolder>() {

    init {
        // mVideo is the only id that onChildClick handles.
        addChildClickViewIds(R.id.mVideo)
    }

    override fun convert(helper: RecyclerViewHolder?, item: OnLineMsgBean) {
        val chatModel =   item.mChatModel
        // Rewritten on every bind; 0 when helper is null.
        chatModel?.uiPos =  helper?.layoutPosition?:0
        val video = chatModel?.content?.trim() ?: ""
        helper
            ?.setText(R.id.mServiceName, chatModel?.serviceNick)
            ?.setText(R.id.mTime, chatModel?.dateStr)
            ?.setImageNetUrlNor(R.id.mVideo, video)
            ?.setImageNetUrl(R.id.mAvatar, chatModel?.avatarImages ?: "")

    }

    override fun getLayoutId(): Int {
        return R.layout.shipper_provider_service_video_bean
    }


    override fun getItemViewType(): Int {
        return ServiceMsgVideoBean.onItemType()
    }


    override fun onChildClick(
        helper: BaseViewHolder,
        view: View,
        data: OnLineMsgBean,
        position: Int
    ) {
        super.onChildClick(helper, view, data, position)

        when (view.id) {
            R.id.mVideo -> {
                // fragment is null both when the adapter is absent and when the adapter has no
                // attached fragment; in either case the tap does nothing.
                val fragment = if (adapter != null) adapter?.attachFragment else null
                if (DebouncingUtils.isValid(view) && fragment != null) {
                     val maxWidth =
                        fragment.requireView().width
                    // Height is the full app screen height with no dp margin, and it is used as
                    // both the cap and the fixed popup height.
                    val maxHeight =
                        ScreenUtils.getAppScreenHeight()
                    val videoViewPop = VideoViewPop(context)
                    val chatModel = data.mChatModel
                    // A null model or video gives an empty string, which is trimmed and set as
                    // both the cover path and the video path.
                    val video = chatModel?.video ?: ""
                    videoViewPop.mVideoCoverPath = video.trim()
                    videoViewPop.mVideoPath = video.trim()
                    XPopup.Builder(context)
                        .hasStatusBar(false)
                        .hasNavigationBar(false)
                        .maxWidth(maxWidth)
                        .maxHeight(maxHeight)
                        .popupHeight(maxHeight)
                        .asCustom(videoViewPop)
                        .show()
                    return
                }
            }
        }

    }


}
