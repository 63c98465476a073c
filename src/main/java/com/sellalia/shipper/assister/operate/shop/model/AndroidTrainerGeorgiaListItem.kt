/*
 * Models one pay-list entry parsed by Gson, adding a des text to the fields inherited from
 * TenderModel.NorTrainerGeorgiaListItem, and holds string constants for pay types and one custom
 * parameter-passing mode.
 */
package com.sellalia.shipper.assister.operate.shop.model

import com.google.gson.annotations.SerializedName
import com.sellalia.shipper.assister.funs.tender.TenderModel

data class AndroidTrainerGeorgiaListItem(
    //说明
    @SerializedName("des")
    val des: String
) : TenderModel.NorTrainerGeorgiaListItem() {

    /**
     * Being const, these strings are inlined into callers at compile time, so changing one means
     * recompiling every user.
     */
    companion object {

        const val APPS_FLYER_ORDER = "yxpay"

        /**
         * 充值页面跳转支付宝APP
         */
        const val MODEL_PAY_A_LI_PAY = "alipay"

        /**
         * 充值页面跳转浏览器
         */
        const val MODEL_PAY_BROWSER = "browser"

        /**
         * 充值页面跳转微信小程序
         */
        const val MODEL_PAY_MINI_PROGRAM = "miniprogram"

        /**
         * 充值页面用WebView展示
         */
        const val MODEL_PAY_WEB_VIEW = "webview"

        const val MODEL_PAY_Z_F_Y_PAY = "zfypay"

        const val MODEL_PAY_HEE_PAY = "heepay"

        const val googlePaying = "gopay"

        /**
         * 自定义参数传递方式 - 自定义
         */
        const val customPay = "custom"
    }
}
