/*
 * Shows a web page inside a centred, dimmed overlay panel built on NeoPossessSlice, with an app
 * icon, a title and an optional switch text above a KKWebView. Callers set the URL and title
 * through the chained setters, and initView reads them once to fill the header and start loading.
 * After loading starts, onWebViewStyle polls the web view every 500 ms until its page-finished
 * flag is set, then hides the progress bar and injects body colours through JavaScript. The dim
 * zone and the back icon remove the panel and destroy the web view, while the switch text clears
 * the user and finishes the hosting activity.
 */
package com.sellalia.shipper.assister.operate.web.view_holder

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ScreenUtils
import com.sellalia.shipper.assister.R
import com.sellalia.shipper.assister.funs.assem.possess.NeoPossessPiece
import com.sellalia.shipper.assister.funs.assem.possess.NeoPossessSlice
import com.sellalia.shipper.assister.funs.particle.goneAlphaAnimation
import com.sellalia.shipper.assister.funs.particle.visibleVerticalTranBottomAnimation
import com.sellalia.shipper.assister.operate.web.widget.KKWebView
import com.sellalia.shipper.assister.shipper.Shipper

class KKWebViewViewUserDealPanel(context: Context, mParentView: ViewGroup) : NeoPossessSlice(context, mParentView), View.OnClickListener {
    private var mIcon: ImageView? = null
    private var mTitle: TextView? = null
    private var mWebView: KKWebView? = null
    private var mProgressBar: ProgressBar? = null

    /**
     * Full-size backdrop behind the card; it is dimmed 500 ms after initView, and a tap on it
     * closes the panel.
     */
    private var mZone: View? = null

    private var mWebViewSw: TextView? = null

    /**
     * Read only by setUi during initView; an empty rightTitle hides the switch text.
     */
    private var leftTitle: String = ""
    private var rightTitle: String = ""
    /**
     * initView reads this once, so a URL set after initView has run is not loaded.
     */
    private var url: String = ""



    init {
        // Start hidden so the content is not seen before enterInAnim runs its entry animation.
        mContentView?.visibility = View.GONE
    }

    override fun getLayoutId(): Int {
        return R.layout.shipper_web_view_2_user
    }


    override fun enterInAnim(mPreView: NeoPossessPiece?) {
        mContentView?.visibleVerticalTranBottomAnimation()
    }


    override fun initView() {
        mProgressBar = mContentView?.findViewById(R.id.mProgressBar)
        mIcon = mContentView?.findViewById(R.id.web_view_icon)
        mTitle = mContentView?.findViewById(R.id.web_view_title)
        mWebView = mContentView?.findViewById(R.id.web_view_frame)
        mWebViewSw = mContentView?.findViewById(R.id.tv_web_view_sw)
        mZone = mContentView?.findViewById(R.id.mZone)
        // The dim backdrop colour is applied after a 500 ms delay, not at once.
        mZone?.postDelayed({
            mZone?.setBackgroundColor(ContextCompat.getColor(Shipper.getContext(), R.color.shipper_blackAlpha55))
        }, 500)
        // Size the card to a fraction of the screen: on a 1080 x 2400 screen it becomes 540 wide
        // and 1440 high. If the view has no layout params, its size is left unchanged.
        mContentView?.findViewById<View>(R.id.mUserContent)?.let {
            var params = it.layoutParams
            if (params != null) {
                params.height = (ScreenUtils.getScreenHeight() * 0.6f).toInt()
                params.width = (ScreenUtils.getScreenWidth() * 0.5f).toInt()
            }
            it.layoutParams = params
        }
        // Keep the web view transparent so the panel shows through until the injected colours
        // apply.
        mWebView?.setBackgroundColor(Color.TRANSPARENT)
        mWebView?.background?.alpha = 0
        // The header is filled from the fields before loading starts, and withLoad also records
        // the host that gets the JavaScript bridge.
        setUi()
        Log.d(TAG, "initView: " + url)
        mWebView?.withLoad(url)
        intArrayOf(R.id.img_web_view_back, R.id.tv_web_view_sw, R.id.mZone).forEach {
            mContentView?.findViewById<View>(it)?.setOnClickListener(this)
        }

        // Starts the page-finished polling; any exception is printed and does not stop initView.
        try {
            onWebViewStyle()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * 获取颜色字符串
     */
    private fun getColorString(colorId: Int) = Shipper.getContext().resources.getString(colorId).let {
        // Reads the colour resource as a string and keeps only its last six hex digits after a
        // '#', so '#80112233' becomes '#112233'. Strings of six characters or fewer are returned
        // as they are.
        if (it.length > 6) "#" + it.substring(it.length - 6, it.length) else it
    }

    /**
     * 注入css样式
     */
    private fun injectJs() {
        // 背景色
        val colorDc = getColorString(R.color.shipper_cs_d5e3fe)
        // 前景色
        val colorZs = getColorString(R.color.shipper_gray_1)

        // Sets the page body's background and text colour, which needs a loaded document body;
        // that is why onWebViewStyle waits for page finish. The script result is ignored.
        mWebView?.evaluateJavascript(
            "document.body.style.backgroundColor=\"$colorDc\";" +
                    "document.body.style.color=\"$colorZs\";", null
        )
    }


    /**
     * Reschedules itself every 500 ms on the web view until getOnPageFinished is true. If mWebView
     * is null the check is not false, so it goes straight to hiding the progress bar.
     */
    private fun onWebViewStyle() {
        if (mWebView?.getOnPageFinished() == false) {
            mWebView?.postDelayed({
                onWebViewStyle()
            }, 500)
            return
        }
        mProgressBar?.goneAlphaAnimation()
        injectJs()
    }

    /**
     * Makes the panel fill its parent and centre within it, on top of the base slice params.
     */
    override fun layoutParams(): FrameLayout.LayoutParams {
        return super.layoutParams().apply {
            gravity = Gravity.CENTER
            height = ViewGroup.LayoutParams.MATCH_PARENT
            width = ViewGroup.LayoutParams.MATCH_PARENT
        }
    }


    /**
     * mZone and the back icon only close this panel. The switch text calls userClear on the
     * hosting activity and then finishes it, so mContext must be an Activity.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.mZone, R.id.img_web_view_back -> {
                removeFromParent()
            }
            R.id.tv_web_view_sw -> {
                (mContext as Activity).apply {
                    Shipper.userEvent().userClear(this)
                    finish()
                }
            }
        }
    }


    private fun setUi() {
        mIcon?.setImageResource(AppUtils.getAppIconId())
        mTitle?.text = leftTitle
        mWebViewSw?.text = rightTitle
        if (rightTitle.isEmpty()) {
            mWebViewSw?.visibility = View.GONE
        } else {
            mWebViewSw?.visibility = View.VISIBLE
        }
    }


    fun setWebUrl(url: String): KKWebViewViewUserDealPanel {
        this.url = url
        return this
    }

    fun setTitleTxt(leftTitle: String): KKWebViewViewUserDealPanel {
        this.leftTitle = leftTitle
        return this
    }


    override fun removeAllFromParent() {
        super.removeAllFromParent()
        mWebView?.onDestroy()
    }

    /**
     * The web view is destroyed after the panel is detached, so it cannot be reused once the panel
     * is removed.
     */
    override fun removeFromParent() {
        super.removeFromParent()
        mWebView?.onDestroy()
    }

    companion object {
        private const val TAG = "V2WebViewViewHold"
    }
}
