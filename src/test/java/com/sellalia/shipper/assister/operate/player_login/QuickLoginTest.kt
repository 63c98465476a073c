/*
 * Covers the quick-login screen shown for saved accounts: logging in with the account shown after
 * the agreement, switching to another saved account from the popup list, deleting accounts, and
 * falling back to the login form when the saved session has expired. savedAccounts builds the
 * saved list through real logins, logging out after each one. accountList opens the popup and
 * returns its ListView. The saved list puts the most recent login first, and the index-based
 * clicks rely on that.
 */
package com.sellalia.shipper.assister.operate.player_login

import android.view.View
import android.widget.CheckBox
import android.widget.ListView
import android.widget.TextView
import com.sellalia.shipper.assister.JobTest
import com.sellalia.shipper.assister.R
import com.sellalia.shipper.assister.funs.models.ShipperSp
import com.sellalia.shipper.assister.shipper.Shipper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class QuickLoginTest : JobTest() {
    /** [names] logged in one after another (each with the password "pw-" + name), then logged out. */
    private fun savedAccounts(vararg names: String) {
        // The first account needs no form: loggedInGame logs it in, and onExitLogin logs out but
        // keeps it saved.
        val first = loggedInGame(names[0], "pw-" + names[0])
        Shipper.userEvent().onExitLogin(first)
        for (name in names.drop(1)) {
            server.register(name, "pw-$name")
            // loginAgain before each openLogin lets the new game's onLogin through the 3 s guard.
            loginAgain()
            val (game, login) = openLogin()
            // With an account already saved, the screen opens on the quick login, so the form for
            // a new name is reached through rl_other_login.
            login.click(R.id.rl_other_login)
            val form = login.topPanel()
            form.findViewById<CheckBox>(R.id.checkbox).isChecked = true
            form.typeIn(R.id.ext_account, name)
            form.typeIn(R.id.ext_pass, "pw-$name")
            form.tap(R.id.btn_login)
            check(idleUntil { game.loginResult != null })
            Shipper.userEvent().onExitLogin(game)
        }
        // Cleared once more so that the test's own openLogin is not ignored.
        loginAgain()
    }

    private fun EnterActivity.accountList(): ListView {
        click(R.id.tv_username)
        // The list lives in a popup window, not in the activity, so it is read from the
        // application's latest popup.
        return shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById(R.id.mListView)
    }

    @Test
    fun theSavedAccountLogsInAfterTheAgreement() {
        savedAccounts("alice")
        // The first-launch flag makes the login tap ask for the agreement before sending anything.
        Shipper.getConfigurator().firstLaunched(true)
        val (game, login) = openLogin()
        assertEquals("alice", login.view<TextView>(R.id.tv_username).text.toString())
        val asked = server.requests("/kkidentifier")
        login.click(R.id.btn_login)
        login.click(R.id.btn_agree)
        assertTrue(idleUntil { game.loginResult != null })
        assertTrue(game.loginResult!!.contains("alice"))
        // Exactly one /kkidentifier request is sent, and only after agreeing.
        assertEquals(asked + 1, server.requests("/kkidentifier"))
        assertTrue(login.isFinishing)
    }

    @Test
    fun switchingToAnOlderAccountPutsItFirst() {
        savedAccounts("alice", "bob")
        // With the flag cleared, the tap logs in without the agreement step.
        Shipper.getConfigurator().firstLaunched(false)
        val (game, login) = openLogin()
        assertEquals("bob", login.view<TextView>(R.id.tv_username).text.toString())
        // Index 1 is the older account, because the most recent login is listed first.
        login.accountList().performItemClick(null, 1, 0)
        assertEquals("alice", login.view<TextView>(R.id.tv_username).text.toString())
        login.click(R.id.btn_login)
        assertTrue(idleUntil { game.loginResult != null })
        assertEquals("alice", ShipperSp.getLogInUser().user)
        // The account just used moves to the head of the saved list: bob, alice before the login
        // becomes alice, bob after it.
        assertEquals(listOf("alice", "bob"), ShipperSp.getAccountList().map { it.user })
    }

    @Test
    fun aDeletedAccountStaysDeletedWhenTheScreenIsClosed() {
        savedAccounts("alice", "bob")
        val (_, login) = openLogin()
        val list = login.accountList()
        // Deleting row 0 removes the most recent account. Closing the screen with its back button
        // must not bring that account back.
        list.adapter.getView(0, null, list).findViewById<View>(R.id.img_login_delete).performClick()
        login.click(R.id.cs_page_back)
        assertTrue(login.isFinishing)
        assertEquals(listOf("alice"), ShipperSp.getAccountList().map { it.user })
    }

    @Test
    fun deletingEveryAccountOpensTheLoginFormAndOnlyTheNewLoginIsKept() {
        savedAccounts("alice", "bob")
        server.register("carol", "pw-carol")
        val (game, login) = openLogin()
        val list = login.accountList()
        list.adapter.getView(0, null, list).findViewById<View>(R.id.img_login_delete).performClick()
        // After the first delete the remaining account is shown. Deleting it too leaves no saved
        // account, so the screen swaps in the form panel with its account field.
        assertEquals("alice", login.view<TextView>(R.id.tv_username).text.toString())
        list.adapter.getView(0, null, list).findViewById<View>(R.id.img_login_delete).performClick()
        val form = login.topPanel()
        assertNotNull(form.findViewById(R.id.mAccountLayout))
        form.findViewById<CheckBox>(R.id.checkbox).isChecked = true
        form.typeIn(R.id.ext_account, "carol")
        form.typeIn(R.id.ext_pass, "pw-carol")
        form.tap(R.id.btn_login)
        assertTrue(idleUntil { game.loginResult != null })
        // The deleted accounts do not come back with the new login; the list holds only the new
        // account.
        assertEquals(listOf("carol"), ShipperSp.getAccountList().map { it.user })
    }

    @Test
    fun anExpiredTokenFallsBackToTheLoginForm() {
        val game = loggedInGame("carol", "pw-carol")
        val uid = ShipperSp.getLogInUser().userid!!
        Shipper.userEvent().onExitLogin(game)
        loginAgain()
        // The server no longer accepts the saved account's session, so the quick login is refused.
        server.expireSessions(uid)
        Shipper.getConfigurator().firstLaunched(false)
        val (game2, login) = openLogin()
        toastsAgain()
        login.click(R.id.btn_login)
        assertTrue(idleUntil { lastToast() != null })
        // The refusal shows the server's message, opens the form panel and leaves the stored user
        // logged out.
        assertEquals("Please log in again", lastToast())
        assertNotNull(login.topPanel().findViewById(R.id.mAccountLayout))
        assertEquals(null, game2.loginResult)
        assertTrue(ShipperSp.isLoginOut())
    }
}
