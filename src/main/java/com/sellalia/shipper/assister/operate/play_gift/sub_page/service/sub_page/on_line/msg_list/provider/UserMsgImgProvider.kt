/*
 * Renders one chat row for an image message sent by a user. convert fills the time, read status,
 * picture and avatar from the row's chat model, and writes the row's position back onto that
 * model. The picture view's layout size is set only when the image loader reports the picture's
 * size, so the view fits the picture up to a width cap. Tapping the picture opens a preview popup
 * sized to the attached fragment's view, or to a share of the screen.
 */
package com.sellalia.shipper.assister.operate.play_gift.sub_page.service.sub_page.on_line.msg_list.provider

import android.util.Size
import android.util.TypedValue
import android.view.View

import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lxj.xpopup.XPopup
import com.sellalia.shipper.assister.R
import com.sellalia.shipper.assister.funs.particle.ImgLoaderSizeCallback
import com.sellalia.shipper.assister.funs.shipper.adapter.RecyclerViewHolder
import com.sellalia.shipper.assister.funs.shipper.multielement.adapter.MultiElementItemEntity
import com.sellalia.shipper.assister.funs.shipper.multielement.theory.BaseItemProvider
import com.sellalia.shipper.assister.operate.play_gift.sub_page.service.sub_page.on_line.bean.ChatListBean
import com.sellalia.shipper.assister.operate.play_gift.sub_page.service.sub_page.on_line.msg_list.bean.OnLineMsgBean
import com.sellalia.shipper.assister.operate.play_gift.sub_page.service.sub_page.on_line.msg_list.bean.UserMsgImgBean
import com.sellalia.shipper.assister.operate.play_gift.sub_page.service.sub_page.on_line.msg_list.pop.ImgPreviewPop

//接收用户发送的图片消息
class UserMsgImgProvider : BaseItemProvider<OnLineMsgBean, RecyclerViewHolder>() {
    init {
        // Registering mImg here is what sends its taps to onChildClick; without it the preview
        // never opens.
        addChildClickViewIds(R.id.mImg)
    }

    /**
     * Uses the current display density, e.g. 186dp at density 3 gives 558px.
     */
    private fun convertDpToPixel(dp: Float): Float {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics)
    }

    override fun convert(helper: RecyclerViewHolder?, item: OnLineMsgBean) {
        // uiPos on the shared model stores the holder's layout position, or 0 when there is no
        // holder.
        var mChatModel: ChatListBean? = item.mChatModel
        mChatModel?.let {
            it.uiPos = helper?.layoutPosition ?: 0
        }

        helper?.apply {
            setText(R.id.mTime, mChatModel?.dateStr)
                ?.setText(R.id.mReadingStatus, mChatModel?.isReadContent)
                ?.setImageSizeNetUrl(R.id.mImg, mChatModel?.content?.trim() ?: "", object :
                    ImgLoaderSizeCallback {
                    // Keeps the image at its own size when narrower than 186dp; otherwise scales
                    // it to 186dp wide and keeps the aspect ratio. At density 2, maxWidth is
                    // 372px, so a 1000x500 image becomes 372x186.
                    override fun onSize(size: Size) {
                        val maxWidth = convertDpToPixel(186f).toInt()
                        // The existing params object is changed in place and then assigned back to
                        // the view, which triggers a new layout; if the view has no params yet,
                        // null is assigned and the size is left alone.
                        this@apply.getView<View>(R.id.mImg).layoutParams =
                            this@apply.getView<View>(R.id.mImg).layoutParams?.also {
                                if (size.width < maxWidth) {
                                    it.width = size.width
                                    it.height = size.height
                                } else {
                                    it.width = maxWidth
                                    // A zero-width picture never reaches this division, because 0
                                    // is below maxWidth and takes the first branch; multiplying by
                                    // 1f keeps the division in floating point until toInt
                                    // truncates it.
                                    it.height = (maxWidth * 1f * size.height / size.width).toInt()
                                }
                            }
                    }

                    // Load success and errors are ignored, so on failure the view keeps whatever
                    // layout params it already had, which may come from a recycled row.
                    override fun onSuccess() {}

                    override fun onError(e: Exception?) {
                    }

                })?.setImageNetUrl(R.id.mAvatar, mChatModel?.avatarImages ?: "")

        }
    }

    /** 用户发来的 图片消息 */
    override fun getItemViewType(): Int = UserMsgImgBean.onItemType()

    override fun getLayoutId(): Int = R.layout.shipper_provider_user_msg_img

    override fun onChildClick(
        helper: BaseViewHolder,
        view: View,
        data: OnLineMsgBean,
        position: Int
    ) {
        super.onChildClick(helper, view, data, position)

        val chatModel = data.mChatModel
        // Only mImg opens the preview, and DebouncingUtils.isValid rejects a repeated tap on the
        // same view within its debounce window.
        if (view.id == R.id.mImg && DebouncingUtils.isValid(view)) {
            val imgPreviewPop = ImgPreviewPop(context)
            // A missing content gives an empty URL rather than null.
            imgPreviewPop.imgUrl = chatModel?.content?.trim() ?: ""

            // The popup width is the width of the attached fragment's root view. Only when the
            // adapter or its fragment is null does it fall back to 70% of the app screen width,
            // e.g. 1080px gives 756px.
            val width: Int = getAdapter()?.attachFragment?.requireView()?.width
                ?: (ScreenUtils.getAppScreenWidth() * 0.7f).toInt()
            // The app screen height minus 40dp, e.g. 2340px minus 120px at density 3 gives 2220px.
            val height = ScreenUtils.getAppScreenHeight() - SizeUtils.dp2px(40f)

            // The same height is passed as both the limit and the fixed popup height, so the
            // preview always takes that full height.
            XPopup.Builder(context)
                .hasStatusBar(false)
                .hasNavigationBar(false)
                .maxWidth(width)
                .maxHeight(height)
                .popupHeight(height)
                .asCustom(imgPreviewPop)
                .show()
        }
    }
}
