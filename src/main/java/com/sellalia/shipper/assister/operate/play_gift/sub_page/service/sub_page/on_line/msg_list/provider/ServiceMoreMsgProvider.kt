/*
 * Binds a chat row shown as a titled message card, and opens a ServiceMoreMsgPop for the row's
 * questionId when its bubble or pop text is tapped. convert fills the title, nick, time,
 * description and avatar from item.mChatModel and writes the row position back to that model.
 * onViewAttachedToWindow re-measures the bubble each time the row is shown.
 */
package com.sellalia.shipper.assister.operate.play_gift.sub_page.service.sub_page.on_line.msg_list.provider

import android.util.Log
import android.view.View
import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lxj.xpopup.XPopup
import com.sellalia.shipper.assister.R
import com.sellalia.shipper.assister.funs.assem.bubble.BubbleLayout
import com.sellalia.shipper.assister.funs.shipper.adapter.RecyclerViewHolder
import com.sellalia.shipper.assister.funs.shipper.multielement.theory.BaseItemProvider
import com.sellalia.shipper.assister.operate.play_gift.sub_page.service.sub_page.on_line.msg_list.bean.OnLineMsgBean
import com.sellalia.shipper.assister.operate.play_gift.sub_page.service.sub_page.on_line.msg_list.bean.ServiceMoreMsgBean
import com.sellalia.shipper.assister.operate.play_gift.sub_page.service.sub_page.on_line.msg_list.pop.ServiceMoreMsgPop

class ServiceMoreMsgProvider : BaseItemProvider<OnLineMsgBean, RecyclerViewHolder>() {

    init {
        // onChildClick handles only these two ids, and both open the same popup.
        addChildClickViewIds(R.id.mPopTv, R.id.mBubbleLayout)
    }

    override fun convert(helper: RecyclerViewHolder?, item: OnLineMsgBean) {
        val chatModel = item?.mChatModel
        // Rewritten on every bind; 0 when helper is null.
        chatModel?.uiPos = helper?.layoutPosition ?: 0

        // An empty title falls back to the trimmed message content
        var mTitle = if (item?.mChatModel?.title?.isEmpty() == true) {
            (item?.mChatModel?.content ?: "").trim()
        } else {
            // A null title fails the isEmpty check and ends up here, so mTitle stays null; a
            // non-empty title is used untrimmed.
            item?.mChatModel?.title
        }
        helper
            ?.setText(R.id.mTitle, mTitle)
            ?.setText(R.id.mServiceName, item?.mChatModel?.serviceNick)
            ?.setText(R.id.mTime, item?.mChatModel?.dateStr)
            ?.setText(R.id.mDes, item?.mChatModel?.description)
            ?.setImageNetUrl(R.id.mAvatar, item?.mChatModel?.avatarImages ?: "")

        // The tag joins TAG and the shown title. For example, the title "Refund" gives
        // "ServiceMoreMsgProvider Refund", and a null title gives "ServiceMoreMsgProvider null".
        helper?.getView<BubbleLayout>(R.id.mBubbleLayout)?.tag = TAG + " " + mTitle


    }


    override fun getLayoutId(): Int {
        return R.layout.shipper_provider_service_more_msg_bean
    }

    override fun getItemViewType(): Int {
        return ServiceMoreMsgBean.onItemType()
    }

    override fun onChildClick(
        helper: BaseViewHolder,
        view: View,
        data: OnLineMsgBean,
        position: Int
    ) {
        super.onChildClick(helper, view, data, position)
        when (view.id) {
            R.id.mBubbleLayout, R.id.mPopTv -> {
                Log.d(TAG, "onChildClick: ")
                // Ignores a repeat tap that falls within the debounce window.
                if (DebouncingUtils.isValid(view)) {
                    val chatListBean = data.mChatModel

                    val moreMsgPop = ServiceMoreMsgPop(context)

                    // Width is the host fragment's root view width when the adapter has a
                    // fragment; otherwise it is 70% of the app screen width, so 1080 px gives 756
                    // px.
                    val maxWidth =
                        if (adapter?.attachFragment != null) adapter?.attachFragment?.requireView()!!.width else (ScreenUtils.getAppScreenWidth() * 0.7f).toInt()
                    val maxHeight =
                        if (adapter?.attachFragment != null) adapter?.attachFragment?.requireView()!!.height else ScreenUtils.getAppScreenHeight()
                    moreMsgPop.questionId = chatListBean?.questionId ?: ""
                    // The height cap subtracts 42dp from the chosen height, e.g. 2340 px minus 126
                    // px at density 3 gives 2214 px.
                    XPopup.Builder(context)
                        .hasStatusBar(false)
                        .hasNavigationBar(false)
                        .maxWidth(maxWidth)
                        .maxHeight(maxHeight - SizeUtils.dp2px(42f))
                        .asCustom(moreMsgPop)
                        .show()
                }
            }
        }
    }

    override fun onViewAttachedToWindow(holder: RecyclerViewHolder) {
        super.onViewAttachedToWindow(holder)
        val bubbleLayout = holder.getView<BubbleLayout>(R.id.mBubbleLayout)
        // 0, 0 are UNSPECIFIED specs, so the bubble measures at its own wanted size on each
        // attach.
        bubbleLayout.measure(0, 0)
    }

    companion object {
        private const val TAG = "ServiceMoreMsgProvider"
    }
}
