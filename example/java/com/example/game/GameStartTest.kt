package com.example.game

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import com.sellalia.shipper.assister.operate.player_login.EnterActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import platform.PlatformServer
import java.io.File
import java.io.FileOutputStream

/**
 * The start: the platform stand-in on 127.0.0.1, the example game (ShipperApp runs Shipper.init),
 * and the game asking the SDK to log in, so the SDK's login screen opens over the game.
 * README: mvn -B test -Dtest=GameStartTest
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class GameStartTest {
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
        val game = Robolectric.buildActivity(GameActivity::class.java).setup().get()
        println("start: ShipperApp ran Shipper.init; the game activity is open and asked for login")
        val intent = shadowOf(game).nextStartedActivity
        assertNotNull("the SDK opens its login screen", intent)
        assertEquals(EnterActivity::class.java.name, intent.component?.className)
        val login = Robolectric.buildActivity(EnterActivity::class.java, intent).setup().get()
        idleUntil { server.requests("/kkconfiguration") > 0 }
        val root = login.window.decorView
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val png = File("target/screenshots/login.png").apply { parentFile?.mkdirs() }
        FileOutputStream(png).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("start: the login screen (EnterActivity) shows; screenshot ${png.absolutePath}")
    }

    /** Runs the main looper until [done], while the SDK's requests go to the stand-in. */
    private fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }
}
