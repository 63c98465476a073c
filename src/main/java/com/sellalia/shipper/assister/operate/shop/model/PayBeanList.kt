/*
 * Wraps the Gson-mapped "list" array of pay entries, typed as the TenderModel base item.
 */
package com.sellalia.shipper.assister.operate.shop.model

import com.google.gson.annotations.SerializedName
import com.sellalia.shipper.assister.funs.tender.TenderModel

data class PayBeanList(
    @SerializedName("list")
    val list: List<TenderModel.NorTrainerGeorgiaListItem>
)
