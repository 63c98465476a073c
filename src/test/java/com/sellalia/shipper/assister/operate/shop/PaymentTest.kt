/*
 * Tests the payment flow a game starts through Shipper.onPaying: the channel list and order line,
 * a refused incomplete order, the logged-out case, web payments, going back, load errors, the
 * server's refusal, browser payments, and app links and downloads inside the pay page. payScreen
 * starts a logged-in game's payment and waits for the channels to load. payOnTheWeb taps pay and
 * builds the pay page activity from the intent it started. returnTo hands that page's result back
 * to the pay screen, which then tells the Told listener and shows a toast. landing and request let
 * a test drive the page's WebViewClient as if the WebView had loaded a URL.
 */
package com.sellalia.shipper.assister.operate.shop

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.ListView
import android.widget.TextView
import com.sellalia.shipper.assister.JobTest
import com.sellalia.shipper.assister.R
import com.sellalia.shipper.assister.operate.player_login.EnterActivity
import com.sellalia.shipper.assister.operate.shop.motive.MarketTopic
import com.sellalia.shipper.assister.operate.shop.motive.MarketVirginiaBuilder
import com.sellalia.shipper.assister.operate.shop.ui.PayWebViewActivityPanel
import com.sellalia.shipper.assister.operate.shop.ui.widgets.PayWebView
import com.sellalia.shipper.assister.shipper.Shipper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.net.HttpURLConnection
import java.net.URI
import java.net.URL

/** The host's pay listener: what the game was told. */
class Told : MarketTopic {
    /**
     * Every callback the payment flow made, in order; an empty list means the game was not told
     * anything.
     */
    val said = ArrayList<String>()
    override fun success() { said.add("success") }
    override fun error() { said.add("error") }
}

/** The order a game would start, every field given. */
fun MarketVirginiaBuilder.anOrder(): MarketVirginiaBuilder = payId("101").order("G-1").money("50000").level("12")
    .roleName("Hero").roleId("r1").server("s1").info("Gold pack")

/** The pay screen of a logged-in game, its channels loaded. */
fun JobTest.payScreen(told: Told, build: MarketVirginiaBuilder.() -> MarketVirginiaBuilder = { anOrder() }): TransactActivity {
    // The default build lambda is anOrder; a test passes its own lambda to change the order, for
    // example to add onlyQueryHistory.
    val game = loggedInGame()
    // startPaying returns an empty string when it accepts the order; a non-empty string names a
    // missing field, as aMissingFieldIsNamedAndNothingOpens shows.
    assertEquals("", Shipper.onPaying().onPlayingParam(told).build().startPaying(game))
    val pay = next(game, TransactActivity::class.java)
    // every start (the login's, this one) is also kept, last first, in the started-for-result list (the test's, not the activity's)
    shadowOf(game).clearNextStartedActivities()
    // The channel list loads after the screen opens, so the wait is for at least one row; if none
    // arrive, check fails the test with its message.
    check(idleUntil { (pay.findViewById<ListView>(R.id.mListView)?.count ?: 0) > 0 }) { "no pay channels" }
    return pay
}

/** Picks the channel named [name] in the pay screen's list, as a tap on its row. */
fun TransactActivity.choose(name: String) {
    val list = findViewById<ListView>(R.id.mListView)
    // The row title must match exactly; first throws when no row carries that name. The row
    // position is also passed as the item id.
    val at = (0 until list.count).first {
        list.adapter.getView(it, null, list).findViewById<TextView>(R.id.title).text.toString() == name
    }
    list.performItemClick(null, at, at.toLong())
}

/** The text of the latest toast, the SDK's own toasts (a view of their own) included. */
fun toastText(): String? = ShadowToast.getLatestToast()?.let { (it.view as? TextView)?.text?.toString() ?: ShadowToast.getTextOfLatestToast() }

