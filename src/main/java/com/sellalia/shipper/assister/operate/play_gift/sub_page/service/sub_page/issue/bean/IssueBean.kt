/*
 * Gson model of one issue. The JSON keys question_id, title and description map to these fields,
 * and @Keep stops shrinking from removing the class.
 */
package com.sellalia.shipper.assister.operate.play_gift.sub_page.service.sub_page.issue.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class IssueBean(
        @SerializedName("question_id") val question_id: String,
        @SerializedName("title") val title: String,
        @SerializedName("description") val description: String
)
