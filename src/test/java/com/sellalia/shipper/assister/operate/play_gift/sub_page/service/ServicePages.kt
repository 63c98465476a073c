package com.sellalia.shipper.assister.operate.play_gift.sub_page.service

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.DebouncingUtils
import com.sellalia.shipper.assister.JobTest
import org.junit.Before
import com.sellalia.shipper.assister.operate.play_gift.PlayGiftActivity
import com.sellalia.shipper.assister.shipper.Shipper
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Drives the service centre's pages as a player would, for the service tests. */
abstract class ServicePages : JobTest() {

    /**
     * The taps' debounce keeps its times in a static map across tests, by view hash and against a
     * clock that starts anew each test, so a view of this test could be refused for a tap of an
     * earlier one: each test starts with it empty, as a new install would.
     */
    @Before
    fun forgetTaps() {
        (DebouncingUtils::class.java.getDeclaredField("KEY_MILLIS_MAP").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    fun serviceCentre(name: String): PlayGiftActivity {
        val game = loggedInGame(name, "secret1")
        Shipper.userEvent().enterServiceCenter(game)
        val centre = next(game, PlayGiftActivity::class.java)
        check(idleUntil { centre.shown("Online service") != null }) { "the service rows did not show" }
        return centre
    }

    /** The topmost shown view that matches (a page started over another lies later in the tree). */
    fun Activity.topmost(match: (View) -> Boolean): View? {
        fun find(v: View): View? = when {
            !v.isShown -> null
            v is ViewGroup -> (v.childCount - 1 downTo 0).firstNotNullOfOrNull { find(v.getChildAt(it)) } ?: v.takeIf(match)
            else -> v.takeIf(match)
        }
        return find(window.decorView)
    }

    /** A shown text, input boxes skipped. */
    fun Activity.shown(text: String) = topmost { it is TextView && it !is android.widget.EditText && it.text.toString() == text } as TextView?

    @Suppress("UNCHECKED_CAST")
    fun <V : View> Activity.shownView(id: Int) = topmost { it.id == id } as V?

    /** Moves the clock past the taps' debounce. */
    fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))

    /** Whether the text shows, the topmost list scrolled towards it (dir 1 down, -1 up). */
    fun Activity.seen(text: String, dir: Int = 1) = idleUntil {
        shown(text) != null || run {
            topmost { it is RecyclerView && it.canScrollVertically(dir) }?.let { (it as RecyclerView).scrollBy(0, 300 * dir) }
            false
        }
    }

    /** Taps the shown text as a finger would: the nearest row or clickable view around it takes the tap. */
    fun Activity.tap(text: String) {
        seen(text)
        var v: View = shown(text) ?: error("\"$text\" is not shown")
        while (true) {
            val parent = v.parent
            if (parent is AbsListView) {
                check(parent.performItemClick(v, parent.getPositionForView(v), 0)); break
            }
            if (v.hasOnClickListeners()) {
                check(v.performClick()); break
            }
            v = parent as? View ?: error("nothing takes a tap on \"$text\"")
        }
        settle()
    }

    fun Activity.press(id: Int) {
        idleUntil { shownView<View>(id) != null }
        check(shownView<View>(id)?.performClick() == true) { "${resources.getResourceEntryName(id)} took no click" }
        settle()
    }

    fun Activity.write(id: Int, text: String) {
        idleUntil { shownView<View>(id) != null }
        shownView<TextView>(id)!!.setText(text)
    }

    /** Sends a ticket from the service home and waits for its chat. */
    fun PlayGiftActivity.newTicket(text: String) {
        tap("Online service")
        press(com.sellalia.shipper.assister.R.id.history_hand_over)
        write(com.sellalia.shipper.assister.R.id.mInputEd, text)
        press(com.sellalia.shipper.assister.R.id.history_hand_over)
        check(idleUntil { shown(text) != null }) { "the chat did not load" }
    }

    /** Leaves the chat for the ticket list and gives the work id of the (player's only) ticket listed. */
    fun PlayGiftActivity.backToTicket(): Int {
        press(com.sellalia.shipper.assister.R.id.mNavBack)
        check(idleUntil { shownView<TextView>(com.sellalia.shipper.assister.R.id.orderNumTv) != null }) { "the ticket is not listed" }
        return shownView<TextView>(com.sellalia.shipper.assister.R.id.orderNumTv)!!.text.toString().filter(Char::isDigit).toInt()
    }
}
