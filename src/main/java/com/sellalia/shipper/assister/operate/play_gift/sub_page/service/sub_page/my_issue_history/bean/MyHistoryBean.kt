package com.sellalia.shipper.assister.operate.play_gift.sub_page.service.sub_page.my_issue_history.bean

import com.google.gson.annotations.SerializedName
import java.util.regex.Pattern

/*
 * my_issue_history bean
 */
data class MyHistoryBean(
    @SerializedName("work_id")
    val work_id: String,
    @SerializedName("description")
    val description: String,
    @SerializedName("ordernum")
    val orderNum: String,
    @SerializedName("state")
    val state: String,
    @SerializedName("stateName")
    val stateName: String,
    @SerializedName("avatarImages")
    val avatarImages: String,
    @SerializedName("date")
    val date: String,
    @SerializedName("noReadNum")
    var noReadNum: String? = null,
    @SerializedName("isLast")
    var isLast: Boolean = false
) {
    fun onReadNum(): String {
        if (noReadNum == null || noReadNum!!.isEmpty()) {
            return ""
        }
        val pattern = Pattern.compile("[^0-9]")
        val matcher = pattern.matcher(noReadNum ?: "")
        val destStr = matcher.replaceAll("").trim()
        if (destStr.isEmpty()) {
            return ""
        }
        val unreadCount = destStr.toInt()
        return if (unreadCount == 0) {
            ""
        } else "" + unreadCount
    }

    companion object {
        const val state_handing = "1"
        const val state_handed = "2"
        const val state_unhanding = "0"
    }
}
