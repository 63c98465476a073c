/*
 * Wraps WebView with fixed settings and a JavaScript bridge object, and routes page events through
 * its own client classes, which call back into this view via the two delegate interfaces. withLoad
 * records the host of the starting URL. shouldOverrideUrlLoading then attaches the bridge only to
 * pages on that host, sends non-http links to other apps and finishes the activity on a payment
 * success page. A page-finished flag lets hosts poll loading state, and file chooser requests go
 * through a lazily registered activity result launcher. The context must be an Activity, and file
 * choosing needs an AppCompatActivity.
 */
package com.sellalia.shipper.assister.operate.web.widget

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.util.AttributeSet
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.webkit.CookieManager
import android.webkit.DownloadListener
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.appcompat.app.AppCompatActivity
import com.sellalia.shipper.assister.operate.shop.model.Constants

/**
 * 自定义浏览器代理，实现jsTalking协议和文件上传协议
 */
class KKWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : WebView(context, attrs), KKWebViewWebViewClientDelegate,
    KKWebViewWebChromeClientDelegate, DownloadListener {
    companion object {
        /**
         * Name under which the bridge object is visible to page scripts.
         */
        const val androidObject = "androidObject"
    }

    /**
     *  浏览器的Js与Android互通
     */
    private var mWebViewJsTalking: WebViewJsTalking

    // 加载页面的主机，只有它的页面才挂上Js通信对象
    private var mHost: String? = null

    /**
     * Registered on the first file chooser request and then reused; onDestroy unregisters it
     * because a registry registration without a lifecycle owner is not released automatically.
     */
    private var mFileChooserLauncher: ActivityResultLauncher<Intent>? = null

    // 当前文件选择请求的回调
    private var mFilePathCallback: ValueCallback<Array<Uri>>? = null

    /**
     * Passes the chooser intent through unchanged and returns the result code and data intent
     * together. A null intent is replaced by an empty one so the casts in the launcher callback
     * succeed.
     */
    private val fileChooserContract =
        object : ActivityResultContract<Intent, Map<String, Any>>() {
            override fun createIntent(context: Context, input: Intent): Intent {
                return input
            }

            override fun parseResult(
                resultCode: Int,
                intent: Intent?
            ): Map<String, Any> {
                return mapOf("resultCode" to resultCode, "intent" to (intent ?: Intent()))
            }
        }

    init {
        // The cast fails for a non-Activity context, so the view must be created with an Activity.
        mWebViewJsTalking = WebViewJsTalking(context as Activity)
        settings.apply {
            setSupportZoom(true)                    //支持缩放
            builtInZoomControls = true             //启用内置缩放装置
            useWideViewPort = true                 //可任意比例缩放
            savePassword = false                    // 禁止保存密码
            javaScriptEnabled = true                // android 与js交互
            displayZoomControls = false             //禁止出现缩放工具，不然界面上会有+和-号
            loadWithOverviewMode = true
            mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }
        // CookieManager is shared by the whole process, so each new KKWebView clears the cookies
        // of every web view in the app.
        clearCookies()
        webViewClient = KKWebViewWebViewClient(this)
        webChromeClient = KKWebViewWebChromeClient(this)
        setDownloadListener(this)
        // The bridge is attached from the start; shouldOverrideUrlLoading later adds or removes it
        // by host.
        addJavascriptInterface(mWebViewJsTalking, androidObject)
    }


    private fun clearCookies() {
        CookieManager.getInstance().apply {
            removeAllCookie()
        }
    }

    fun withLoad(mUrl: String) {
        // The host of the starting URL decides which later pages get the bridge; a URL without a
        // host stores null.
        mHost = Uri.parse(mUrl).host
        loadUrl(mUrl)
    }

    fun withLoad(mUrl: String, dataStr: String) {
        mHost = Uri.parse(mUrl).host
        // The HTML is loaded with mUrl as its base, so relative links resolve against it and its
        // host counts as the home host.
        loadDataWithBaseURL(mUrl, dataStr, "text/html", "UTF-8", null)
    }


    /**
     * Clears a static field of an internal class by reflection; if the class or field is missing,
     * the exception is only logged.
     */
    private fun releaseAllWebViewCallback() {
        try {
            val field = Class.forName("android.webkit.BrowserFrame")
                .getDeclaredField("sConfigCallback")
            if (field != null) {
                field.isAccessible = true
                field[null] = null
            }
        } catch (e: Exception) {
            Log.e("PayWebViewActivityPanel", "ActivityWebView.class::$e")
        }
    }

    /**
     * Replaces the bridge object; registering under the same name swaps what later pages see.
     */
    fun onNewJsTalking(mWebViewJsTalking: WebViewJsTalking) {
        this.mWebViewJsTalking = mWebViewJsTalking
        addJavascriptInterface(mWebViewJsTalking, androidObject)
    }

    /**
     * Hides and empties the view, destroys it, drops the bridge, clears the static callback and
     * releases the launcher. The view must not be used after this.
     */
    fun onDestroy() {
        visibility = View.GONE
        removeAllViews()
        destroy()
        removeJavascriptInterface(androidObject)
        releaseAllWebViewCallback()
        mFileChooserLauncher?.unregister()
        mFileChooserLauncher = null
    }

    /**
     * Reset on each page start and set on page finish, so it stays false while any navigation is
     * loading.
     */
    private var isPageFinished = false

    fun getOnPageFinished(): Boolean {
        return isPageFinished
    }

    /**
     * Downloads are not handled in-app: the URL goes to whatever browsable activity accepts it,
     * and a missing handler is only printed.
     */
    override fun onDownloadStart(url: String?, userAgent: String?, contentDisposition: String?, mimetype: String?, contentLength: Long) {
        (context as Activity).apply {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.addCategory(Intent.CATEGORY_BROWSABLE)
            intent.data = Uri.parse(url)
            try {
                startActivity(intent)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        isPageFinished = false
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        isPageFinished = true
    }


    /**
     * Back finishes the whole activity instead of stepping back through page history.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            (context as Activity).finish()
            true
        } else {
            super.onKeyDown(keyCode, event)
        }

    }

    override fun onShowFileChooser(
        webView: WebView?,
        filePathCallback: ValueCallback<Array<Uri>>?,
        fileChooserParams: WebChromeClient.FileChooserParams?
    ): Boolean {

        // Only the latest callback is kept, and the launcher result always goes to whichever
        // callback was stored last.
        mFilePathCallback = filePathCallback
        (context as AppCompatActivity).apply {
            if (mFileChooserLauncher == null) {
                mFileChooserLauncher = activityResultRegistry.register("mWebView", fileChooserContract) {
                    mFilePathCallback?.onReceiveValue(
                        WebChromeClient.FileChooserParams.parseResult(
                            it["resultCode"] as Int,
                            it["intent"] as Intent
                        )
                    )
                }
            }
            mFileChooserLauncher?.launch(fileChooserParams?.createIntent())
        }


        // Returning true tells WebView that filePathCallback will be answered later.
        return true
    }

    /**
     * 监听网络请求
     */
    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {

        val mUrl = request?.url.toString()

        (context as Activity).apply {
            // A URL containing pay_success.html anywhere sets the payment result code and closes
            // the activity without loading the page.
            if (mUrl.contains("pay_success.html")) {
                setResult(Constants.PAY_PAGE_RESULT_CODE, Intent())
                finish()
                return true
            }
            when {
                // Any URL not starting with http, such as tel: or intent:, is handed to another
                // app. Component and selector are cleared so the link cannot target a specific
                // component.
                !(mUrl.startsWith("http")) -> {
                    try {
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(mUrl))
                        intent.addCategory(Intent.CATEGORY_BROWSABLE)
                        intent.component = null
                        intent.selector = null
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP
                        startActivity(intent)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                else -> {
                    // 其他主机的页面不挂Js通信对象，回到本站时再挂上
                    if (Uri.parse(mUrl).host == mHost) addJavascriptInterface(mWebViewJsTalking, androidObject)
                    else removeJavascriptInterface(androidObject)
                    // The bridge is changed before loadUrl so that it applies to the page about to
                    // load.
                    view?.loadUrl(mUrl)
                }
            }
        }

        // Always true: every navigation is either handled above or loaded explicitly, never by the
        // default loader.
        return true
    }
}
