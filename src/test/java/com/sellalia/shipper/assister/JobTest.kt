/*
 * Base class for the Robolectric job tests. One PlatformServer serves each test class, and after
 * every test the SDK's static state is reset. Helpers start the example game, log in, follow the
 * activity the last screen started, and drive views by id as a player would. A test usually calls
 * startGame or loggedInGame, then next for each screen opened, and idleUntil so that main-looper
 * work and server replies can run. The landscape qualifiers give every test the same screen size.
 */
package com.sellalia.shipper.assister

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.example.game.GameActivity
import com.sellalia.shipper.assister.album.global.AlbumAppGlobals
import com.sellalia.shipper.assister.funs.models.ShipperSp
import com.sellalia.shipper.assister.funs.particle.ToastView
import com.sellalia.shipper.assister.operate.player_login.EnterActivity
import com.sellalia.shipper.assister.operate.player_login.motive.PlayerLoginProxy
import com.sellalia.shipper.assister.page_cycle.PageListen
import com.sellalia.shipper.assister.shipper.Shipper
import org.junit.After
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import platform.PlatformServer
import java.time.Duration

/**
 * Base of the jobs' tests: the platform stand-in on 127.0.0.1 (the port the example's BaseUrl names),
 * the example game under ShipperApp, and the player's ways of driving the screens.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w732dp-h412dp-land-xhdpi")
abstract class JobTest {
    companion object {
        lateinit var server: PlatformServer

        @JvmStatic
        @BeforeClass
        fun startServer() {
            server = PlatformServer()
            // the example's BaseUrl names one port: a test run beside another waits for it
            val end = System.currentTimeMillis() + 600_000
            while (true) {
                try {
                    server.start()
                    return
                } catch (e: java.net.BindException) {
                    // Past the deadline, the last BindException fails the whole class.
                    if (System.currentTimeMillis() > end) throw e
                    Thread.sleep(500)
                }
            }
        }

        @JvmStatic
        @AfterClass
        fun stopServer() = server.stop()
    }

    /**
     * The SDK lives in singletons, made once per process: the next test starts as a new process
     * would on a new install, logged out with no accounts kept, initialised anew on its own
     * application (activity hooks included), with a new login proxy and toasts (both debounced by
     * the wall clock).
     */
    @After
    fun newProcess() {
        ShipperSp.exitLogin()
        ShipperSp.setAccounts(emptyList())
        // Reflection clears the flags and instances, so the next test's startGame runs the SDK's
        // init again instead of reusing this test's objects.
        Shipper::class.java.getDeclaredField("isInit").apply { isAccessible = true }.setBoolean(null, false)
        PlayerLoginProxy::class.java.getDeclaredField("mInstance").apply { isAccessible = true }.set(null, null)
        AlbumAppGlobals::class.java.getDeclaredField("sApplication").apply { isAccessible = true }.set(null, null)
        // PageListen's flag is an instance field, so it is cleared on the object PageListen.get()
        // returns, not statically.
        PageListen::class.java.getDeclaredField("isInit").apply { isAccessible = true }.setBoolean(PageListen.get(), false)
        // With a zero time, the first toast of the next test is not held back by one shown in this
        // test.
        ToastView::class.java.getDeclaredField("mTime").apply { isAccessible = true }.setLong(null, 0)
    }

    /**
     * setup() takes the activity through create, start and resume, as a launch would.
     */
    fun startGame(): GameActivity = Robolectric.buildActivity(GameActivity::class.java).setup().get()

    /** The example game with [name] logged in through the SDK's account login, the login screen closed. */
    fun loggedInGame(name: String = "player1", pass: String = "secret1"): GameActivity {
        // The account exists on the server before the game starts, so the login request can
        // succeed.
        server.register(name, pass)
        val game = startGame()
        val login = next(game, EnterActivity::class.java)
        // The checkbox is ticked as a player would before logging in. The login button is clicked
        // only after the name and password are typed.
        login.view<CheckBox>(R.id.checkbox).isChecked = true
        login.type(R.id.ext_account, name)
        login.type(R.id.ext_pass, pass)
        login.click(R.id.btn_login)
        // Fails the test when the game's loginResult is still null after idleUntil's 10 seconds.
        check(idleUntil { game.loginResult != null }) { "$name was not logged in" }
        return game
    }

    /** Starts the activity [from] asked for last, as the system would. */
    fun <T : Activity> next(from: Activity, type: Class<T>): T {
        // The started intent is consumed, so a second next on the same activity needs a second
        // start.
        val intent = shadowOf(from).nextStartedActivity ?: error("nothing was started from $from")
        // Class names are compared, so an intent with no component fails this check.
        check(intent.component?.className == type.name) { "started ${intent.component}, not $type" }
        // The new activity is built from that same intent, so its extras reach it.
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** Runs the main looper, with its clock, until [done] or 10 s, while requests go to the stand-in. */
    fun idleUntil(done: () -> Boolean = { false }): Boolean {
        // The deadline is wall-clock time. Each step advances the looper's clock by 100 ms but
        // sleeps the real thread for only 10 ms, leaving time for the server's replies.
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(10)
        }
        // A final idle runs whatever the last step queued, so done() is read after pending
        // main-thread work.
        shadowOf(Looper.getMainLooper()).idle()
        // With the default condition the loop runs the full 10 s and returns false; callers use
        // this just to let things settle.
        return done()
    }

    /**
     * The error names the missing id, so a failing test points at the view it looked for.
     */
    fun <V : View> Activity.view(id: Int): V = findViewById<V>(id) ?: error("no view ${resources.getResourceEntryName(id)}")

    fun Activity.type(id: Int, text: String) = view<EditText>(id).setText(text)

    /**
     * performClick returns false for a view with no click listener, and that fails the test.
     */
    fun Activity.click(id: Int) = check(view<View>(id).performClick()) { "${resources.getResourceEntryName(id)} took no click" }

    /** Every view with [id] under this one, in order. */
    fun View.all(id: Int): List<View> =
        (if (this.id == id) listOf(this) else emptyList()) +
            ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).all(id) } } ?: emptyList())

    /** The first fragment of [type] in [fm] or, depth first, in its fragments' own managers. */
    fun <F : Fragment> find(fm: FragmentManager, type: Class<F>): F? =
        fm.fragments.firstNotNullOfOrNull { if (type.isInstance(it)) type.cast(it) else find(it.childFragmentManager, type) }

    /**
     * Text of the first clipboard item, or null when the clipboard holds no clip.
     */
    fun clipboard(c: Context) = (c.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip?.getItemAt(0)?.text?.toString()

    /** A finger drags up over this view, from 300 to 100 px. */
    fun View.dragUp() {
        // All three events share one down time, the current uptime, and x stays at 100 px.
        val t = SystemClock.uptimeMillis()
        // Down at y 300, move to 100, lift at 100: one 200 px upward drag, dispatched straight to
        // this view.
        listOf(MotionEvent.ACTION_DOWN to 300f, MotionEvent.ACTION_MOVE to 100f, MotionEvent.ACTION_UP to 100f).forEach { (action, y) ->
            dispatchTouchEvent(MotionEvent.obtain(t, t, action, 100f, y, 0))
        }
    }
}
