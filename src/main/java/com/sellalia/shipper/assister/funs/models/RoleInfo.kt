/*
 * Gson-mapped role fields, with getKey mapping a field's current value back to its JSON key name.
 */
package com.sellalia.shipper.assister.funs.models

import com.google.gson.annotations.SerializedName

data class RoleInfo(
    @SerializedName("role_info_server")
    var roleInfoServer: String? = null,

    @SerializedName("role_info_gid")
    var roleInfoGid: String? = null,

    @SerializedName("role_info_rolename")
    var roleInfoRoleName: String? = null
) {

    fun getKey(string: String): String {
        // A null field becomes the text "null", so getKey("null") matches it. If two fields hold
        // equal values, the later map entry wins, and a lookup that matches nothing returns "".
        return mapOf(
            roleInfoServer.toString() to "role_info_server",
            roleInfoGid.toString() to "role_info_gid",
            roleInfoRoleName.toString() to "role_info_rolename"
        )[string] ?: ""
    }
}
