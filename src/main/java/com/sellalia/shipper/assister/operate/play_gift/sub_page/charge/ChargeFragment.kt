/*
 * Shows a charge-request page: it loads account types and their money options, lists the chosen
 * type's options in a six-column grid, lets the user select options, change goods counts or enter
 * a custom amount, attach images, and post the request. Control runs from onNetRequest to onFills,
 * which stores the response and preselects one default option per type, then to the header, whose
 * selection callback loads that type's options into the list. Selection is read and changed
 * through mListHeader and the selected type's chargeItemSelectedList, and handOverBtnRefresh keeps
 * the submit button in step after each change. Submitting runs onHandOver, then the footer panel's
 * image upload, then submitted.
 */
package com.sellalia.shipper.assister.operate.play_gift.sub_page.charge

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.DebouncingUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.google.gson.JsonParser
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.interfaces.SimpleCallback
import com.sellalia.shipper.assister.R
import com.sellalia.shipper.assister.extra.view_poss.ChargeFragmentFooterViewPanel
import com.sellalia.shipper.assister.funs.assem.possess.NeoPossess
import com.sellalia.shipper.assister.funs.assem.possess.NeoPossessHooker
import com.sellalia.shipper.assister.funs.particle.ToastView
import com.sellalia.shipper.assister.funs.particle.tr
import com.sellalia.shipper.assister.funs.shipper.adapter.RecyclerViewHolder
import com.sellalia.shipper.assister.funs.shipper.sole.SimpleListFragment
import com.sellalia.shipper.assister.funs.shipper_caver.ModelParse
import com.sellalia.shipper.assister.funs.shipper_caver.forRequestFlow
import com.sellalia.shipper.assister.funs.shipper_caver.forRequestFlowString
import com.sellalia.shipper.assister.funs.shipper_caver.forRequestString
import com.sellalia.shipper.assister.funs.shipper_caver.getScope
import com.sellalia.shipper.assister.operate.play_gift.sub_page.charge.bean.ChargeBean
import com.sellalia.shipper.assister.operate.play_gift.sub_page.charge.bean.ChargeBeanFameAccountType
import com.sellalia.shipper.assister.operate.play_gift.sub_page.charge.bean.ChargeItem
import com.sellalia.shipper.assister.operate.play_gift.sub_page.charge.viewholder.ChargeFragmentHeader
import com.sellalia.shipper.assister.particle.doPost
import com.sellalia.shipper.assister.shipper.Shipper

/**
 * NeoPossessHooker lets this fragment be registered with the footer's NeoPossess container, and
 * OnItemChildClickListener receives taps on the count and custom-amount views inside each grid
 * cell.
 */
class ChargeFragment : SimpleListFragment<ChargeItem>(), NeoPossessHooker , OnItemChildClickListener {

