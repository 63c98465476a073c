/*
 * Covers the profile's pages: changing the account name, changing the password, the system
 * messages list and its paging, and the role info popup. Each test opens the centre for a named
 * user and reaches a page through profileRow or the notify header. It waits for the page's keep
 * button or list, then types into fields and checks the toast, the stored ShipperSp state or the
 * server's records. The validation tests press keep after each added field, so each toast names
 * the next missing or wrong input in turn.
 */
package com.sellalia.shipper.assister.operate.play_gift.sub_page.profile

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.loadmore.LoadMoreStatus
import com.sellalia.shipper.assister.R
import com.sellalia.shipper.assister.funs.models.ShipperSp
import com.sellalia.shipper.assister.operate.play_gift.CentreTest
import com.sellalia.shipper.assister.operate.play_gift.PlayGiftActivity
import com.sellalia.shipper.assister.operate.play_gift.sub_page.profile.sys_msg.SysMsgBean
import com.sellalia.shipper.assister.operate.player_login.motive.PlayerLoginExitMotive
import com.sellalia.shipper.assister.shipper.Shipper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast

/** The profile's pages: account name, password, system messages, role info. */
class ProfilePagesTest : CentreTest() {

    private fun PlayGiftActivity.string(id: Int) = getString(id)

    /** Clicks [id] on [page] and runs the looper until a toast other than the last one shows. */
    private fun toastAfter(page: View, id: Int): String? {
        // Resets the throttle first, so a toast within two seconds of the previous one still
        // shows.
        toastsAgain()
        page.v<View>(id).performClick()
        idleUntil { ShadowToast.getLatestToast() != null }
        return lastToast()
    }

    private fun View.type(id: Int, text: String) = v<EditText>(id).setText(text)

    @Test
    fun theAccountNameIsSetWithThePassword() {
        val centre = openCentre("namer")
        centre.profileRow(0)
        val page = centre.top()
        // Waits until keep is visible before typing into the page.
        check(idleUntil { page.v<View>(R.id.keep).visibility == View.VISIBLE })
        assertEquals("namer", page.v<TextView>(R.id.mAccountPri).text.toString())
        page.type(R.id.account_setting_input_account_new, "hero1")
        page.type(R.id.account_setting_pass_word, "secret1")
        assertEquals(centre.string(R.string.shipper_account_setting_succeed), toastAfter(page, R.id.keep))
        // The new name replaces the user of the only stored account; single fails if there are
        // none or several.
        assertEquals("hero1", ShipperSp.getAccountList().single().user)
        // The header name updates asynchronously, so the test waits for it.
        assertTrue(idleUntil { centre.view<TextView>(R.id.mInfoUserName).text.toString() == "hero1" })
    }

    @Test
    fun theAccountNameNeedsANameAndTheRightPassword() {
        val centre = openCentre("namer2")
        centre.profileRow(0)
        val page = centre.top()
        check(idleUntil { page.v<View>(R.id.keep).visibility == View.VISIBLE })
        // The checks come in order: an empty new name first, then an empty password, then the
        // wrong password from the server.
        assertEquals(centre.string(R.string.shipper_account_setting_input_account_new), toastAfter(page, R.id.keep))
        page.type(R.id.account_setting_input_account_new, "hero1")
        assertEquals(centre.string(R.string.shipper_account_setting_input_pass_word), toastAfter(page, R.id.keep))
        page.type(R.id.account_setting_pass_word, "wrong11")
        assertEquals("Wrong password", toastAfter(page, R.id.keep))
    }

    @Test
    fun aNewPasswordEndsTheSession() {
        val centre = openCentre("passer")
        var exits = 0
        Shipper.userEvent().userLoginExit = PlayerLoginExitMotive { exits++ }
        centre.profileRow(1)
        val page = centre.top()
        check(idleUntil { page.v<View>(R.id.keep).visibility == View.VISIBLE })
        // The page title reads the reset-password string.
        assertEquals(centre.string(R.string.shipper_pw_reset), page.v<TextView>(R.id.mNavBack).text.toString())
        page.type(R.id.password_setting_primary_pw, "secret1")
        page.type(R.id.password_setting_new_pw, "secret9")
        page.type(R.id.password_setting_confirm_pw, "secret9")
        // A changed password asks the player to log in again, ends the session and tells the host
        // once.
        assertEquals(centre.string(R.string.shipper_m_log_in_again), toastAfter(page, R.id.keep))
        assertTrue(centre.isFinishing)
        assertTrue(ShipperSp.isLoginOut())
        assertEquals(1, exits)
    }

