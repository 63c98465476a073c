/*
 * Hosts a payment web page and turns what the page does into a pay result for the Activity that
 * holds it. withLoad sets the pay type and an optional Referer header, then loads the page. Every
 * navigation goes through shouldOverrideUrlLoading. It first tries shouldOverrideForPayType, which
 * matches result-page URLs for each pay-type group and calls setResult. It then tries
 * shouldOverrideUrlLoadingInner, which sends intent: and other non-HTTP schemes to other apps.
 * onPageFinished and onReceivedError can also end the page through setResult. File choosing uses
 * an ActivityResultLauncher that is registered on first use. The host must call onDestroy to
 * release the view, its static callback and the launcher.
 */
package com.sellalia.shipper.assister.operate.shop.ui.widgets

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.text.TextUtils
import android.util.AttributeSet
import android.util.Log
import android.view.KeyEvent
import android.webkit.CookieManager
import android.webkit.DownloadListener
import android.webkit.URLUtil
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.appcompat.app.AppCompatActivity

import com.blankj.utilcode.util.LogUtils
import com.sellalia.shipper.assister.R
import com.sellalia.shipper.assister.funs.particle.ToastView
import com.sellalia.shipper.assister.funs.particle.tr
import com.sellalia.shipper.assister.operate.shop.PayWebViewActivityIdeal
import com.sellalia.shipper.assister.operate.shop.model.Constants
import com.sellalia.shipper.assister.operate.shop.ui.DownloadUtil
import com.sellalia.shipper.assister.operate.shop.ui.OnDownloadListener
import com.sellalia.shipper.assister.particle.GFileUtils
import com.sellalia.shipper.assister.shipper.Shipper

import java.io.File
import java.util.Locale
import java.util.LinkedHashMap

/**
 * The context must be an Activity, because setResult and several toasts cast it. It must be an
 * AppCompatActivity for file choosing, because onShowFileChooser casts it to reach its
 * activityResultRegistry.
 */
