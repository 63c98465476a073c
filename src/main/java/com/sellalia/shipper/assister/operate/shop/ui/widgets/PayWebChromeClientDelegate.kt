/*
 * Lets the owner of a PayWebChromeClient handle file-chooser requests. Returning true means it
 * will answer filePathCallback.
 */
package com.sellalia.shipper.assister.operate.shop.ui.widgets

import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView

interface PayWebChromeClientDelegate {
    fun onShowFileChooser(
        webView: WebView?,
        filePathCallback: ValueCallback<Array<Uri>>?,
        fileChooserParams: WebChromeClient.FileChooserParams?
    ): Boolean
}
