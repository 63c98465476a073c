package com.sellalia.shipper.assister.funs.models

import com.google.gson.annotations.SerializedName

/**
 *
 * @property id Int
 * @property isMessage Int
 * @constructor
 */

data class MenuButtonReadSatu(
    @SerializedName("id") var id: Int,
    @SerializedName("isMessage") var isMessage: Int,
)
