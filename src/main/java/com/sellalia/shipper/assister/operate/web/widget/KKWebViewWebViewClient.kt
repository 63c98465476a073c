/*
 * Forwards page start, page finish and URL override events of WebViewClient to a delegate, which
 * KKWebView supplies as itself. Start and finish run the default behaviour first and then the
 * delegate.
 */
package com.sellalia.shipper.assister.operate.web.widget

import android.graphics.Bitmap
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

class KKWebViewWebViewClient(private val mDelegate: KKWebViewWebViewClientDelegate) : WebViewClient() {

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        mDelegate.onPageStarted(view, url, favicon)
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        mDelegate.onPageFinished(view, url)
    }

    /**
     * The override decision comes only from the delegate; its return value decides whether WebView
     * loads the URL itself.
     */
    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        return mDelegate.shouldOverrideUrlLoading(view, request)
    }
}
