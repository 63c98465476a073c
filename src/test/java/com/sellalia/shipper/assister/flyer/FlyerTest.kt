/*
 * Checks the floating icon shown over the example game after login: when it appears, how taps and
 * drags act on it, how it looks for a VIP player, and what the login hint and float clicks do. The
 * icon's layers are kept by the WindowFlyerHelper and WindowBabysitters singletons, which last
 * from one test to the next. A test that builds its own icon therefore clears what an earlier test
 * left and closes its own icon afterwards. Drags are followed by idling the main looper, so the
 * snap has settled before positions are read.
 */
package com.sellalia.shipper.assister.flyer

import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import com.blankj.utilcode.util.SizeUtils
import com.example.game.GameActivity
import com.sellalia.shipper.assister.JobTest
import com.sellalia.shipper.assister.R
import com.sellalia.shipper.assister.flyer.hand.WindowBabysitters
import com.sellalia.shipper.assister.operate.play_gift.PlayGiftActivity
import com.sellalia.shipper.assister.operate.player_login.EnterActivity
import com.sellalia.shipper.assister.shipper.Shipper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

class FlyerTest : JobTest() {
    /**
     * This is the resource id the icon's image was created from, which tells the VIP look from the
     * plain one.
     */
    private fun drawableOf(icon: IconWindowFlyer) = shadowOf(icon.findViewById<ImageView>(R.id.img_f_iv).drawable).createdFromResId

    @Test
    fun afterLoginTheIconFloatsOverTheGameAndATapOpensTheUserCentre() {
        val game = loggedInGame()
        assertTrue(idleUntil { iconOver(game) != null })
        val icon = iconOver(game)!!
        assertEquals(R.drawable.btn_float_s_right_nor_vip_v, drawableOf(icon))
        // A touch with no move is a tap: the icon hides and the user centre opens.
        icon.touch(10f)
        assertEquals(View.GONE, icon.readIcon().visibility)
        assertEquals(PlayGiftActivity::class.java.name, shadowOf(game).nextStartedActivity.component?.className)
    }

    @Test
    fun draggedTheIconSnapsToTheNearerSide() {
        val game = loggedInGame()
        idleUntil { iconOver(game) != null }
        val icon = iconOver(game)!!
        // The longer side of the window is taken as the width whatever the orientation.
        val width = maxOf(game.window.decorView.width, game.window.decorView.height)
        // The same point object is read after each drag, so start.x shows where the helper last
        // put the icon.
        val start = WindowFlyerHelper.getInstance().mStartPoint
        // Released at 40% of the width, the icon snaps to the left edge, at 0.
        icon.touch(10f, width * 0.4f + 10)
        // The snap runs on the main looper, and half a second of idle lets it finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertEquals(0, start.x)
        icon.touch(10f, width * 0.6f + 10)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        // Released at 60%, it snaps right, with its left edge 50 dp in from the width.
        assertEquals(width - SizeUtils.dp2px(50f), start.x)
        icon.touch(10f, width * 0.4f + 10, steps = 100) // each step below the touch slop
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertEquals(0, start.x)
        // None of the drags counted as a tap, so no activity was started.
        assertEquals(null, shadowOf(game).nextStartedActivity)
    }

    @Test
    fun theIconShowsOnceTheGamesWindowIsThere() {
        val game = Robolectric.buildActivity(GameActivity::class.java).create()
        val dp50 = SizeUtils.dp2px(50f)
        val icon = IconWindowFlyer(game.get())
        WindowBabysitters.getInstance().onDestroy(null) // the icon an earlier test left goes,
        WindowFlyerHelper.getInstance().closeFloatView(icon) // and any layer it left
        // Before the game's window exists, the helper cannot add a layer, so createFloatView
        // returns false.
        assertFalse(WindowFlyerHelper.getInstance().createFloatView(icon, FrameLayout.LayoutParams(dp50, dp50)))
        game.start().resume().visible()
        // After the game is resumed and visible, the icon shows over it with no further call.
        assertTrue(idleUntil { iconOver(game.get()) != null })
        WindowFlyerHelper.getInstance().closeFloatView(icon) // the next test's icon gets a layer of its own
    }

    @Test
    fun aNoticeBesideTheIconTakesATapAfterADragAndANewIconReplacesTheOld() {
        val game = loggedInGame()
        idleUntil { iconOver(game) != null }
        val icon = iconOver(game)!!
        val layer = icon.parent as ViewGroup
        var closed = false
        // The close callback sets closed, which the test waits on below.
        val notice = NoticeWindowFlyer(game).apply { setContent("Gifts are waiting in the user centre"); onCloseView { closed = true } }
        WindowFlyerHelper.getInstance().createFloatView(notice, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        icon.touch(10f, 300f)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        // The button is located only after the drag, so the tap goes where the button now is.
        val at = IntArray(2).also { notice.findViewById<View>(R.id.m_notice_btn).getLocationInWindow(it) }
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach {
            // The tap lands 5 px inside the button's top-left corner, in window coordinates, and
            // is sent through the layer that holds both views.
            layer.dispatchTouchEvent(MotionEvent.obtain(0, 0, it, at[0] + 5f, at[1] + 5f, 0))
        }
        assertTrue(idleUntil { closed })
        val dp50 = SizeUtils.dp2px(50f)
        // A new icon on the same layer replaces the old one, so the layer ends with the notice and
        // one icon, in that order.
        WindowFlyerHelper.getInstance().createFloatView(IconWindowFlyer(game), FrameLayout.LayoutParams(dp50, dp50))
        assertEquals(listOf(NoticeWindowFlyer::class.java, IconWindowFlyer::class.java), (0 until layer.childCount).map { layer.getChildAt(it).javaClass })
    }

    @Test
    fun aVipPlayersIconHasTheVipLook() {
        server.register("vip1", "secret1")
        // The player is made VIP on the test server before login, so the icon's look comes from
        // that login.
        server.setVip("vip1", 2, 0)
        val game = loggedInGame("vip1", "secret1")
        assertTrue(idleUntil { iconOver(game) != null })
        assertEquals(R.drawable.btn_float_s_right_nor_gift_vip_v, drawableOf(iconOver(game)!!))
    }

    @Test
    fun theLoginHintShowsOnceOnTheGamesNextResume() {
        // The hint comes from the server's tips. It is cleared in finally, so a failing check
        // cannot leave it set.
        server.tips = "Gifts are waiting in the user centre"
        try {
            val game = loggedInGame()
            // Toasts from the login itself are cleared, so only what the resume shows is seen.
            ShadowToast.reset()
            game.pauseAndResume()
            assertEquals("Gifts are waiting in the user centre", toastText())
            ShadowToast.reset()
            game.pauseAndResume()
            // The second resume shows no toast, because the hint shows once.
            assertNull(ShadowToast.getLatestToast())
        } finally {
            server.tips = ""
        }
    }

    @Test
    fun floatClickOpensTheUserCentreOrLoginWhenLoggedOut() {
        val game = loggedInGame()
        Shipper.floatClick(game, "")
        val centre = shadowOf(game).nextStartedActivity
        assertEquals(PlayGiftActivity::class.java.name, centre.component?.className)
        // The user centre opens at page index 4. The extra is read with 0 as the default if it is
        // missing.
        assertEquals(4, centre.getIntExtra("mPageIndex", 0))
        // After logout, the same float click opens login instead.
        Shipper.userEvent().onExitLogin(game)
        Thread.sleep(3000) // the login screen opens at most once in 3 s
        Shipper.floatClick(game, "")
        assertEquals(EnterActivity::class.java.name, shadowOf(game).nextStartedActivity.component?.className)
    }
}
