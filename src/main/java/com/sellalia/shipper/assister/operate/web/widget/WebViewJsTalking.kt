/*
 * Bridge object that KKWebView exposes to page scripts; only methods marked @JavascriptInterface
 * can be called from them.
 */
package com.sellalia.shipper.assister.operate.web.widget

import android.app.Activity
import android.webkit.JavascriptInterface

/**
 * 浏览器Js与手机床通信类，通过上下文对象进行通信
 */
open class WebViewJsTalking(private val mActivity: Activity) {

    @JavascriptInterface
    fun notify_2(): String {
        return ""
    }

}
