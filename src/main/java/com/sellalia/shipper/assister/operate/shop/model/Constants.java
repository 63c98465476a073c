/*
 * Shared intent keys and a result code for the payment web-view page.
 */
package com.sellalia.shipper.assister.operate.shop.model;

/**
 * 功能：常量类
 */

public interface Constants {
    String PAY_WEB_VIEW_BACK = "PAY_WEB_VIEW_BACK";
    String PAY_WEB_VIEW_RESULT = "PayWebViewResult";

    int PAY_PAGE_RESULT_CODE=55;


}
