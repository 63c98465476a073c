/*
 * Gson-mapped charge info: a payment description and title, plus account types with a selected
 * position.
 */
package com.sellalia.shipper.assister.operate.play_gift.sub_page.charge.bean

import com.google.gson.annotations.SerializedName

data class ChargeBeanFame(
    @SerializedName("payDescriptionTitle") val payDescriptionTitle: String? =null,
    @SerializedName("payDescription") val payDescription: String? = null,

    @SerializedName("accountTypeListIndexOfSelected") var accountTypeListIndexOfSelected: Int = -1,
    @SerializedName("accountTypeList") val accountTypeList: MutableList<ChargeBeanFameAccountType>? = null
)
