/*
 * Gson-mapped record for one exchange order, with every field kept as a String; the state codes in
 * the companion are what StoreExChangeTab.create matches to pick a status colour.
 */
package com.sellalia.shipper.assister.operate.play_gift.sub_page.charge.bean

import com.google.gson.annotations.SerializedName

data class StoreExChangeBean(

        @SerializedName("orders_num")
        val orders_num : String,

        @SerializedName("coinMoney")
        val coinMoney : String,

        @SerializedName("coinMoneyUsd")
        val coinMoneyUsd : String,

        @SerializedName("state")
        val state : String,

        @SerializedName("stateName")
        val stateName : String,

        @SerializedName("date")
        val date: String
){

    /**
     * Possible values of state; any other value falls through to the default colour.
     */
    companion object {
        const val on_verifying = "1"
        const val on_verified = "2"
        const val on_pass_out = "3"
    }

}
