/*
 * Gson-mapped menu button settings: only an isHide of exactly 1 hides the button, so the default
 * -1 and any other value leave it shown.
 */
package com.sellalia.shipper.assister.funs.models

import com.google.gson.annotations.SerializedName

/**
 *
 * @property id Int
 * @property isHide 默认-1
 * @constructor
 */

data class MenuButtonConfig(
    @SerializedName("id") var id: Int,
    //隐藏 1：隐藏
    @SerializedName("isHide") var isHide: Int = -1
) {

    /**是否隐藏按钮*/
    val isOnHide
        get() = isHide == 1

    companion object {
        const val gif_bag = 1
        const val server = 2
        const val Charged = 3
        const val profile = 4

        const val squarer = 100
    }
}
