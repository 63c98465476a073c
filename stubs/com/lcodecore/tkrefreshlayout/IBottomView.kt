// Stand-in for TwinklingRefreshLayout's IBottomView (com.lcodecorex:tkrefreshlayout, not served
// here): the load-more footer a TwinklingRefreshLayout shows while loading.
package com.lcodecore.tkrefreshlayout

import android.view.View

interface IBottomView {
    fun getView(): View
    fun onPullingUp(fraction: Float, maxBottomHeight: Float, bottomHeight: Float)
    fun startAnim(maxBottomHeight: Float, bottomHeight: Float)
    fun onPullReleasing(fraction: Float, maxBottomHeight: Float, bottomHeight: Float)
    fun onFinish()
    fun reset()
}
