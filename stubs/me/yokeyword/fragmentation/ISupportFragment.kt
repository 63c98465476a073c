// Stand-in for Fragmentation's ISupportFragment (me.yokeyword:fragmentationx, not served here):
// only what the code calls. The work is done by ShipperTicFragment over androidx FragmentManager.
package me.yokeyword.fragmentation

import me.yokeyword.fragmentation.anim.FragmentAnimator

/**
 * Callbacks for back presses, visibility changes and transition animations.
 */
interface ISupportFragment {
    /** Back press reaching this fragment; true when consumed. */
    fun onBackPressedSupport(): Boolean

    fun onSupportVisible()

    fun onSupportInvisible()

    fun onCreateFragmentAnimator(): FragmentAnimator
}
