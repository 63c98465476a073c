/*
 * Gson model of a contact entry whose image, name and description strings map to same-named keys.
 */
package com.sellalia.shipper.assister.operate.player_login.view_panel

import com.google.gson.annotations.SerializedName

data class ContactSeverBean(
    @SerializedName("images")
    val images: String,
    @SerializedName("name")
    val name: String,
    @SerializedName("description")
    val description: String
)
