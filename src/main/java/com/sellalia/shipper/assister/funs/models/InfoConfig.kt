package com.sellalia.shipper.assister.funs.models

import com.google.gson.annotations.SerializedName

/**
 * 配置信息
 * @property msg String
 * @property userid String
 * @property time Long
 * @property sign String
 * @constructor
 */
data class InfoConfig(
    //备注信息
    @SerializedName("msg") var msg: String,
    @SerializedName("userid") var userid: String,
    @SerializedName("time") var time: Long,
    @SerializedName("sign") var sign: String
)
