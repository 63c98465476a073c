/*
 * Shows a paged list of system messages with a fixed header and a back action. On each request it
 * posts the current page index to the message endpoint and parses the reply into a
 * SysMsgBeanFrame. On success it passes that frame's list to loadListData; on failure it fills the
 * loading view's error text and shows it. The empty and failed tip views share one TextView and
 * set it to different strings.
 */
package com.sellalia.shipper.assister.operate.play_gift.sub_page.profile.sys_msg

import android.os.Bundle
import android.widget.TextView

import com.sellalia.shipper.assister.R
import com.sellalia.shipper.assister.funs.shipper.adapter.RecyclerViewHolder
import com.sellalia.shipper.assister.funs.shipper.sole.SimpleListFragment
import com.sellalia.shipper.assister.funs.shipper_caver.ModelParse
import com.sellalia.shipper.assister.funs.shipper_caver.forRequestFlow
import com.sellalia.shipper.assister.funs.shipper_caver.getScope
import com.sellalia.shipper.assister.particle.doPost
import com.sellalia.shipper.assister.shipper.Shipper

class SysMsgFragment : SimpleListFragment<SysMsgBean>() {

    companion object {
        /**
         * Attaches an empty argument Bundle; this class reads no arguments.
         */
        fun newInstance(): SysMsgFragment {
            val args = Bundle()
            val fragment = SysMsgFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun convertItem(holder: RecyclerViewHolder?, item: SysMsgBean) {
        // Each setter is chained with safe calls, so a null holder or a null return skips the
        // remaining bindings.
        holder?.setImageNetUrl(R.id.mAvatar, item.avatarImages)
                ?.setText(R.id.mTitle, item.title)
                ?.setText(R.id.mDate, item.date)
                ?.setText(R.id.mDes, item.content)
    }

    override fun getItemLayout(): Int {
        return R.layout.shipper_main_sys_msg_fragment_item
    }

    override fun onInitView(savedInstanceState: Bundle?) {
        super.onInitView(savedInstanceState)

        addFixedHeader(R.layout.shipper_main_sys_msg_fragment_header)
        addBagLayout(R.layout.shipper_main_cs_bg_layout)

        headerFixed?.findViewById<TextView>(R.id.mToolbar)?.setOnClickListener { pop() }
    }

    override fun onNetRequest() {
        getScope {
            "/kksysMeList".doPost(listOf("page" to pageIndex))
                    .forRequestFlow(modelParse = ModelParse<SysMsgBeanFrame>(SysMsgBeanFrame::class.java)) { result ->
                        if (result.isSuccess) {
                            // Content is shown before the list is loaded, whether the page turns
                            // out empty or filled.
                            mLoading?.showContent()
                            // A null model or list is passed on to loadListData as null.
                            loadListData(result.model?.list)
                        } else mLoading?.apply {
                            // Uses the exception's message, and falls back to the not-network
                            // string when there is no exception or it has no message.
                            setMErrorText(result.e?.message
                                    ?: Shipper.getContext().getString(R.string.shipper_str_not_network))
                            showError()
                        }
                    }
        }
    }

    override fun getListEmptyView(): Int {
        return R.layout.shipper_main_sys_msg_fragment_empty_view
    }

    override fun preEmptyView() {
        listEmptyView?.findViewById<TextView>(R.id.mTipTv)
                ?.text = Shipper.getContext().getText(R.string.shipper_july_no_msg)
    }

    /**
     * errorTxt is not used; the tip shows the fixed not-network string.
     */
    override fun preFailedView(errorTxt: String?) {
        listEmptyView?.findViewById<TextView>(R.id.mTipTv)
                ?.text = Shipper.getContext().getText(R.string.shipper_str_not_network)
    }
}
