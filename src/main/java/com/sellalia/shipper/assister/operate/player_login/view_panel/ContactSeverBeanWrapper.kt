package com.sellalia.shipper.assister.operate.player_login.view_panel

import com.google.gson.annotations.SerializedName

/**
 * content : string
 * list : [{"name":"string","description":"string","images":"string"}]
 */
data class ContactSeverBeanWrapper(
    @SerializedName("content")
    var content: String = "",
    @SerializedName("list")
    var list: List<ContactSeverBean>? = null
)
