/*
 * Top-level Gson shape holding the exchange order list, which may be null, plus a submitName
 * string.
 */
package com.sellalia.shipper.assister.operate.play_gift.sub_page.charge.bean

import com.google.gson.annotations.SerializedName

data class StoreExChangeBeanWrapper(

    @SerializedName("list")
    val list : List<StoreExChangeBean>? = null,

    @SerializedName("submitName")
    val submitName : String = ""
)
