/*
 * Turns a RecyclerView into a pager. The PagerSnapHelper settles each scroll on one child, and the
 * manager forwards child attach, detach and idle-scroll events to an OnViewPagerListener. The last
 * scroll delta is kept so that a released page is reported with the scroll's direction.
 */
package com.sellalia.shipper.assister.album.utils

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * A LinearLayoutManager that snaps one page at a time and reports pages to OnViewPagerListener:
 * onInitComplete when the first page is attached, onPageSelected when a scroll settles and
 * onPageRelease when a page leaves (isNext when the scroll went forward).
 */
class ViewPagerLayoutManager(context: Context, orientation: Int, reverseLayout: Boolean) :
    LinearLayoutManager(context, orientation, reverseLayout) {

    private val mSnapHelper = PagerSnapHelper()
    private var mListener: OnViewPagerListener? = null
    /**
     * The last delta passed to scrollHorizontallyBy or scrollVerticallyBy; it is 0 until the first
     * scroll.
     */
    private var mDrift = 0

    private val mAttachListener = object : RecyclerView.OnChildAttachStateChangeListener {
        override fun onChildViewAttachedToWindow(view: View) {
            // childCount is 1 only when a child attaches to an empty list, so this fires for the
            // first page, and again if the list empties and fills up.
            if (childCount == 1) mListener?.onInitComplete()
        }

        override fun onChildViewDetachedFromWindow(view: View) {
            // A delta of 0 counts as forward, so a page that is detached before any scroll reports
            // isNext true.
            mListener?.onPageRelease(mDrift >= 0, getPosition(view))
        }
    }

    fun setOnViewPagerListener(listener: OnViewPagerListener?) {
        mListener = listener
    }

    override fun onAttachedToWindow(view: RecyclerView) {
        super.onAttachedToWindow(view)
        mSnapHelper.attachToRecyclerView(view)
        view.addOnChildAttachStateChangeListener(mAttachListener)
    }

    override fun onDetachedFromWindow(view: RecyclerView, recycler: RecyclerView.Recycler) {
        // Removing the child listener here keeps a reattached RecyclerView from getting it twice.
        view.removeOnChildAttachStateChangeListener(mAttachListener)
        super.onDetachedFromWindow(view, recycler)
    }

    override fun onScrollStateChanged(state: Int) {
        super.onScrollStateChanged(state)
        if (state == RecyclerView.SCROLL_STATE_IDLE) {
            // With no snap view, for example in an empty list, no page is reported.
            val snap = mSnapHelper.findSnapView(this) ?: return
            val position = getPosition(snap)
            // The flag is true for the last adapter item: with 5 items, at position 4.
            mListener?.onPageSelected(position, position == itemCount - 1)
        }
    }

    override fun scrollHorizontallyBy(dx: Int, recycler: RecyclerView.Recycler?, state: RecyclerView.State?): Int {
        mDrift = dx
        return super.scrollHorizontallyBy(dx, recycler, state)
    }

    override fun scrollVerticallyBy(dy: Int, recycler: RecyclerView.Recycler?, state: RecyclerView.State?): Int {
        mDrift = dy
        return super.scrollVerticallyBy(dy, recycler, state)
    }
}
