/*
 * An activity base class that routes back presses through the fragment stack in
 * supportFragmentManager; the stack operations are ShipperTicFragment's companion helpers.
 */
package com.sellalia.shipper.assister.funs.shipper

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import me.yokeyword.fragmentation.ISupportFragment

/**
 * Base activity of the SDK's screens (the project's own SupportActivity, over androidx
 * FragmentManager). A back press goes first to the innermost visible fragment's
 * onBackPressedSupport; when that does not consume it, onBackPressedSupport pops the top fragment,
 * or finishes the activity when only the root is left.
 */
open class ShipperTicActivity : AppCompatActivity() {

    fun loadRootFragment(containerId: Int, toFragment: ISupportFragment?) {
        // The root is added with its own back-stack entry, which popIn counts as the first entry
        // and never pops.
        ShipperTicFragment.loadRoot(supportFragmentManager, containerId, toFragment)
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // The search goes down through child fragment managers, so a nested fragment gets the
        // press before its parent.
        if (ShipperTicFragment.activeFragment(supportFragmentManager)?.onBackPressedSupport() == true) return
        onBackPressedSupport()
    }

    open fun onBackPressedSupport() {
        if (!ShipperTicFragment.popIn(supportFragmentManager)) {
            // finishAfterTransition plays a shared-element return transition when one is set and
            // otherwise finishes normally.
            ActivityCompat.finishAfterTransition(this)
        }
    }
}
