package com.sellalia.shipper.assister.operate.play_gift.sub_page.service

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import android.os.Looper
import java.time.Duration
import org.robolectric.Shadows.shadowOf
import com.sellalia.shipper.assister.JobTest
import com.sellalia.shipper.assister.R
import com.sellalia.shipper.assister.operate.play_gift.PlayGiftActivity
import com.sellalia.shipper.assister.shipper.Shipper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class ServiceJobTest : JobTest() {

    private fun serviceCentre(name: String): PlayGiftActivity {
        val game = loggedInGame(name, "secret1")
        Shipper.userEvent().enterServiceCenter(game)
        val centre = next(game, PlayGiftActivity::class.java)
        check(idleUntil { centre.shown("Online service") != null }) { "the service rows did not show" }
        return centre
    }

    /** The topmost shown view that matches (a page started over another lies later in the tree). */
    private fun Activity.topmost(match: (View) -> Boolean): View? {
        fun find(v: View): View? = when {
            !v.isShown -> null
            v is ViewGroup -> (v.childCount - 1 downTo 0).firstNotNullOfOrNull { find(v.getChildAt(it)) } ?: v.takeIf(match)
            else -> v.takeIf(match)
        }
        return find(window.decorView)
    }

    private fun Activity.shown(text: String) = topmost { it is TextView && it.text.toString() == text } as TextView?

    @Suppress("UNCHECKED_CAST")
    private fun <V : View> Activity.shownView(id: Int) = topmost { it.id == id } as V?

    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    /** Taps the shown text as a finger would (scrolling lists to it): the nearest row or clickable view around it takes the tap. */
    private fun Activity.tap(text: String) {
        idleUntil {
            shown(text) != null || run {
                topmost { it is RecyclerView && it.canScrollVertically(1) }?.let { (it as RecyclerView).scrollBy(0, 300) }
                false
            }
        }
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

    private fun Activity.press(id: Int) {
        idleUntil { shownView<View>(id) != null }
        check(shownView<View>(id)?.performClick() == true) { "${resources.getResourceEntryName(id)} took no click" }
        settle()
    }

    private fun Activity.write(id: Int, text: String) {
        idleUntil { shownView<View>(id) != null }
        shownView<TextView>(id)!!.setText(text)
    }

    @Test
    fun serviceHomeCopiesTheEmailContact() {
        val centre = serviceCentre("svc1")
        centre.tap("Email")
        val clip = centre.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("support@example.com", clip.primaryClip!!.getItemAt(0).text.toString())
    }

    @Test
    fun faqSearchDetailAndVote() {
        val centre = serviceCentre("svc2")
        centre.tap("FAQ")
        assertTrue(idleUntil { centre.shown("How do I reset my password?") != null })
        centre.write(R.id.mSearchTv, "phone")
        assertTrue(idleUntil { centre.shown("How do I bind a phone?") != null })
        centre.tap("How do I bind a phone?")
        assertTrue(idleUntil { centre.shownView<TextView>(R.id.mTitleTv)?.text.toString() == "How do I bind a phone?" })
        centre.press(R.id.main_helpful)
        assertTrue(idleUntil { centre.shownView<View>(R.id.main_zone) == null })
    }

    @Test
    fun aTicketIsSentChattedOnAndListed() {
        val centre = serviceCentre("svc3")
        centre.tap("Online service")
        centre.press(R.id.history_hand_over)
        centre.press(R.id.history_hand_over)
        // the refusal takes the overlay down and the form stays
        assertTrue(idleUntil { centre.shownView<View>(R.id.mUpLoad) == null && centre.shownView<View>(R.id.mInputEd) != null })

        centre.write(R.id.mInputEd, "My gems are missing")
        centre.press(R.id.history_hand_over)
        // the chat's header names the ticket (the form's own input holds the same text until it goes)
        assertTrue("the chat did not load", idleUntil { centre.shown("My gems are missing").let { it != null && it !is EditText } })
        val workId = 1 // the first ticket this class's stand-in takes

        centre.write(R.id.mInputEd, "Since yesterday \uD83D\uDE00")
        centre.press(R.id.sendMsg)
        assertTrue(idleUntil { centre.shown("Since yesterday \uD83D\uDE00") != null })
        server.serviceReply(workId, "We are checking")
        assertTrue("the reply was not polled", idleUntil { centre.shown("We are checking") != null })

        centre.press(R.id.july_end_up_service)
        assertTrue(idleUntil { centre.shownView<View>(R.id.july_service_go_on) != null && centre.shownView<View>(R.id.sendMsg) == null })

        centre.press(R.id.mNavBack)
        assertTrue("the new ticket is not listed", idleUntil { centre.shown("W%06d".format(workId)) != null })
    }
}
