/*
 * Gson wrapper whose "list" array holds IssueBean entries; the field may be null when the key is
 * absent.
 */
package com.sellalia.shipper.assister.operate.play_gift.sub_page.service.sub_page.issue.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class IssueBeanList(
        @SerializedName("list") val list: List<IssueBean>?
)
