/*
 * Draws a number in a red, pill-shaped TextView and attaches it over a corner of a target view.
 * The setters store text size, padding, colour, gravity and offsets. Gravity and offsets reach the
 * layout only through updateParams, which runs on each of those setters and again after
 * bindTarget, so they may be set before or after binding. Binding first detaches the badge from
 * any earlier parent, so one badge sits on at most one target at a time. hide removes the badge
 * from its parent, and a later bindTarget adds it back.
 */
package com.sellalia.shipper.assister.funs.assem.badge_view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

/**
 * A round badge with a number. bindTarget puts it inside the target when the target is a
 * FrameLayout, else it wraps the target in a FrameLayout in the target's place.
 */
@SuppressLint("AppCompatCustomView")
class QBadgeView(context: Context) : TextView(context), Badge {
    /**
     * A corner radius far above half the badge's height rounds both ends fully, giving a circle
     * for one digit and a pill for "99+".
     */
    private val mBackground = GradientDrawable().apply {
        cornerRadius = 999f
        setColor(Color.RED)
    }
    private var mGravity = Gravity.END or Gravity.TOP
    private var mOffsetX = 0
    private var mOffsetY = 0

    init {
        setTextColor(Color.WHITE)
        gravity = Gravity.CENTER
        background = mBackground
    }

    /**
     * Converts dp to pixels with the display density, for example 8dp at density 2 gives 16px; raw
     * pixel values pass through unchanged.
     */
    private fun px(value: Float, isDp: Boolean) =
        if (isDp) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, resources.displayMetrics) else value

    /** Over 99 shows "99+"; zero or less hides the badge. */
    override fun setBadgeNumber(number: Int): Badge {
        text = if (number > 99) "99+" else number.toString()
        visibility = if (number > 0) View.VISIBLE else View.GONE
        return this
    }

    override fun setBadgeTextSize(size: Float, isDp: Boolean): Badge {
        setTextSize(TypedValue.COMPLEX_UNIT_PX, px(size, isDp))
        return this
    }

    override fun setGravityOffset(offsetX: Float, offsetY: Float, isDp: Boolean): Badge {
        mOffsetX = px(offsetX, isDp).toInt()
        mOffsetY = px(offsetY, isDp).toInt()
        updateParams()
        return this
    }

    override fun setBadgePadding(padding: Float, isDp: Boolean): Badge {
        // Pads only left and right, so wide numbers keep their round ends; vertical size comes
        // from the text alone.
        val p = px(padding, isDp).toInt()
        setPadding(p, 0, p, 0)
        return this
    }

    override fun setBadgeGravity(gravity: Int): Badge {
        mGravity = gravity
        updateParams()
        return this
    }

    override fun setBadgeBackgroundColor(color: Int): Badge {
        mBackground.setColor(color)
        return this
    }

    override fun bindTarget(target: View?): Badge {
        (parent as? ViewGroup)?.removeView(this)
        // A null target, or a non-FrameLayout target that has no parent to wrap it in, leaves the
        // badge unattached and returns at once.
        val host = target as? FrameLayout ?: target?.let { wrap(it) } ?: return this
        host.addView(this, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        updateParams()
        return this
    }

    /**
     * The wrapper takes the target's index and layout params, so the surrounding layout sees no
     * change; the target then fills the wrapper.
     */
    private fun wrap(target: View): FrameLayout? {
        val parent = target.parent as? ViewGroup ?: return null
        val index = parent.indexOfChild(target)
        val params = target.layoutParams
        parent.removeView(target)
        return FrameLayout(context).also {
            it.addView(target, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            parent.addView(it, index, params)
        }
    }

    /**
     * Does nothing until the badge sits in a FrameLayout, which is why bindTarget calls it again
     * after adding the view.
     */
    private fun updateParams() {
        (layoutParams as? FrameLayout.LayoutParams)?.let {
            it.gravity = mGravity
            // Setting margins on all sides lets the offset act from whichever edges the gravity
            // picks.
            it.setMargins(mOffsetX, mOffsetY, mOffsetX, mOffsetY)
            layoutParams = it
        }
    }

    override fun hide(animate: Boolean) {
        (parent as? ViewGroup)?.removeView(this)
    }
}
