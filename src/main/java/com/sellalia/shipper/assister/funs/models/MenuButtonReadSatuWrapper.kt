/*
 * Turns a Gson-parsed list of button message flags into a string map keyed by button id.
 */
package com.sellalia.shipper.assister.funs.models

import com.google.gson.annotations.SerializedName

/**
 *
 * @property list List<MenuButtonReadSatu>?
 * @constructor
 */

data class MenuButtonReadSatuWrapper(
    @SerializedName("list") var list: List<MenuButtonReadSatu>? = null,
) {
    fun toMap(): Map<String, String> {
        val map: MutableMap<String, String> = LinkedHashMap()
        // A null list yields an empty map; a repeated id keeps its last value.
        list?.forEach {
            map[it.id.toString()] = it.isMessage.toString()
        }
        return map
    }
}
