/*
 * Holds a user profile payload parsed from JSON by Gson, with image, text and count fields and an
 * optional list of UserProfileFun entries.
 */
package com.sellalia.shipper.assister.operate.play_gift.sub_page.profile

import com.google.gson.annotations.SerializedName

/**
 * Only list has a default, and Gson can build instances without calling this constructor, so a
 * missing key may leave a non-null String field holding null despite its declared type.
 */
data class UserProfileBean(
        @SerializedName("userAvatarImages")
        val userAvatarImages: String,
        @SerializedName("systemMessageImages")
        val systemMessageImages: String,
        @SerializedName("messageNum")
        val messageNum: Int,
        @SerializedName("backgroundImages")
        val backgroundImages: String,
        @SerializedName("nick")
        val nick: String,
        @SerializedName("currency")
        val currency: String,
        @SerializedName("money")
        val money: String,
        @SerializedName("uid")
        val uid: String,
        @SerializedName("list")
        val list: List<UserProfileFun>? = null)
