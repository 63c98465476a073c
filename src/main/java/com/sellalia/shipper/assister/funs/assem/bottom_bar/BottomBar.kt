/*
 * Lays out tabs side by side with weight 1 and zero width, so each tab gets an equal share of the
 * row. Each tab's click listener captures the index it was added at and sends it to select, which
 * updates currentItemPosition and the tabs' selected states before notifying the listener.
 * setCurrentItem goes through the same path as a tap.
 */
package com.sellalia.shipper.assister.funs.assem.bottom_bar

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

/**
 * A row of equal-width tabs. A tap on a tab selects it and reports the change to the listener.
 */
class BottomBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    LinearLayout(context, attrs, defStyle) {

    interface OnTabSelectedListener {
        fun onTabSelected(position: Int, prePosition: Int)
        fun onTabUnselected(position: Int)
        fun onTabReselected(position: Int)
    }

    private val mTabs = mutableListOf<BottomBarTab>()
    private var mListener: OnTabSelectedListener? = null

    /** The selected tab; the first tab is selected when added. */
    var currentItemPosition = 0
        private set

    init {
        orientation = HORIZONTAL
    }

    fun addItem(tab: BottomBarTab): BottomBar {
        val position = mTabs.size
        // The index is fixed when the tab is added, so tabs must be added in display order.
        tab.setOnClickListener { select(position) }
        // With no selection made yet, currentItemPosition is 0, so the first tab added starts
        // selected.
        tab.isSelected = position == currentItemPosition
        mTabs.add(tab)
        addView(tab, LayoutParams(0, LayoutParams.MATCH_PARENT, 1f))
        return this
    }

    fun setOnTabSelectedListener(listener: OnTabSelectedListener?) {
        mListener = listener
    }

    /** Selects the tab at position as a tap would; an unknown position is ignored. */
    fun setCurrentItem(position: Int) {
        if (position in mTabs.indices) select(position)
    }

    /**
     * A tap on the current tab only reports onTabReselected; otherwise onTabSelected(new, old)
     * fires before onTabUnselected(old).
     */
    private fun select(position: Int) {
        val pre = currentItemPosition
        if (pre == position) {
            mListener?.onTabReselected(position)
            return
        }
        currentItemPosition = position
        // getOrNull skips a previous index that has no tab.
        mTabs.getOrNull(pre)?.isSelected = false
        mTabs[position].isSelected = true
        mListener?.onTabSelected(position, pre)
        mListener?.onTabUnselected(pre)
    }
}
