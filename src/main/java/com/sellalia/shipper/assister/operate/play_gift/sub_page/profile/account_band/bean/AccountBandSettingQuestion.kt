/*
 * Gson model for one element of the "questionList" array, mapping its id, title and description
 * keys to strings.
 */
package com.sellalia.shipper.assister.operate.play_gift.sub_page.profile.account_band.bean

import com.google.gson.annotations.SerializedName

data class AccountBandSettingQuestion(
    @SerializedName("id")
    val id: String,
    @SerializedName("title")
    val title: String,
    @SerializedName("description")
    val description: String
)
