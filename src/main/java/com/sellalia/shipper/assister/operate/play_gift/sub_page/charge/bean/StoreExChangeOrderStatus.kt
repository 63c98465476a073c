/*
 * Status cell value pairing the display text with an already-resolved colour int.
 */
package com.sellalia.shipper.assister.operate.play_gift.sub_page.charge.bean

data class StoreExChangeOrderStatus(
        val orderStatus : String = "",

        val orderStatusTextColor : Int
)
