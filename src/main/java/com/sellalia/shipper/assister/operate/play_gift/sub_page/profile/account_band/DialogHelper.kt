/*
 * Sizes a dialog's window to the full screen and hides the status and navigation bars. A null
 * window is ignored.
 */
package com.sellalia.shipper.assister.operate.play_gift.sub_page.profile.account_band

import android.view.ViewGroup
import android.view.Window
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

/**
 * Styles a dialog window over the game: the whole screen, with the system bars hidden.
 */
object DialogHelper {
    @JvmStatic
    fun setDialogTheme(window: Window?) {
        window ?: return
        // Match-parent in both directions makes the window as large as the screen instead of the
        // dialog's default size.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        WindowCompat.getInsetsController(window, window.decorView)?.apply {
            hide(WindowInsetsCompat.Type.systemBars())
            // A swipe from a screen edge shows the bars only briefly, and they hide again on their
            // own.
            systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        }
    }
}
