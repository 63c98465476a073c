/*
 * A list header for the charge screen: a horizontal list of account types, plus the selected one's
 * receiving name, account, remark and money amounts. The selected index lives in the ChargeBean
 * returned by mEntityIdeal, not in this view, so mEntityIdeal must be set before any selection is
 * read. upData picks the default account, fills the adapter, refreshes the texts and calls
 * mCallback. A tap stores the position, rebinds the rows, calls mCallback and refreshes the texts.
 * The item methods forward to the selected account type.
 */
package com.sellalia.shipper.assister.operate.play_gift.sub_page.charge.viewholder

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ClipboardUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.sellalia.shipper.assister.R
import com.sellalia.shipper.assister.funs.assem.xview.LineLayout
import com.sellalia.shipper.assister.funs.particle.tr
import com.sellalia.shipper.assister.funs.particle.ToastView
import com.sellalia.shipper.assister.funs.shipper.adapter.RecyclerQuickAdapter
import com.sellalia.shipper.assister.funs.shipper.adapter.RecyclerViewHolder
import com.sellalia.shipper.assister.operate.play_gift.sub_page.charge.bean.ChargeBean
import com.sellalia.shipper.assister.operate.play_gift.sub_page.charge.bean.ChargeBeanFame
import com.sellalia.shipper.assister.operate.play_gift.sub_page.charge.bean.ChargeBeanFameAccountType
import com.sellalia.shipper.assister.operate.play_gift.sub_page.charge.bean.ChargeItem
import com.sellalia.shipper.assister.shipper.Shipper

class ChargeFragmentHeader @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    LineLayout(context, attrs, defStyle), OnItemClickListener {

    private var receiving: TextView
    private var account: TextView
    private var remark: TextView
    private var money: TextView
    private var to_money: TextView

    /**
     * Its items are the accountTypeList handed over in upData; the selected item is fetched from
     * it by index.
     */
    private var mAccountTypeAdapter: RecyclerQuickAdapter<ChargeBeanFameAccountType>? = null

    private fun onCopy() {
        // Nothing is copied and no toast is shown when no account type is selected.
        var mAccount = accountTypeSelectedItem() ?: return
        ClipboardUtils.copyText(mAccount.account)
        ToastView.toastInfo(
            Shipper.getContext(), Shipper.getContext().getString(R.string.shipper_july_copy).tr()
        )
    }

    init {
        inflate(context, R.layout.shipper_main_charge_fragment_list_header, this)
        receiving = findViewById(R.id.receiving)
        account = findViewById(R.id.account)
        remark = findViewById(R.id.remark)
        money = findViewById(R.id.money)
        to_money = findViewById(R.id.to_money)
        var accountTypeList = findViewById<RecyclerView>(R.id.accountTypeList)
        accountTypeList.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        if (accountTypeList != null) {
            accountTypeList.setHasFixedSize(true)
        }
        mAccountTypeAdapter = object : RecyclerQuickAdapter<ChargeBeanFameAccountType>(R.layout.shipper_main_charge_fragment_money_type) {
            // A row is shown selected when its layout position equals the stored index;
            // notifyDataSetChanged in onItemClick rebinds every row, so the old selection clears.
            override fun convert(holder: RecyclerViewHolder?, item: ChargeBeanFameAccountType?) {
                super.convert(holder, item)
                holder?.setText(R.id.mAccountTv, item?.name)
                    ?.setViewSelect(
                        R.id.mAccountTv,
                        accountTypeListIndexOfSelected() == holder?.getLayoutPosition()
                    )

            }
        }
        if (accountTypeList != null) {
            accountTypeList.adapter = mAccountTypeAdapter
        }
        mAccountTypeAdapter?.setOnItemClickListener(this)
        findViewById<View>(R.id.gift_bag_charge_copy)?.setOnClickListener {
            onCopy()
        }
    }

    /**
     * Gives -1 when the provider, the bean or its info is missing; every caller treats a negative
     * value as no selection.
     */
    fun accountTypeListIndexOfSelected(): Int = mEntityIdeal?.invoke()?.info?.accountTypeListIndexOfSelected ?: -1

    fun accountTypeSelectedItem() = accountTypeListIndexOfSelected().let { if (it >= 0) mAccountTypeAdapter?.getItem(it) else null }

    private fun refreshTv() {
        // With no selection the texts keep their previous values rather than being cleared.
        if (accountTypeListIndexOfSelected() < 0) return
        accountTypeSelectedItem().let {
            this.receiving.text = it?.receiving
            this.account.text = it?.account
            this.remark.text = it?.remark
            // A null or empty list passes null and clears money.
            upDataMoney(it?.chargeItemSelectedList?.firstOrNull())
        }
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // 记录下当前点中第几个银行卡
        mEntityIdeal?.invoke()?.info?.accountTypeListIndexOfSelected = position
        // 刷新
        mAccountTypeAdapter?.notifyDataSetChanged()
        // 刷新决策
        mCallback?.invoke()
        // 设置内容
        refreshTv()
    }

    /**
     * Does nothing when no account type is selected.
     */
    fun addItem(datum: ChargeItem?) {
        this.apply {
            accountTypeSelectedItem()?.addItem(datum)
        }
    }

    /**
     * Gives false when no account type is selected.
     */
    fun containItem(datum: ChargeItem?): Boolean {
        this.apply {
            return accountTypeSelectedItem()?.containsItem(datum) ?: false
        }
    }

    fun removeItem(datum: ChargeItem?) {
        this.apply {
            accountTypeSelectedItem()?.remove(datum)
        }
    }

    /**
     * A null item clears money only, and to_money keeps its old text. Otherwise the item is linked
     * to the selected account type, and both amounts are read from that type. An exception is
     * printed and leaves the texts set before it.
     */
    fun upDataMoney(datum: ChargeItem?) {

        this.apply {
            if (datum == null) {
                this@ChargeFragmentHeader.money.text = ""
                return@apply
            }
            accountTypeSelectedItem().let {
                datum.parent = it
                try {
                    this@ChargeFragmentHeader.money.text = it?.toAccountNum()
                    this@ChargeFragmentHeader.to_money.text = it?.toMoney()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    fun upData() {
        // forEachIndexed overwrites the index at each entry with isDefault "1", so the last one
        // wins: defaults at 1 and 3 leave 3. With no default, the stored index stays as it was.
        mEntityIdeal?.invoke().apply {
            // 从后到前，第一个选中的红卡即为第一个红卡
            this?.info?.accountTypeList?.forEachIndexed { index, it -> if (it.isDefault == "1") this.info.accountTypeListIndexOfSelected = index }
            // 如果当前选中的银行卡idx >= 0, 才刷新，否则 不刷新
            if (accountTypeListIndexOfSelected() >= 0)
                // When no account is selected the adapter keeps its previous list.
                mAccountTypeAdapter?.setList(this?.info?.accountTypeList)
        }
        // Runs after setList so that getItem reads the new list.
        refreshTv()
        mCallback?.invoke()
    }

    /**
     * Gives false when no account type is selected.
     */
    fun isHaveAddCus(): Boolean {
        this.apply {
            return accountTypeSelectedItem()?.isHaveCus() ?: false
        }
    }

    /**
     * Read on every call, not cached, so a replaced bean takes effect on the next call.
     */
    var mEntityIdeal: (() -> ChargeBean?)? = null
    /**
     * Invoked after a tap and after upData, once the selected index has been stored.
     */
    var mCallback: (() -> Unit)? = null
}
