/*
 * Shows a web page under a header with the app icon, a left title and an optional right-hand
 * button, at full or half screen width. Callers set the public title, URL and width fields.
 * initView then binds the views, fills the header, loads the URL and wires both buttons. The back
 * button removes the panel, the right-hand button clears the user and finishes the activity, and
 * both removal paths destroy the web view.
 */
package com.sellalia.shipper.assister.operate.web.view_holder

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ScreenUtils
import com.sellalia.shipper.assister.R
import com.sellalia.shipper.assister.funs.assem.possess.NeoPossessPiece
import com.sellalia.shipper.assister.funs.assem.possess.NeoPossessSlice
import com.sellalia.shipper.assister.funs.particle.visibleFromLeftAnimation
import com.sellalia.shipper.assister.operate.web.widget.KKWebView
import com.sellalia.shipper.assister.shipper.Shipper

class KKWebViewViewPanel(context: Context, mParentView: ViewGroup) :
    NeoPossessSlice(context, mParentView), View.OnClickListener {

    private var mIcon: ImageView? = null
    private var mTitle: TextView? = null
    private var mWebView: KKWebView? = null
    private var mWebViewSw: TextView? = null

    /**
     * These are read only in initView and layoutParams. Changing them after the views are built
     * does not update the header or reload the page.
     */
    var isHalfWidth=false
    var leftTitle = ""
    var rightTitle = ""
    var url = ""

    init {
        mContentView?.setVisibility(View.GONE)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.img_web_view_back -> removeFromParent()
            R.id.tv_web_view_sw -> {
                // The panel must be created with an Activity context, or this cast throws
                // ClassCastException.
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
        // An empty rightTitle hides the right-hand button instead of showing a blank one.
        if (rightTitle.isEmpty()) {
            mWebViewSw?.visibility = View.GONE
        } else {
            mWebViewSw?.visibility = View.VISIBLE
        }
    }

    override fun enterInAnim(mPreView: NeoPossessPiece?) {
        // Only this panel slides in from the left; mPreView is left untouched.
        mContentView?.visibleFromLeftAnimation()
    }

    override fun getLayoutId(): Int {
        return R.layout.shipper_web_view_1
    }

    override fun initView() {
        mIcon = mContentView?.findViewById(R.id.img_web_view_icon)
        mTitle = mContentView?.findViewById(R.id.tv_web_view_title)
        mWebView = mContentView?.findViewById(R.id.web_view_frame)
        mWebViewSw = mContentView?.findViewById(R.id.tv_web_view_sw)

        setUi()

        // The URL is loaded as it stands when initView runs.
        mWebView?.withLoad(url)

        val ids = intArrayOf(
            R.id.img_web_view_back,
            R.id.tv_web_view_sw
        )
        for (i in ids.indices) {
            mContentView?.findViewById<View>(ids[i])?.setOnClickListener(this)
        }
    }

    override fun layoutParams(): FrameLayout.LayoutParams {
        val frameLayoutParams = super.layoutParams()
        frameLayoutParams.height=ViewGroup.LayoutParams.MATCH_PARENT
        // Half width truncates half the screen width, for example 1080 px gives 540 px. Otherwise
        // the panel fills its parent; height always does.
        frameLayoutParams.width= if(isHalfWidth){
            (ScreenUtils.getScreenWidth()*0.5f).toInt()
        }else{
            ViewGroup.LayoutParams.MATCH_PARENT
        }
        return frameLayoutParams
    }

    override fun removeFromParent() {
        super.removeFromParent()
        // The base removal runs first and the web view is destroyed afterwards, on both removal
        // paths.
        mWebView?.onDestroy()
    }

    override fun removeAllFromParent() {
        super.removeAllFromParent()
        mWebView?.onDestroy()
    }
}