    /**
     * Submit button found in the fixed footer; its selected state marks whether a request can be
     * sent, but a click still reaches onHandOver either way.
     */
    private var mHandOver: View? = null
    /**
     * Last response from the main request, or null before the first load or when the server
     * returns none; the header reads it through mEntityIdeal and the description popup copies it.
     */
    private var mChargeBean: ChargeBean? = null
    var mListHeader: ChargeFragmentHeader? = null
    var mFooterViewHolder: ChargeFragmentFooterViewPanel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // All options arrive in one response, so paging and load-more stay off.
        mSuperBackPressedSupport = false
        enableLoadMore = false
        alwaysRefresh = false
    }

    /**
     * The button is selected only when the current type has at least one selected option and the
     * footer holds at least one image; for example 2 options and 0 images gives false, and a
     * missing header or footer also gives false.
     */
    private fun handOverBtnRefresh(){
        val imgSize = mFooterViewHolder?.imgSize ?: 0
        val type = mListHeader?.accountTypeSelectedItem()
        mHandOver?.isSelected = (type?.chargeItemSelectedList?.isNotEmpty() == true) && imgSize > 0
    }

    private fun notifyItem(mItem : ChargeItem?){
        // The argument is not used; the whole adapter is redrawn so every cell re-reads
        // containItem for its selected state.
        mAdapter?.notifyDataSetChanged()
    }

    /**
     * For each type with a non-empty moneyList, the first non-custom option is selected by
     * default, then every option gets that type as parent; for options [custom, 10, 20] only 10 is
     * preselected. A null response loops over an empty list, stores null and still refreshes the
     * header.
     */
    private fun onFills(response: ChargeBean?) {
        for (type in response?.info?.accountTypeList ?: listOf<ChargeBeanFameAccountType>()){
            type.moneyList?.run {
                if (isNotEmpty()){
                    for (item in this) {
                        /**
                         * 添加默认选中
                         */
                        if (!item.isCus()) {
                            type.addItem(item)
                            break
                        }
                    }
                    for (item in this) {
                        item.parent = type
                    }
                }
            }
        }
        /**
         * 后台返回数据为null，处理正常
         */
        mChargeBean = response
        // Runs after mChargeBean is set because the header reads the bean through its lambda.
        mListHeader?.upData()

    }

    /**
     * 提交申请
     */
    private fun onHandOver() {
        val type = mListHeader?.accountTypeSelectedItem()
        // Stops only when a selected list exists and is empty; a null type or null list passes
        // through to the upload.
        if (type?.chargeItemSelectedList?.isEmpty() == true){
            ToastView.toastInfo(_mActivity,_mActivity.getString(R.string.shipper_game_leve).tr())
            return
        }
        // Shows the loading overlay before the upload starts; both result branches in submitted
        // hide it again.
        mContent?.visibility = View.VISIBLE
        mFooterViewHolder?.uploadImg { imgLs ->
            submitted(imgLs)
        }
    }


    private fun onParse(json: String, text: String?, mItem: ChargeItem?) {
        // Expects a JSON object with an "info" object holding "usdMoney" and "currencyUsd"; a
        // missing key or another shape throws, and upDataCus catches that and clears the custom
        // amount.
        val info = JsonParser().parse(json).asJsonObject.get("info").asJsonObject
        val usdMoney = info.get("usdMoney").asString
        val currencyUsd = info.get("currencyUsd").asString
        mItem?.mCusMoney = text
        mItem?.mCusMoneyRate = usdMoney
        mItem?.mCusMoneyUnit = currencyUsd
        // The option is added to the header selection only after its rate and unit are stored, so
        // the header total uses the converted values.
        mListHeader?.addItem(mItem)
        mListHeader?.upDataMoney(mItem)
        notifyItem(mItem)
        handOverBtnRefresh()
    }

    /**
     * 设置自定义金额
     */
    private fun setCustom(item: ChargeItem?) {
        val pop = NumberInputPop(_mActivity).apply {
            mSelectedItem = item
        }
        XPopup.Builder(_mActivity)
                .hasStatusBar(false)
                .hasNavigationBar(false)
                .maxWidth(requireView().width)
                .autoOpenSoftInput(true)
                .setPopupCallback(object : SimpleCallback() {
                    override fun onDismiss(popupView: BasePopupView?) {
                        super.onDismiss(popupView)
                        // Null text counts as length 0, so closing the pad without input sends
                        // nothing.
                        if (pop?.text?.length ?: 0 > 0) {
                            upDataCus(pop?.text, item)
                        }
                    }
                })
                .asCustom(pop)
                .show()
    }

    /**
     * Once set this flag is never cleared, so the description popup shows only after the first
     * successful load.
     */
    private var isShowDesPop = false
    private fun showDesPop() {
        if (isShowDesPop)return
        isShowDesPop = true
        val pop = ChargeFragmentDesPop(_mActivity).apply {
            mChargeBean = this@ChargeFragment.mChargeBean
        }
        XPopup.Builder(_mActivity)
                .hasStatusBar(false)
                .hasNavigationBar(false)
                .hasBlurBg(true)
                .asCustom(pop)
                .show()
    }

    /**
     * 正式提交
     */
    private fun submitted(imgLs : List<String>) {
        val type = mListHeader?.accountTypeSelectedItem()
        val chargeItemSelectedList = type?.chargeItemSelectedList
        val list = ArrayList<String>()
        chargeItemSelectedList?.let {
            // Each selected option becomes "payId:goodsNum"; two options with ids 3 and 5 and
            // counts 2 and 1 give "3:2,5:1".
            for (item in it){
                list.add("${item.payId()}:${item.goodsNumText()}")
            }
        }
        // When the type has a custom option, only its pay id is sent and the list built above is
        // dropped; money is then that option's custom amount, and null otherwise.
        val payId = if (type?.cusItem() == null){
            list.joinToString(",")
        }else{
            type.cusItem()?.payId() ?: ""
        }
        getScope {
            // Images are sent as one comma-joined string of the values the footer upload returned.
            val request = "/kkpayAddNew".doPost(
                    listOf(
                            "transfer_id" to type?.transfer_id,
                            "pay_id" to payId,
                            "money" to type?.cusItem()?.mCusMoney,
                            "pic" to imgLs.joinToString(",")
                    )
            )
            request.forRequestFlowString(requireContext()){
                // On success the overlay is hidden, the footer images are cleared and the page
                // closes before the toast shows.
                if (it.isSuccess){
                    mContent?.visibility = View.GONE
                    mFooterViewHolder?.clear()
                    pop()
                    ToastView.toastInfo(_mActivity, _mActivity.getString(R.string.shipper_send_success).tr())
                }else{
                    mContent?.visibility = View.GONE
                    ToastView.toastInfo(_mActivity, it.e?.message ?: Shipper.getContext().getString(R.string.shipper_str_not_network).tr())
                }
            }
        }
    }

    /**
     * Posts the selected type's currency and the typed amount for conversion; a parse failure or a
     * failed request both clear the custom amount and rate, leave the unit as it was, redraw only
     * that cell and refresh the button.
     */
    private fun upDataCus(text: String?, mItem: ChargeItem?) {
        val type = mListHeader?.accountTypeSelectedItem()
        getScope {
            "/kkpayRa".doPost(
                    listOf(
                            "currency" to type?.currency,
                            "money" to text
                    )
            ).forRequestString(_mActivity){
                if (it.isSuccess){
                    try {
                        onParse(it.json, text, mItem)
                    }catch (e : Exception){
                        e.printStackTrace()
                        mItem?.mCusMoney = ""
                        mItem?.mCusMoneyRate = ""
                        mListHeader?.upDataMoney(mItem)
                        // ui_pos is the adapter position recorded on the last click, so a null or
                        // negative value skips the single-cell redraw.
                        if ((mItem?.ui_pos ?: -1) >= 0){
                            mAdapter?.notifyItemChanged(mItem?.ui_pos ?: 0)
                        }
                        handOverBtnRefresh()
                    }
                }else{
                    ToastView.toastInfo(_mActivity, it.e?.message ?: Shipper.getContext().getString(R.string.shipper_str_not_network).tr())
                    mItem?.mCusMoney = ""
                    mItem?.mCusMoneyRate = ""
                    mListHeader?.upDataMoney(mItem)
                    if ((mItem?.ui_pos ?: -1) >= 0){
                        mAdapter?.notifyItemChanged(mItem?.ui_pos ?: 0)
                    }
                    handOverBtnRefresh()
                }
            }

        }
    }

    override fun addHeaderAndFooterInList() {
        super.addHeaderAndFooterInList()

        // Inflated against the page root for layout params but not attached, since it is added as
        // an adapter footer that scrolls with the grid.
        val view = LayoutInflater.from(_mActivity).inflate(R.layout.shipper_main_charge_fragment_footer, requireView() as ViewGroup, false)
        mAdapter?.addFooterView(view)

        val mChargeFootContainer = view.findViewById<NeoPossess>(R.id.mChargeFootContainer)

        // The panel's callback refreshes the submit button each time the panel invokes it, and
        // attachFragment gives the panel this fragment.
        mFooterViewHolder = ChargeFragmentFooterViewPanel(_mActivity, mChargeFootContainer).apply {
            this.mCallback = {
                handOverBtnRefresh()
            }
            attachFragment = this@ChargeFragment
        }

        mFooterViewHolder?.let { mChargeFootContainer.addViewHolder(this, it) }

    }

    /**
     * Custom options show only the custom-amount layout and other options show only the count
     * layout; the cell's selected state comes from the header's selection.
     */
    override fun convertItem(helper: RecyclerViewHolder?, item: ChargeItem) {
        helper?.setText(R.id.textMoney, item.name)
            ?.setText(R.id.mValueTv, item.onMoney())
            ?.setText(R.id.num_text,item.goodsNumText())
            ?.setText(R.id.mCusTv, item.money.toString())
            ?.setViewVisible(R.id.mCusLay, item.isCus())
            ?.setViewVisible(R.id.num_lay, !item.isCus())
            ?.setViewSelect(R.id.mItemPanel, mListHeader?.containItem(item) ?: false)
    }

    override fun getItemLayout(): Int {
        return R.layout.shipper_main_charge_fragment_list_item
    }

    override fun getLayoutManager(): RecyclerView.LayoutManager? {
        // Six spans per row; the item layout decides how many spans each cell uses.
        return GridLayoutManager(_mActivity, spanCount)
    }

    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)

        addFixedHeader(R.layout.shipper_main_charge_fragment_header)

        val mNavBack = view.findViewById<TextView>(R.id.mNavBack)
        mNavBack?.setText(R.string.shipper_gift_floating_charge)
        mNavBack?.setOnClickListener { pop() }

        // Header and footer views are kept out of the grid flow, so each takes a full row instead
        // of one cell.
        mAdapter?.headerViewAsFlow = false
        mAdapter?.footerViewAsFlow = false

        /**
         * 添加点击事件监听
         */
        mAdapter?.addChildClickViewIds(R.id.mCusLay, R.id.dis_num, R.id.add_num, R.id.num_text)
        mAdapter?.setOnItemChildClickListener(this)

        // Turns off the change animation so notifyItemChanged and count updates redraw at once
        // without a crossfade.
        mRecyclerView?.itemAnimator?.changeDuration = 0

        mListHeader = ChargeFragmentHeader(_mActivity).apply {
            // Passed as a lambda so the header always reads the current mChargeBean, including
            // data stored later by onFills.
            this.mEntityIdeal = {
                mChargeBean
            }
        }
        headerFixed?.addView(mListHeader)
        // Runs when the header's account type changes: reloads the grid with that type's options,
        // scrolls to the top if the list is not empty, and refreshes the button; an index of -1
        // keeps the current list.
        mListHeader?.mCallback = {
            val index = mListHeader?.accountTypeListIndexOfSelected() ?: -1
            if (index >= 0) {
                val data = mChargeBean?.info?.accountTypeList?.get(index)?.moneyList
                loadListData(data)
            }
            mAdapter?.data?.run {
                if (isNotEmpty()) {
                    mRecyclerView?.scrollToPosition(0)
                }
            }
            handOverBtnRefresh()
        }

        addFixedFoot(R.layout.shipper_main_charge_fragment_footer_submit)

        mHandOver = footerFixed?.findViewById(R.id.mHandOver)
        mHandOver?.setOnClickListener {
            // Debounced so repeated taps cannot start more than one upload and submit in a row.
            if (DebouncingUtils.isValid(it)) {
                onHandOver()
            }
        }

        addFixedContent(R.layout.shipper_main_charge_fragment_footer_submit_loading)
        // The loading overlay starts hidden and is shown only while a submit is running.
        mContent?.visibility = View.GONE

        addBagLayout(R.layout.shipper_main_cs_bg_layout)

    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {

        // Click positions include header rows, so the header count is subtracted to get the data
        // index; positions at or past the data size, such as the footer, are ignored.
        val mPosition = position - (mAdapter?.headerLayoutCount ?: 0)
        if (mPosition >= (mAdapter?.data?.size ?: 0))return

        val data = mAdapter?.getItem(mPosition)
        // The raw adapter position is kept so upDataCus can later redraw this exact cell.
        data?.ui_pos = position

        when (view.id) {

            R.id.num_text ->{
                if (DebouncingUtils.isValid(view)){
                    val pop = NumberInputPop(_mActivity).apply {
                        mSelectedItem = data
                        // "GoodsNum" sets the pad to edit the count; on close the count is set
                        // from the text even when it is empty, and the option is added to the
                        // selection.
                        mType = "GoodsNum"
                    }
                    XPopup.Builder(_mActivity)
                        .hasStatusBar(false)
                        .hasNavigationBar(false)
                        .maxWidth(requireView().width)
                        .autoOpenSoftInput(true)
                        .setPopupCallback(object : SimpleCallback() {
                            override fun onDismiss(popupView: BasePopupView?) {
                                super.onDismiss(popupView)
                                data?.setGoodsNum(pop.text)
                                mListHeader?.addItem(data)
                                mListHeader?.upDataMoney(data)
                                notifyItem(data)
                            }
                        })
                        .asCustom(pop)
                        .show()
                }
            }

            R.id.mCusLay ->{
                if (DebouncingUtils.isValid(view)){
                    setCustom(data)
                }
            }

            R.id.dis_num ->{
                // Lowers the count by one, for example 2 to 1, then passes the option to the
                // header selection and recomputes the total.
                data?.goods_num = data!!.goods_num - 1
                mListHeader?.addItem(data)
                mListHeader?.upDataMoney(data)
                notifyItem(data)
            }

            R.id.add_num ->{
                // Raises the count by one, for example 1 to 2, and passes the option to the header
                // selection in the same way.
                data?.goods_num = data!!.goods_num + 1
                mListHeader?.addItem(data)
                mListHeader?.upDataMoney(data)
                notifyItem(data)
            }

        }

    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        super.onItemClick(adapter, view, position)

        val mPosition = position - (mAdapter?.headerLayoutCount ?: 0)
        if (mPosition < (mAdapter?.data?.size ?: 0)) {

            val data = mAdapter?.getItem(mPosition)
            data?.ui_pos = position

            // A custom option with no amount yet opens the number pad instead of toggling, so it
            // cannot be selected while empty.
            if (data?.isCus() == true && data.isCusMoneyZero()){
                setCustom(data)
                return
            }

            // Toggles selection; removing an option also resets its count to 0, so selecting it
            // again starts from zero.
            if (mListHeader?.containItem(data) == true){
                mListHeader?.removeItem(data)
                data?.goods_num = 0
            }else{
                mListHeader?.addItem(data)
            }
            mListHeader?.upDataMoney(data)
            notifyItem(data)
        }

        // Runs even for ignored positions, so the button always matches the current selection.
        handOverBtnRefresh()

    }

    override fun onNetRequest() {
        getScope {
            "/kkpayMain".doPost().forRequestFlow(ModelParse(ChargeBean::class.java)){
                if (it.isSuccess){
                    onFills(it.model)
                    mListHeader?.visibility = View.VISIBLE
                    footerFixed?.visibility = View.VISIBLE
                    showDesPop()

                }else{
                    mLoading?.mErrorText = it.e?.message ?: Shipper.getContext().getString(R.string.shipper_str_not_network)
                    mLoading?.showError()
                    mListHeader?.visibility = View.GONE
                    footerFixed?.visibility = View.GONE
                }
            }
        }
    }

    companion object {
        private const val TAG = "ChargeFragment"
        private const val spanCount = 6
        /**
         * Builds the fragment with an empty argument bundle; nothing is read from it in this
         * class.
         */
        fun newInstance(): ChargeFragment {
            val args = Bundle()
            val fragment = ChargeFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
