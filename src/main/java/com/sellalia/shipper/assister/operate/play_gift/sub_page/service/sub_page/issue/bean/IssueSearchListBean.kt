/*
 * Gson wrapper for the search response's "list" array; it defaults to null, so readers fall back
 * to an empty list.
 */
package com.sellalia.shipper.assister.operate.play_gift.sub_page.service.sub_page.issue.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class IssueSearchListBean(
        @SerializedName("list") val list: List<IssueSearchBean>? = null
)
