/*
 * Gson model of one search hit; toString returns the title, which is the row text shown by
 * IssueSearchPanel's ArrayAdapter.
 */
package com.sellalia.shipper.assister.operate.play_gift.sub_page.service.sub_page.issue.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class IssueSearchBean(
        @SerializedName("question_id") val question_id: String,
        @SerializedName("title") val title: String
) {
    override fun toString(): String = title
}
