/*
 * Shows a payment web page in a panel laid over a parent view group, either full screen or across
 * the start half of the screen. Callers chain setUrl, setReferer, setPayType and isByHalf to set
 * the panel up. When initView runs, it fills in the app icon and name, creates a PayWebView inside
 * the container and hands it the three strings to load. The back icon asks the host activity to go
 * back, then removes the panel, and each removal path destroys the web view.
 */
package com.sellalia.shipper.assister.operate.shop.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ScreenUtils
import com.sellalia.shipper.assister.R
import com.sellalia.shipper.assister.funs.assem.possess.NeoPossessSlice
import com.sellalia.shipper.assister.operate.shop.PayWebViewActivityIdeal
import com.sellalia.shipper.assister.operate.shop.model.Constants
import com.sellalia.shipper.assister.operate.shop.ui.widgets.PayWebView

class PayWebViewViewPanel(context: Context, mParentView: ViewGroup) :
    NeoPossessSlice(
        context,
        mParentView
    ), View.OnClickListener {

    /**
     * These strings stay empty until the setters run. They reach the web view only through
     * withLoad in initView, so values set after initView are not loaded.
     */
    private var mUrl: String = ""
    private var mReferer: String = ""
    private var mPayType: String = ""
    private var isHalf = false

    /**
     * This stays null until initView runs. Both removal overrides use it to destroy the web view.
     */
    private var mPayWebView: PayWebView? = null

    private fun setOnResult(result: Boolean) {
        val currAct: Activity = mContext as Activity
        val intent = Intent()
        intent.putExtra("PayWebViewResult", result)
        currAct.setResult(Constants.PAY_PAGE_RESULT_CODE, intent)
    }


    override fun getLayoutId(): Int {
        return R.layout.shipper_chanel_seven_play_pay_web_view
    }

    override fun initView() {
        mContentView?.findViewById<ImageView>(R.id.web_view_icon)?.setImageResource(
            AppUtils.getAppIconId()
        )
        mContentView?.findViewById<TextView>(R.id.web_view_title)?.text = AppUtils.getAppName()
        val container = mContentView?.findViewById<ViewGroup>(R.id.web_container)
        // The web view is created even when the container is missing
        val payWebView = PayWebView(mContext)
        mPayWebView = payWebView
        container?.addView(payWebView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        mPayWebView?.withLoad(mReferer, mPayType, mUrl)
        mContentView?.findViewById<View>(R.id.img_web_view_back)?.setOnClickListener(this)
    }


    fun isByHalf(isHalf: Boolean): PayWebViewViewPanel {
        this.isHalf = isHalf
        return this
    }

    /**
     * Height is always the full app screen height. With isHalf set, the width is half the screen
     * width, truncated by toInt (1081 px gives 540), and the panel is pinned to the start edge.
     * Otherwise the panel takes the full screen width.
     */
    override fun layoutParams(): FrameLayout.LayoutParams {
        val layoutParams: FrameLayout.LayoutParams = super.layoutParams()
        if (isHalf) {
            layoutParams.gravity = Gravity.START
            layoutParams.height = ScreenUtils.getAppScreenHeight()
            layoutParams.width = (ScreenUtils.getAppScreenWidth() * 0.5f).toInt()
        } else {
            layoutParams.height = ScreenUtils.getAppScreenHeight()
            layoutParams.width = ScreenUtils.getAppScreenWidth()
        }
        return layoutParams
    }


    /**
     * The activity is told to go back only when it is a PayWebViewActivityIdeal. The panel is
     * removed in either case, which also destroys the web view.
     */
    override fun onClick(v: View?) {
        if (v?.id == R.id.img_web_view_back) {
            (mContext as? PayWebViewActivityIdeal)?.pageBack()
            removeFromParent()
        }
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        super.onStateChanged(source, event)
    }

    /**
     * The base class detaches the panel first, and then the web view is destroyed. The same order
     * holds in removeFromParent.
     */
    override fun removeAllFromParent() {
        super.removeAllFromParent()
        mPayWebView?.onDestroy()
    }

    override fun removeFromParent() {
        super.removeFromParent()
        mPayWebView?.onDestroy()
    }

    /**
     * Each setter returns the panel for chaining, and it must be called before initView to take
     * effect.
     */
    fun setPayType(mPayType: String): PayWebViewViewPanel {
        this.mPayType = mPayType
        return this
    }


    fun setReferer(mReferer: String): PayWebViewViewPanel {
        this.mReferer = mReferer
        return this
    }

    fun setUrl(mUrl: String): PayWebViewViewPanel {
        this.mUrl = mUrl
        return this
    }


}
