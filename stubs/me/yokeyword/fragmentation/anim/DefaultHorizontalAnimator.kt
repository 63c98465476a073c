// Stand-in for Fragmentation's DefaultHorizontalAnimator (not served here): a started fragment
// slides in from the right and the one below moves a little to the left; popping reverses it.
package me.yokeyword.fragmentation.anim

import android.view.animation.Animation

/**
 * -0.3f shifts the fragment by 30 percent of its own width.
 */
open class DefaultHorizontalAnimator : FragmentAnimator() {
    override fun enter(): Animation = slide(1f, 0f, 0f, 0f)
    override fun exit(): Animation = slide(0f, -0.3f, 0f, 0f)
    override fun popEnter(): Animation = slide(-0.3f, 0f, 0f, 0f)
    override fun popExit(): Animation = slide(0f, 1f, 0f, 0f)
}
