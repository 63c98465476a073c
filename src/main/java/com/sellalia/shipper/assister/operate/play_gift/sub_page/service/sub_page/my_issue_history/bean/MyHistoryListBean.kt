package com.sellalia.shipper.assister.operate.play_gift.sub_page.service.sub_page.my_issue_history.bean

import com.google.gson.annotations.SerializedName

/*
 * my_issue_history list
 */
data class MyHistoryListBean(
    @SerializedName("list")
    val list: List<MyHistoryBean>
) {

    companion object {
        const val To_Refresh = "To_Refresh"
    }
}
