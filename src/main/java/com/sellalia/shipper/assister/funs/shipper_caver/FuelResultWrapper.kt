/*
 * Gson-mapped envelope of a server reply, holding a numeric code, an extend string and an optional
 * message. Only code 200 counts as success.
 */
package com.sellalia.shipper.assister.funs.shipper_caver

import com.google.gson.annotations.SerializedName
import com.sellalia.shipper.assister.funs.particle.tr

data class FuelResultWrapper (
        @SerializedName("code")
        var code: Int,
        @SerializedName("extend")
        val extend: String,
        @SerializedName("message")
        val message: String? = ShipperCaver.instance.requestWaitingMsgId.tr()
    ) {
    fun dataKey() = "data"

    fun isSuccess(): Boolean = code == 200

    /**
     * Falls back to the translated requestWaitingMsgId text whenever message is null, which covers
     * a reply that Gson fills without running the constructor default.
     */
    fun msg(): String = message ?: ShipperCaver.instance.requestWaitingMsgId.tr()
}
