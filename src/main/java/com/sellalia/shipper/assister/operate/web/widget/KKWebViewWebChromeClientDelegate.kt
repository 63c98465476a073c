/*
 * Declares the file chooser callback that KKWebViewWebChromeClient forwards, so KKWebView can
 * handle it without subclassing WebChromeClient.
 */
package com.sellalia.shipper.assister.operate.web.widget

import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView

interface KKWebViewWebChromeClientDelegate {

    fun onShowFileChooser(webView: WebView?, filePathCallback: ValueCallback<Array<Uri>>?, fileChooserParams: WebChromeClient.FileChooserParams?): Boolean

}
