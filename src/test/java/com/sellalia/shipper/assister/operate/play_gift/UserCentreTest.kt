/*
 * Drives the user centre (PlayGiftActivity) through CentreTest's helpers: opening it logged in,
 * entering it with the game logged out, and ending the session by switching account or by an
 * expired session. Each test opens the centre, reads views by id, clicks them and runs the looper
 * with idleUntil before asserting, because pages and data change asynchronously. Tests that end
 * the session first install a PlayerLoginExitMotive on Shipper.userEvent(), so a counter sees how
 * often the host is told.
 */
package com.sellalia.shipper.assister.operate.play_gift

import android.view.ViewGroup
import android.view.View
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import com.sellalia.shipper.assister.R
import com.sellalia.shipper.assister.funs.assem.bottom_bar.BottomBar
import com.sellalia.shipper.assister.funs.models.ShipperSp
import com.sellalia.shipper.assister.operate.player_login.EnterActivity
import com.sellalia.shipper.assister.operate.player_login.motive.PlayerLoginExitMotive
import com.sellalia.shipper.assister.operate.player_login.motive.PlayerLoginProxy
import com.sellalia.shipper.assister.shipper.Shipper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Opening the user centre, its tabs and the profile page. */
class UserCentreTest : CentreTest() {

    private fun PlayGiftActivity.bar() = view<BottomBar>(R.id.mBottomBar)
    private fun PlayGiftActivity.pager() = view<ViewPager2>(R.id.mViewPager)
    /**
     * Reads a tab's unread dot. Each bar child is cast to a ViewGroup whose child at index 1 is
     * the dot, and only VISIBLE counts as shown, so INVISIBLE and GONE both read false.
     */
    private fun BottomBar.dot(i: Int) = (getChildAt(i) as ViewGroup).getChildAt(1).visibility == View.VISIBLE

    @Test
    fun theUserCentreOpensOnTheProfileWithTheServersTabs() {
        val centre = openCentre()
        val bar = centre.bar()
        // The bar has four tabs, and the centre opens on the last one, index 3, with the pager and
        // the bar agreeing.
        assertEquals(4, bar.childCount)
        assertEquals(3, centre.pager().currentItem)
        assertEquals(3, bar.currentItemPosition)
        // the menu read state: only the service tab (id 2) has something unread
        assertEquals(listOf(false, true, false, false), (0 until 4).map { bar.dot(it) })
        assertEquals(ShipperSp.getUserid(), centre.view<TextView>(R.id.mInfoUserAccount).text.toString())
        assertEquals("player1", centre.view<TextView>(R.id.mInfoUserName).text.toString())
        // The wage is two decimals, a tab character and then the currency, so any change to that
        // format fails here.
        assertEquals("0.00\tVND", centre.view<TextView>(R.id.mInfoWage).text.toString())
        // paging: a tab moves the pager, the pager moves the bar
        bar.getChildAt(0).performClick()
        assertEquals(0, centre.pager().currentItem)
        // Setting currentItem directly goes through the pager's page callback. The idle lets the
        // bar follow before its position is read.
        centre.pager().currentItem = 2
        idleUntil()
        assertEquals(2, bar.currentItemPosition)
    }

    @Test
    fun aLoggedOutPlayerGetsTheLoginOrOnlyTheService() {
        val game = startGame()
        next(game, EnterActivity::class.java)
        // Sets the private lastTime of the PlayerLoginProxy instance to 0 by reflection before the
        // next entry. Renaming that field makes getDeclaredField throw NoSuchFieldException.
        PlayerLoginProxy::class.java.getDeclaredField("lastTime").apply { isAccessible = true }.setLong(PlayerLoginProxy.instance, 0)
        // Logged out, entering the user centre leads to the login screen, while the service centre
        // still opens.
        Shipper.userEvent().enterUserCenter(game)
        next(game, EnterActivity::class.java)
        Shipper.userEvent().enterServiceCenter(game)
        val centre = next(game, PlayGiftActivity::class.java)
        idleUntil()
        // Entered this way, the centre hides its bottom bar and its pager holds a single page.
        assertEquals(View.GONE, centre.bar().visibility)
        assertEquals(1, centre.pager().adapter!!.itemCount)
    }

    @Test
    fun switchingAccountEndsTheSessionAndTellsTheHostOnce() {
        val centre = openCentre()
        var exits = 0
        // The counter has to be installed before the click so that the single host call is caught.
        Shipper.userEvent().userLoginExit = PlayerLoginExitMotive { exits++ }
        centre.click(R.id.mAccountSwitch)
        assertTrue(ShipperSp.isLoginOut())
        assertTrue(centre.isFinishing)
        assertEquals(1, exits)
    }

    @Test
    fun anExpiredSessionEndsItAndReturnsToLogin() {
        val centre = openCentre()
        var exits = 0
        Shipper.userEvent().userLoginExit = PlayerLoginExitMotive { exits++ }
        // The server expires this user's sessions, so the next request the centre sends is
        // refused.
        server.expireSessions(ShipperSp.getUserid())
        centre.profileRow(5) // the cache row: clears the cache and asks for the profile again
        // idleUntil with a condition returns whether the condition became true, so assertTrue
        // fails if the centre never finishes.
        assertTrue(idleUntil { centre.isFinishing })
        assertTrue(ShipperSp.isLoginOut())
        assertEquals(1, exits)
        // The last activity the centre started, as Robolectric's shadow recorded it, must be the
        // login screen.
        assertEquals(EnterActivity::class.java.name, shadowOf(centre).nextStartedActivity.component!!.className)
    }
}
