/*
 * Gson-mapped carousel entry holding a type, target url, image and package name, and convertible
 * to a plain map.
 */
package com.sellalia.shipper.assister.operate.play_gift.sub_page.service

import com.blankj.utilcode.util.GsonUtils
import com.google.gson.annotations.SerializedName

data class ServiceBannerModel(
    @field:SerializedName("id") val id: Int,

    @field:SerializedName("type") val type: String,

    @field:SerializedName("url") val url: String,

    @field:SerializedName("images") val images: String,

    @field:SerializedName("packageName") val packageName: String,
) {
    /**
     * Goes through JSON so the keys are the serialized names; parsed into a raw Map, numbers such
     * as id come back as Double, e.g. 1.0.
     */
    fun toMap(): Map<String, Any> {
        return GsonUtils.fromJson(GsonUtils.toJson(this), Map::class.java) as Map<String, Any>
    }

    /**
     * Values expected in the type field.
     */
    companion object {
        const val app = "app"
        const val web_view = "webview"
        const val web = "web"
    }
}
