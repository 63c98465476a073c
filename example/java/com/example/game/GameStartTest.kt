/*
 * Drives the game start under Robolectric. A PlatformServer runs around each test, and the game
 * activity is built and set up. The test checks that the activity the game starts is the SDK's
 * EnterActivity, then builds that activity from the same intent. It idles the main looper until
 * the configurator holds gameApiUrl and gameBackground, then draws both windows into one PNG under
 * target/screenshots.
 */
package com.example.game

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import com.sellalia.shipper.assister.operate.player_login.EnterActivity
import com.sellalia.shipper.assister.shipper.Shipper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import platform.PlatformServer
import java.io.File
import java.io.FileOutputStream
import java.time.Duration

/**
 * The start: the platform stand-in on 127.0.0.1, the example game (ShipperApp runs Shipper.init),
 * and the game asking the SDK to log in, so the SDK's login screen opens over the game.
 * README: mvn -B test -Dtest=GameStartTest
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w732dp-h412dp-land-xhdpi")
class GameStartTest {
    /**
     * JUnit makes a fresh instance for each test, so each test gets its own server, started in
     * startServer and stopped in stopServer.
     */
    private val server = PlatformServer()

    @Before
    fun startServer() {
        server.start()
        println("start: platform stand-in on ${server.baseUrl()}")
    }

    @After
    fun stopServer() = server.stop()

    @Test
    fun gameOpensTheLoginScreen() {
        // setup() runs create, start and resume, so the login request in onCreate has already been
        // made when it returns.
        val game = Robolectric.buildActivity(GameActivity::class.java).setup().get()
        println("start: ShipperApp ran Shipper.init; the game activity is open and asked for login")
        // Robolectric records started activities instead of launching them, so this is the intent
        // the SDK sent.
        val intent = shadowOf(game).nextStartedActivity
        assertNotNull("the SDK opens its login screen", intent)
        assertEquals(EnterActivity::class.java.name, intent.component?.className)
        val login = Robolectric.buildActivity(EnterActivity::class.java, intent).setup().get()
        // The configurator fields are set only after the SDK's requests have reached the server,
        // so the looper is driven until both fields are non-null.
        idleUntil { Shipper.getConfigurator().gameApiUrl != null && Shipper.getConfigurator().gameBackground != null }
        assertNotNull("the server config reaches ShipperCaver", Shipper.getConfigurator().gameApiUrl)
        val root = login.window.decorView
        endFadeIns(root) // a drawing to a bitmap doesn't move the panels' fade-in on
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        // The game window is drawn first and the login window over it, into a bitmap sized to the
        // login window.
        Canvas(bitmap).also { game.window.decorView.draw(it) }.also { root.draw(it) }
        val png = File("target/screenshots/login.png").apply { parentFile?.mkdirs() }
        FileOutputStream(png).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("start: the login screen (EnterActivity) shows; screenshot ${png.absolutePath}")
    }

    private fun endFadeIns(view: View) {
        view.clearAnimation()
        if (view is ViewGroup) for (i in 0 until view.childCount) endFadeIns(view.getChildAt(i))
    }

    /** Runs the main looper until [done], while the SDK's requests go to the stand-in. */
    private fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            // idleFor advances the looper's clock by 100 ms, and the real sleep gives other
            // threads time to answer. The wait ends after about 10 s of wall time even if done()
            // stays false.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
        // Whether done() held or the deadline passed, one more second of looper time runs work
        // that is already posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }
}
