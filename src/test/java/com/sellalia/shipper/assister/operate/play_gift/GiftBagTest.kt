/*
 * Tests the gift bag tab of the user centre against the test server's gifts. openGiftBag logs in,
 * opens the centre and waits for gift titles. claim taps a gift's get button and waits for the
 * RitePop popup to show its code. The tests then check the list and banner, copying the code, and
 * that claiming again shows the same code.
 */
package com.sellalia.shipper.assister.operate.play_gift

import android.os.Looper
import android.view.View
import android.widget.TextView
import com.sellalia.shipper.assister.R
import com.sellalia.shipper.assister.operate.play_gift.sub_page.bag.RitePop
import com.sellalia.shipper.assister.operate.web.WebViewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The gift bag tab: its list and banner, claiming a gift and copying its code. */
class GiftBagTest : CentreTest() {

    private fun openGiftBag(): PlayGiftActivity {
        val game = loggedInGame()
        PlayGiftActivity.entry(game)
        val centre = next(game, PlayGiftActivity::class.java)
        // The wait passes once any gift title is in the window, and the check fails with "no
        // gifts" otherwise.
        check(idleUntil { centre.window.decorView.texts(R.id.cs_gb_item_title).isNotEmpty() }) { "no gifts" }
        return centre
    }

    /** Taps "get" on the gift at [index]; returns the popup once its code has loaded. */
    private fun PlayGiftActivity.claim(index: Int): View {
        // Only the first recycler view's get buttons count, and index picks among them in view
        // order.
        window.decorView.all(R.id.mRecyclerView).first().all(R.id.cs_gb_item_get)[index].performClick()
        var pop: View? = null
        check(idleUntil {
            // From the methods text, parents are walked up to the RitePop that holds it. first
            // throws if none is found.
            pop = window.decorView.all(R.id.cs_gb_dia_methods).firstOrNull()?.let { v -> generateSequence(v) { it.parent as? View }.first { it is RitePop } }
            (pop?.v<TextView>(R.id.cs_gb_dia_methods)?.text ?: "").isNotEmpty()
        }) { "no code" }
        return pop!!
    }

    @Test
    fun theGiftBagShowsTheGiftsAndABannerThatOpensItsPage() {
        val centre = openGiftBag()
        val page = centre.window.decorView
        assertEquals(listOf("Starter pack", "Weekly pack"), page.texts(R.id.cs_gb_item_title))
        assertEquals(listOf("100 gold, 5 potions", "200 gold"), page.texts(R.id.cs_gb_item_info))
        assertEquals("New gifts every week.", centre.view<TextView>(R.id.mGiftBagBroadHorn).text.toString())
        // The banner shows its images only after the page, so the test waits for both.
        assertTrue(idleUntil { centre.view<View>(R.id.mBanner).visibility == View.VISIBLE && page.all(R.id.mImage).isNotEmpty() })
        page.all(R.id.mImage).first().performClick()
        val web = shadowOf(centre).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, web.component!!.className)
        // The page link may sit in any extra, so any extra whose text contains the path passes.
        assertTrue(web.extras!!.keySet().any { "${web.extras!!.get(it)}".contains("/kkpolicy.html") })
    }

    @Test
    fun aClaimedGiftShowsItsCodeWhichATapCopies() {
        val centre = openGiftBag()
        val pop = centre.claim(0)
        assertEquals("Enter the code in the game's settings, Redeem.", pop.v<TextView>(R.id.cs_gb_dia_methods).text.toString())
        assertEquals("100 gold, 5 potions", pop.v<TextView>(R.id.cs_gb_dia_info).text.toString())
        // Claiming may already have shown a toast, and toastsAgain lets the copy's toast show.
        toastsAgain()
        pop.v<View>(R.id.cs_gb_item_get).performClick()
        val code = clipboard(centre)!!
        // The copied code has 12 characters, and the button shows at least its first 8.
        assertEquals(12, code.length)
        assertTrue(pop.v<TextView>(R.id.cs_gb_item_get).text.contains(code.take(8)))
        // The toast ends with a colon and the copied code.
        assertTrue(lastToast()!!.endsWith(":$code"))
    }

    @Test
    fun aGiftClaimedAgainShowsTheSameCode() {
        val centre = openGiftBag()
        val first = centre.claim(0)
        val code = first.v<TextView>(R.id.cs_gb_item_get).text.toString()
        (first as RitePop).dismiss()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)) // past the button's debounce
        val again = centre.claim(0)
        // A new popup is shown rather than the old one reused, yet it holds the same code.
        assertTrue(again !== first)
        assertEquals(code, again.v<TextView>(R.id.cs_gb_item_get).text.toString())
    }
}