/** The SDK shows at most one info toast in two seconds: the player waited that long. */
fun waited() = com.sellalia.shipper.assister.funs.particle.ToastView::class.java.getDeclaredField("mTime")
    .apply { isAccessible = true }.setLong(null, 0L)

/** Where the stand-in's page at [url] leads (its redirect), as the WebView would follow it. */
fun landing(url: String): String {
    // Spaces become %20, and toASCIIString percent-encodes any non-ASCII characters before the
    // request is made.
    val c = URL(URI(url.replace(" ", "%20")).toASCIIString()).openConnection() as HttpURLConnection
    // Redirects are not followed, so the Location header of the first answer can be read.
    c.instanceFollowRedirects = false
    val to = c.getHeaderField("Location")
    c.disconnect()
    // With no redirect the URL itself comes back. A relative Location is resolved against the URL
    // without its query: from /a/conv?x=1, a Location of kkpayPage.html?order=7 gives
    // /a/kkpayPage.html?order=7.
    return if (to == null) url else URL(URL(url.substringBefore('?')), to).toString()
}

/** What a main-frame request for [url] looks like to a WebViewClient. */
fun request(url: String) = object : WebResourceRequest {
    override fun getUrl() = Uri.parse(url)
    override fun isForMainFrame() = true
    override fun isRedirect() = false
    override fun hasGesture() = false
    override fun getMethod() = "GET"
    override fun getRequestHeaders() = emptyMap<String, String>()
}

/** Hands the activity [to]'s result back to the pay screen, as the system would. */
fun JobTest.returnTo(pay: TransactActivity, to: Activity) {
    // Pops the pay screen's latest start for a result. receiveResult matches that intent to its
    // request code, so the result reaches the pay screen's onActivityResult.
    val started = shadowOf(pay).nextStartedActivityForResult
    // The result code and intent are whatever the finished activity set, so the pay screen sees
    // exactly what the page reported.
    shadowOf(pay).receiveResult(started.intent, shadowOf(to).resultCode, shadowOf(to).resultIntent)
    // Idling lets the pay screen handle the result (listener call, toast, finish) before the
    // asserts run.
    idleUntil()
}

class PaymentTest : JobTest() {
    /**
     * The pay page's WebView is taken as the first child of web_container.
     */
    private fun pageOf(web: Activity): WebView =
        (web.findViewById<ViewGroup>(R.id.web_container)).getChildAt(0) as WebView

    /** Pays with the chosen channel; returns the pay page the order opened. */
    private fun payOnTheWeb(pay: TransactActivity): PayWebViewActivityPanel {
        pay.click(R.id.pay_btn)
        // The test peeks rather than pops, so the started intent stays in the list for returnTo to
        // pop later. The page activity is built from that intent, as the system would start it.
        check(idleUntil { shadowOf(pay).peekNextStartedActivityForResult() != null }) { "no pay page" }
        return Robolectric.buildActivity(PayWebViewActivityPanel::class.java,
            shadowOf(pay).peekNextStartedActivityForResult().intent).setup().get()
    }

    @Test
    fun theGameStartsAPaymentAndSeesItsChannelsAndOrder() {
        val pay = payScreen(Told())
        val list = pay.view<ListView>(R.id.mListView)
        // Only the first two rows are compared here; other tests choose channels beyond them.
        assertEquals(listOf("Bank card", "E-wallet"), (0 until 2).map {
            list.adapter.getView(it, null, list).findViewById<TextView>(R.id.title).text.toString()
        })
        // The first channel starts out selected.
        assertTrue(list.adapter.getView(0, null, list).findViewById<android.view.View>(R.id.cb_pay_check).isSelected)
        // The order line is the info, a tab and the money with the ₫ sign: anOrder's Gold pack and
        // 50000 give this text.
        assertEquals("Gold pack\t₫50000", pay.view<TextView>(R.id.pay_order_tv).text.toString())
    }

