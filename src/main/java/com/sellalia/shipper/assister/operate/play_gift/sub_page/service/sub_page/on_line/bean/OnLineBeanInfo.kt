/*
 * Wraps one OnLineBean read from the "info" key; info is null when absent.
 */
package com.sellalia.shipper.assister.operate.play_gift.sub_page.service.sub_page.on_line.bean

import com.google.gson.annotations.SerializedName

data class OnLineBeanInfo(
    @SerializedName("info")
    var info: OnLineBean? = null
)
