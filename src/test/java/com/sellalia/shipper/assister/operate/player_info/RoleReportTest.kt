/*
 * Checks role reporting. A logged-in player's role reaches the server with state 1, and the SDK's
 * role info then carries the same values under its own keys until logout blanks them. When no one
 * is logged in, the same report opens the login screen and sends nothing.
 */
package com.sellalia.shipper.assister.operate.player_info

import com.sellalia.shipper.assister.JobTest
import com.sellalia.shipper.assister.funs.models.ShipperSp
import com.sellalia.shipper.assister.operate.player_login.EnterActivity
import com.sellalia.shipper.assister.shipper.Shipper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class RoleReportTest : JobTest() {
    @Test
    fun theReportedRoleReachesThePlatformAndRidesOnLaterRequestsUntilLogout() {
        val game = loggedInGame()
        val uid = ShipperSp.getUserid()
        // The builder collects each field, and submitting sends the finished role from the game
        // activity.
        Shipper.onGameRole().onUpLoadRole().setName("Hero").setServer("7").setLevel("12").setGid("g42").setArea("Area 7")
            .createRole().submitting(game)
        assertTrue(idleUntil { server.role(uid).isNotEmpty() })
        assertEquals(mapOf("name" to "Hero", "server" to "7", "level" to "12", "gid" to "g42", "area" to "Area 7", "state" to "1"), server.role(uid))
        val carried = mapOf("role_info_server" to "Area 7", "role_info_server_id" to "7", "role_info_level" to "12",
            "role_info_rolename" to "Hero", "role_info_gid" to "g42")
        assertEquals(carried, Shipper.onGameRole().roleInfo())
        Shipper.userEvent().onExitLogin(game)
        // Logout keeps the keys but empties every value.
        assertEquals(carried.mapValues { "" }, Shipper.onGameRole().roleInfo())
    }

    @Test
    fun loggedOutTheReportOpensLoginInstead() {
        val game = startGame()
        // Takes the activity that the game start opened, so the later check sees only what the
        // report starts.
        shadowOf(game).nextStartedActivity
        val sent = server.requests("/kkpart")
        Thread.sleep(3000) // the login screen opens at most once in 3 s
        Shipper.onGameRole().onUpLoadRole().setName("Hero").setLevel("3").logIn().submitting(game)
        assertEquals(EnterActivity::class.java.name, shadowOf(game).nextStartedActivity.component?.className)
        idleUntil()
        // The count is read after idle, so a late send would still be caught.
        assertEquals(sent, server.requests("/kkpart"))
    }
}
