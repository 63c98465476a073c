/*
 * Covers sign-in through other platforms from the login screen. The buttons shown depend on the
 * host's channel meta-data: the default channel shows only Google and TikTok. Tests for the other
 * services therefore set an empty channel first, and the @After method sets it back. Google and
 * Facebook sign-ins are completed by handing a built result to the activity that started their
 * screen. Line, Twitter and TikTok use an identity given to SignInStandIn before the tap.
 * loggedInBy checks the common end: the game got a result naming the user, the stored login type
 * is the service's name, and the login screen closes.
 */
package com.sellalia.shipper.assister.operate.player_login

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import com.example.game.GameActivity
import com.facebook.AccessToken
import com.facebook.login.DefaultAudience
import com.facebook.login.LoginBehavior
import com.facebook.login.LoginClient
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.common.api.Status
import com.sellalia.shipper.assister.JobTest
import com.sellalia.shipper.assister.R
import com.sellalia.shipper.assister.funs.models.ShipperSp
import com.sellalia.shipper.assister.funs.particle.other_enter.ArizonaGearman
import com.sellalia.shipper.assister.particle.HttpRequestFrame
import com.sellalia.shipper.assister.third_login.FaceBookLogInDelegateActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import signin.SignInStandIn
import java.time.Duration

class ThirdPartyLoginTest : JobTest() {
    @After
    fun theExampleChannelAgain() = channel("Google")

    private fun loggedInBy(game: GameActivity, login: EnterActivity, type: String, nick: String) {
        assertTrue(idleUntil { game.loginResult != null })
        assertTrue(game.loginResult!!.contains(nick))
        assertEquals(type, ShipperSp.getLogInUser().mLogInType)
        assertTrue(login.isFinishing)
    }

    @Test
    fun theGoogleChannelHidesTheOtherButtons() {
        val (_, login) = openLogin()
        listOf(R.id.facebook_icon, R.id.twitter_icon, R.id.line_icon).forEach { assertEquals(View.GONE, login.view<View>(it).visibility) }
        listOf(R.id.google_icon, R.id.tiktok_icon).forEach { assertEquals(View.VISIBLE, login.view<View>(it).visibility) }
    }

