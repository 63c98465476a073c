/*
 * Gson-mapped service entry with an id, image, name, description and a string message flag, plus
 * string id constants.
 */
package com.sellalia.shipper.assister.operate.play_gift.sub_page.service

import com.google.gson.annotations.SerializedName

data class GiftFloatServiceItemList(

    @field:SerializedName("id") val id: String,

    @field:SerializedName("images") val images: String,

    @field:SerializedName("name") val name: String,

    @field:SerializedName("description") val description: String,

    @field:SerializedName("isMessage") var isMessage: String,

    ) {
    /**
     * Any value other than "0", including an empty string, counts as on.
     */
    val isOnMessage
        get() = isMessage != "0"

    companion object {
        const val ON_LINE_ID = "1"
        const val ISSUE_ID = "2"
        const val Line_ID = "3"
        const val Email_ID = "4"
        const val WE_CHAT_ID = "5"
    }
}
