/*
 * A fragment base class that builds a screen stack on plain FragmentManager transactions and
 * tracks a visibility flag apart from the Fragment lifecycle. The transactions are built in the
 * companion helpers, which the activity base class also calls, so the activity's stack and a
 * fragment's child stacks follow the same rules. Visibility is decided in dispatchSupportVisible,
 * which onResume, onPause and onHiddenChanged feed and which pushes each change down to child
 * fragments, so a child is visible only while its parent is. The first visible dispatch also runs
 * the lazy init with the bundle kept from onViewCreated.
 */
package com.sellalia.shipper.assister.funs.shipper

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.animation.Animation
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import me.yokeyword.fragmentation.ISupportFragment
import me.yokeyword.fragmentation.anim.FragmentAnimator

/**
 * Base fragment of the SDK's screens (the project's own SupportFragment, over androidx
 * FragmentManager). A root fragment is loaded with loadRootFragment and counts as the first entry
 * of its back stack; start adds the next fragment into the same container, hides this one and
 * pushes the change on the back stack; pop takes the top entry off while one remains below.
 * onSupportVisible/onSupportInvisible follow resume, pause, hide and the parent's visibility.
 */
abstract class ShipperTicFragment : Fragment(), ISupportFragment {

    /**
     * Set in onAttach; reading it before the fragment is attached throws
     * UninitializedPropertyAccessException.
     */
    protected lateinit var _mActivity: FragmentActivity