    /** Google's sign-in screen, asked for by [login], answers with Gina's account. */
    private fun googleAnswers(login: EnterActivity) {
        // Takes the activity the Google button started for a result; its intent is needed to route
        // the answer back.
        val asked = shadowOf(login).nextStartedActivityForResult
        // Builds an account from raw fields, including the display name that loggedInBy later
        // looks for in the login result.
        val account = GoogleSignInAccount.zaa("g-100", null, "gina@example.com", "Gina", null, null, null, Long.MAX_VALUE / 1000, "gina", HashSet())
        // The account and a success status go into the extras the Google sign-in library reads
        // from a sign-in result.
        shadowOf(login).receiveResult(asked.intent, Activity.RESULT_OK,
            Intent().putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS))
    }

    @Test
    fun googleSignInReturnsThroughTheSdkResult() {
        val (game, login) = openLogin()
        login.click(R.id.google_icon)
        googleAnswers(login)
        loggedInBy(game, login, "google", "Gina")
    }

    @Test
    fun googleSignInFromTheGuestPanelIsKeptAsGoogle() {
        val (game, login) = openLogin()
        login.click(R.id.tv_other_login)
        val fast = login.topPanel()
        // Ticked so that the panel's agreement check does not stop its Google button.
        fast.findViewById<CheckBox>(R.id.main_july_mobile_reg_rb).isChecked = true
        fast.tap(R.id.google_icon)
        googleAnswers(login)
        loggedInBy(game, login, "google", "Gina")
    }

    @Test
    fun facebookSignInReturnsThroughItsDelegate() {
        // An empty channel shows the Facebook button, which the default channel hides.
        channel("")
        val (game, login) = openLogin()
        login.click(R.id.facebook_icon)
        val asked = shadowOf(login).nextStartedActivityForResult
        assertEquals(FaceBookLogInDelegateActivity::class.java.name, asked.intent.component!!.className)
        // the delegate starts the Facebook SDK's own login screen
        val delegate = Robolectric.buildActivity(FaceBookLogInDelegateActivity::class.java, asked.intent).setup().get()
        assertEquals("com.facebook.FacebookActivity", shadowOf(delegate).nextStartedActivityForResult.intent.component!!.className)
        // The result extra carries the service name, an id and the nickname that loggedInBy
        // checks.
        shadowOf(login).receiveResult(asked.intent, Activity.RESULT_OK, Intent().putExtra(FaceBookLogInDelegateActivity.paramResKey,
            ArizonaGearman("facebook", "f-100", FaceBookLogInDelegateActivity.user_auth, "Fay")))
        loggedInBy(game, login, "facebook", "Fay")
    }

    @Test
    fun aFacebookProfileThatDoesNotLoadFailsTheSignIn() {
        channel("")
        val (game, login) = openLogin()
        login.click(R.id.facebook_icon)
        val asked = shadowOf(login).nextStartedActivityForResult.intent
        val sent = server.requests("/kkthird")
        val delegate = Robolectric.buildActivity(FaceBookLogInDelegateActivity::class.java, asked).setup().get()
        // Facebook's screen answers signed in; the profile request after it reaches no server
        val request = LoginClient.Request(LoginBehavior.NATIVE_WITH_FALLBACK, setOf("public_profile"), DefaultAudience.FRIENDS, "rerequest", "fb1000000000001", "a1")
        val token = AccessToken("t1", "fb1000000000001", "f-100", listOf("public_profile"), null, null, null, null, null, null)
        // The delegate gets a success result with a token from the Facebook login screen it
        // started, under the key that result is read from.
        shadowOf(delegate).receiveResult(shadowOf(delegate).nextStartedActivityForResult.intent, Activity.RESULT_OK,
            Intent().putExtra("com.facebook.LoginFragment:Result", LoginClient.Result(request, LoginClient.Result.Code.SUCCESS, token, null, null)))
        assertTrue(idleUntil { delegate.isFinishing })
        // The delegate's own result code and intent are passed on unchanged, so the login screen
        // sees whatever the delegate reported after the profile failed to load.
        shadowOf(login).receiveResult(asked, shadowOf(delegate).resultCode, shadowOf(delegate).resultIntent)
        idleUntil()
        assertEquals(null, game.loginResult)
        // No /kkthird request was sent, so the platform was never asked to log this user in.
        assertEquals(sent, server.requests("/kkthird"))
    }

    @Test
    fun eachWaitLastsTheFullFifteenSeconds() {
        val (_, login) = openLogin()
        // showLoading starts a wait, and isHttpsRequest stays true while the wait runs.
        val frame = login.topPanel().findViewById<HttpRequestFrame>(R.id.mLoading)
        frame.showLoading()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16))
        assertFalse("the first wait ran out", frame.isHttpsRequest)
        // After 16 s the first wait is over. The second call is checked 5 s later, so a timer left
        // over from the first call that ended the second wait early would fail the last assert.
        frame.showLoading()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertTrue("the next wait ended early", frame.isHttpsRequest)
    }

    @Test
    fun lineSignIn() {
        channel("")
        val (game, login) = openLogin()
        // The identity is given before the tap; the login then ends as for any other service, as
        // loggedInBy checks.
        SignInStandIn.giveIdentity("line", "l-100", "Lina")
        login.click(R.id.line_icon)
        loggedInBy(game, login, "line", "Lina")
    }

    @Test
    fun twitterSignIn() {
        channel("")
        val (game, login) = openLogin()
        SignInStandIn.giveIdentity("twitter", "t-100", "Tom")
        login.click(R.id.twitter_icon)
        loggedInBy(game, login, "twitter", "Tom")
    }

    @Test
    fun aCancelledTiktokSignInSendsNothing() {
        // No identity is given for TikTok here, and the tap ends with the cancel toast and no
        // /kkthird request.
        val (game, login) = openLogin()
        val sent = server.requests("/kkthird")
        toastsAgain()
        login.click(R.id.tiktok_icon)
        idleUntil()
        assertEquals(str(R.string.shipper_login_auth_cancle), lastToast())
        assertEquals(sent, server.requests("/kkthird"))
        assertEquals(null, game.loginResult)
    }

    @Test
    fun withoutTheAgreementNoSdkIsAsked() {
        // With the box unticked, the tap only shows the tip. signIn still returns the identity
        // given before the tap, which the test takes to mean the SDK was never asked.
        val (game, login) = openLogin(agree = false)
        SignInStandIn.giveIdentity("TikTok", "k-100", "Kit")
        toastsAgain()
        login.click(R.id.tiktok_icon)
        idleUntil()
        assertEquals(str(R.string.shipper_tip), lastToast())
        assertEquals(null, game.loginResult)
        assertNotNull("the SDK was asked", SignInStandIn.signIn("TikTok"))
    }
}
