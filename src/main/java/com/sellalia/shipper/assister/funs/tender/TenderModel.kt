/*
 * Gives Gson-mapped payment channel entries a common base. The base getPayTypeName returns an
 * empty string, and the nested list item returns its payType field, which defaults to an empty
 * string like its other fields.
 */
package com.sellalia.shipper.assister.funs.tender

import com.google.gson.annotations.SerializedName

open class TenderModel{

    open fun getPayTypeName(): String = ""

    open class NorTrainerGeorgiaListItem(
            @SerializedName("payImg") val payImg: String = "",
            @SerializedName("payName") val payName: String = "",
            @SerializedName("payType") val payType: String = "",
            @SerializedName("payIsHalf") val payIsHalf: String = ""

    ) : TenderModel() {

        override fun getPayTypeName(): String {
            return payType
        }
    }

    companion object {

        const val googlePaying = "gopay"
    }
}
