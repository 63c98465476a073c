/*
 * Shows a payment-method picker for the PayingModel given through setParam, inside a parent view.
 * It loads the available channels from the shared TenderHelper and lists them with one row
 * checked. It then passes the chosen channel's pay type back to TenderHelper to start payment.
 * initView registers the panel as TenderHelper's result listener, so results come back through
 * onResult and onShowDialog. onResult forwards success or failure to Shipper's pay listener and
 * finishes the host Activity. When TenderHelper reports immediate payment, the list is skipped and
 * payment starts right away.
 */
package com.sellalia.shipper.assister.operate.shop.view_panel

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.ListView
import android.widget.TextView

import androidx.activity.result.ActivityResultLauncher

import com.blankj.utilcode.util.ScreenUtils
import com.sellalia.shipper.assister.R
import com.sellalia.shipper.assister.funs.assem.loading_layout.LoadingLayout
import com.sellalia.shipper.assister.funs.assem.possess.NeoPossessPiece
import com.sellalia.shipper.assister.funs.assem.possess.NeoPossessSlice
import com.sellalia.shipper.assister.funs.models.paying.PayingModel
import com.sellalia.shipper.assister.funs.particle.JssSpannableString
import com.sellalia.shipper.assister.funs.particle.ToastView
import com.sellalia.shipper.assister.funs.particle.goneAlphaAnimation
import com.sellalia.shipper.assister.funs.particle.tr
import com.sellalia.shipper.assister.funs.particle.visibleAlphaAnimation
import com.sellalia.shipper.assister.funs.particle.listview_adapter.CommonListviewAdapter
import com.sellalia.shipper.assister.funs.particle.listview_adapter.ListviewViewHolder
import com.sellalia.shipper.assister.funs.shipper_caver.ShipperApi
import com.sellalia.shipper.assister.funs.tender.OnTenderResultListener
import com.sellalia.shipper.assister.funs.tender.TenderModel
import com.sellalia.shipper.assister.operate.shop.TenderHelper
import com.sellalia.shipper.assister.operate.web.WebViewActivity
import com.sellalia.shipper.assister.shipper.Shipper

