/*
 * Extension functions that switch a view between VISIBLE and GONE while playing a slide or fade
 * animation, plus helpers for inflating layouts and requesting layout without clashing with a
 * layout pass. Each show or hide helper returns early when the view already has the target
 * visibility, so repeated calls do not replay the animation. With a null receiver every safe call
 * is skipped, so nothing happens. Translate offsets are fractions of the view's own size, so 1f
 * means one full width or height. safeRequestLayout relies on isSafeToRequestDirectly to choose
 * between an immediate and a posted request.
 */
package com.sellalia.shipper.assister.funs.particle

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.TranslateAnimation

fun View?.goneToLeftAnimation(duration: Long = 500) {
    if (this?.visibility == View.GONE) return
    // Visibility is set before the animation starts, so the view is already GONE for layout while
    // the slide plays.
    this?.visibility = View.GONE
    // X goes from 0 to -1 of the view's own width: it slides left by exactly its width.
    val translateAnim = TranslateAnimation(
        TranslateAnimation.RELATIVE_TO_SELF, 0f,
        TranslateAnimation.RELATIVE_TO_SELF, -1f,
        TranslateAnimation.RELATIVE_TO_SELF, 0f,
        TranslateAnimation.RELATIVE_TO_SELF, 0f
    )
    translateAnim.duration = duration
    // fillAfter keeps the end offset applied once the animation finishes instead of snapping the
    // view back.
    translateAnim.fillAfter = true
    this?.startAnimation(translateAnim)
}

fun View?.goneToRightAnimation(duration: Long = 500) {
    if (this?.visibility == View.GONE) return
    this?.visibility = View.GONE
    val translateAnim = TranslateAnimation(
        TranslateAnimation.RELATIVE_TO_SELF, 0f,
        TranslateAnimation.RELATIVE_TO_SELF, 1f,
        TranslateAnimation.RELATIVE_TO_SELF, 0f,
        TranslateAnimation.RELATIVE_TO_SELF, 0f
    )
    translateAnim.duration = duration
    translateAnim.fillAfter = true
    this?.startAnimation(translateAnim)
}

fun View?.goneAlphaAnimation(duration: Long = 500) {
    if (this?.visibility == View.GONE) return
    val alphaAnim = AlphaAnimation(1f, 0f)
    alphaAnim.duration = duration
    alphaAnim.fillAfter = true
    this?.startAnimation(alphaAnim)
    // Unlike the slide variants, the fade is started first and visibility is set to GONE
    // afterwards.
    this?.visibility = View.GONE
}

fun ViewGroup.inflate(layoutId: Int, attachedToRoot: Boolean = false): View {
    // The parent supplies layout params; when attachedToRoot is true, LayoutInflater adds the view
    // to this group and returns the group rather than the inflated view.
    return LayoutInflater.from(context).inflate(layoutId, this, attachedToRoot)
}

/**
 * Outside a layout pass, the result is false if any ancestor already has a pending layout request.
 * During a pass, it is true only if this view has not requested layout yet.
 */
fun View.isSafeToRequestDirectly(): Boolean {
    if (!this.isInLayout) {
        var par = this.parent
        while (par != null) {
            if (par.isLayoutRequested) {
                return false
            }
            // The walk climbs ViewParent links and ends when the top of the hierarchy returns a
            // null parent.
            par = par.parent
        }
        return true
    } else {
        return !this.isLayoutRequested
    }
}

fun View.safeRequestLayout() {
    when (this.isSafeToRequestDirectly()) {
        true -> this.requestLayout()
        else -> {
            // Posting defers the request to the view's message queue, so it runs after the current
            // pass or pending request.
            post {
                this.requestLayout()
            }
        }
    }
}


