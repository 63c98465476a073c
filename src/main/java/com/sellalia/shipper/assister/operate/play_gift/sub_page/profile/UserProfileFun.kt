/*
 * Describes one profile entry parsed by Gson, which can be turned into a plain map. Its companion
 * holds the string codes this code defines.
 */
package com.sellalia.shipper.assister.operate.play_gift.sub_page.profile

import com.blankj.utilcode.util.GsonUtils
import com.google.gson.annotations.SerializedName

data class UserProfileFun(
        @SerializedName("id")
        val id: String,
        @SerializedName("images")
        val images: String,
        @SerializedName("name")
        val name: String,
        @SerializedName("description")
        var description: String,
        @SerializedName("type")
        val type: String? = "",
        @SerializedName("url")
        val url: String? = "") {
    fun toMap(): Map<String, Any> {
        // Serializes this object to JSON and parses it back, so the map keys are the serialized
        // names such as id and url; the unchecked cast treats that result as read-only.
        return GsonUtils.fromJson(GsonUtils.toJson(this),
                MutableMap::class.java) as Map<String, Any>
    }

    companion object {
        /**
         * Lowercase string codes are kept separate from the numeric component codes below.
         */
        const val web = "web"

        const val web_view = "webview"

        const val app = "app"

//		获取游戏角色信息
        const val GAME_ROLE_INFO = "8"


        //		组件类型
        const val ACCOUNT_SETTING = "1"
        const val PASSWORD_SETTING = "2"
        const val ACCOUNT_BAND_SETTING = "3"
        const val CONTACT_SERVICE_SETTING = "4"
        const val ACache_SETTING = "5"

    }
}
