/*
 * Gson model for the role info response, holding a list of rows plus a block of free text.
 */
package com.sellalia.shipper.assister.operate.play_gift.sub_page.profile

import com.google.gson.annotations.SerializedName

data class RoleInfoTxt(

    @SerializedName("list")
    val list: List<RoleInfoTxtListItem>? = null,

    @SerializedName("content")
    val content: String? = null
)
