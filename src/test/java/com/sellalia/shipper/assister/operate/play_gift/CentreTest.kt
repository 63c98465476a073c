/*
 * Base for the user-centre tests. It logs the example game in, opens PlayGiftActivity and waits
 * until the profile's account field has text. It then offers finders for views and texts, a way to
 * tap rows of the profile's menu, and ways to read toasts despite the SDK's limit on how often
 * toasts show.
 */
package com.sellalia.shipper.assister.operate.play_gift

import android.view.View
import android.widget.ListView
import android.widget.TextView
import com.sellalia.shipper.assister.JobTest
import com.sellalia.shipper.assister.R
import com.sellalia.shipper.assister.funs.particle.ToastView
import com.sellalia.shipper.assister.shipper.Shipper
import org.robolectric.shadows.ShadowToast

/** The user centre's tests: a logged-in game with its centre open, and ways into its pages. */
abstract class CentreTest : JobTest() {

    /** The logged-in example game opens the user centre; its profile has loaded. */
    fun openCentre(name: String = "player1", pass: String = "secret1"): PlayGiftActivity {
        val game = loggedInGame(name, pass)
        Shipper.userEvent().enterUserCenter(game)
        val centre = next(game, PlayGiftActivity::class.java)
        // check fails with "no profile" if the account field never gets text.
        check(idleUntil { centre.findViewById<TextView>(R.id.mInfoUserAccount)?.text?.isNotEmpty() == true }) { "no profile" }
        return centre
    }

    /** The view of the page on top (the one started last over the tabs). */
    fun PlayGiftActivity.top(): View = supportFragmentManager.fragments.last().requireView()

    /**
     * A missing view fails with its id's resource name rather than returning null.
     */
    fun <V : View> View.v(id: Int): V = findViewById<V>(id) ?: error("no view ${resources.getResourceEntryName(id)}")

    /**
     * Returns the texts of every view with [id] under this one, in the order all returns them.
     */
    fun View.texts(id: Int) = all(id).map { (it as TextView).text.toString() }

    /** Taps the profile's menu row at [index] (the list's header comes first). */
    fun PlayGiftActivity.profileRow(index: Int) {
        val list = view<ListView>(R.id.mListView)
        // Header rows take list positions too: with one header, index 0 is position 1.
        val position = list.headerViewsCount + index
        // The row's view is made by the adapter, so the item click gets a view for that position.
        list.performItemClick(list.adapter.getView(position, null, list), position, 0)
        idleUntil()
    }

    /** Toasts are shown at most one every 2 s of wall clock: as if that time had passed. */
    fun toastsAgain() {
        ShadowToast.reset()
        // mTime is static, so it is set with a null receiver. Setting it to 0 lets the next toast
        // show at once.
        ToastView::class.java.getDeclaredField("mTime").apply { isAccessible = true }.setLong(null, 0)
    }

    /** The text of the latest toast (the SDK's toasts carry their text in their own view). */
    fun lastToast(): String? = ShadowToast.getLatestToast()?.let { (it.view as? TextView)?.text?.toString() ?: ShadowToast.getTextOfLatestToast() }
}