    @Test
    fun thePasswordChecks() {
        val centre = openCentre("passer2")
        centre.profileRow(1)
        val page = centre.top()
        check(idleUntil { page.v<View>(R.id.keep).visibility == View.VISIBLE })
        // The checks come in order: the new password, the old one, the confirmation, a mismatch,
        // and only then the wrong old password.
        assertEquals(centre.string(R.string.shipper_pwd_setting_input_pwd), toastAfter(page, R.id.keep))
        page.type(R.id.password_setting_new_pw, "secret9")
        assertEquals(centre.string(R.string.shipper_pwd_setting_input_pri_pwd), toastAfter(page, R.id.keep))
        page.type(R.id.password_setting_primary_pw, "wrong11")
        assertEquals(centre.string(R.string.shipper_password_setting_confirm_pw), toastAfter(page, R.id.keep))
        page.type(R.id.password_setting_confirm_pw, "secret8")
        assertEquals("The two new passwords do not match", toastAfter(page, R.id.keep))
        page.type(R.id.password_setting_confirm_pw, "secret9")
        assertEquals("Wrong password", toastAfter(page, R.id.keep))
        // None of the refusals ended the session.
        assertTrue(!ShipperSp.isLoginOut())
    }

    @Test
    fun theSystemMessagesOpenFromTheHeader() {
        val centre = openCentre("reader")
        centre.click(R.id.mNotify)
        idleUntil()
        val page = centre.top()
        assertTrue(idleUntil { page.texts(R.id.mTitle) == listOf("Welcome") })
        assertEquals(listOf("Welcome to the game."), page.texts(R.id.mDes))
    }

    @Test
    fun theSystemMessagesPageOnToTheEnd() {
        // Registers the user and adds 11 messages before opening, so with the welcome message
        // there are 12.
        server.register("many", "secret1")
        repeat(11) { server.sysMessage("many", "Notice $it", "Message $it") }
        val centre = openCentre("many")
        centre.click(R.id.mNotify)
        // The adapter counts only once its first item is a SysMsgBean, so an empty or unrelated
        // list is not taken for the messages.
        val messages = { (centre.top().findViewById<RecyclerView>(R.id.mRecyclerView)?.adapter as? BaseQuickAdapter<*, *>)?.takeIf { it.data.firstOrNull() is SysMsgBean } }
        check(idleUntil { messages() != null }) { "no messages" }
        val list = centre.top().v<RecyclerView>(R.id.mRecyclerView)
        val adapter = messages()!!
        val titles = { adapter.data.map { (it as SysMsgBean).title } }
        // The first page holds Welcome plus Notice 0 to 8, ten items in all.
        assertEquals(listOf("Welcome") + (0..8).map { "Notice $it" }, titles())
        // Scrolling to the last item triggers load more; the second page brings Notice 9 and 10,
        // making 12.
        list.scrollToPosition(adapter.itemCount - 1)
        assertTrue(idleUntil { titles().size == 12 })
        assertEquals(listOf("Notice 9", "Notice 10"), titles().takeLast(2))
        // the third page is empty: paging ends there
        list.scrollToPosition(adapter.itemCount - 1)
        assertTrue(idleUntil { adapter.loadMoreModule.loadMoreStatus == LoadMoreStatus.End })
        assertEquals(12, titles().size)
    }

    @Test
    fun theRoleInfoShowsTheReportedRoleWhichCanBeCopied() {
        val centre = openCentre("roler")
        toastsAgain()
        centre.profileRow(4)
        // Without a reported role, the row only shows a toast.
        assertEquals("Enter the game and create a role first.", lastToast())
        Shipper.onGameRole().onUpLoadRole().setName("Hero").setServer("S1").setArea("A1").setGid("G7").setLevel("10")
            .logIn().submitting(centre)
        // Waits until the server has stored the reported role's name.
        idleUntil { server.role(ShipperSp.getUserid())["name"] == "Hero" }
        centre.profileRow(4)
        // Searches the window's view tree level by level for the RoleInfoPop. generateSequence
        // stops when a level has no children, and first throws if no popup is found.
        val pop = centre.window.decorView.let { d -> generateSequence(listOf(d)) { l -> l.flatMap { (it as? ViewGroup)?.let { g -> (0 until g.childCount).map(g::getChildAt) } ?: emptyList() }.ifEmpty { null } }.flatten().first { it is RoleInfoPop } }
        assertTrue(idleUntil { pop.texts(R.id.mContent).firstOrNull() == "Hero" })
        // The content reads name, area, level, gid, then the user id.
        assertEquals(listOf("Hero", "A1", "10", "G7", ShipperSp.getUserid()), pop.texts(R.id.mContent))
        // The first copy button puts the role name on the clipboard.
        pop.all(R.id.mCopy).first().performClick()
        assertEquals("Hero", clipboard(centre))
    }
}
