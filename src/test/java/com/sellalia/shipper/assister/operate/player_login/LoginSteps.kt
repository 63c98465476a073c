/*
 * Shared steps for the login and payment tests, written as extensions of JobTest and Activity.
 * openLogin starts the game and returns the login screen it opened, topPanel finds the panel
 * stacked over that screen, and typeIn and tap drive views inside a panel. The SDK limits toasts
 * and repeated onLogin calls by wall clock. toastsAgain and loginAgain reset those private
 * timestamps by reflection, so a test must call them before a second toast or login it expects to
 * see.
 */
package com.sellalia.shipper.assister.operate.player_login

import android.app.Activity
import android.app.Application
import android.content.pm.PackageManager
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.example.game.GameActivity
import com.sellalia.shipper.assister.JobTest
import com.sellalia.shipper.assister.R
import com.sellalia.shipper.assister.funs.particle.ToastView
import com.sellalia.shipper.assister.operate.player_login.motive.PlayerLoginProxy
import com.sellalia.shipper.assister.shipper.Shipper
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

/** The game and the login screen it opened, the agreement box ticked when [agree]. */
fun JobTest.openLogin(agree: Boolean = true): Pair<GameActivity, EnterActivity> {
    val game = startGame()
    // the game's start has fetched the server config (PageListen) before the player looks
    idleUntil { Shipper.getConfigurator().gameBackground != null && Shipper.getConfigurator().gameApiUrl != null }
    // next takes the EnterActivity the game started. If findViewById finds no checkbox, the ?.
    // leaves the agreement state as it was.
    val login = next(game, EnterActivity::class.java)
    login.findViewById<CheckBox>(R.id.checkbox)?.isChecked = agree
    return game to login
}

/** The panel on top of the login screen: the last one stacked in its container. */
fun Activity.topPanel(): ViewGroup =
    findViewById<ViewGroup>(R.id.mRootContainer).let { it.getChildAt(it.childCount - 1) as ViewGroup }

/**
 * Replaces the field's whole text; if the panel has no view with that id, the call throws.
 */
fun ViewGroup.typeIn(id: Int, text: String) = findViewById<EditText>(id).setText(text)

/**
 * performClick returns false when the view has no click listener. A tap on a view that takes no
 * click therefore fails the test with the view's resource name instead of passing silently.
 */
fun ViewGroup.tap(id: Int) = check(findViewById<View>(id).performClick()) { "${resources.getResourceEntryName(id)} took no click" }

/** The text of the latest toast, plain or in the SDK's own view. */
fun lastToast(): String? =
    ShadowToast.getLatestToast()?.let { (it.view as? TextView)?.text?.toString() } ?: ShadowToast.getTextOfLatestToast()

/** ToastView shows one toast each 2 s of the wall clock: lets the next one show at once. */
fun toastsAgain() = ToastView::class.java.getDeclaredField("mTime").apply { isAccessible = true }.setLong(null, 0L)

/** PlayerLoginProxy ignores an onLogin 3 s of the wall clock after the last: lets the next one through. */
fun loginAgain() = PlayerLoginProxy::class.java.getDeclaredField("lastTime").apply { isAccessible = true }
    .setLong(PlayerLoginProxy.instance, 0L)

/**
 * Formats the resource with args the way the screens do, so assertions compare against the same
 * text.
 */
fun str(id: Int, vararg args: Any): String = RuntimeEnvironment.getApplication().getString(id, *args)

/** The host's meta-data mina_to_channel, as another build of the game would set it. */
fun channel(name: String) {
    // The change applies to screens opened after the call; ThirdPartyLoginTest sets the channel
    // back after each test.
    val app: Application = RuntimeEnvironment.getApplication()
    // the copies the package manager hands out share this bundle
    app.packageManager.getApplicationInfo(app.packageName, PackageManager.GET_META_DATA).metaData.putString("mina_to_channel", name)
}
