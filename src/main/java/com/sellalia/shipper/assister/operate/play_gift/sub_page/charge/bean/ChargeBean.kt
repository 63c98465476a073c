package com.sellalia.shipper.assister.operate.play_gift.sub_page.charge.bean

import com.google.gson.annotations.SerializedName

/**
 * @Description: 	 充值列表
 */
data class ChargeBean(
	@SerializedName("info") val info: ChargeBeanFame
)
