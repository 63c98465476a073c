// Stand-in for Fragmentation's FragmentAnimator (me.yokeyword:fragmentationx, not served here).
// Holds the four transition animations of a fragment as factories; ShipperTicFragment plays them
// from Fragment.onCreateAnimation, so no animation resources are needed.
package me.yokeyword.fragmentation.anim

import android.view.animation.Animation

/**
 * Each call builds a fresh Animation lasting 300 ms; a null from these defaults means that
 * transition is not animated.
 */
open class FragmentAnimator {
    /** This fragment is started. */
    open fun enter(): Animation? = null

    /** Another fragment is started over this one. */
    open fun exit(): Animation? = null

    /** The fragment over this one is popped. */
    open fun popEnter(): Animation? = null

    /** This fragment is popped. */
    open fun popExit(): Animation? = null

    /** Keeps the fragment below in view while the one started over it slides in. */
    protected fun stay(): Animation = android.view.animation.AlphaAnimation(1f, 1f).apply { duration = 300 }

    protected fun slide(fromX: Float, toX: Float, fromY: Float, toY: Float): Animation =
        android.view.animation.TranslateAnimation(
            Animation.RELATIVE_TO_SELF, fromX, Animation.RELATIVE_TO_SELF, toX,
            Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY
        ).apply { duration = 300 }
}
