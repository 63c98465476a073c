/*
 * Passes a payment web view's page events on to a PayWebViewClientDelegate, so the screen that
 * owns the page decides what loading, errors and navigation do. Each event keeps the arguments the
 * web view gave.
 */
package com.sellalia.shipper.assister.operate.shop.ui.widgets

import android.graphics.Bitmap
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

class PayWebViewClient(private val mDelegate: PayWebViewClientDelegate) : WebViewClient() {

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        // The superclass runs first and the delegate after it, the same order as in onPageFinished
        // and onReceivedError.
        mDelegate.onPageStarted(view, url, favicon)
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        mDelegate.onPageFinished(view, url)
    }

    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        super.onReceivedError(view, request, error)
        mDelegate.onReceivedError(view, request, error)
    }

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        // The superclass is skipped. The delegate's answer alone decides: true keeps the web view
        // from loading the request, false lets it load.
        return mDelegate.shouldOverrideUrlLoading(view, request)
    }
}
