/*
 * Fluent contract for a count badge: each setter returns the badge itself so calls can be chained,
 * and the isDp flags choose between dp and raw pixels, while hide ends a chain and returns
 * nothing.
 */
package com.sellalia.shipper.assister.funs.assem.badge_view

import android.view.View

/**
 * A count drawn over a corner of a target view.
 */
interface Badge {
    fun setBadgeNumber(number: Int): Badge
    fun setBadgeTextSize(size: Float, isDp: Boolean): Badge
    fun setGravityOffset(offsetX: Float, offsetY: Float, isDp: Boolean): Badge
    fun setBadgePadding(padding: Float, isDp: Boolean): Badge
    fun setBadgeGravity(gravity: Int): Badge
    fun setBadgeBackgroundColor(color: Int): Badge
    fun bindTarget(target: View?): Badge
    fun hide(animate: Boolean)
}
