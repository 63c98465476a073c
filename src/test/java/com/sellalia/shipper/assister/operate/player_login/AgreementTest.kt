/*
 * Checks the agreement step of the login screen: declining it, and the privacy, service and
 * registration pages its links open. backAtTheQuickLogin sets up a saved account with the
 * first-launch flag set, so tapping login brings up the agreement before anything is sent. Each
 * test also reads the served page with page, so the URL it asserts is shown to serve the expected
 * text. webView searches a panel's view tree for an embedded WebView.
 */
package com.sellalia.shipper.assister.operate.player_login

import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import com.sellalia.shipper.assister.JobTest
import com.sellalia.shipper.assister.R
import com.sellalia.shipper.assister.funs.shipper_caver.ShipperApi
import com.sellalia.shipper.assister.operate.web.WebViewActivity
import com.sellalia.shipper.assister.shipper.Shipper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.net.URL

class AgreementTest : JobTest() {
    /** The page the stand-in serves at [url]. */
    private fun page(url: String): String = URL(url).readText()

    /**
     * Depth first, in child order: a direct WebView child wins; otherwise each nested ViewGroup is
     * searched before the next sibling. The result is null when the tree holds no WebView.
     */
    private fun ViewGroup.webView(): WebView? = (0 until childCount).map { getChildAt(it) }
        .firstNotNullOfOrNull { it as? WebView ?: (it as? ViewGroup)?.webView() }

    /** A saved account, so that the login asks for the agreement on first launch. */
    private fun backAtTheQuickLogin(): EnterActivity {
        val game = loggedInGame("dave", "pw-dave")
        // The order matters. The login stores the account, and onExitLogin logs out but keeps it
        // saved. loginAgain clears the 3 s repeat guard so the next onLogin is not ignored. The
        // flag is set before openLogin so that the new screen sees it.
        Shipper.userEvent().onExitLogin(game)
        loginAgain()
        Shipper.getConfigurator().firstLaunched(true)
        return openLogin().second
    }

    @Test
    fun declineShowsTheHintAndSendsNothing() {
        val login = backAtTheQuickLogin()
        // Counts the /kkidentifier requests made so far, so the later equality shows that
        // declining sent none.
        val asked = server.requests("/kkidentifier")
        login.click(R.id.btn_login)
        login.click(R.id.btn_nu_agree)
        assertEquals(View.VISIBLE, login.view<View>(R.id.mSecondLayout).visibility)
        assertEquals(View.GONE, login.view<View>(R.id.mFirstLayout).visibility)
        // Lets pending work run first, so a request sent late would still be counted.
        idleUntil()
        assertEquals(asked, server.requests("/kkidentifier"))
        // Declining leaves the first-launch flag set, so the agreement is asked again next time.
        assertTrue(Shipper.getConfigurator().isFirstLaunched())
    }

    @Test
    fun thePolicyAndServicePagesComeFromThePlatform() {
        val login = backAtTheQuickLogin()
        login.click(R.id.btn_login)
        val text = login.view<TextView>(R.id.tv_message_content)
        (text.text as Spanned).let { it.getSpans(0, it.length, ClickableSpan::class.java).first() }.onClick(text)
        val policy = shadowOf(login).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, policy.component!!.className)
        assertEquals(ShipperApi.policyIdeal(), policy.getStringExtra("url"))
        assertTrue(page(ShipperApi.policyIdeal()).contains("Privacy policy"))
        // The service page is reached from the other-login panel, which shows it in its own
        // WebView rather than starting an activity, so the check reads that WebView's last loaded
        // URL.
        login.click(R.id.rl_other_login)
        login.topPanel().tap(R.id.tv_server)
        assertEquals(ShipperApi.serviceIdeal(), shadowOf(login.topPanel().webView()).lastLoadedUrl)
        assertTrue(page(ShipperApi.serviceIdeal()).contains("Terms of service"))
    }

    @Test
    fun theGuestPanelOpensTheTermsAndTheRegistrationAgreement() {
        val (_, login) = openLogin()
        login.click(R.id.tv_other_login)
        val fast = login.topPanel()
        // Each tap starts an activity. nextStartedActivity pops it, so the second check sees only
        // the second start.
        fast.tap(R.id.btn_mobile_reg_clause)
        assertEquals(ShipperApi.serviceIdeal(), shadowOf(login).nextStartedActivity.getStringExtra("url"))
        fast.tap(R.id.btn_mobile_reg_policy)
        assertEquals(ShipperApi.registerProtocol(), shadowOf(login).nextStartedActivity.getStringExtra("url"))
        assertTrue(page(ShipperApi.registerProtocol()).contains("Registration agreement"))
    }
}
