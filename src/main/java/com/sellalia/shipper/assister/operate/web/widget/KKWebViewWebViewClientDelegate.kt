/*
 * Declares the page events that KKWebViewWebViewClient passes on, so KKWebView can track loading
 * state and route every navigation itself.
 */
package com.sellalia.shipper.assister.operate.web.widget

import android.graphics.Bitmap
import android.webkit.WebResourceRequest
import android.webkit.WebView

interface KKWebViewWebViewClientDelegate {
    /**
     * 页面跳转动作监听
     *
     */
    fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean

    /**
     * 每次加载联网页面的开始时
     *
     */
    fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?)


    /**
     * 每次加载联网页面完成后
     *
     */
    fun onPageFinished(view: WebView?, url: String?)

}
