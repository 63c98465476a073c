package com.sellalia.shipper.assister.flyer

import android.os.Looper
import android.view.View
import android.widget.ImageView
import com.blankj.utilcode.util.SizeUtils
import com.sellalia.shipper.assister.JobTest
import com.sellalia.shipper.assister.R
import com.sellalia.shipper.assister.operate.play_gift.PlayGiftActivity
import com.sellalia.shipper.assister.operate.player_login.EnterActivity
import com.sellalia.shipper.assister.shipper.Shipper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

class FlyerTest : JobTest() {
    private fun drawableOf(icon: IconWindowFlyer) = shadowOf(icon.findViewById<ImageView>(R.id.img_f_iv).drawable).createdFromResId

    @Test
    fun afterLoginTheIconFloatsOverTheGameAndATapOpensTheUserCentre() {
        val game = loggedInGame()
        assertTrue(idleUntil { iconOver(game) != null })
        val icon = iconOver(game)!!
        assertEquals(R.drawable.btn_float_s_right_nor_vip_v, drawableOf(icon))
        icon.touch(10f)
        assertEquals(View.GONE, icon.readIcon().visibility)
        assertEquals(PlayGiftActivity::class.java.name, shadowOf(game).nextStartedActivity.component?.className)
    }

    @Test
    fun draggedTheIconSnapsToTheNearerSide() {
        val game = loggedInGame()
        idleUntil { iconOver(game) != null }
        val icon = iconOver(game)!!
        val width = maxOf(game.window.decorView.width, game.window.decorView.height)
        val start = WindowFlyerHelper.getInstance().mStartPoint
        icon.touch(10f, width * 0.4f + 10)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertEquals(0, start.x)
        icon.touch(10f, width * 0.6f + 10)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertEquals(width - SizeUtils.dp2px(50f), start.x)
        assertEquals(null, shadowOf(game).nextStartedActivity)
    }

    @Test
    fun aVipPlayersIconHasTheVipLook() {
        server.register("vip1", "secret1")
        server.setVip("vip1", 2, 0)
        val game = loggedInGame("vip1", "secret1")
        assertTrue(idleUntil { iconOver(game) != null })
        assertEquals(R.drawable.btn_float_s_right_nor_gift_vip_v, drawableOf(iconOver(game)!!))
    }

    @Test
    fun theLoginHintShowsOnceOnTheGamesNextResume() {
        server.tips = "Gifts are waiting in the user centre"
        try {
            val game = loggedInGame()
            ShadowToast.reset()
            game.pauseAndResume()
            assertEquals("Gifts are waiting in the user centre", toastText())
            ShadowToast.reset()
            game.pauseAndResume()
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
        assertEquals(4, centre.getIntExtra("mPageIndex", 0))
        Shipper.userEvent().onExitLogin(game)
        Thread.sleep(3000) // the login screen opens at most once in 3 s
        Shipper.floatClick(game, "")
        assertEquals(EnterActivity::class.java.name, shadowOf(game).nextStartedActivity.component?.className)
    }
}
