/*
 * Serializable record of type, open ID, event and nickname, mapped by Gson to JSON keys of the
 * same names.
 */
package com.sellalia.shipper.assister.funs.particle.other_enter

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class ArizonaGearman(
    @SerializedName("mType") val mType: String,
    @SerializedName("mOpenID") val mOpenID: String,
    @SerializedName("mEvent") var mEvent: String? = "",
    @SerializedName("mNickName") val mNickName: String
) : Serializable
