/*
 * Shared FrameLayout base for the floating views, with empty hooks for a side-and-press redraw and
 * for a tap, which subclasses override.
 */
package com.sellalia.shipper.assister.flyer

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

open class WindowFlyerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {
    open fun onInvalidate(isOnLeft: Boolean, isActionDown: Boolean) {}
    open fun clickFloat() {}
}