    /**
     * The last state reported to the callbacks; dispatchSupportVisible compares against it, so
     * repeated resume or hide events fire each callback once per change.
     */
    private var supportVisible = false
    private var lazyInitDone = false
    /**
     * Only read by the first onLazyInitView call; it holds the bundle from the latest
     * onViewCreated, which is null on a fresh start.
     */
    private var savedState: Bundle? = null
    /**
     * Built on the first animation, so a subclass's onCreateFragmentAnimator is called at most
     * once per fragment instance.
     */
    private val fragmentAnimator by lazy { onCreateFragmentAnimator() }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        _mActivity = requireActivity()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        savedState = savedInstanceState
    }

    /** Called once, the first time the fragment becomes visible, before onSupportVisible. */
    open fun onLazyInitView(savedInstanceState: Bundle?) {}

    override fun onSupportVisible() {}

    override fun onSupportInvisible() {}

    fun isSupportVisible() = supportVisible

    override fun onBackPressedSupport(): Boolean = false

    override fun onCreateFragmentAnimator(): FragmentAnimator = FragmentAnimator()

    override fun onResume() {
        super.onResume()
        // A hidden fragment, or one whose parent is not visible, resumes without becoming visible;
        // it becomes visible later through onHiddenChanged or through its parent's dispatch.
        if (!isHidden && parentVisible()) dispatchSupportVisible(true)
    }

    override fun onPause() {
        super.onPause()
        // Pausing always reports invisible; the early return in dispatchSupportVisible drops the
        // report when the fragment is already invisible.
        dispatchSupportVisible(false)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // A hide or show of a fragment that is not resumed is ignored here, and onResume decides
        // later.
        if (isResumed && parentVisible()) dispatchSupportVisible(!hidden)
    }

    /**
     * A parent that is not a ShipperTicFragment, or no parent at all, counts as visible.
     */
    private fun parentVisible() = (parentFragment as? ShipperTicFragment)?.isSupportVisible() ?: true

    private fun dispatchSupportVisible(visible: Boolean) {
        if (visible == supportVisible) return
        supportVisible = visible
        if (visible) {
            if (!lazyInitDone) {
                lazyInitDone = true
                onLazyInitView(savedState)
            }
            onSupportVisible()
        } else {
            onSupportInvisible()
        }
        // childFragmentManager throws on a fragment that is not attached, so children are only
        // visited while this fragment is added.
        if (!isAdded) return
        for (child in childFragmentManager.fragments) {
            // Invisibility reaches every ShipperTicFragment child, but visibility only reaches
            // children that are resumed and not hidden, the same rule as onResume. Children of
            // other types are skipped, and their own children are never reached.
            if (child is ShipperTicFragment && (!visible || (child.isResumed && !child.isHidden))) {
                child.dispatchSupportVisible(visible)
            }
        }
    }

    /** Plays this fragment's FragmentAnimator for the transactions of start and pop. */
    override fun onCreateAnimation(transit: Int, enter: Boolean, nextAnim: Int): Animation? =
        when (transit) {
            // startIn sets OPEN, so start plays enter on the new fragment and exit on the one
            // being hidden.
            FragmentTransaction.TRANSIT_FRAGMENT_OPEN -> if (enter) fragmentAnimator.enter() else fragmentAnimator.exit()
            // Popping an entry committed with OPEN runs it reversed as CLOSE, so pop plays
            // popEnter on the fragment shown again and popExit on the one leaving.
            FragmentTransaction.TRANSIT_FRAGMENT_CLOSE -> if (enter) fragmentAnimator.popEnter() else fragmentAnimator.popExit()
            else -> super.onCreateAnimation(transit, enter, nextAnim)
        }

    /** Loads the first fragment of a child container. */
    fun loadRootFragment(containerId: Int, toFragment: ISupportFragment?) {
        loadRoot(childFragmentManager, containerId, toFragment)
    }

    /** Opens toFragment over this one, in the same container. */
    open fun start(toFragment: ISupportFragment?) {
        // id is the container this fragment was added to, so the new fragment lands in the same
        // container; this fragment is hidden rather than removed and keeps its view state.
        startIn(parentFragmentManager, id, this, toFragment)
    }

    /** Opens toFragment in place of this one: back from it returns to the fragment below this. */
    fun startWithPop(toFragment: ISupportFragment?) {
        val fm = parentFragmentManager
        val containerId = id
        // With more than one entry, the top entry is popped at once, which undoes the transaction
        // that showed this fragment and shows the one it hid; otherwise this fragment is removed
        // directly and the back stack is left as it is.
        if (fm.backStackEntryCount > 1) {
            fm.popBackStackImmediate()
        } else {
            fm.beginTransaction().remove(this).commitNowAllowingStateLoss()
        }
        // Both branches finish at once, so fm.fragments already reflects the change; the last
        // added visible fragment in the container is the one the new start hides, or none when the
        // container is empty.
        val below = fm.fragments.lastOrNull { it.id == containerId && it.isAdded && !it.isHidden }
        startIn(fm, containerId, below, toFragment)
    }

    /** Starts from this fragment itself, without the forwarding a subclass adds to start. */
    val supportDelegate get() = SupportDelegate()

    inner class SupportDelegate {
        fun start(toFragment: ISupportFragment?) {
            // this@ShipperTicFragment is needed because a bare this here would be the delegate
            // rather than the fragment.
            startIn(parentFragmentManager, id, this@ShipperTicFragment, toFragment)
        }
    }

    fun pop() {
        // Pops in the container this fragment lives in, whereas popChild pops inside this
        // fragment's own child containers.
        popIn(parentFragmentManager)
    }

    fun popChild() {
        popIn(childFragmentManager)
    }

    fun hideSoftInput() {
        // Prefers the activity's focused view, falls back to this fragment's view, and does
        // nothing when neither exists, as before onCreateView.
        val focus = activity?.currentFocus ?: view ?: return
        (focus.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .hideSoftInputFromWindow(focus.windowToken, 0)
    }

    companion object {
        internal fun loadRoot(fm: FragmentManager, containerId: Int, toFragment: ISupportFragment?) {
            // Anything that is not a Fragment is ignored without error, and startIn does the same.
            val to = toFragment as? Fragment ?: return
            // The class name serves as both tag and back-stack name, so two instances of one class
            // share it.
            val tag = to.javaClass.name
            // commitAllowingStateLoss runs the transaction later on the main thread and does not
            // throw after onSaveInstanceState, but a transaction committed then can be lost when
            // the activity is recreated.
            fm.beginTransaction().add(containerId, to, tag).addToBackStack(tag).commitAllowingStateLoss()
        }

        internal fun startIn(fm: FragmentManager, containerId: Int, from: Fragment?, toFragment: ISupportFragment?) {
            val to = toFragment as? Fragment ?: return
            val tag = to.javaClass.name
            val transaction = fm.beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .add(containerId, to, tag)
            // With no from fragment, the new one is added on top of whatever is still shown in the
            // container.
            if (from != null) transaction.hide(from)
            transaction.addToBackStack(tag).commitAllowingStateLoss()
        }

        /** The root entry stays: popping it would leave the container empty. */
        internal fun popIn(fm: FragmentManager): Boolean {
            if (fm.backStackEntryCount <= 1) return false
            // popBackStack is asynchronous: it returns true before the stack has changed.
            fm.popBackStack()
            return true
        }

        /** The innermost visible fragment, the first to hear a back press. */
        internal fun activeFragment(fm: FragmentManager): ISupportFragment? {
            // lastOrNull picks the most recently added match, which is the top of the stack
            // because start hides the fragment beneath.
            val top = fm.fragments.lastOrNull {
                it is ISupportFragment && it.isAdded && !it.isHidden && it.isResumed
            } ?: return null
            // The search keeps going down while some child qualifies; a fragment with no
            // qualifying child is returned itself.
            return activeFragment(top.childFragmentManager) ?: top as ISupportFragment
        }
    }
}
