// Stand-in for TwinklingRefreshLayout's SinaRefreshView (not served here): a header line that
// shows pullDownStr while pulling, releaseRefreshStr once a release would refresh, and
// refreshingStr while refreshing. getLayout() may name a layout to inflate instead of the plain
// text line; its first TextView gets the prompt, and its AnimationDrawable images run while
// refreshing.
package com.lcodecore.tkrefreshlayout.header

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

open class SinaRefreshView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    FrameLayout(context, attrs, defStyle) {

    var pullDownStr = "Pull down to refresh"
    var releaseRefreshStr = "Release to refresh"
    var refreshingStr = "Refreshing"

    private val prompt: TextView?

    open fun getLayout(): Int = 0

    init {
        val layout = getLayout()
        if (layout != 0) {
            View.inflate(context, layout, this)
            prompt = find(this, TextView::class.java)
        } else {
            val pad = (12 * resources.displayMetrics.density).toInt()
            prompt = TextView(context).apply { gravity = Gravity.CENTER; setPadding(0, pad, 0, pad) }
            addView(prompt, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        }
    }

    /** fraction reaches 1 where releasing starts a refresh. */
    fun onPullingDown(fraction: Float) {
        // Only the text changes here; the library's header also turns its arrow image as the pull
        // crosses the release point.
        prompt?.text = if (fraction < 1f) pullDownStr else releaseRefreshStr
    }

    fun startAnim() {
        prompt?.text = refreshingStr
        animations(this, true)
    }

    fun onFinish() {
        animations(this, false)
        prompt?.text = pullDownStr
    }

    private fun animations(view: View, run: Boolean) {
        val drawable = (view as? ImageView)?.drawable
        if (drawable is AnimationDrawable) if (run) drawable.start() else drawable.stop()
        if (view is ViewGroup) for (i in 0 until view.childCount) animations(view.getChildAt(i), run)
    }

    private fun <T : View> find(view: View, type: Class<T>): T? {
        if (type.isInstance(view) && view !== this) return type.cast(view)
        if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i), type)?.let { return it }
        return null
    }
}
