// Stand-in for TwinklingRefreshLayout (com.lcodecorex:tkrefreshlayout, not served here), over
// androidx SwipeRefreshLayout. The children given in the layout are moved into an inner
// SwipeRefreshLayout, whose pull-down calls onRefresh; reaching the end of the list inside (or
// dragging up on a list that cannot scroll further) calls onLoadMore. The header view shows at the
// top while pulling and refreshing, the bottom view at the bottom while loading; finishRefreshing
// and finishLoadmore end each.
package com.lcodecore.tkrefreshlayout

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.AbsListView
import android.widget.FrameLayout
import android.widget.ScrollView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.lcodecore.tkrefreshlayout.header.SinaRefreshView

open class TwinklingRefreshLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    FrameLayout(context, attrs, defStyle) {

    private val swipe = SwipeRefreshLayout(context)
    private var headerView: View? = null
    private var bottomView: IBottomView? = null
    private var listener: RefreshListenerAdapter? = null
    private var enableLoadmore = true
    private var loading = false
    private var downY = 0f
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    /** SwipeRefreshLayout refreshes once the finger has moved twice its 64 dp spinner distance. */
    private val refreshDistance = 128 * resources.displayMetrics.density

    /** Reaching the end of the list by scrolling (a fling included) asks for more. */
    private val scrollListener = ViewTreeObserver.OnScrollChangedListener {
        val target = scrollTarget()
        if (isShown && target.canScrollVertically(-1) && !target.canScrollVertically(1)) loadMore()
    }

    init {
        swipe.setOnRefreshListener {
            headerView?.visibility = View.VISIBLE
            (headerView as? SinaRefreshView)?.startAnim()
            listener?.onRefresh(this)
        }
        swipe.setOnChildScrollUpCallback { _, _ -> scrollTarget().canScrollVertically(-1) }
        addView(swipe, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        val children = (0 until childCount).map { getChildAt(it) }.filter { it !== swipe }
        children.forEach { removeView(it) }
        val content = children.singleOrNull() ?: FrameLayout(context).also { frame ->
            children.forEach { frame.addView(it) }
        }
        swipe.addView(content, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        viewTreeObserver.addOnScrollChangedListener(scrollListener)
    }

    override fun onDetachedFromWindow() {
        viewTreeObserver.removeOnScrollChangedListener(scrollListener)
        super.onDetachedFromWindow()
    }

    private fun scrollTarget(): View = findList(swipe) ?: swipe.getChildAt(swipe.childCount - 1) ?: swipe

    private fun findList(view: View): View? {
        if (view is AbsListView || view is RecyclerView || view is ScrollView) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) findList(view.getChildAt(i))?.let { return it }
        return null
    }

    /**
     * Here any View is taken, and it is animated only when it is a SinaRefreshView; the library's
     * setHeaderView takes an IHeaderView.
     */
    fun setHeaderView(header: View) {
        headerView?.let { removeView(it) }
        headerView = header
        header.visibility = View.GONE
        addView(header, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP))
    }

    fun setBottomView(bottom: IBottomView) {
        bottomView?.let { removeView(it.getView()) }
        bottomView = bottom
        bottom.getView().visibility = View.GONE
        addView(bottom.getView(), LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM))
    }

    fun setOnRefreshListener(refreshListener: RefreshListenerAdapter) {
        listener = refreshListener
    }

    fun setEnableRefresh(enable: Boolean) {
        swipe.isEnabled = enable
    }

    fun setEnableLoadmore(enable: Boolean) {
        enableLoadmore = enable
    }

    fun finishRefreshing() {
        swipe.isRefreshing = false
        (headerView as? SinaRefreshView)?.onFinish()
        headerView?.visibility = View.GONE
    }

    fun finishLoadmore() {
        loading = false
        bottomView?.run {
            onFinish()
            reset()
            getView().visibility = View.GONE
        }
    }

    private fun loadMore() {
        if (!enableLoadmore || loading || swipe.isRefreshing) return
        loading = true
        bottomView?.run {
            getView().visibility = View.VISIBLE
            val height = getView().height.toFloat()
            startAnim(height, height)
        }
        listener?.onLoadMore(this)
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> downY = ev.y
            MotionEvent.ACTION_MOVE -> {
                val dy = ev.y - downY
                val header = headerView
                if (dy > touchSlop && swipe.isEnabled && !swipe.isRefreshing && !scrollTarget().canScrollVertically(-1) && header != null) {
                    header.visibility = View.VISIBLE
                    (header as? SinaRefreshView)?.onPullingDown(dy / refreshDistance)
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (!swipe.isRefreshing) headerView?.visibility = View.GONE
                if (downY - ev.y > touchSlop && !scrollTarget().canScrollVertically(1)) loadMore()
            }
        }
        return super.dispatchTouchEvent(ev)
    }
}
