/*
 * Checks the hooks run over the game screen's lifecycle. The game is locked to sensor landscape,
 * and the floating icon shows while the game is resumed. No icon appears over PlayGiftActivity,
 * and a kept session is refreshed once per launch. The icon shows up only after the looper runs,
 * so each check waits with idleUntil instead of asserting at once.
 */
package com.sellalia.shipper.assister.page_cycle

import android.content.pm.ActivityInfo
import androidx.test.platform.app.InstrumentationRegistry
import com.sellalia.shipper.assister.JobTest
import com.sellalia.shipper.assister.flyer.iconOver
import com.sellalia.shipper.assister.flyer.pause
import com.sellalia.shipper.assister.flyer.pauseAndResume
import com.sellalia.shipper.assister.operate.play_gift.PlayGiftActivity
import com.sellalia.shipper.assister.shipper.Shipper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class PageHooksTest : JobTest() {
    @Test
    fun theGameIsHeldLandscapeAndItsIconClosesOnPauseAndReturnsOnResume() {
        val game = loggedInGame()
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, game.requestedOrientation)
        assertTrue(idleUntil { iconOver(game) != null })
        game.pause()
        assertNull(iconOver(game))
        // Resuming through the instrumentation runs the same lifecycle callbacks a real resume
        // does, so the icon must come back without a new activity.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(game)
        assertTrue(idleUntil { iconOver(game) != null })
    }

    @Test
    fun noIconOverTheSdksOwnScreens() {
        val game = loggedInGame()
        idleUntil { iconOver(game) != null }
        // The icon tap leads to PlayGiftActivity; the game is paused first, as it would be when
        // the new screen covers it.
        Shipper.floatClick(game, "")
        game.pause()
        val centre = next(game, PlayGiftActivity::class.java)
        // The wait must run out with no icon over either screen, so idleUntil returning false is
        // the pass.
        assertFalse(idleUntil { iconOver(centre) != null || iconOver(game) != null })
    }

    @Test
    fun aStoredSessionIsRefreshedOnResumeOnceALaunch() {
        val game = loggedInGame()
        val before = server.requests("/kkidentifier")
        Shipper.getConfigurator().withReFreshTokenOver(false) // as on a new launch with the session kept
        game.pauseAndResume()
        // The first resume after the flag is cleared sends one /kkidentifier request and sets the
        // flag again.
        assertTrue(idleUntil { Shipper.getConfigurator().isReFreshTokenOver() })
        // This second resume finds the flag already set, so the count below rises by exactly one.
        game.pauseAndResume()
        idleUntil()
        assertEquals(before + 1, server.requests("/kkidentifier"))
    }
}
