/*
 * Checks the online-service chat's history. A sent message is written to the local LitePal cache
 * under a key built from the user id and the work id, and reopening the ticket shows it from that
 * cache without a new history request. A ticket with more replies than one page shows the newest
 * ones first and loads the older ones when the list is pulled down.
 */
package com.sellalia.shipper.assister.operate.play_gift.sub_page.service

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.sellalia.shipper.assister.R
import com.sellalia.shipper.assister.funs.models.ShipperSp
import com.sellalia.shipper.assister.operate.data_base.LitePalHelper
import com.sellalia.shipper.assister.operate.play_gift.sub_page.service.sub_page.on_line.msg_list.bean.OnLineMsgBean
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class ChatHistoryTest : ServicePages() {

    @Test
    fun theChatIsKeptAndShownAgainFromTheCache() {
        val centre = serviceCentre("hist1")
        centre.newTicket("Lost my sword")
        centre.write(R.id.mInputEd, "It was in my bag")
        centre.press(R.id.sendMsg)
        assertTrue(idleUntil { centre.shown("It was in my bag") != null })
        val workId = centre.backToTicket()

        var kept: List<OnLineMsgBean>? = null
        assertTrue("the chat was not cached", idleUntil {
            // The lookup answers through a callback, so each poll repeats it until the cached list
            // holds the sent text. The key must match the one the chat stores under, or nothing is
            // found.
            LitePalHelper.withLitePalHelper().findOnLineMsg("OnLineMsgListFragment-${ShipperSp.getUserid()}-$workId") { kept = it }
            kept?.any { it.mChatModel?.content == "It was in my bag" } == true
        })

        // The history request count is taken before reopening, so the last assertion can show the
        // cache answered instead of the server.
        val asked = server.requests("/kkservingWoOrChListPre")
        // Ticket rows show the work id zero-padded to six digits, so work id 7 gives W000007.
        centre.tap("W%06d".format(workId))
        assertTrue("the cached chat did not show", centre.seen("It was in my bag"))
        assertEquals("the history was asked for although cached", asked, server.requests("/kkservingWoOrChListPre"))
    }

    @Test
    fun olderMessagesComeOnPull() {
        val centre = serviceCentre("hist2")
        centre.newTicket("Where is my refund")
        val workId = centre.backToTicket()
        (1..25).forEach { server.serviceReply(workId, "Note $it") }

        centre.tap("W%06d".format(workId))
        assertTrue(centre.seen("Note 25"))
        // the first page holds the last twenty
        assertTrue(centre.seen("Note 6", -1))
        // Twenty of the 25 replies are loaded, Note 6 to Note 25, so Note 1 to Note 5 must still
        // be absent.
        assertFalse(centre.shown("Note 5") != null)

        val pull = centre.shownView<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout)!!
        assertTrue(pull.isEnabled)
        // Setting isRefreshing does not call the listener, so the next line reads the private
        // mListener by reflection and calls onRefresh itself, as a finger's pull would.
        pull.isRefreshing = true
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(pull) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // A dir of -1 scrolls the chat upward, towards the older messages.
        assertTrue("the older messages did not come", centre.seen("Note 1", -1))
    }
}
