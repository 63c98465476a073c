/*
 * Gson-mapped model of contact and link data, with email, LINE and WeChat lists, a time value, an
 * optional url and a protocol string. Its accessors reduce each list to its first entry, or ""
 * when the list is empty, and the url to "" when it is null.
 */
package com.sellalia.shipper.assister.funs.models

import com.google.gson.annotations.SerializedName

data class ShipperPlayApi(
    @SerializedName("email")
    val email: List<String>,
    @SerializedName("line")
    val line: List<String>,
    @SerializedName("time")
    val time: Int,
    @SerializedName("url")
    val url: String?,
    // The list getter is renamed so getWechat() can return the first entry
    @get:JvmName("getWechat_2")
    @SerializedName("WeChat")
    val wechat: List<String>,
    @SerializedName("protocol")
    val protocol: String = ""
) {
    /**
     * Returns the first WeChat entry, so ["a","b"] gives "a" and an empty list gives "".
     */
    fun getWechat(): String {
        if (wechat.isEmpty()) {
            return ""
        }
        return wechat[0]
    }

    /**
     * Builds a map with the keys "email", "line" and "wechat", each holding the first list entry
     * or "". The ?.let and ?: "" also cover a null list, which Gson can leave in a non-null
     * property when the key is absent from the JSON.
     */
    fun  apiFactoryInfo(): Map<String, String> {
        val emailInfo = email ?.let {
            if (it.isNotEmpty()) {
                it[0]
            } else {
                ""
            }
        } ?: ""
        val lineInfo = line ?.let {
            if (it.isNotEmpty()) {
                it[0]
            } else {
                ""
            }
        } ?: ""
        val wechatInfo = wechat ?.let {
            if (it.isNotEmpty()) {
                it[0]
            } else {
                ""
            }
        } ?: ""

        return  mapOf(
            "email" to emailInfo,
            "line" to lineInfo,
            "wechat" to wechatInfo
        )
    }
    /**
     * A missing or null url becomes "".
     */
    fun onUrl(): String = url ?: ""

    override fun toString(): String {
        // Lists every field except protocol, and shows url in single quotes.
        return "ShipperPlayApi(email=$email, line=$line, time=$time, url='$url', wechat=$wechat)"
    }

    companion object {
        const val API_ENTITY_REQUESTED: String = "ApiEntityRequested"
    }

}
