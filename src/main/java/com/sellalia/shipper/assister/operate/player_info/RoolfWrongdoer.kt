/*
 * Keeps one shared, lazily created holder of the current role's server, server id, level, role
 * name and gid as string entries in a single map. Each setter overwrites one entry, restRoleInfo
 * blanks all five, and roleInfo hands out that same map to readers.
 */
package com.sellalia.shipper.assister.operate.player_info

class RoolfWrongdoer private constructor() {
    companion object {
        private var mInstance: RoolfWrongdoer? = null

        @JvmStatic
        fun getInstance(): RoolfWrongdoer {
            // The first call creates the instance and every later call returns that same object.
            if (mInstance != null) {
                return mInstance!!
            }
            mInstance = RoolfWrongdoer()
            return mInstance!!
        }
    }
    /**
     * All five keys start as empty strings, so each key is present before any setter runs.
     */
    private val mRoleInfo: MutableMap<String, Any> = mutableMapOf(
        "role_info_server" to "",
        "role_info_server_id" to "",
        "role_info_level" to "",
        "role_info_rolename" to "",
        "role_info_gid" to ""
    )

    /**
     * Builds a new RoolfGeorgia on every call and keeps no reference to it.
     */
    fun onUpLoadRole(): RoolfGeorgia {
        return RoolfGeorgia()
    }

    fun restRoleInfo() {
        roleInfoGid("")
        roleInfoRoleName("")
        roleInfoLevel("")
        roleInfoServer("")
        roleInfoServerId("")
    }

    fun roleInfo(): Map<String, Any> {
        // Returns the backing map itself as a read-only view, so readers see later setter changes.
        return mRoleInfo
    }

    fun roleInfoGid(mGid: String) {
        mRoleInfo["role_info_gid"] = mGid
    }

    fun roleInfoLevel(mLevel: String) {
        mRoleInfo["role_info_level"] = mLevel
    }

    fun roleInfoRoleName(roleName: String) {
        mRoleInfo["role_info_rolename"] = roleName
    }

    fun roleInfoServer(server: String) {
        mRoleInfo["role_info_server"] = server
    }

    fun roleInfoServerId(serverId: String) {
        mRoleInfo["role_info_server_id"] = serverId
    }
}