    @Test
    fun aMissingFieldIsNamedAndNothingOpens() {
        val game = loggedInGame()
        // Clears the login's start, so the later null shows that the refused order started
        // nothing.
        shadowOf(game).clearNextStartedActivities()
        // payId is empty and server is never set; the returned text names only the server.
        assertEquals("what is the Server",
            Shipper.onPaying().onPlayingParam(Told()).payId("").order("G-1").money("1").level("1")
                .roleName("Hero").roleId("r1").info("Gold").startPaying(game))
        assertEquals("The order information is incomplete", toastText())
        assertNull(shadowOf(game).nextStartedActivity)
    }

    @Test
    fun loggedOutThePlayerLogsInFirst() {
        val game = startGame()
        // next takes the login screen off the started list, so the null below concerns only what
        // startPaying opened.
        next(game, EnterActivity::class.java)
        // the login screen stays the player's way; no pay screen opens
        assertEquals("", Shipper.onPaying().onPlayingParam(Told()).anOrder().startPaying(game))
        assertNull(shadowOf(game).nextStartedActivity)
    }

    @Test
    fun aWebPaymentIsPaidOnlyWhenTheOrderWasMarkedPaid() {
        val told = Told()
        val pay = payScreen(told)
        val web = payOnTheWeb(pay)
        val page = pageOf(web)
        val order = server.lastOrderId()!!
        // The pay page URL carries the order id the server issued last.
        val url = "${server.baseUrl()}/kkpayPage.html?order=$order"
        assertEquals(url, web.intent.getStringExtra("mUrl"))

        // unpaid, the page stays where it is
        shadowOf(page).webViewClient.onPageFinished(page, landing(url))
        assertFalse(web.isFinishing)

        server.markPaid(order)
        // markPaid changes only the server's record; the page then finishes on the next
        // onPageFinished for the same URL.
        shadowOf(page).webViewClient.onPageFinished(page, landing(url))
        assertTrue(web.isFinishing)
        // Lets the success toast show even though earlier toasts in the flow fall within the
        // limit.
        waited()
        returnTo(pay, web)
        assertEquals(listOf("success"), told.said)
        assertEquals("Payment successful", toastText())
        assertTrue(pay.isFinishing)
    }

    @Test
    fun goingBackFromThePayPageEndsThePaymentUntold() {
        val told = Told()
        val pay = payScreen(told)
        val web = payOnTheWeb(pay)
        // Going back finishes the page, and the pay screen then closes without calling the
        // listener.
        web.click(R.id.img_web_view_back)
        assertTrue(web.isFinishing)
        returnTo(pay, web)
        assertEquals(emptyList<String>(), told.said)
        assertTrue(pay.isFinishing)
    }

    @Test
    fun aPayPageThatCannotLoadIsAFailure() {
        val told = Told()
        val pay = payScreen(told)
        val web = payOnTheWeb(pay)
        val page = pageOf(web)
        // A connection error on the main-frame load of the page's current URL is reported to the
        // listener as an error, together with the failure toast.
        shadowOf(page).webViewClient.onReceivedError(page, request(page.url), object : android.webkit.WebResourceError() {
            override fun getErrorCode() = android.webkit.WebViewClient.ERROR_CONNECT
            override fun getDescription() = "net::ERR_CONNECTION_REFUSED"
        })
        waited()
        returnTo(pay, web)
        assertEquals(listOf("error"), told.said)
        assertEquals("Payment failed", toastText())
    }

    @Test
    fun theServersRefusalReachesThePlayer() {
        // With onlyQueryHistory set, the pay tap is refused by the server with its message, and no
        // screen opens.
        val pay = payScreen(Told()) { anOrder().onlyQueryHistory(true) }
        waited()
        pay.click(R.id.pay_btn)
        assertTrue(idleUntil { toastText() == "No unpaid order" })
        assertNull(shadowOf(pay).nextStartedActivity)
    }

