/*
 * Makes an activity's window draw edge to edge under a transparent status bar; with(activity) only
 * wraps the activity, and nothing changes until init() is called.
 */
package com.sellalia.shipper.assister.funs.particle

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.view.WindowManager

/**
 * Immersive status bar: the content is laid out under a transparent status bar.
 */
class StatusBarUtil private constructor(private val mActivity: Activity) {
    companion object {
        @JvmStatic
        fun with(activity: Activity): StatusBarUtil = StatusBarUtil(activity)
    }

    fun init() {
        mActivity.window.run {
            // A translucent status bar draws the system's own scrim and ignores statusBarColor, so
            // the flag is cleared before the color is set.
            clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            // statusBarColor only takes effect while the window draws the system bar backgrounds
            // itself.
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            // LAYOUT_STABLE keeps insets steady as bars show or hide, and LAYOUT_FULLSCREEN starts
            // content at the very top, so views under the status bar need their own top padding.
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            statusBarColor = Color.TRANSPARENT
        }
    }
}
