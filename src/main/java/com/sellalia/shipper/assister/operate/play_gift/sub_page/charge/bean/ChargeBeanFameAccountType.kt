/*
 * Holds one account type parsed from JSON plus the charge items the user has picked from its money
 * list. The selection is kept in mChargeItemSelected and reached through chargeItemSelectedList.
 * addItem and remove edit the selection, matching items by payId. cusItem and isHaveCus find the
 * custom-amount item, and toAccountNum and toMoney total the selection into display strings.
 */
package com.sellalia.shipper.assister.operate.play_gift.sub_page.charge.bean

import com.google.gson.annotations.SerializedName

data class ChargeBeanFameAccountType(
    @SerializedName("transfer_id")
    val transfer_id: String? = null,
    @SerializedName("name")
    val name: String? = null,
    @SerializedName("address")
    val address: String? = null,
    @SerializedName("receiving")
    val receiving: String? = null,
    @SerializedName("account")
    val account: String? = null,
    @SerializedName("remark")
    val remark: String? = null,
    @SerializedName("isDefault")
    val isDefault: String? = null,
    @SerializedName("currency")
    val currency: String? = null,

    @SerializedName("mChargeItemSelected")
    var mChargeItemSelected: MutableList<ChargeItem>? = ArrayList(),
    @SerializedName("moneyList")
    val moneyList: List<ChargeItem>? = null
) {


    /**
     * Index of the custom-amount item in the selection, or -1 if there is none.
     */
    private fun itemCusIndex(): Int {
        (0 until chargeItemSelectedList.size).forEach { index ->
            if (chargeItemSelectedList[index].isCus())
                return index
        }
        return -1
    }

    /**
     * 添加 已经选择的item
     * @param item ChargeItem?
     */
    fun addItem(item: ChargeItem?) {
        if (null == item)
            return
        // A custom amount replaces the whole selection, while a fixed item evicts any custom item,
        // so addItem never leaves both kinds selected together.
        if (item.isCus()) chargeItemSelectedList.clear()
        else {
            val index = itemCusIndex()
            if (index >= 0) remove(chargeItemSelectedList[index])
        }
        // An item whose payId is already selected replaces the old entry at its position instead
        // of being appended a second time.
        if (containsItem(item)) {
            var position = -1
            for (index in 0 until chargeItemSelectedList.size) {
                if (chargeItemSelectedList[index].payId() == item.payId()) {
                    position = index
                    break
                }
            }
            if (position >= 0) chargeItemSelectedList[position] = item
        } else chargeItemSelectedList.add(item)
    }

    fun containsItem(item: ChargeItem?): Boolean {
        chargeItemSelectedList.forEach { testItem ->
            if (testItem.payId() == item?.payId())
                return true
        }
        return false
    }

    /**
     * Returns the first custom-amount item in the selection, or null when none is selected.
     */
    fun cusItem(): ChargeItem? {
        itemCusIndex().apply {
            return if (this >= 0) chargeItemSelectedList[this]
            else null
        }
    }

    fun isHaveCus(): Boolean {
        return itemCusIndex() >= 0
    }

    fun remove(item: ChargeItem?) {
        if (null == item)
            return
        // Presence is checked by payId, but the list then removes only an element equal to item
        // under data-class equality.
        if (!containsItem(item))
            return
        chargeItemSelectedList.remove(item)
    }

    /**
     * Sums US-dollar amounts: a custom item adds its mCusMoneyRate, and a fixed item adds usdMoney
     * times its count, so usdMoney "2.5" with count 3 gives "7.50$". A zero total yields an empty
     * string.
     */
    fun toAccountNum(): String {
        var money = 0.0
        chargeItemSelectedList.forEach { item ->
            money += if (item.isCus())
                item.mCusMoneyRate?.toDouble() ?: 0.0
            else
                (item.usdMoney?.toDouble() ?: 0.0) * item.goodsNumText().toInt()
        }

        return if (money > 0.0) {
            "${String.format("%.2f", money)}$"
        } else ""

    }

    /**
     * Builds the same kind of sum in the account currency from mCusMoney and money, but a zero
     * total is still formatted, as "0.00" followed by the currency.
     */
    fun toMoney(): String {
        var money = 0.0
        chargeItemSelectedList.forEach { item ->
            money += if (item.isCus())
                item.mCusMoney?.toDouble() ?: 0.0
            else
                (item.money?.toDouble() ?: 0.0) * item.goodsNumText().toInt()
        }

        return "${String.format("%.2f", money)}${currency}"

    }

    /**
     * Selected items; creates the list when it is missing.
     */
    val chargeItemSelectedList: MutableList<ChargeItem>
        get() {
            return if (mChargeItemSelected != null) mChargeItemSelected!!
            else {
                // Storing the new list back in the field keeps later additions and removals in
                // place across calls.
                mChargeItemSelected = ArrayList()
                mChargeItemSelected!!
            }
        }


}
