/*
 * Builds a tab from a centred column of a 24dp icon over an 11sp title, plus an 8dp red dot
 * layered on top in the same FrameLayout. The dot stays hidden until setUnreadCountVisible(true).
 * Selection is shown only by opacity: setSelected is overridden to switch between full and half
 * alpha, and BottomBar drives it through isSelected.
 */
package com.sellalia.shipper.assister.funs.assem.bottom_bar

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

/**
 * A tab of BottomBar: icon over title, with a red dot for unread content. An unselected tab is
 * drawn half transparent.
 */
class BottomBarTab(context: Context) : FrameLayout(context) {
    private val mIcon = ImageView(context)
    private val mTitle = TextView(context)
    private val mUnread = View(context)

    init {
        // Density turns the dp sizes below into pixels, for example 24dp at density 3 gives a 72px
        // icon.
        val dp = resources.displayMetrics.density
        val column = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
        }
        column.addView(mIcon, LinearLayout.LayoutParams((24 * dp).toInt(), (24 * dp).toInt()))
        mTitle.textSize = 11f
        mTitle.gravity = Gravity.CENTER
        column.addView(mTitle)
        addView(column, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        mUnread.background = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(Color.RED)
        }
        mUnread.visibility = GONE
        // The dot is centred horizontally, then pushed 12dp right and 4dp down, which puts it near
        // the upper right of the centred icon.
        addView(mUnread, LayoutParams((8 * dp).toInt(), (8 * dp).toInt(), Gravity.CENTER_HORIZONTAL or Gravity.TOP).apply {
            leftMargin = (12 * dp).toInt()
            topMargin = (4 * dp).toInt()
        })
        // The starting alpha matches the unselected look, so a tab reads as unselected until
        // setSelected(true).
        alpha = 0.5f
    }

    fun setIconRes(resId: Int): BottomBarTab {
        mIcon.setImageResource(resId)
        return this
    }

    fun setTitleRes(resId: Int): BottomBarTab {
        mTitle.setText(resId)
        return this
    }

    fun setUnreadCountVisible(visible: Boolean): BottomBarTab {
        mUnread.visibility = if (visible) VISIBLE else GONE
        return this
    }

    /**
     * Calling super first keeps the platform's selected state and drawable states in step with the
     * alpha change.
     */
    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        alpha = if (selected) 1f else 0.5f
    }
}
