/*
 * Gson model for one element of the "list" array; its JSON key "logined" maps to the property
 * logIn.
 */
package com.sellalia.shipper.assister.operate.play_gift.sub_page.profile.account_band.bean

import com.google.gson.annotations.SerializedName

data class AccountBandSettingList(
    @SerializedName("id")
    val id: String,
    @SerializedName("noLogin")
    val noLogin: String,
    @SerializedName("logined")
    val logIn: String,
    @SerializedName("islogin")
    val isLogin: String,
    @SerializedName("name")
    val name: String,
){
    /**
     * String code constants; onBandOver and FaceBook both equal "1", so a value alone does not
     * show which is meant.
     */
    companion object{
        const val Google = "3"
        const val Line = "2"
        const val FaceBook = "1"
        const val Twitter = "5"
        const val Mobile = "4"
        const val onBandOver = "1"
    }
}
