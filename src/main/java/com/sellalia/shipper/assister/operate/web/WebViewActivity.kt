/*
 * Hosts a web panel in its own activity. The static helpers pack a left title, right title, URL
 * and half-width flag into intent extras. onCreate reads them back into a KKWebViewViewPanel built
 * on the mRootContainerFrame container, then adds the panel to its parent. The activity is also
 * the container's hooker, so a request to remove everything finishes the activity.
 */
package com.sellalia.shipper.assister.operate.web

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.sellalia.shipper.assister.R
import com.sellalia.shipper.assister.funs.assem.possess.NeoPossess
import com.sellalia.shipper.assister.funs.assem.possess.NeoPossessHooker
import com.sellalia.shipper.assister.funs.shipper.ShipperActivity
import com.sellalia.shipper.assister.operate.web.view_holder.KKWebViewViewPanel

class WebViewActivity : ShipperActivity(), NeoPossessHooker {
    private var mRootContainer: NeoPossess? = null

    private var mWebView: KKWebViewViewPanel? = null

    companion object {
        @JvmStatic
        fun createIntent(
            mContext: Context,
            leftTitle: String = "", rightTitle: String = "", isHalfWidth: Boolean = false,
            url: String = ""
        ): Intent {
            val intent = Intent(mContext, WebViewActivity::class.java)
            intent.putExtra("leftTitle", leftTitle)
            intent.putExtra("rightTitle", rightTitle)
            intent.putExtra("url", url)
            intent.putExtra("isHalfWidth", isHalfWidth)
            // FLAG_ACTIVITY_NEW_TASK lets this intent be started from a Context that is not an
            // Activity, such as the application context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            return intent
        }

        @JvmStatic
        fun entry(
            mContext: Context,
            leftTitle: String = "", rightTitle: String = "", url: String = ""
        ) {
            // isHalfWidth is not forwarded, so this path always opens at full width. url is passed
            // by name because isHalfWidth comes before it in createIntent.
            mContext.startActivity(createIntent(mContext, leftTitle, rightTitle, url = url))
        }

        @JvmStatic
        fun entryForResult(
            mActivity: Activity,
            leftTitle: String = "", rightTitle: String = "", isHalfWidth: Boolean = false,
            url: String = "",
            requestCode: Int
        ) {
            val intent = createIntent(mActivity, leftTitle, rightTitle, isHalfWidth, url)
            intent.putExtra("isHalfWidth", isHalfWidth)
            // A screen started in a new task answers its caller at once with a cancelled result.
            intent.flags = intent.flags and Intent.FLAG_ACTIVITY_NEW_TASK.inv()
            mActivity.startActivityForResult(intent, requestCode)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.shipper_web_view_frame)
        mRootContainer = findViewById(R.id.mRootContainerFrame)
        // The panel is created only when the container is found; otherwise every later mWebView
        // call is skipped by the safe calls.
        mRootContainer?.let {
            mWebView = KKWebViewViewPanel(this, it)
        }

        // Absent extras fall back to an empty string or false, and all four values are assigned
        // before addToParent is called.
        mWebView?.url = intent.getStringExtra("url") ?: ""
        mWebView?.rightTitle = intent.getStringExtra("rightTitle") ?: ""
        mWebView?.leftTitle = intent.getStringExtra("leftTitle") ?: ""
        mWebView?.isHalfWidth = intent.getBooleanExtra("isHalfWidth", false)

        mWebView?.addToParent(this)

        findViewById<View>(R.id.mFrame).setOnClickListener {
            finish()
        }
    }

    override fun onBackPressedSupport() {
        // While the container's last view holder has a non-null mPreView, the back press is
        // consumed and the activity stays open; only otherwise does the default handling run.
        if (mRootContainer?.lastViewHolderContentView?.mPreView != null) {
            return
        }
        super.onBackPressedSupport()
    }

    override fun removeAllFromParent() {
        // Reached through NeoPossessHooker; finishing the activity takes its whole view tree down
        // with it.
        finish()
    }
}
