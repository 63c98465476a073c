/*
 * Gives ViewPager2 pages a cube-like turn. Each page rotates about its vertical axis by up to 90
 * degrees, pivoting on the edge it shares with the neighbouring page.
 */
package com.sellalia.shipper.assister.operate.play_gift.sub_page

import android.view.View
import androidx.viewpager2.widget.ViewPager2

class ViewPagerTransformer : ViewPager2.PageTransformer {

    private val mMaxRotation = 90f

    override fun transformPage(page: View, position: Float) {
        if (position <= 0f) {
            page.pivotX = 1f * page.measuredWidth
            page.pivotY = 0.5f * page.measuredHeight
            // For example, position -0.5 gives -45 degrees.
            page.rotationY = position * mMaxRotation
        } else if (position <= 1f) {
            page.pivotX = 0f
            page.pivotY = 0.5f * page.measuredHeight
            page.rotationY = position * mMaxRotation
        }
    }
}
