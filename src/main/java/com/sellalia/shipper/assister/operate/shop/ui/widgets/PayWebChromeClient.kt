/*
 * Passes the web view's file-chooser requests on to a delegate, which decides whether to show a
 * picker and fills the callback. Its Boolean result tells WebView whether the request was taken.
 */
package com.sellalia.shipper.assister.operate.shop.ui.widgets

import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView

class PayWebChromeClient(private val mDelegate: PayWebChromeClientDelegate) : WebChromeClient() {
    override fun onShowFileChooser(
        webView: WebView?,
        filePathCallback: ValueCallback<Array<Uri>>?,
        fileChooserParams: FileChooserParams?
    ): Boolean {
        return mDelegate.onShowFileChooser(
            webView,
            filePathCallback,
            fileChooserParams
        )
    }
}
