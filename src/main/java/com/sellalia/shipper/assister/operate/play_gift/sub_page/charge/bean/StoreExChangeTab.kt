/*
 * Turns a StoreExChangeBean into one row of a SmartTable grid, with one column per annotated
 * property. create copies the bean's strings into the row and resolves the status colour through
 * Shipper.getContext(), so that context must exist before any row is built. The companion's column
 * ids tie each annotated property to getColumnTitle, which returns header text from string
 * resources.
 */
package com.sellalia.shipper.assister.operate.play_gift.sub_page.charge.bean

import android.content.Context

import androidx.core.content.ContextCompat

import com.bin.david.form.annotation.SmartColumn
import com.bin.david.form.annotation.SmartTable
import com.sellalia.shipper.assister.R
import com.sellalia.shipper.assister.shipper.Shipper

@SmartTable(name = "")
data class StoreExChangeTab (
    @SmartColumn(id = orderId, name = "订单编号")
    val orderIdStr : String = "",

    @SmartColumn(id = payedId, name = "支付金额")
    val payed : String = "",

    @SmartColumn(id = accountMoneyId, name = "到賬金额")
    val accountMoney : String = "",

    @SmartColumn(id = applyDateId, name = "申请时间")
    val applyDate : String = "",

    @SmartColumn(id = orderStatusId, name = "状态", fixed = true)
    val orderStatus : StoreExChangeOrderStatus? = null
){

    companion object {

        /**
         * The SmartColumn annotations use these ids, and getColumnTitle keys on the same values,
         * so changing one means changing both.
         */
        const val orderId = 1
        const val payedId = 2
        const val accountMoneyId = 3
        const val applyDateId = 4
        const val orderStatusId = 5


        /**
         * Maps fields one to one: orders_num becomes orderIdStr, coinMoney becomes payed,
         * coinMoneyUsd becomes accountMoney, date becomes applyDate, and stateName becomes the
         * status text.
         */
        fun create(mBean: StoreExChangeBean) : StoreExChangeTab {

            val orderIdStr = mBean.orders_num
            val payed : String = mBean.coinMoney
            val accountMoney : String = mBean.coinMoneyUsd
            val applyDate : String = mBean.date
            val orderStatus : String = mBean.stateName
            val context : Context = Shipper.getContext()
            // Status text colour depends on the review state of the order
            val color : Int = when(mBean.state) {
                // For example, state "2" picks the verified colour, while an empty or unknown
                // state gets the default colour instead of throwing.
                StoreExChangeBean.on_verifying -> ContextCompat.getColor(context, R.color.shipper_store_exchange_on_verifying)
                StoreExChangeBean.on_verified -> ContextCompat.getColor(context, R.color.shipper_store_exchange_on_verified)
                StoreExChangeBean.on_pass_out -> ContextCompat.getColor(context, R.color.shipper_store_exchange_on_pass_out)
                else -> ContextCompat.getColor(context, R.color.shipper_store_exchange_default)
            }

            val bean = StoreExChangeOrderStatus(
                    orderStatus
                    ,color)
            return StoreExChangeTab(orderIdStr, payed, accountMoney, applyDate, bean)
        }

        /**
         * Rebuilds the whole id-to-title map from resources on every call and then returns one
         * entry; an id outside 1 to 5 yields an empty string.
         */
        fun getColumnTitle(mColumnId : Int) : String {
            val columnMap = mutableMapOf<Int, String>()
            columnMap[orderId] = Shipper.getContext().getString(R.string.shipper_july_order_num)
            columnMap[payedId] = Shipper.getContext().getString(R.string.shipper_july_money)
            columnMap[accountMoneyId] = Shipper.getContext().getString(R.string.shipper_july_to_account_money)
            columnMap[applyDateId] = Shipper.getContext().getString(R.string.shipper_july_apply_date)
            columnMap[orderStatusId] = Shipper.getContext().getString(R.string.shipper_july_order_status)
            return columnMap[mColumnId] ?: ""
        }

    }

}
