/*
 * Holds one system message as parsed by Gson, with each field filled from the JSON key named in
 * its annotation.
 */
package com.sellalia.shipper.assister.operate.play_gift.sub_page.profile.sys_msg

import com.google.gson.annotations.SerializedName

data class SysMsgBean(
        @SerializedName("title")
        val title: String,

        @SerializedName("avatarImages")
        val avatarImages: String,

        @SerializedName("date")
        val date: String,

        @SerializedName("content")
        val content: String
)
