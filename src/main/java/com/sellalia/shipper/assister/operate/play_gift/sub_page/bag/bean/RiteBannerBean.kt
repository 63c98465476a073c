/*
 * Holds one banner entry that Gson fills from the JSON keys named in its annotations, and can turn
 * itself into a string-keyed map.
 */
package com.sellalia.shipper.assister.operate.play_gift.sub_page.bag.bean

import com.blankj.utilcode.util.GsonUtils
import com.google.gson.annotations.SerializedName

data class RiteBannerBean constructor(
    @SerializedName("id")
    val id:Int,
    @SerializedName("type")
    val type:String,
    @SerializedName("url")
    val url:String,
    @SerializedName("images")
    val images:String,
    @SerializedName("packageName")
    val packageName:String
){
    companion object{
        const val web = "web"
        const val web_view = "webview"
        const val app = "app"
    }
    /**
     * This goes through a Gson JSON round trip, so number fields such as id come back in the map
     * as Double rather than Int.
     */
    fun toMap():Map<String,Any>{
        return GsonUtils.fromJson(GsonUtils.toJson(this), MutableMap::class.java) as Map<String, Any>
    }
}
