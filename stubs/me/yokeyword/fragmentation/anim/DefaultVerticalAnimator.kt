// Stand-in for Fragmentation's DefaultVerticalAnimator (not served here): a started fragment
// slides up from the bottom and slides back down when popped; the one below stays still.
package me.yokeyword.fragmentation.anim

import android.view.animation.Animation

/**
 * popEnter stays null, so the uncovered fragment reappears without animation.
 */
open class DefaultVerticalAnimator : FragmentAnimator() {
    override fun enter(): Animation = slide(0f, 0f, 1f, 0f)
    override fun exit(): Animation = stay()
    override fun popExit(): Animation = slide(0f, 0f, 0f, 1f)
}
