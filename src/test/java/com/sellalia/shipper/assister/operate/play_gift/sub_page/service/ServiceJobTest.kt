/*
 * Covers the service centre end to end through the ServicePages helpers. The tests cover copying a
 * contact, FAQ search and vote, sending a ticket and chatting on it with emoji and a polled reply,
 * ending the service, the banner and the app contact rows, the unread dot, paging of the player's
 * tickets and the search history tags. Each test opens a fresh centre under its own player name
 * and acts through taps, presses and writes, each of which settles the clock. The pages load over
 * the network, so results are awaited with idleUntil. Server request counts taken before and after
 * an action show whether a request went out.
 */
package com.sellalia.shipper.assister.operate.play_gift.sub_page.service

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.sellalia.shipper.assister.R
import com.sellalia.shipper.assister.operate.play_gift.sub_page.service.sub_page.issue.IssueFragmentListHeaderView
import com.sellalia.shipper.assister.operate.play_gift.sub_page.service.sub_page.my_issue_history.bean.MyHistoryBean
import com.sellalia.shipper.assister.operate.player_login.lastToast
import com.sellalia.shipper.assister.operate.player_login.toastsAgain
import com.sellalia.shipper.assister.operate.web.WebViewActivity
import com.sellalia.shipper.assister.particle.doPost
import com.vanniktech.emoji.internal.EmojiImageView
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class ServiceJobTest : ServicePages() {

    @Test
    fun serviceHomeCopiesTheEmailContact() {
        val centre = serviceCentre("svc1")
        centre.tap("Email")
        // The row's tap puts its contact text on the clipboard.
        assertEquals("support@example.com", clipboard(centre))
    }

    @Test
    fun faqSearchDetailAndVote() {
        val centre = serviceCentre("svc2")
        centre.tap("FAQ")
        assertTrue(idleUntil { centre.shown("How do I reset my password?") != null })
        // Writing into the search box starts the search, and its result shows only once the answer
        // arrives, hence the wait.
        centre.write(R.id.mSearchTv, "phone")
        assertTrue(idleUntil { centre.shown("How do I bind a phone?") != null })
        centre.tap("How do I bind a phone?")
        assertTrue(idleUntil { centre.shownView<TextView>(R.id.mTitleTv)?.text.toString() == "How do I bind a phone?" })
        centre.press(R.id.main_helpful)
        // The vote zone goes away once a vote is given, so its absence confirms the vote.
        assertTrue(idleUntil { centre.shownView<View>(R.id.main_zone) == null })
    }

    @Test
    fun aTicketIsSentChattedOnAndListed() {
        val centre = serviceCentre("svc3")
        centre.tap("Online service")
        centre.press(R.id.history_hand_over)
        // The first press opens the form. This second press comes with the input still empty, so
        // the send is refused.
        centre.press(R.id.history_hand_over)
        // the refusal takes the overlay down and the form stays
        assertTrue(idleUntil { centre.shownView<View>(R.id.mUpLoad) == null && centre.shownView<View>(R.id.mInputEd) != null })

        centre.write(R.id.mInputEd, "My gems are missing")
        centre.press(R.id.history_hand_over)
        // the chat's header names the ticket (the form's own input holds the same text until it goes)
        assertTrue("the chat did not load", idleUntil { centre.shown("My gems are missing").let { it != null && it !is EditText } })
        val workId = 1 // the first ticket this class's stand-in takes

        // an emoji picked twice from the panel, the panel's backspace takes the last one whole
        centre.write(R.id.mInputEd, "Since yesterday ")
        centre.press(R.id.emj_icon)
        check(idleUntil { centre.topmost { it is EmojiImageView } != null }) { "no emoji shown" }
        val smile = centre.topmost { it is EmojiImageView }!!
        smile.performClick()
        // once holds the text with a single emoji. After two picks and one backspace the input
        // must equal it again, which proves the backspace removes the whole emoji and not just one
        // char of it.
        val once = centre.shownView<EditText>(R.id.mInputEd)!!.text.toString()
        smile.performClick()
        val backspace = centre.topmost { it.contentDescription == "Backspace" }!!
        // The panel's backspace reacts to touch events, not to a click, so a down and an up are
        // dispatched.
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach { backspace.dispatchTouchEvent(MotionEvent.obtain(0, 0, it, 0f, 0f, 0)) }
        assertEquals(once, centre.shownView<EditText>(R.id.mInputEd)!!.text.toString())
        centre.press(R.id.sendMsg)
        // The sent text must show before the reply is queued, so the message has surely gone
        // through.
        assertTrue(idleUntil { centre.shown(once) != null })
        server.serviceReply(workId, "We are checking")
        // The chat polls for replies, so the reply appears with no action taken.
        assertTrue("the reply was not polled", idleUntil { centre.shown("We are checking") != null })

        centre.press(R.id.july_end_up_service)
        // Ending the service swaps the input bar for the continue button.
        assertTrue(idleUntil { centre.shownView<View>(R.id.july_service_go_on) != null && centre.shownView<View>(R.id.sendMsg) == null })

        centre.press(R.id.mNavBack)
        // W%06d with work id 1 gives W000001, the row's ticket number.
        assertTrue("the new ticket is not listed", idleUntil { centre.shown("W%06d".format(workId)) != null })
    }

    @Test
    fun theBannerOpensItsPageAndTheContactsTheirApps() {
        val centre = serviceCentre("svc4")
        check(idleUntil { centre.shownView<View>(R.id.mImage) != null }) { "no banner" }
        centre.press(R.id.mImage)
        // The shadow records the started intent instead of running it, so its target and extras
        // can be read.
        val web = shadowOf(centre).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, web.component!!.className)
        // The page URL is searched for among all the extras, so no extra key is assumed.
        assertTrue(web.extras!!.keySet().any { "${web.extras!!.get(it)}".contains("/kkserving.html") })

        val app = RuntimeEnvironment.getApplication()
        // Each contact row opens a copy prompt whose text names the row. Pressing the prompt
        // copies the id and tries to open that app.
        fun openContact(row: String) {
            centre.tap(row)
            assertEquals(app.getString(R.string.shipper_july_third_app_intent_to, row), centre.shownView<TextView>(R.id.copy_txt)!!.text.toString())
            centre.press(R.id.copy_txt)
        }
        // LINE not installed: the id is copied and the player told
        toastsAgain()
        openContact("LINE")
        assertEquals("@example", clipboard(app))
        assertEquals(app.getString(R.string.shipper_no_line_app), lastToast())
        // No activity is started when the app is missing.
        assertNull(shadowOf(app).nextStartedActivity)
        // installed, LINE and WeChat open
        for ((row, pkg) in listOf("LINE" to "jp.naver.line.android", "WeChat" to app.getString(R.string.shipper_service_wechat_package))) {
            // install registers the package with a launcher activity, so the row's open can
            // resolve the app and start it.
            install(pkg)
            openContact(row)
            assertEquals(pkg, shadowOf(app).nextStartedActivity?.component?.packageName)
        }
        // The clipboard now holds the id of the last row opened.
        assertEquals("example_wx", clipboard(app))
    }

    /** An app on the device with its launcher activity. */
    private fun install(pkg: String) {
        val pm = shadowOf(RuntimeEnvironment.getApplication().packageManager)
        pm.installPackage(PackageInfo().apply { packageName = pkg; applicationInfo = ApplicationInfo().apply { packageName = pkg } })
        val launcher = ComponentName(pkg, "$pkg.Main")
        pm.addActivityIfNotPresent(launcher)
        // A MAIN and LAUNCHER filter lets a launch-intent lookup for the package find this
        // activity.
        pm.addIntentFilterForActivity(launcher, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
    }

    @Test
    fun theUnreadDotGoesOnceTheRowIsTapped() {
        val game = loggedInGame("svc5", "secret1")
        // The ticket is posted directly, before the centre opens, so the centre finds an unread
        // reply as soon as it loads.
        val sent = "/kkservingWorkOrAdd".doPost(listOf("content" to "Help me")).responseString().third.get()
        // The work id is read from data.info.work_id of the add request's response.
        server.serviceReply(JSONObject(sent).getJSONObject("data").getJSONObject("info").getInt("work_id"), "On it")
        val centre = openServiceCentre(game)
        // dot climbs from the row's text to the first ancestor that holds an mReadIcon and gives
        // that icon's visibility.
        val dot = { row: String ->
            generateSequence(centre.shown(row) as View) { it.parent as? View }.first { it.findViewById<View>(R.id.mReadIcon) != null }
                .findViewById<View>(R.id.mReadIcon).visibility
        }
        assertEquals(View.VISIBLE, dot("Online service"))
        assertEquals(View.GONE, dot("FAQ"))
        centre.tap("Online service")
        // Opening the online service and coming back marks its reply as read.
        centre.press(R.id.mNavBack)
        assertTrue(idleUntil { centre.shown("FAQ") != null })
        assertEquals(View.GONE, dot("Online service"))
        assertEquals(View.GONE, dot("FAQ"))
    }

    @Test
    fun myTicketsPageOnToTheEnd() {
        val game = loggedInGame("svc6", "secret1")
        // Eleven tickets fill one page of ten plus one more. Issue 0 is posted first, so it is the
        // oldest.
        repeat(11) { "/kkservingWorkOrAdd".doPost(listOf("content" to "Issue $it")).responseString() }
        val centre = openServiceCentre(game)
        centre.tap("Online service")
        val rows = { centre.shownView<ListView>(R.id.mListView)?.adapter?.count ?: 0 }
        assertTrue(idleUntil { rows() == 10 })
        // the finger drags up at the end of the list
        val pullUp = {
            centre.shownView<ListView>(R.id.mListView)!!.setSelection(rows() - 1)
            idleUntil { true }
            centre.shownView<View>(R.id.refreshLayout)!!.dragUp()
        }
        pullUp()
        assertTrue(idleUntil { rows() == 11 })
        // Newest tickets come first, so position 10, the only row of page two, is Issue 0.
        // Whitespace is dropped before comparing.
        assertEquals("Issue0", (centre.shownView<ListView>(R.id.mListView)!!.adapter.getItem(10) as MyHistoryBean).description.filter { !it.isWhitespace() })
        val asked = server.requests("/kkservingWoOrList")
        pullUp()
        // The second pull asks for page three exactly once.
        assertTrue(idleUntil { server.requests("/kkservingWoOrList") == asked + 1 })
        // the empty third page ends the paging
        pullUp()
        // This wait may time out on purpose: it gives a further request the chance to happen, and
        // the next line asserts that none did.
        idleUntil { server.requests("/kkservingWoOrList") > asked + 1 }
        assertEquals(asked + 1, server.requests("/kkservingWoOrList"))
        assertEquals(11, rows())
        // a ticket sent from the list reloads it from its first page
        centre.press(R.id.history_hand_over)
        centre.write(R.id.mInputEd, "Issue 11")
        centre.press(R.id.history_hand_over)
        check(idleUntil { centre.shown("Issue 11") != null }) { "the chat did not load" }
        centre.press(R.id.mNavBack)
        assertTrue(idleUntil { rows() == 10 })
        assertEquals("Issue11", (centre.shownView<ListView>(R.id.mListView)!!.adapter.getItem(0) as MyHistoryBean).description.filter { !it.isWhitespace() })
    }

    @Test
    fun aClearedSearchHistoryTakesTagsAgain() {
        val centre = serviceCentre("svc7")
        centre.tap("FAQ")
        // tags gives the texts shown in the FAQ header's history, hidden ones left out.
        val tags = { centre.topmost { it is IssueFragmentListHeaderView }!!.all(R.id.mTextView).filter { it.isShown }.map { (it as TextView).text.toString() } }
        val searchAndBack = {
            centre.write(R.id.mSearchTv, "phone")
            // the search's own result, not the list's row of the same question
            check(idleUntil { centre.shownView<TextView>(R.id.mIconText)?.text?.toString() == "How do I bind a phone?" }) { "no result" }
            val row = generateSequence(centre.shownView<View>(R.id.mIconText)!!) { it.parent as? View }.first { it.parent is ListView }
            (row.parent as ListView).let { it.performItemClick(row, it.getPositionForView(row), 0) }
            assertTrue(idleUntil { centre.shownView<TextView>(R.id.mTitleTv) != null })
            centre.press(R.id.mNavBack)
            idleUntil { centre.shownView<TextView>(R.id.mTitleTv) == null }
        }
        searchAndBack()
        assertEquals(listOf("How do I bind a phone?"), tags())
        centre.press(R.id.mClear)
        // Clearing empties the history at once.
        assertEquals(emptyList<String>(), tags())
        searchAndBack()
        // A search made after the clear is recorded again, so the history still takes entries.
        assertEquals(listOf("How do I bind a phone?"), tags())
    }
}
