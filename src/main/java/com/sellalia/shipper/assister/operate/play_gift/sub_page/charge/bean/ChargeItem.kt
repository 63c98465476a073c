/*
 * Describes one chargeable option, either a fixed amount or the custom-amount item marked by an
 * empty pay id, and formats its price with the parent account's currency.
 */
package com.sellalia.shipper.assister.operate.play_gift.sub_page.charge.bean

import com.google.gson.annotations.SerializedName

data class ChargeItem(

    @SerializedName("parent")
    var parent: ChargeBeanFameAccountType? = null,
    @SerializedName("pay_id")
    val pay_id: String? = null,
    @SerializedName("name")
    val name: String? = null,
    @SerializedName("money")
    var money: String? = null,
    @SerializedName("usdMoney")
    var usdMoney: String? = "0",
    @SerializedName("mCusMoney")
    var mCusMoney: String? = "0",
    @SerializedName("mCusMoneyRate")
    var mCusMoneyRate: String? = "0",
    @SerializedName("mCusMoneyUnit")
    var mCusMoneyUnit: String? = "0",

    @SerializedName("goods_num")
    var goods_num: Int = 1,
    @SerializedName("ui_pos")
    var ui_pos: Int = -1
) {

    /**
     * Clamps goods_num to at least 1 and stores the change, so the totals never multiply by zero
     * or a negative count.
     */
    fun goodsNumText(): String {
        if (goods_num < 1) goods_num = 1
        return "$goods_num"
    }

    /**
     * An item without a pay id is the custom-amount item.
     */
    fun isCus(): Boolean {
        return "-1" == payId()
    }

    fun isCusMoneyZero(): Boolean {
        // Only these exact strings count as zero, so "0.00" does not.
        return null == mCusMoney || "" == mCusMoney || "0" == mCusMoney
    }

    /**
     * Custom items show the entered amount, or an empty string when none is entered; fixed items
     * show money.
     */
    fun onMoney(): String {
        return if (isCus())
            if (isCusMoneyZero()) ""
            else "${mCusMoney}${parent?.currency}"
        else
            "${money}${parent?.currency}"

    }

    fun payId(): String {
        // Null or empty pay ids map to "-1", the marker that isCus tests for.
        return if (pay_id != null && "" != pay_id) pay_id else "-1"
    }

    fun setGoodsNum(text: String?) {
        if (null == text || text.isEmpty())
            return

        try {
            // Non-numeric text leaves goods_num unchanged. Values below 1 are stored here and
            // clamped later by goodsNumText.
            goods_num = text.toInt()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    companion object {
        private const val TAG = "ChargeBeanFile"
    }

}