fun View?.visibleFromRightAnimation(duration: Long = 500) {
    if (this?.visibility == View.VISIBLE) return
    this?.visibility = View.VISIBLE
    // The view starts one width to the right of its place (1f) and slides back to 0.
    val translateAnim = TranslateAnimation(
        TranslateAnimation.RELATIVE_TO_SELF, 1f,
        TranslateAnimation.RELATIVE_TO_SELF, 0f,
        TranslateAnimation.RELATIVE_TO_SELF, 0f,
        TranslateAnimation.RELATIVE_TO_SELF, 0f
    )
    translateAnim.duration = duration
    translateAnim.fillAfter = true
    this?.startAnimation(translateAnim)
}

fun View?.visibleFromLeftAnimation(duration: Long = 500) {
    if (this?.visibility == View.VISIBLE) return
    this?.visibility = View.VISIBLE
    // The view enters from one width to the left (-1f).
    val translateAnim = TranslateAnimation(
        TranslateAnimation.RELATIVE_TO_SELF, -1f,
        TranslateAnimation.RELATIVE_TO_SELF, 0f,
        TranslateAnimation.RELATIVE_TO_SELF, 0f,
        TranslateAnimation.RELATIVE_TO_SELF, 0f
    )
    translateAnim.duration = duration
    translateAnim.fillAfter = true
    this?.startAnimation(translateAnim)
}

fun View?.visibleAlphaAnimation(duration: Long = 500) {
    if (this?.visibility == View.VISIBLE) return
    this?.visibility = View.VISIBLE
    val alphaAnim = AlphaAnimation(0f, 1f)
    alphaAnim.duration = duration
    alphaAnim.fillAfter = true
    this?.startAnimation(alphaAnim)
}

fun View?.goneVerticalTranAnimation(duration: Long = 500) {
    if (this?.visibility == View.GONE) return
    this?.visibility = View.GONE
    val translateAnim = TranslateAnimation(
        TranslateAnimation.RELATIVE_TO_SELF, 0f,
        TranslateAnimation.RELATIVE_TO_SELF, 0f,
        TranslateAnimation.RELATIVE_TO_SELF, 0f,
        TranslateAnimation.RELATIVE_TO_SELF, -1f
    )
    translateAnim.duration = duration
    translateAnim.fillAfter = true
    this?.startAnimation(translateAnim)
}

fun View?.visibleVerticalTranAnimation(duration: Long = 500) {
    if (this?.visibility == View.VISIBLE) return
    this?.visibility = View.VISIBLE
    // The view starts one height above its place and slides down into it.
    val translateAnim = TranslateAnimation(
        TranslateAnimation.RELATIVE_TO_SELF, 0f,
        TranslateAnimation.RELATIVE_TO_SELF, 0f,
        TranslateAnimation.RELATIVE_TO_SELF, -1f,
        TranslateAnimation.RELATIVE_TO_SELF, 0f
    )
    translateAnim.duration = duration
    translateAnim.fillAfter = true
    this?.startAnimation(translateAnim)
}

fun View?.visibleVerticalTranBottomAnimation(duration: Long = 500) {
    if (this?.visibility == View.VISIBLE) return
    this?.visibility = View.VISIBLE
    // The view starts one height below its place and slides up into it.
    val translateAnim = TranslateAnimation(
        TranslateAnimation.RELATIVE_TO_SELF, 0f,
        TranslateAnimation.RELATIVE_TO_SELF, 0f,
        TranslateAnimation.RELATIVE_TO_SELF, 1f,
        TranslateAnimation.RELATIVE_TO_SELF, 0f
    )
    translateAnim.duration = duration
    translateAnim.fillAfter = true
    this?.startAnimation(translateAnim)
}
fun View?.goneVerticalTranBottomAnimation(duration: Long = 500) {
    if (this?.visibility == View.GONE) return
    this?.visibility = View.GONE
    // The view slides down by its full height as it hides.
    val translateAnim = TranslateAnimation(
        TranslateAnimation.RELATIVE_TO_SELF, 0f,
        TranslateAnimation.RELATIVE_TO_SELF, 0f,
        TranslateAnimation.RELATIVE_TO_SELF, 0f,
        TranslateAnimation.RELATIVE_TO_SELF, 1f
    )
    translateAnim.duration = duration
    translateAnim.fillAfter = true
    this?.startAnimation(translateAnim)
}
