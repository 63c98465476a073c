package com.sellalia.shipper.assister.operate.play_gift.sub_page.service

import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.sellalia.shipper.assister.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class ServiceJobTest : ServicePages() {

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
