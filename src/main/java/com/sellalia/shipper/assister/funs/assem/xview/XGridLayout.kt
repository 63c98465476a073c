/*
 * Lays out the views an XBaseAdapter makes in a grid of equal-width columns. Whenever the adapter,
 * its data or maxItem changes, rebuild throws away all children and asks the adapter for new
 * views. onMeasure measures every child and sets mColumns from the widest cell, including margins,
 * and onLayout then reads mColumns, so it depends on measuring having run first. Every row is as
 * tall as its tallest cell.
 */
package com.sellalia.shipper.assister.funs.assem.xview

import android.content.Context
import android.database.DataSetObserver
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import com.sellalia.shipper.assister.funs.assem.xview.adapter.XBaseAdapter

/**
 * Grid of the adapter's views in equal cells: as many columns as the widest item fits in the
 * width, at most maxItem items. Children are rebuilt from the adapter on each data change.
 */
class XGridLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    ViewGroup(context, attrs, defStyle) {

    private var mAdapter: XBaseAdapter? = null
    /**
     * No limit by default.
     */
    private var mMaxItem = Int.MAX_VALUE
    private var mColumns = 1
    /**
     * Rebuilds the grid whenever the adapter reports a data change.
     */
    private val mObserver = object : DataSetObserver() {
        override fun onChanged() = rebuild()
    }

    fun setAdapter(adapter: XBaseAdapter?) {
        // Unregistering the old adapter first keeps its later changes from rebuilding this grid.
        mAdapter?.unregisterDataSetObserver(mObserver)
        mAdapter = adapter
        adapter?.registerDataSetObserver(mObserver)
        rebuild()
    }

    fun setMaxItem(maxItem: Int) {
        mMaxItem = maxItem
        rebuild()
    }

    private fun rebuild() {
        removeAllViews()
        // removeAllViews already requests a layout; the explicit call covers the path with no
        // adapter.
        val adapter = mAdapter ?: return requestLayout()
        // At most maxItem items: 10 items with maxItem 6 show 6; a maxItem of 0 or less shows
        // none.
        for (i in 0 until minOf(adapter.count, mMaxItem)) {
            addView(adapter.getView(i, this))
        }
    }

    /**
     * Margin params are needed because cellWidth, cellHeight and onLayout cast every child's
     * params to MarginLayoutParams.
     */
    override fun generateLayoutParams(attrs: AttributeSet?) = MarginLayoutParams(context, attrs)

    override fun generateDefaultLayoutParams() = MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)

    override fun checkLayoutParams(p: LayoutParams?) = p is MarginLayoutParams

    override fun generateLayoutParams(p: LayoutParams?) = MarginLayoutParams(p)

    private fun cellWidth(view: View) = view.measuredWidth + (view.layoutParams as MarginLayoutParams).run { leftMargin + rightMargin }

    private fun cellHeight(view: View) = view.measuredHeight + (view.layoutParams as MarginLayoutParams).run { topMargin + bottomMargin }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val inner = width - paddingLeft - paddingRight
        var widest = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            // Each child is measured against the whole grid's specs, so the widest child decides
            // the column count.
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0)
            widest = maxOf(widest, cellWidth(child))
        }
        // Example: 320px of inner width and a widest cell of 100px give 3 columns; a cell wider
        // than the space still gives 1, and no children or zero widths also give 1.
        mColumns = if (widest > 0) (inner / widest).coerceAtLeast(1) else 1
        var height = paddingTop + paddingBottom
        var i = 0
        while (i < childCount) {
            // Adds the tallest cell of each row: cells of heights 40, 60 and 50 in one row add 60.
            height += (i until minOf(i + mColumns, childCount)).maxOf { cellHeight(getChildAt(it)) }
            i += mColumns
        }
        // resolveSize clamps the summed height to the parent's limit; the width always takes the
        // spec's full size.
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec))
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // Cells split the inner width equally: 320px over 3 columns gives 106px each.
        val cell = (r - l - paddingLeft - paddingRight) / mColumns
        var top = paddingTop
        var i = 0
        while (i < childCount) {
            val end = minOf(i + mColumns, childCount)
            for (j in i until end) {
                val child = getChildAt(j)
                val params = child.layoutParams as MarginLayoutParams
                val left = paddingLeft + (j - i) * cell + params.leftMargin
                // A child starts at the left of its cell plus its margin and keeps its measured
                // size; it is not stretched to the cell.
                child.layout(left, top + params.topMargin, left + child.measuredWidth, top + params.topMargin + child.measuredHeight)
            }
            top += (i until end).maxOf { cellHeight(getChildAt(it)) }
            i = end
        }
    }
}
