/*
 * Checks account login end to end. A good login reaches the game with the player's name and keeps
 * the session token out of every log but the game's own. A wrong password brings a toast, gives no
 * game result and leaves the player logged out.
 */
package com.sellalia.shipper.assister.operate.player_login

import android.widget.CheckBox
import com.sellalia.shipper.assister.JobTest
import com.sellalia.shipper.assister.R
import com.sellalia.shipper.assister.funs.models.ShipperSp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

class AccountLoginTest : JobTest() {
    @Test
    fun accountLoginReachesTheGame() {
        val game = loggedInGame("player1", "secret1")
        assertTrue(game.loginResult!!.contains("player1"))
        assertFalse(ShipperSp.isLoginOut())
        // the session token stays out of the SDK's log (the example game logs its own login result)
        val token = ShipperSp.getAccountList().single().tk!!
        assertTrue(ShadowLog.getLogs().none { it.tag != "GameActivity" && token in it.msg })
    }

    @Test
    fun aWrongPasswordIsRefused() {
        server.register("player2", "secret2")
        val game = startGame()
        val login = next(game, EnterActivity::class.java)
        // The agreement box is ticked, so only the password decides the outcome.
        login.view<CheckBox>(R.id.checkbox).isChecked = true
        login.type(R.id.ext_account, "player2")
        login.type(R.id.ext_pass, "wrong22")
        login.click(R.id.btn_login)
        // The toast marks that the refusal has arrived.
        idleUntil { ShadowToast.getLatestToast() != null }
        assertEquals(null, game.loginResult)
        assertTrue(ShipperSp.isLoginOut())
    }
}
