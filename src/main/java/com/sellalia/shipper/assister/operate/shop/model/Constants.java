package com.sellalia.shipper.assister.operate.shop.model;

/**
 * 功能：常量类
 */

public interface Constants {
    String PAY_WEB_VIEW_BACK = "PAY_WEB_VIEW_BACK";
    String PAY_WEB_VIEW_RESULT = "PayWebViewResult";

    /**
     * The value is 55 even though the name ends in 5.
     */
    int RESULT_CODE_5=55;


}
