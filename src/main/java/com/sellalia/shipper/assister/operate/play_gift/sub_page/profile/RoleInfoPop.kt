/*
 * Centered popup that loads role info from the server and shows it as a grid of name/value rows,
 * some with copy buttons, above a block of free text. onCreate binds the views, builds the
 * adapter, wires the close and refresh buttons and starts the first request; refresh sends the
 * same request again. Each response moves the loading layout to the content or the error state.
 * mTitle is read only once in onCreate, so callers must set it before the popup is shown, and
 * dismissing the popup hides the system UI again.
 */
package com.sellalia.shipper.assister.operate.play_gift.sub_page.profile

import android.content.Context
import android.view.View
import android.widget.TextView

import com.blankj.utilcode.util.ClipboardUtils
import com.blankj.utilcode.util.ScreenUtils
import com.lxj.xpopup.core.CenterPopupView
import com.sellalia.shipper.assister.R
import com.sellalia.shipper.assister.funs.assem.loading_layout.LoadingLayout
import com.sellalia.shipper.assister.funs.assem.xview.XGridLayout
import com.sellalia.shipper.assister.funs.assem.xview.adapter.CommAdapter
import com.sellalia.shipper.assister.funs.assem.xview.adapter.XQuickViewHolder
import com.sellalia.shipper.assister.funs.particle.ToastView
import com.sellalia.shipper.assister.funs.particle.hideSysUI
import com.sellalia.shipper.assister.funs.particle.tr
import com.sellalia.shipper.assister.funs.shipper_caver.ModelParse
import com.sellalia.shipper.assister.funs.shipper_caver.forRequest
import com.sellalia.shipper.assister.particle.doPost
import com.sellalia.shipper.assister.shipper.Shipper

class RoleInfoPop(context: Context) : CenterPopupView(context), View.OnClickListener {

    /**
     * The longer screen side is taken as the width and the shorter as the height whatever the
     * rotation, so all sizes assume landscape. For example, a 1080x2340 screen gives a width of
     * 2340 and a height of 1080.
     */
    private val mScreenWidth = Math.max(ScreenUtils.getAppScreenWidth(), ScreenUtils.getAppScreenHeight())
    private val mScreenHeight = Math.min(ScreenUtils.getAppScreenWidth(), ScreenUtils.getAppScreenHeight())

    private var mLoading: LoadingLayout? = null
    private var mAdapter: CommAdapter<RoleInfoTxtListItem>? = null
    private var mXGridLayout: XGridLayout? = null
    private var mContentTx: TextView? = null

    var mTitle: String = ""

    override fun getImplLayoutId(): Int {
        return R.layout.shipper_main_role_info_pop
    }

    /**
     * With the screen above, the height limit is 864 px (80% of 1080) and the width limit is 1404
     * px (60% of 2340).
     */
    override fun getMaxHeight(): Int {
        return (mScreenHeight * 0.8).toInt()
    }

    override fun getMaxWidth(): Int {
        return (mScreenWidth * 0.6f).toInt()
    }

    /**
     * The fixed popup size returns the same values as the max size, so the two limits always
     * agree.
     */
    override fun getPopupHeight(): Int {
        return (mScreenHeight * 0.8).toInt()
    }

    override fun getPopupWidth(): Int {
        return (mScreenWidth * 0.6f).toInt()
    }

    /**
     * Each call starts in the loading state. On success, the callback fills the adapter, sets the
     * grid's item limit to the row count and writes the text. On failure, it shows the exception
     * message, or a generic network error string, in the error state.
     */
    private fun getInfo() {
        mLoading?.showLoading()
        "/kkgetma".doPost()
            .forRequest(ModelParse(RoleInfoTxt::class.java)) {
                if (it.isSuccess) {
                    mLoading?.showContent()
                    val model = it.getModel()
                    // A missing list becomes empty, which clears the grid and drops its item limit
                    // to 0.
                    val data = model?.list ?: emptyList()
                    mAdapter?.changeAll(data)
                    mXGridLayout?.setMaxItem(data.size)
                    mContentTx?.text = model?.content ?: ""
                } else {
                    mLoading?.setErrorText(
                        it.getE()?.message ?: Shipper.getContext().getString(R.string.shipper_str_network_connection_exception)
                    )
                    mLoading?.showError()
                }
            }
    }

    override fun onCreate() {
        super.onCreate()
        mLoading = findViewById(R.id.mLoading)
        mXGridLayout = findViewById(R.id.mXGridLayout)
        mContentTx = findViewById(R.id.mContentTx)
        findViewById<TextView>(R.id.tv_title).text = mTitle

        // A row shows its value only when mShowValue is "1" and its copy button only when isCopy
        // is "1"; any other value, null included, hides them.
        mAdapter = object : CommAdapter<RoleInfoTxtListItem>(
            context, R.layout.shipper_main_role_info_pop_item_pop
        ) {
            override fun convert(holder: XQuickViewHolder?, item: RoleInfoTxtListItem?, position: Int) {
                holder?.setText(R.id.mTitle, item?.name ?: "")
                    ?.setText(R.id.mCopy, item?.copyName ?: "")
                    ?.setText(R.id.mContent, item?.valueTxt.takeIf { item?.mShowValue == "1" } ?: "")
                    ?.setVisible(R.id.mContent, item?.mShowValue == "1")
                    ?.setVisible(R.id.mCopy, item?.isCopy == "1")
                    ?.setOnClickListener(R.id.mCopy) {
                        // A null or empty value shows the cannot-copy toast and returns without
                        // touching the clipboard.
                        if ((item?.valueTxt ?: "") == "") {
                            ToastView.toastInfo(
                                this@RoleInfoPop.context, String.format(
                                    Shipper.local(),
                                    Shipper.getContext().getString(R.string.shipper_july_can_not_copy).tr()
                                )
                            )
                            return@setOnClickListener
                        }
                        ClipboardUtils.copyText(item?.valueTxt ?: "")
                        ToastView.toastInfo(
                            this@RoleInfoPop.context,
                            String.format(
                                Shipper.local(),
                                Shipper.getContext().getString(R.string.shipper_july_copy).tr()
                            )
                        )
                    }
            }
        }
        // The adapter is attached before getInfo runs, so the first response already has a target
        // to fill.
        mXGridLayout?.setAdapter(mAdapter)
        intArrayOf(R.id.onDismiss, R.id.mRefresh).forEach {
            findViewById<View>(it)?.setOnClickListener(this@RoleInfoPop)
        }
        getInfo()
    }

    /**
     * The system UI is hidden again after the base dismissal completes.
     */
    override fun onDismiss() {
        super.onDismiss()
        context.hideSysUI()
    }

    /**
     * The close button dismisses the popup, and refresh sends the request again; clicks on any
     * other id are ignored.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.onDismiss -> {
                this.dismiss()
            }
            R.id.mRefresh -> {
                getInfo()
            }
        }
    }

    companion object {
        private const val TAG = "RoleInfoPop"
    }
}
