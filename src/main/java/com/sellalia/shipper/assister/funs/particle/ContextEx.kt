/*
 * Helpers that hide the status bar, navigation bar and action bar of an AppCompatActivity, plus tr
 * functions that turn a string resource id into text and return a plain string unchanged. The
 * top-level wrappers give Java callers static entry points.
 */
package com.sellalia.shipper.assister.funs.particle

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.sellalia.shipper.assister.funs.particle.context.MinaToContext

fun Context.hideSysUI() {
    // Any Context that is not an AppCompatActivity is left untouched.
    when (this) {
        is AppCompatActivity -> {
            val activity = this
            val window = activity.window
            val wic = WindowCompat.getInsetsController(window, window.decorView)
            wic?.let {
                it.hide(WindowInsetsCompat.Type.statusBars())
                it.hide(WindowInsetsCompat.Type.navigationBars())

                // Setting both flags to false asks for light bar icons, which suit dark
                // backgrounds.
                it.isAppearanceLightNavigationBars = false
                it.isAppearanceLightStatusBars = false
                // Swiping from an edge shows the bars for a short time, and they then hide again.
                it.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            }

            activity.supportActionBar?.hide()
        }
    }
}

/**
 * Looks the id up in whatever Context MinaToContext.getContext() returns.
 */
fun Int.tr() = MinaToContext.getContext().getString(this)
fun String.tr() = this
/**
 * Both overloads share the JVM name trOf, and Java tells them apart by the Int or String
 * parameter.
 */
@JvmName("trOf")
fun tr(resId: Int) = resId.tr()
@JvmName("trOf")
fun tr(text: String) = text.tr()
@JvmName("hideSysUIOf")
fun hideSysUI(context: Context) = context.hideSysUI()
