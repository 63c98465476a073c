/*
 * Wraps the list array of a system message response.
 */
package com.sellalia.shipper.assister.operate.play_gift.sub_page.profile.sys_msg

import com.google.gson.annotations.SerializedName

data class SysMsgBeanFrame(
        @SerializedName("list")
        val list: List<SysMsgBean>
)
