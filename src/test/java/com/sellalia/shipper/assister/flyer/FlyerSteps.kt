/*
 * Helpers the floating-icon tests share: finding the icon shown over a game's window, sending it
 * touches, pausing and resuming the game, and reading the latest toast. They read Robolectric's
 * shadows of the window manager and of toasts, so they see only what those shadows record.
 */
package com.sellalia.shipper.assister.flyer

import android.app.Activity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.test.platform.app.InstrumentationRegistry
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWindowManagerImpl

/** The floating icon in a layer the window manager holds over [activity]'s window, or null. */
fun iconOver(activity: Activity): IconWindowFlyer? =
    Shadow.extract<ShadowWindowManagerImpl>(activity.windowManager).views
        .filterIsInstance<WindowFlyerViewLayout>()
        .firstOrNull { it.isAttachedToWindow && (it.layoutParams as WindowManager.LayoutParams).token == activity.window.decorView.windowToken }
        ?.let { layer -> (0 until layer.childCount).map { layer.getChildAt(it) }.filterIsInstance<IconWindowFlyer>().firstOrNull() }

/** The game goes to the background and comes back, as when an SDK screen over it closes. */
fun Activity.pauseAndResume() {
    // Stop and start are skipped, so only onPause and then onResume run.
    val instrumentation = InstrumentationRegistry.getInstrumentation()
    instrumentation.callActivityOnPause(this)
    instrumentation.callActivityOnResume(this)
}

fun Activity.pause() = InstrumentationRegistry.getInstrumentation().callActivityOnPause(this)

/** A finger on the icon's layer: down at [x], then moved to [toX] (same height) in [steps] even steps and lifted. */
fun IconWindowFlyer.touch(x: Float, toX: Float = x, steps: Int = 1) {
    val layer = parent as View
    // Every event has time 0 and y 10. Each one goes to the layer rather than the icon, so the
    // layer's own touch handling sees it.
    fun send(action: Int, at: Float) = layer.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at, 10f, 0))
    send(MotionEvent.ACTION_DOWN, x)
    // Moves are even fractions of the distance: x 10 to 310 in 3 steps gives 110, 210 and 310.
    // When toX equals x, no move is sent, which is how a tap is made.
    if (toX != x) (1..steps).forEach { send(MotionEvent.ACTION_MOVE, x + (toX - x) * it / steps) }
    send(MotionEvent.ACTION_UP, toX)
}

/** The text of the latest toast, its own text or the first text in its view. */
fun toastText(): String? {
    val toast = ShadowToast.getLatestToast() ?: return null
    // Depth-first search for the first TextView in the toast's view tree.
    fun find(v: View?): TextView? = v as? TextView
        ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
    // Text set on the toast wins. A toast with a custom view falls back to the first TextView
    // inside it.
    return ShadowToast.getTextOfLatestToast() ?: find(toast.view)?.text?.toString()
}
