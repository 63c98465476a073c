// Stand-in for TwinklingRefreshLayout's RefreshListenerAdapter (not served here): told when a
// pull-down asks for a refresh and when the list's end asks for more.
package com.lcodecore.tkrefreshlayout

/**
 * Only these two callbacks exist in this stub; the library's adapter also has pulling, releasing
 * and finish callbacks.
 */
abstract class RefreshListenerAdapter {
    open fun onRefresh(refreshLayout: TwinklingRefreshLayout?) {}
    open fun onLoadMore(refreshLayout: TwinklingRefreshLayout?) {}
}
