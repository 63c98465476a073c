/*
 * Holds one name/value text row parsed from JSON by Gson, along with optional fields about
 * copying.
 */
package com.sellalia.shipper.assister.operate.play_gift.sub_page.profile

import com.google.gson.annotations.SerializedName

/**
 * Every field is a nullable String that defaults to null, so a key missing from the JSON stays
 * null; the isvalue and iscopy flags stay raw strings, not booleans.
 */
data class RoleInfoTxtListItem(@SerializedName("name") var name: String? = null,
                               @SerializedName("value") var valueTxt: String? = null,
                               @SerializedName("isvalue") var mShowValue: String? = null,
                               @SerializedName("copyname") var copyName: String? = null,
                               @SerializedName("iscopy") var isCopy: String? = null)
