/*
 * Checks what the host game sees through Shipper.userEvent: the login state before and after a
 * login, the guard against a second login, and when the exit listener is called. The second test
 * shows that after endLogin a login still completes, but the game's result stays null.
 */
package com.sellalia.shipper.assister.operate.player_login

import com.sellalia.shipper.assister.JobTest
import com.sellalia.shipper.assister.R
import com.sellalia.shipper.assister.operate.player_login.motive.PlayerLoginExitMotive
import com.sellalia.shipper.assister.shipper.Shipper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class HostCallsTest : JobTest() {
    @Test
    fun theHostSeesTheLoginStateAndTheExits() {
        val host = Shipper.userEvent()
        assertTrue(host.isLogOut)
        assertNull(host.loginUserInfo())
        // While logged out, the info string is empty rather than null.
        assertEquals("", host.loginUserInfoStr())

        val game = loggedInGame("frank", "pw-frank")
        assertFalse(host.isLogOut)
        assertEquals("frank", host.loginUserInfo()!!.user)
        assertTrue(host.loginUserInfoStr().contains("\"uid\":\"${host.loginUserInfo()!!.userid}\""))
        assertTrue(host.uuid.isNotEmpty())

        // loginAgain clears only the 3 s guard, so this onLogin reaches the logged-in check. That
        // check toasts that the user has not logged out and starts no screen; the callback throws
        // if it is called.
        loginAgain()
        toastsAgain()
        host.onLogin(game) { error("a second login") }
        assertEquals(str(R.string.shipper_user_log_out_not_yet), lastToast())
        assertNull(shadowOf(game).nextStartedActivity)

        var exits = 0
        // onExitLogin alone does not call the exit listener; userClear calls it once.
        host.userLoginExit = PlayerLoginExitMotive { exits++ }
        host.onExitLogin(game)
        assertTrue(host.isLogOut)
        assertEquals(0, exits)
        host.userClear(game)
        assertEquals(1, exits)
    }

    @Test
    fun afterEndLoginTheGameIsNotTold() {
        server.register("gina", "pw-gina")
        val (game, login) = openLogin()
        Shipper.userEvent().endLogin()
        login.type(R.id.ext_account, "gina")
        login.type(R.id.ext_pass, "pw-gina")
        login.click(R.id.btn_login)
        // The test waits for the login state and then idles again, so any late callback to the
        // game runs before the null check.
        assertTrue(idleUntil { !Shipper.userEvent().isLogOut })
        idleUntil()
        assertNull(game.loginResult)
    }
}
