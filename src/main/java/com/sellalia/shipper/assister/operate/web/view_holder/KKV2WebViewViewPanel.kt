/*
 * Shows a web page under a header with the app icon, a left title and an optional right-hand
 * button, sized to the full or half screen width. Chainable setters store the title and URL.
 * initView binds the views, fills the header, starts the load and wires both buttons. It then
 * polls every 500 ms until the page reports it has finished, and fades out the progress bar. The
 * back button removes the panel, while the right-hand button clears the user through Shipper and
 * finishes the activity. Both removal paths destroy the web view after the base removal.
 */
package com.sellalia.shipper.assister.operate.web.view_holder

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ScreenUtils
import com.sellalia.shipper.assister.R
import com.sellalia.shipper.assister.funs.assem.possess.NeoPossessPiece
import com.sellalia.shipper.assister.funs.assem.possess.NeoPossessSlice
import com.sellalia.shipper.assister.funs.particle.goneAlphaAnimation
import com.sellalia.shipper.assister.funs.particle.visibleFromLeftAnimation
import com.sellalia.shipper.assister.operate.web.widget.KKWebView
import com.sellalia.shipper.assister.shipper.Shipper

class KKV2WebViewViewPanel(context: Context, mParentView: ViewGroup) :
    NeoPossessSlice(context, mParentView), View.OnClickListener {

    companion object {
        private const val TAG = "V2WebViewViewHold"
    }

    private var mIcon: ImageView? = null
    private var mTitle: TextView? = null
    private var mWebView: KKWebView? = null
    private var mWebViewSw: TextView? = null

    private var isHalfWidth=false
    private var leftTitle = ""
    private var rightTitle = ""
    private var url = ""

    /**
     * Both setters return the panel so calls can be chained. They must run before initView, which
     * reads leftTitle and url only once.
     */
    fun setTitleTxt(leftTitle: String):KKV2WebViewViewPanel {
        this.leftTitle = leftTitle
        return this
    }

    fun setWebUrl(url: String):KKV2WebViewViewPanel {
        this.url = url
        return this
    }

    init {
        mContentView?.setVisibility(View.GONE)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.img_web_view_back -> removeFromParent()
            R.id.tv_web_view_sw -> {
                // mContext is cast to Activity, so the panel must be created with an Activity
                // context, or this click throws ClassCastException.
                val activity = mContext as Activity
                Shipper.userEvent().userClear(activity)
                activity.finish()
            }
            else -> {

            }
        }
    }

    private fun setUi() {
        mIcon?.setImageResource(AppUtils.getAppIconId())
        mTitle?.setText(leftTitle)
        mWebViewSw?.text = rightTitle
        // An empty rightTitle hides the right-hand button entirely rather than showing a blank
        // one.
        if (rightTitle.isEmpty()) {
            mWebViewSw?.visibility = View.GONE
        } else {
            mWebViewSw?.visibility = View.VISIBLE
        }
    }

    override fun enterInAnim(mPreView: NeoPossessPiece?) {
        mPreView?.goneAlphaAnimation()
        mContentView?.visibleFromLeftAnimation()
    }

    override fun getLayoutId(): Int {
        return R.layout.shipper_web_view_2
    }

    override fun initView() {
        mProgressBar = mContentView?.findViewById(R.id.mProgressBar)

        mIcon = mContentView?.findViewById(R.id.web_view_icon)
        mTitle = mContentView?.findViewById(R.id.web_view_title)
        mWebView = mContentView?.findViewById(R.id.web_view_frame)
        mWebViewSw = mContentView?.findViewById(R.id.tv_web_view_sw)

        // Clearing both the background colour and the drawable's alpha lets whatever lies behind
        // the panel show through around the page content.
        mWebView?.setBackgroundColor(Color.TRANSPARENT)
        val background: Drawable? = mWebView?.background
        background?.alpha = 0

        setUi()

        Log.d(TAG, "initView: ${url}")
        mWebView?.withLoad(url)

        val ids = intArrayOf(
            R.id.img_web_view_back,
            R.id.tv_web_view_sw
        )
        for (i in ids.indices) {
            mContentView?.findViewById<View>(ids[i])?.setOnClickListener(this)
        }

        try {
            onWebViewStyle()
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    // Polls until the page has finished loading, then hides the progress bar
    private fun onWebViewStyle(){
        // The result is compared with false, so a null web view skips the wait and hides the bar
        // at once. For example, a page that finishes at 1.2 s is seen on the check at 1.5 s, after
        // three reposts at 0, 0.5 and 1.0 s.
        if (mWebView?.getOnPageFinished() == false) {
            mWebView?.postDelayed({onWebViewStyle()}, 500)
            return
        }
        mProgressBar?.let {
            it.goneAlphaAnimation()
        }
    }

    override fun layoutParams(): FrameLayout.LayoutParams {
        val frameLayoutParams = super.layoutParams()
        frameLayoutParams.height=ViewGroup.LayoutParams.MATCH_PARENT
        // Half width is half the screen width truncated to an int, so a 1080 px screen gives 540
        // px. Otherwise the panel fills its parent, and the height always does.
        frameLayoutParams.width= if(isHalfWidth){
            (ScreenUtils.getScreenWidth()*0.5f).toInt()
        }else{
            ViewGroup.LayoutParams.MATCH_PARENT
        }
        return frameLayoutParams
    }

    override fun removeFromParent() {
        super.removeFromParent()
        // The web view is destroyed after the base removal, the same as on the remove-all path
        // below.
        mWebView?.onDestroy()
    }

    override fun removeAllFromParent() {
        super.removeAllFromParent()
        mWebView?.onDestroy()
    }

    private var mProgressBar: ProgressBar?=null
}
