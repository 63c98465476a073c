/*
 * Gson model holding two optional lists under the JSON keys "list" and "questionList"; each stays
 * null when its key is absent.
 */
package com.sellalia.shipper.assister.operate.play_gift.sub_page.profile.account_band.bean

import com.google.gson.annotations.SerializedName

data class AccountBandSettingData(
    @SerializedName("list")
    val list: List<AccountBandSettingList>? = null,
    @SerializedName("questionList")
    val questionList: List<AccountBandSettingQuestion>? = null
)
