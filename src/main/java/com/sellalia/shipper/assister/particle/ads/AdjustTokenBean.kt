/*
 * Gson-mapped pair linking an event name to its Adjust event token, looked up by name in
 * AdjustTokenBeanWrapper.
 */
package com.sellalia.shipper.assister.particle.ads

import com.google.gson.annotations.SerializedName

data class AdjustTokenBean(
    @SerializedName("name") val name: String,
    @SerializedName("token") val token: String
) {
    override fun toString(): String {
        return "AdjustTokenBean(name='$name', token='$token')"
    }
}
