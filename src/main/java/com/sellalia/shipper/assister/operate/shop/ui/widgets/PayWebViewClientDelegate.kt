/*
 * Page events that a payment screen receives from PayWebViewClient, one method per event it passes
 * on.
 */
package com.sellalia.shipper.assister.operate.shop.ui.widgets

import android.graphics.Bitmap
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView

interface PayWebViewClientDelegate {

    /**
     * True stops the web view from loading the request itself; false lets it load.
     */
    fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean

    fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?)

    fun onPageFinished(view: WebView?, url: String?)

    fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?)
}
