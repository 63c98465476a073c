/*
 * Holds a configuration object filled by Gson from the JSON keys named in its SerializedName
 * annotations. The flags arrive as numbers or strings, and the predicate methods turn them into
 * booleans by comparing with 1 or "1". When no "menu" list is received, buttonConfigLs supplies a
 * built-in default of five entries.
 */
package com.sellalia.shipper.assister.funs.models

import com.google.gson.annotations.SerializedName

data class PlayConsBean(
    @SerializedName("gameBackground")
    var gameBackground: String? = null,

    @SerializedName("companyInformation")
    val companyInformation: String? = null,

    @SerializedName("sdkBackGround")
    var sdkBackGround: String? = null,

    @SerializedName("gamePackageDes")
    val gamePackageDes: String? = null,

    @SerializedName("googlePayNews")
    val googlePayNews: Int = 0,

    @SerializedName("isTourist")
    private val isTourist: Int = 0,

    @SerializedName("menu")
    var menuConfigLs: List<MenuButtonConfig>? = null,

    @SerializedName("rolErrorCcontent")
    var rolErrorContent: String? = null,

    @SerializedName("touristCcontent")
    var touristContent: String? = null,

    @SerializedName("role_info")
    var role_info: RoleInfo? = null,

    @SerializedName("engineLogin")
    var engineLogin: Int? = 0,

    @SerializedName("engineReg")
    var engineReg: Int? = 0,

    @SerializedName("engineReglogin")
    var engineRegLogin: Int? = null,

    @SerializedName("isP")
    private val isP: String? = ""
) {

    /**
     * This is recomputed on every read. A fresh default list is built only when menuConfigLs is
     * null, so a received empty list stays empty.
     */
    val buttonConfigLs: List<MenuButtonConfig>
        get() = menuConfigLs ?: listOf(
            MenuButtonConfig(MenuButtonConfig.gif_bag),
            MenuButtonConfig(MenuButtonConfig.server),
            MenuButtonConfig(MenuButtonConfig.Charged),
            MenuButtonConfig(MenuButtonConfig.squarer, -1),
            MenuButtonConfig(MenuButtonConfig.profile)
        )


    fun isP() = isP

    fun isTourist() = isTourist

    /**
     * The match is on the exact text, so "01" gives false here, while onIsPyNon parses it to 1 and
     * also gives false.
     */
    fun isOnP() = "1" == isP

    // True unless isP parses to 0 or 1
    fun onIsPyNon(): Boolean {
        // A null isP skips the let block, and the elvis makes the result true.
        return isP?.let {
            try {
                // For example, "2" gives true, "0" gives false, and "abc" throws while parsing and
                // gives true in the catch.
                it.toInt() != 0 && it.toInt() != 1
            } catch (e: Exception) {
                true
            }
        } ?: true
    }

    /**
     * The engine fields are nullable, so null, like any value other than 1, gives false.
     */
    fun isEngineLogin() = engineLogin == 1
    fun isEngineReg() = engineReg == 1
    fun isEngineRegLogin() = engineRegLogin == 1

    /**
     * isTourist() returns the raw number, while this method reduces it to a check for 1.
     */
    fun isOnTourist() = isTourist == 1
}