    @Test
    fun aBrowserPaymentOpensTheBrowserOrSaysTheLinkFails() {
        val pay = payScreen(Told())
        // No browser is registered yet, so the VIEW link has nothing to take it and the
        // invalid-link toast is shown.
        pay.choose("Online banking")
        waited()
        pay.click(R.id.pay_btn)
        assertTrue(idleUntil { toastText() == "Invalid link, please try again later" })

        // Registering an activity with an http VIEW filter gives the link a taker; the second tap
        // then starts it with the pay page URL as its data.
        shadowOf(pay.packageManager).addActivityIfNotPresent(ComponentName("com.example.browser", "Browser"))
        shadowOf(pay.packageManager).addIntentFilterForActivity(ComponentName("com.example.browser", "Browser"),
            IntentFilter(Intent.ACTION_VIEW).apply { addDataScheme("http"); addCategory(Intent.CATEGORY_DEFAULT) })
        pay.click(R.id.pay_btn)
        assertTrue(idleUntil { shadowOf(pay).peekNextStartedActivity() != null })
        val out = shadowOf(pay).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, out.action)
        assertEquals("${server.baseUrl()}/kkpayPage.html?order=${server.lastOrderId()}", out.dataString)
    }

    /** The pay page of a [type] order, opened straight. */
    private fun payPage(type: String): Pair<PayWebViewActivityPanel, PayWebView> {
        // The page is opened with a given type and a fixed order URL; the type decides how links
        // in the page are handled, as the wallet case below shows.
        val web = Robolectric.buildActivity(PayWebViewActivityPanel::class.java, PayWebViewActivityPanel.createIntent(
            RuntimeEnvironment.getApplication(), mPayType = type, mUrl = "${server.baseUrl()}/kkpayPage.html?order=1")).setup().get()
        return web to pageOf(web) as PayWebView
    }

    @Test
    fun anotherAppsLinkGoesToThatAppAndWhatNoAppTakesIsSaid() {
        val (web, page) = payPage("card")
        // A link in another app's scheme is started as a VIEW intent with the link as its data.
        shadowOf(page).webViewClient.shouldOverrideUrlLoading(page, request("examplebank://pay?order=1"))
        assertEquals("examplebank://pay?order=1", shadowOf(web).nextStartedActivity.dataString)
        // a file or a wallet link no installed app takes, or a data link cut short: the page stays
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        waited()
        page.onDownloadStart("${server.baseUrl()}/receipt.xyz", "", "", "application/x-unknown", 0)
        assertEquals(web.getString(R.string.shipper_not_support_down), toastText())
        // The cut-short data link has no assertion of its own; the page only has to survive it,
        // which the last assert checks.
        page.onDownloadStart("data:image/png;base64,iVBORw0KG", "", "", "image/png", 0)
        // A wallet-type page opened separately; no installed app takes its wallet link, so the
        // not-client toast is shown.
        val (wallet, walletPage) = payPage("card_alipay")
        waited()
        shadowOf(walletPage).webViewClient.shouldOverrideUrlLoading(walletPage, request("alipayhk://platformapi/startapp"))
        assertEquals(web.getString(R.string.shipper_str_not_client), toastText())
        assertFalse(web.isFinishing || wallet.isFinishing)
    }

    @Test
    fun theConversionPageTakesTheOrderAndIsPaidWhenMarked() {
        val told = Told()
        val pay = payScreen(told)
        pay.choose("Game points")
        val web = payOnTheWeb(pay)
        val page = pageOf(web)
        // The conversion page's load is followed to its redirect, which must be the pay page for
        // the new order.
        val paying = landing(shadowOf(page).lastLoadedUrl)
        val order = server.lastOrderId()!!
        assertEquals("${server.baseUrl()}/kkpayPage.html?order=$order", paying)
        server.markPaid(order)
        // As in the direct web payment, marking the order paid and finishing the pay page's load
        // ends in success.
        shadowOf(page).webViewClient.onPageFinished(page, landing(paying))
        returnTo(pay, web)
        assertEquals(listOf("success"), told.said)
    }
}
