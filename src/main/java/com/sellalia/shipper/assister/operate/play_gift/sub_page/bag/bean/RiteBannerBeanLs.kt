/*
 * Wraps the banner entries that Gson reads from a JSON "list" array.
 */
package com.sellalia.shipper.assister.operate.play_gift.sub_page.bag.bean

import com.google.gson.annotations.SerializedName

data class RiteBannerBeanLs constructor(
    @SerializedName("list")
    val list:List<RiteBannerBean>
)
