/*
 * Binds a chat row whose message content is an image URL, and opens an ImgPreviewPop for the same
 * trimmed URL when that image is tapped. convert and onChildClick both read content from
 * item.mChatModel, so the thumbnail and the preview use one source. convert also writes the row
 * position back to the model.
 */
package com.sellalia.shipper.assister.operate.play_gift.sub_page.service.sub_page.on_line.msg_list.provider

import android.view.View
import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lxj.xpopup.XPopup
import com.sellalia.shipper.assister.R
import com.sellalia.shipper.assister.funs.shipper.adapter.RecyclerViewHolder
import com.sellalia.shipper.assister.funs.shipper.multielement.theory.BaseItemProvider
import com.sellalia.shipper.assister.operate.play_gift.sub_page.service.sub_page.on_line.msg_list.bean.OnLineMsgBean
import com.sellalia.shipper.assister.operate.play_gift.sub_page.service.sub_page.on_line.msg_list.bean.ServiceMsgImgBean
import com.sellalia.shipper.assister.operate.play_gift.sub_page.service.sub_page.on_line.msg_list.pop.ImgPreviewPop

class ServiceMsgImgProvider : BaseItemProvider<OnLineMsgBean, RecyclerViewHolder>() {

    init {
        // mImg is the only id that onChildClick reacts to.
        addChildClickViewIds(R.id.mImg)
    }

    override fun convert(helper: RecyclerViewHolder?, item: OnLineMsgBean) {
        val chatModel = item.mChatModel
        chatModel?.uiPos = helper?.layoutPosition?:0

        helper
            ?.setText(R.id.mServiceName, chatModel?.serviceNick)
            ?.setText(R.id.mTime, chatModel?.dateStr)
            ?.setImageNetUrlNor(R.id.mImg, chatModel?.content?.trim() ?: "")
            ?.setImageNetUrl(R.id.mAvatar, chatModel?.avatarImages ?: "")
    }

    override fun getLayoutId(): Int {
        return R.layout.shipper_provider_service_img_msg_bean
    }


    override fun getItemViewType(): Int {
        return ServiceMsgImgBean.onItemType()
    }


    override fun onChildClick(
        helper: BaseViewHolder,
        view: View,
        data: OnLineMsgBean,
        position: Int
    ) {
        super.onChildClick(helper, view, data, position)
        when (view.id) {
            R.id.mImg -> {
                // Debouncing keeps a quick double tap from stacking two previews.
                if (DebouncingUtils.isValid(view)) {
                    val chatModel = data.mChatModel
                    val imgPreviewPop = ImgPreviewPop(context)
                    imgPreviewPop.imgUrl = chatModel?.content?.trim() ?: ""

                    // Width is the host fragment's root view width if the adapter has one;
                    // otherwise it is 70% of the app screen width.
                    val maxWidth =
                        if (adapter?.attachFragment != null) adapter?.attachFragment?.requireView()!!.width else (ScreenUtils.getAppScreenWidth() * 0.7f).toInt()
                    // Height is the app screen height less 40dp, e.g. 2340 px minus 120 px at
                    // density 3 gives 2220 px. The same value is used as both the cap and the
                    // fixed popup height.
                    val maxHeight =
                         ScreenUtils.getAppScreenHeight() - SizeUtils.dp2px(40f)
                    XPopup.Builder(context)
                        .hasStatusBar(false)
                        .hasNavigationBar(false)
                        .maxWidth(maxWidth)
                        .maxHeight(maxHeight)
                        .popupHeight(maxHeight)
                        .asCustom(imgPreviewPop)
                        .show()
                }
            }
        }
    }
}