class TenderViewPanel(
    context: Context,
    mParentView: ViewGroup) : NeoPossessSlice(context, mParentView), View.OnClickListener, AdapterView.OnItemClickListener, OnTenderResultListener {

    private var mListView: ListView? = null
    /**
     * Order set through setParam and read during initView, so it must be set before initView runs;
     * toPay overwrites its payType with the chosen channel.
     */
    private var mParam: PayingModel? = null
    private var tabMode: TextView? = null
    private var mLoading: LoadingLayout? = null
    private var mPayResult: ActivityResultLauncher<Intent>? = null
    /**
     * Backing list handed to the adapter; it is cleared and refilled in place, so the adapter
     * keeps seeing the same list.
     */
    private val mDataLs: MutableList<TenderModel> = ArrayList()
    private var mListViewAdapter: CommonListviewAdapter<TenderModel>? = null
    private var mPayDialog: FrameLayout? = null
    private var mPayOrder: TextView? = null
    /**
     * Index of the checked row; it starts at 0 so the first channel is preselected, and it is not
     * reset when the list reloads.
     */
    private var mCurrentPos = 0

    /**
     * 显示充值对话框窗口.
     */
    private fun showPayDialog() {
        // mPayDialog is an overlay inside the content view, shown or hidden when TenderHelper
        // calls onShowDialog.
        mPayDialog?.apply {
            visibleAlphaAnimation()
        }
    }

    private fun dismissPayDialog() {
        mPayDialog?.apply {
            goneAlphaAnimation()
        }
    }

    /**
     * 获取支付集合
     */
    private fun getPayListChannel() {
        mLoading?.showLoading()
        // In immediate mode the content view is hidden and payment starts with mParam unchanged,
        // so no channel list is requested.
        if (TenderHelper.getInstance().isImmediacyToPay()){
            getMContentView()?.visibility = View.GONE
            TenderHelper.getInstance().toPay(getMContext(),mParam)
            return
        }
        // On success the list is replaced and the content shown, then swapped for the empty view
        // only if a list came back empty; a null result or null list leaves the rows empty but
        // still shows content.
        TenderHelper.getInstance()
            .getPayListChannel(mParam,
                {
                    mDataLs.clear()
                    mDataLs.addAll(it?.list ?: emptyList())
                    mListViewAdapter?.notifyDataSetChanged()
                    mLoading?.showContent()
                    if (it?.list?.isEmpty() == true)
                        mLoading?.showEmpty()
                },
                { _, msg ->
                    mLoading?.mErrorText = msg
                    mLoading?.showError()
                })

    }


    private fun toPay() {
        // The range check covers an empty list, because 0 until 0 contains nothing; with no
        // channels loaded, a press on pay only shows the "choose a payment" toast.
        when (mCurrentPos) {
            in 0 until mDataLs.size -> {
                val model = mDataLs[mCurrentPos]
                mParam?.payType = model.getPayTypeName()
                TenderHelper.getInstance().toPay(getMContext(),mParam)
            }
            else -> {
                ToastView.toastInfo(getMContext(),getMContext().getString(R.string.shipper_str_choose_pay).tr())
            }
        }
    }

    override fun enterInAnim(mPreView: NeoPossessPiece?) {
        // In immediate mode the previous piece stays visible and this panel's content is never
        // shown.
        if (!TenderHelper.getInstance().isImmediacyToPay()) {
            mPreView?.goneAlphaAnimation()
            getMContentView()?.setVisibility(View.VISIBLE)
        }
    }


    override fun getLayoutId(): Int {
        return R.layout.shipper_paying_view_holder
    }

    override fun initView() {
        // onDestroy is called on the shared helper before this panel registers as its listener;
        // both remove methods call it again.
        TenderHelper.getInstance().onDestroy()
        TenderHelper.getInstance().setPlayResultListener(this)
        mLoading = getMContentView()?.findViewById(R.id.mLoading)
        tabMode = getMContentView()?.findViewById(R.id.tabMode)
        mPayDialog = getMContentView()?.findViewById(R.id.mPayDialog)
        mPayOrder = getMContentView()?.findViewById(R.id.pay_order_tv)
        // A tap on the panel's background closes it; the buttons wired below handle their own
        // clicks instead.
        getMContentView()?.setOnClickListener {
            removeFromParent()
        }

        val gameBackground = Shipper.getConfigurator().gameBackground
        tabMode?.apply {
            text = gameBackground?.companyInformation ?: ""
        }

        // Builds "info<TAB>ext+money" and bolds the first match of the amount; for example, info
        // "Gems", no ext and money 50000 give "Gems\t₫50000" with "50000" in bold.
        val money = mParam?.money.toString()
        mPayOrder?.apply {
            text = JssSpannableString(getMContext(), "${mParam?.info}\t${mParam?.ext ?: "₫"}$money")
                .first(money)
                .bold()
        }

        mListView = getMContentView()?.findViewById(R.id.mListView)
        mListViewAdapter = object : CommonListviewAdapter<TenderModel>(getMContext(), R.layout.shipper_paying_view_holder_list_item, mDataLs) {
            override fun convert(viewHolder: ListviewViewHolder?, item: TenderModel?, position: Int) {
                // Only NorTrainerGeorgiaListItem rows are bound; the value "gopay" uses the
                // bundled icon, and any other value is loaded as an image URL.
                if(item is TenderModel.NorTrainerGeorgiaListItem){
                    if ("gopay" == item.payImg) {
                        viewHolder?.setImageResource(R.id.img7, R.drawable.shipper_main_google_icon)
                    } else {
                        viewHolder?.setImageByNorUrl(R.id.img7, item.payImg)
                    }
                    // The checkbox is marked only on the row equal to mCurrentPos, so there is a
                    // single selection.
                    viewHolder?.setText(R.id.title, item.payName)?.setViewSelected(R.id.cb_pay_check, mCurrentPos == position)
                }
            }
        }
        mListView?.apply {
            adapter = mListViewAdapter
            onItemClickListener = this@TenderViewPanel
        }
        // All four controls share the onClick dispatch below.
        for (id in intArrayOf(R.id.iv_close, R.id.pay_btn, R.id.july_pay_tip,  R.id.mContactSever)) {
            getMContentView()?.findViewById<View?>(id)?.setOnClickListener(this)
        }
        mLoading?.setRetryListener {
            getPayListChannel()
        }
        getPayListChannel()
    }


    override fun layoutParams(): FrameLayout.LayoutParams {
        val params = super.layoutParams()
        params.gravity = Gravity.CENTER
        // The panel takes 80% of the screen height, e.g. 2400 px gives 1920 px, and sits centered
        // at full width.
        params.height = (ScreenUtils.getScreenHeight() * 0.8).toInt()
        params.width = ViewGroup.LayoutParams.MATCH_PARENT
        return params
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_close -> {
                removeFromParent()
            }
            R.id.pay_btn -> {
                toPay()
            }
            R.id.july_pay_tip -> {
                WebViewActivity.entry(getMContext(), Shipper.getContext().getString(R.string.shipper_str_service_terms), url = ShipperApi.serviceIdeal())
            }
            R.id.mContactSever ->{
                Shipper.userEvent().enterServiceCenter(getMContext() as Activity)
            }
        }
    }

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // The whole list is redrawn so the old row's checkbox clears and the new one is marked.
        mCurrentPos = position
        mListViewAdapter?.notifyDataSetChanged()
    }

    /**
     * Every result, successful or not, shows the message, notifies Shipper's pay listener and then
     * closes the host Activity through onVanish.
     */
    override fun onResult(notifyStatus: Boolean, msg: String?) {
        ToastView.toastInfo(getMContext(), msg)
        if (notifyStatus) {
            Shipper.onPaying().getIPayListener()?.success()
        } else {
            Shipper.onPaying().getIPayListener()?.error()
        }
        onVanish()
    }

    override fun onShowDialog(isShowDialog: Boolean) {
        if (isShowDialog) {
            showPayDialog()
        } else {
            dismissPayDialog()
        }
    }

    /**
     * The context is cast to Activity, as in the contact-service click, so this panel expects an
     * Activity context.
     */
    override fun onVanish() {
        (getMContext() as Activity).finish()
    }

    fun setParam(mParam: PayingModel) {
        this.mParam = mParam
    }



    /**
     * Both removal paths run the same cleanup: they drop the launcher and call onDestroy on the
     * shared helper.
     */
    override fun removeAllFromParent() {
        super.removeAllFromParent()
        mPayResult?.unregister()
        mPayResult = null
        TenderHelper.getInstance().onDestroy()
    }

    override fun removeFromParent() {
        super.removeFromParent()
        mPayResult?.unregister()
        mPayResult = null
        TenderHelper.getInstance().onDestroy()
    }
}
