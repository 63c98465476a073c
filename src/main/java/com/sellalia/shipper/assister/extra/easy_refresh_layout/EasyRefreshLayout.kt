/*
 * Adds load-more to SwipeRefreshLayout by checking each touch before the normal handling. The down
 * point is stored, and an upward move can start a load. isLoadingMore then blocks further loads
 * until loadMoreComplete, and the refresh and load-more state is set through the complete methods.
 */
package com.sellalia.shipper.assister.extra.easy_refresh_layout

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

/**
 * SwipeRefreshLayout with load-more: a pull up while nothing in the content can scroll further
 * down calls onLoadMore once, until loadMoreComplete.
 */
class EasyRefreshLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    SwipeRefreshLayout(context, attrs) {

    interface EasyEvent {
        fun onRefreshing()
        fun onLoadMore()
    }

    private var mEvent: EasyEvent? = null
    private var mLoadModel = LoadModel.COMMON_MODEL
    private var isLoadingMore = false
    private var mDownY = 0f
    private val mTouchSlop = ViewConfiguration.get(context).scaledTouchSlop

    fun addEasyEvent(event: EasyEvent) {
        mEvent = event
        // Refresh goes to the same event object, so refresh and load-more share one listener.
        setOnRefreshListener { event.onRefreshing() }
    }

    fun setLoadMoreModel(model: LoadModel) {
        mLoadModel = model
    }

    fun refreshComplete() {
        isRefreshing = false
    }

    fun loadMoreComplete() {
        isLoadingMore = false
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> mDownY = ev.y
            // Example: a down at y=500 and a move to y=480 with a slop of 16 give 20 > 16, so a
            // load can start. The event goes on to super either way.
            MotionEvent.ACTION_MOVE -> if (mDownY - ev.y > mTouchSlop && mLoadModel != LoadModel.NONE
                && !isLoadingMore && !isRefreshing && !canScrollDown(this)
            ) {
                isLoadingMore = true
                mEvent?.onLoadMore()
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    private fun canScrollDown(view: View): Boolean {
        // The layout itself is skipped; only whether its descendants can scroll down counts.
        if (view !== this && view.canScrollVertically(1)) return true
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                // Invisible and gone children are ignored, and the search stops at the first
                // descendant that can scroll down.
                if (view.getChildAt(i).visibility == VISIBLE && canScrollDown(view.getChildAt(i))) return true
            }
        }
        return false
    }
}
