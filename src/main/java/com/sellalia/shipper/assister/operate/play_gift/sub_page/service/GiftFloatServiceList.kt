/*
 * Gson-mapped service page payload: one fallback banner image, an optional carousel list and the
 * service entries.
 */
package com.sellalia.shipper.assister.operate.play_gift.sub_page.service

import com.google.gson.annotations.SerializedName

data class GiftFloatServiceList(
    @field:SerializedName("banner") val banner: String,
    @field:SerializedName("bannerList") val bannerLs: List<ServiceBannerModel>? = null,
    @field:SerializedName("list") val list: List<GiftFloatServiceItemList>,
)