class PayWebView : WebView, PayWebViewClientDelegate, PayWebChromeClientDelegate,
    DownloadListener {

    /**
     * Every constructor calls initView, so each inflation path gets the same settings, clients and
     * download listener.
     */
    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initView()
    }

    /**
     * Once true, canGoBack reports false. On a fresh view that requests URL X five times in a row,
     * the first request stores X in mLastUrl and the next three raise mSameUrlCount to 3. The
     * fifth sees 3 and sets this flag.
     */
    private var isSameUrl = false
    private var lastClickTime: Long = 0
    /**
     * Registered on the first onShowFileChooser and reused after that. onDestroy unregisters it
     * and sets it back to null.
     */
    private var mFileChooserLauncher: ActivityResultLauncher<Intent>? = null
    // 当前文件选择请求的回调
    private var mFilePathCallback: ValueCallback<Array<Uri>>? = null
    private var mSameUrlCount = 0
    private var mReferer = ""
    /**
     * Empty until withLoad runs. It picks which URL rules shouldOverrideForPayType and
     * onPageFinished apply, by exact match against the pay-type arrays.
     */
    private var mPayType = ""
    /**
     * Insertion-ordered headers sent with the page loaded by withLoad. A Referer from an earlier
     * withLoad stays here when a later call passes an empty one.
     */
    private val mHeaderMap = LinkedHashMap<String, String>()
    /**
     * The URL of the latest overridable request. It is compared with the next request to count
     * repeats.
     */
    private var mLastUrl = ""

    private fun matchesAny(mStr: String, candidates: Array<String>, isLike: Boolean = false): Boolean {
        var ret = false
        for (it in candidates) {
            if (!isLike && mStr == it) {
                ret = true
                break
            } else if (isLike && mStr.contains(it)) {
                ret = true
                break
            }
        }
        return ret
    }

    /**
     * Intent.parseUri with URI_INTENT_SCHEME reads an intent: URI into an Intent and throws on a
     * malformed one; callers catch this. The intent gets the BROWSABLE category and loses its
     * component and selector. This means it can only resolve through browsable intent filters, not
     * by a named class.
     */
    private fun parseBrowsableIntent(uri: String): Intent {
        val intent = Intent.parseUri(uri, Intent.URI_INTENT_SCHEME)
        intent.addCategory(Intent.CATEGORY_BROWSABLE)
        intent.component = null
        intent.selector = null
        return intent
    }

    /**
     * For intent: schemes the Intent is started only if it resolves; otherwise a toast is shown.
     * Any other scheme is opened with ACTION_VIEW, which throws when no app handles it, and
     * callers catch that. A URI with no scheme becomes the text "null" here, so it takes the
     * ACTION_VIEW path.
     */
    private fun handleIntent(url: String) {
        val uri = Uri.parse(url)
        val scheme = "${uri.scheme}"
        if (matchesAny(scheme, schemeIntent)) {
            val intent = parseBrowsableIntent(uri.toString())
            val resolveInfo = Shipper.getContext().packageManager
                .resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY)
            if (resolveInfo != null) {
                context.startActivity(intent)
            } else {
                val notFound =
                    Shipper.getContext().getString(R.string.shipper_no_that_app)
                ToastView.toastInfo(context, notFound.tr())
            }
        } else {
            context.startActivity(Intent(Intent.ACTION_VIEW, uri))
        }
    }

    private fun handleIntent(uri: Uri): Boolean {
        val intent = parseBrowsableIntent(uri.toString())
        //判断intent能否被解析
        val resolveInfo = Shipper.getContext().packageManager
            .resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY)
        if (resolveInfo != null) {
            context.startActivity(intent)
            return true
        } else {
            //获取回退链接
            val extra = intent.getStringExtra("browser_fallback_url") ?: return false
            if ("" != extra) {
                if (extra.startsWith("market://")) {
                    startAppMarketWithUrl(extra, false)
                } else {
                    LogUtils.dTag(TAG, "handleIntent package ${intent.`package`} ")
                    loadUrl(extra)
                }
                return true
            }
        }
        return false
    }

    /**
     * True when at least one activity that resolves the intent belongs to packageName.
     */
    private fun hasActivity(context: Context, intent: Intent, packageName: String): Boolean {
        val packageManager = context.packageManager
        val activities =
            packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
        return activities.firstOrNull { info ->
            info.activityInfo.packageName == packageName
        }?.let {
            true
        } ?: false
    }

    /**
     * Clears the static sConfigCallback field of android.webkit.BrowserFrame by reflection. Any
     * failure, such as the class not existing on the running platform, is caught and logged.
     */
    private fun releaseAllWebViewCallback() {
        try {
            val sConfigCallback =
                Class.forName("android.webkit.BrowserFrame").getDeclaredField("sConfigCallback")
            if (sConfigCallback != null) {
                sConfigCallback.isAccessible = true
                sConfigCallback[null] = null
            }
        } catch (e: java.lang.Exception) {
            Log.e(
                "PayWebViewActivityPanel",
                "ActivityWebView.class::$e"
            )
        }
    }

    /**
     * Sends the pay outcome back under the extra "PayWebViewResult", with
     * Constants.PAY_PAGE_RESULT_CODE as the result code, then finishes the host Activity.
     */
    private fun setResult(state: Boolean) {
        val activity = context as Activity
        val intent = Intent()
        intent.putExtra("PayWebViewResult", state)
        activity.setResult(Constants.PAY_PAGE_RESULT_CODE, intent)
        activity.finish()
    }

    /**
     * Returns true when the URL was handed off instead of loaded. For intent: URLs, if parsing or
     * starting throws, the raw URL is tried as a new-task ACTION_VIEW and the call still returns
     * true. For any other scheme outside http and https, the URL goes to handleIntent(String), and
     * a toast appears if that throws. http and https give false, so the page loads normally.
     */
    private fun shouldOverrideUrlLoadingInner(url: String): Boolean {
        if (url.isEmpty()) return false
        val uri = Uri.parse(url) ?: return false
        // Lowercasing with Locale.ROOT makes the match independent of the device locale. For
        // example, "INTENT" becomes "intent".
        val scheme = uri.scheme?.lowercase(Locale.ROOT) ?: ""
        if (matchesAny(scheme, schemeIntent)) {
            try {
                return handleIntent(uri)
            } catch (e: Exception) {
                e.printStackTrace()
                try {
                    startUrl(context, url, true)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                return true
            }
        }
        // intent之外的schemes 都判定为跳转第三方App
        val inScheme = uri.scheme?.lowercase(Locale.ROOT) ?: ""
        if (!matchesAny(inScheme, HTTP_SCHEMES)) {
            try {
                handleIntent(url)
            } catch (e: Exception) {
                e.printStackTrace()
                //未安装第三方应用
                val notInstallApp =
                    Shipper.getContext().getString(R.string.shipper_str_not_client)
                ToastView.toastInfo(context as Activity, notInstallApp.tr())
            }
            return true
        }
        return false
    }

    /**
     * Applies the result rules for mPayType's group and returns true when the URL was consumed.
     * For the pay types in none of the groups, non-HTTP schemes go straight to
     * handleIntent(String). If that throws, false lets shouldOverrideUrlLoadingInner try the URL
     * next.
     */
    private fun shouldOverrideForPayType(url: String?): Boolean {
        if (url.isNullOrEmpty()) return false
        val uri = Uri.parse(url) ?: return false
        if (matchesAny(mPayType, PAYER_MAX)) {

            if (url.contains("pay_success.html") && !url.contains("frontCallBackUrl")) { //判断url是否是支付成功的标志
                // Example: ".../pay_success.html?status=2" ends with setResult(false). A success
                // page with neither status keeps loading because this returns false.
                if (url.contains("status=1")) {
                    setResult(true)
                } else if (url.contains("status=2")) {
                    setResult(false)
                } else {
                    return false
                }
                return true
            } else if (url.contains("pay_fail.html") && !url.contains("frontCallBackUrl")) { //判断url是否是支付失败的标志
                setResult(false)
                return true
            }
            return false
        } else if (matchesAny(mPayType, alipay)) {
            // The app-link check runs before the status check, so a URL matching alipayEx always
            // leaves the view through ACTION_VIEW.
            if (matchesAny(url, alipayEx, true)) {
                try {
                    (context as Activity).startActivity(
                        Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                    //未安装第三方应用
                    ToastView.toastInfo(context, Shipper.getContext().getString(R.string.shipper_str_not_client).tr())
                }
                return true
            }

            if (url.contains("status=APPROVED")) {
                setResult(true)
            } else if (url.contains("status=DECLINED")) {
                setResult(false)
            } else {
                return false
            }
            return true
        } else if (matchesAny(mPayType, paypal)) {
            // For this group only a success page is intercepted; every other URL loads normally.
            if (url.contains("pay_success.html")) setResult(true) else return false
            return true
        } else {
            val scheme = uri.scheme?.lowercase(Locale.ROOT) ?: ""
            if (!matchesAny(scheme, HTTP_SCHEMES)) {
                try {
                    handleIntent(url)
                    return true
                } catch (e: Exception) {
                    e.printStackTrace()
                    return false
                }
            }
        }
        return false
    }

    /**
     * @param forceUseGoogle 是否强制跳谷歌市场
     */
    private fun startAppMarketWithUrl(url: String, forceUseGoogle: Boolean) {
        // Unless forceUseGoogle is set, the store package is pinned only when hasActivity shows it
        // can handle the URL. This leaves other handlers free otherwise. If starting fails, the
        // URL falls back to a plain new-task view through startUrl.
        try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            if (!forceUseGoogle) {
                if (hasActivity(context, intent, "com.android.vending")) {
                    intent.setPackage("com.android.vending")
                }
            } else {
                intent.setPackage("com.android.vending")
            }
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        } catch (e: Exception) {
            try {
                startUrl(context, url, true)
            } catch (e1: Exception) {
                e1.printStackTrace()
            }
        }
    }

    /**
     * Does nothing for a null context or an empty url, and swallows any failure to start the
     * activity.
     */
    private fun startUrl(context: Context?, url: String, isNewTask: Boolean) {
        if (context != null && !TextUtils.isEmpty(url)) {
            try {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                if (isNewTask) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                context.startActivity(intent)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Once isSameUrl is set, this reports false. onReceivedError then calls setResult(false)
     * instead of goBack.
     */
    override fun canGoBack(): Boolean {
        if (isSameUrl) return false
        return super.canGoBack()
    }

    fun initView() {
        overScrollMode = OVER_SCROLL_NEVER
        val webSettings: WebSettings = settings
        webSettings.javaScriptEnabled = true //允许使用js
        // Together with the next line, this lets page scripts open new windows without a user
        // gesture.
        webSettings.setSupportMultipleWindows(true)
        webSettings.javaScriptCanOpenWindowsAutomatically = true
        webSettings.pluginState = WebSettings.PluginState.ON
        webSettings.builtInZoomControls = true
        webSettings.displayZoomControls = false
        // A fixed 100 percent keeps the page text from scaling with the system font size.
        webSettings.textZoom = 100
        webSettings.saveFormData = true
        webSettings.useWideViewPort = true //将图片调整到适合webview的大小

        webSettings.loadWithOverviewMode = true // 缩放至屏幕的大小

        webSettings.allowFileAccess = true //设置可以访问文件
        // Lets HTTPS pages load HTTP sub-resources.
        webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        val cookieManager = CookieManager.getInstance()
        // Third-party cookies are accepted for this view only, through the shared CookieManager.
        cookieManager.setAcceptThirdPartyCookies(this, true)
        webSettings.allowUniversalAccessFromFileURLs = false
        webSettings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
        webSettings.domStorageEnabled = true //设置适应Html5的一些方法
        webSettings.databaseEnabled = true
        // This later assignment replaces the LOAD_CACHE_ELSE_NETWORK set above, so LOAD_DEFAULT is
        // the cache mode in effect.
        webSettings.cacheMode = WebSettings.LOAD_DEFAULT //缓存模式
        webSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        webSettings.setSavePassword(false)
        webSettings.allowContentAccess = true
        webSettings.loadsImagesAutomatically = true
        try {
            // Removes any JavaScript interfaces registered under these names, so page scripts
            // cannot call them. The try block keeps a failure here from stopping setup.
            removeJavascriptInterface("searchBoxJavaBridge_")
            removeJavascriptInterface("accessibility")
            removeJavascriptInterface("accessibilityTraversal")
        } catch (e: Exception) {
            e.printStackTrace()
        }
        WebView.enableSlowWholeDocumentDraw()
        // This view is its own delegate for both clients and for downloads, so all callbacks below
        // run against its state.
        webViewClient = PayWebViewClient(this)
        webChromeClient = PayWebChromeClient(this)
        setDownloadListener(this)
    }

    /**
     * The steps run in order: hide the view, delete DownloadUtil's target file, drop child views,
     * destroy the WebView, clear the static callback, then unregister the launcher. Unregistering
     * releases the registry's hold on the callback that references this view. The view must not be
     * used afterwards.
     */
    fun onDestroy() {
        visibility = GONE
        DownloadUtil.getInstance().deleteTargetFile()
        removeAllViews()
        destroy()
        releaseAllWebViewCallback()
        mFileChooserLauncher?.unregister()
        mFileChooserLauncher = null
    }


    /**
     * Network URLs are handed to any app that can view that MIME type, with a toast if none can.
     * Data URLs are written out by DownloadUtil and opened with GFileUtils.openFile on success.
     * Other schemes are ignored.
     */
    override fun onDownloadStart(
        url: String?,
        userAgent: String?,
        contentDisposition: String?,
        mimetype: String?,
        contentLength: Long
    ) {
        if (url == null) return
        LogUtils.dTag(TAG, "onDownloadStart mUri ${Uri.parse(url)}")
        LogUtils.dTag(TAG, "onDownloadStart mimetype $mimetype")
        if (URLUtil.isNetworkUrl(url)) {
            try {
                context.startActivity(
                    Intent(Intent.ACTION_VIEW).apply {
                        addCategory(Intent.CATEGORY_BROWSABLE)
                        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        setDataAndType(Uri.parse(url), mimetype)
                    },
                )
            } catch (e: Exception) {
                e.printStackTrace()
                ToastView.toastInfo(context, Shipper.getContext().getString(R.string.shipper_not_support_down).tr())
            }
        } else if (URLUtil.isDataUrl(url)) {
            DownloadUtil.getInstance().setUrl(url)
                .setListener(object : OnDownloadListener {
                    override fun onDownloading(progress: Int) {
                    }

                    override fun onDownloadSuccess(file: File?) {
                        if (file == null) {
                            ToastView.toastInfo(
                                context,
                                Shipper.getContext()
                                    .getString(R.string.shipper_not_support_down)
                                    .tr()
                            )
                            return
                        }
                        LogUtils.dTag(TAG, "file.path ${file.path}")
                        GFileUtils.openFile(file)
                    }

                    override fun onDownloadFailed() {
                    }
                })
                .download()
        }
    }

    /**
     * Back is always consumed. Only a PayWebViewActivityIdeal host gets pageBack; in any other
     * host, Back does nothing here.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (context is PayWebViewActivityIdeal) {
                (context as PayWebViewActivityIdeal).pageBack()
            }
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * The visaCard group requires the result page to lack frontCallBackUrl, and it can report
     * either success or failure. Every other pay type finishes with success on any
     * pay_success.html page.
     */
    override fun onPageFinished(view: WebView?, url: String?) {
        val pageUrl = url ?: ""
        if (matchesAny(mPayType, visaCard)) {
            if (pageUrl.contains("pay_success.html") && !pageUrl.contains("frontCallBackUrl")) { //判断url是否是支付成功的标志
                setResult(true)
            } else if (pageUrl.contains("pay_fail.html") && !pageUrl.contains("frontCallBackUrl")) { //判断url是否是支付失败的标志
                setResult(false)
            }
        } else {
            if (pageUrl.contains("pay_success.html")) setResult(true)
        }
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
    }

    /**
     * Acts only when the failed request is the page's own URL, so a failed image or script with a
     * different URL is ignored. A main-page failure goes back if canGoBack allows; otherwise it
     * reports failure and finishes.
     */
    override fun onReceivedError(
        view: WebView?,
        request: WebResourceRequest?,
        error: WebResourceError?
    ) {
        if (view != null) {
            val pageUrl = view.url
            if (pageUrl != null) {
                val requestUrl = request?.url ?: ""
                LogUtils.dTag(TAG, "onReceivedError requestUrl = $requestUrl")
                LogUtils.dTag(TAG, "onReceivedError pageUrl = $pageUrl")

                if (pageUrl == "$requestUrl") {
                    if (canGoBack()) {
                        goBack()
                    } else {
                        setResult(false)
                    }
                }
            }
        }
    }

    /**
     * Keeps the page's callback and launches the chooser intent from fileChooserParams. Returning
     * true tells the WebView this view owns the request. The launcher is registered without a
     * lifecycle owner under the key "PayWebView", which is why onDestroy unregisters it.
     */
    override fun onShowFileChooser(
        webView: WebView?,
        filePathCallback: ValueCallback<Array<Uri>>?,
        fileChooserParams: WebChromeClient.FileChooserParams?
    ): Boolean {
        mFilePathCallback = filePathCallback
        val activity = context as AppCompatActivity
        if (mFileChooserLauncher == null) {
            mFileChooserLauncher = activity.activityResultRegistry.register(
                "PayWebView",
                fileChooserContract,
            ) { map ->
                mFilePathCallback?.let { filePathCallback ->
                    val resultCode = map["resultCode"] as Int
                    // parseResult turns the result code and returned Intent into the Uri array the
                    // page expects.
                    val intent = map["intent"] as Intent
                    filePathCallback.onReceiveValue(
                        WebChromeClient.FileChooserParams.parseResult(
                            resultCode, intent
                        ),
                    )
                }
            }
        }
        mFileChooserLauncher?.launch(fileChooserParams?.createIntent())
        return true
    }

    /**
     * Updates the repeat tracking first. Then the pay-type rules are tried before the scheme
     * rules, and false from both lets the WebView load the URL.
     */
    override fun shouldOverrideUrlLoading(
        view: WebView?,
        request: WebResourceRequest?
    ): Boolean {
        val mCurrentUrl = "${request?.url}"
        LogUtils.dTag(TAG, "mCurrentUrl $mCurrentUrl")
        if (mCurrentUrl != mLastUrl) {
            mLastUrl = mCurrentUrl
            isSameUrl = false
        } else {
            if (mSameUrlCount >= 3) {
                isSameUrl = true
            }
            mSameUrlCount++
        }
        if (shouldOverrideForPayType(mCurrentUrl)) {
            LogUtils.dTag(TAG, "shouldOverrideForPayType ")
            return true
        }
        if (shouldOverrideUrlLoadingInner(mCurrentUrl)) {
            LogUtils.dTag(TAG, "shouldOverrideUrlLoadingInner ")
            return true
        }

        return false
    }


    /**
     * Must be called for the page load so that mPayType is set before any navigation is checked.
     */
    fun withLoad(mReferer: String, mPayType: String, mUrl: String) {
        this.mReferer = mReferer
        this.mPayType = mPayType
        if ("" != mReferer)
            mHeaderMap["Referer"] = mReferer
        return loadUrl(mUrl, mHeaderMap)
    }

    companion object {
        private const val TAG = "PayWebView"

        /**
         * Pay-type groups are matched exactly against mPayType. alipayEx is the exception: it is
         * matched as substrings of the URL.
         */
        private val PAYER_MAX = arrayOf("payermax", "payermax_sa", "paymaxtm", "paymaxml","paymaxxj","paymaxhg")
        private val alipay = arrayOf("card_alipay", "payermax_HKalipay")
        private val alipayEx = arrayOf("alipayshk", "alipayhk")
        private val paypal = arrayOf("paypal")
        private val visaCard = arrayOf("visacard")
        private val HTTP_SCHEMES = arrayOf("http", "https")
        private val schemeIntent = arrayOf("intent")
    }

    /**
     * Passes the chooser intent through unchanged and packs the result code and returned Intent
     * into a map. A null result becomes an empty Intent, so the casts in onShowFileChooser don't
     * fail. The keys here must match the ones read there.
     */
    private val fileChooserContract =
        object : ActivityResultContract<Intent, Map<String, Any>>() {

            override fun createIntent(context: Context, input: Intent): Intent {
                return input
            }

            override fun parseResult(resultCode: Int, intent: Intent?): Map<String, Any> {
                return mapOf(
                    "resultCode" to resultCode,
                    "intent" to (intent ?: Intent())
                )
            }
        }
}
