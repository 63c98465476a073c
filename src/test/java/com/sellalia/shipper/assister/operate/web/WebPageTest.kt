/*
 * Drives the web page screen under Robolectric, opening it the way a user does, from the tip on
 * the pay screen. The first test checks the title, the loaded URL, the JavaScript bridge and the
 * back button. The second feeds link requests straight to the page's WebViewClient through go, to
 * see where each one lands. No real navigation or network load happens; the tests assert on what
 * the shadows record: the last loaded URL, started intents and the result code.
 */
package com.sellalia.shipper.assister.operate.web

import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.WebResourceRequest
import android.widget.TextView
import com.sellalia.shipper.assister.JobTest
import com.sellalia.shipper.assister.R
import com.sellalia.shipper.assister.operate.shop.Told
import com.sellalia.shipper.assister.operate.shop.payScreen
import com.sellalia.shipper.assister.operate.web.widget.KKWebView
import com.sellalia.shipper.assister.operate.web.widget.WebViewJsTalking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class WebPageTest : JobTest() {
    /** The terms page, as the pay screen's tip opens it. */
    private fun termsPage(): WebViewActivity {
        val pay = payScreen(Told())
        // The tip click is what starts the page, so the title and URL checked below come from the
        // pay screen's own tip handling.
        pay.click(R.id.july_pay_tip)
        return next(pay, WebViewActivity::class.java)
    }

    private fun go(page: KKWebView, url: String) =
        shadowOf(page).webViewClient.shouldOverrideUrlLoading(page, object : WebResourceRequest {
            override fun getUrl() = Uri.parse(url)
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = true
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        })

    @Test
    fun theTermsOpenWithTheirTitleAndPageAndCloseOnBack() {
        val web = termsPage()
        assertEquals("Terms of Service", web.view<TextView>(R.id.tv_web_view_title).text.toString())
        assertEquals(View.GONE, web.view<View>(R.id.tv_web_view_sw).visibility)
        val page = web.view<KKWebView>(R.id.web_view_frame)
        // The URL must carry the test server's base and its gameId as the game parameter, so a
        // wrong host or a dropped game id fails here.
        assertEquals("${server.baseUrl()}/kkserving.html?game=${server.gameId}", shadowOf(page).lastLoadedUrl)
        assertTrue(shadowOf(page).getJavascriptInterface(KKWebView.androidObject) is WebViewJsTalking)
        // opened for a result, it stays in its caller's task, so the result reaches the caller
        WebViewActivity.entryForResult(web, url = "${server.baseUrl()}/kkpolicy.html", requestCode = 7)
        // Masking with FLAG_ACTIVITY_NEW_TASK leaves 0 only when that flag is absent from the
        // started intent.
        assertEquals(0, shadowOf(web).nextStartedActivityForResult.intent.flags and Intent.FLAG_ACTIVITY_NEW_TASK)
        web.click(R.id.img_web_view_back)
        assertTrue(web.isFinishing)
    }

    @Test
    fun linksStayInThePageOrGoToTheirAppAndPaySuccessCloses() {
        val web = termsPage()
        val page = web.view<KKWebView>(R.id.web_view_frame)
        // another site's page gets no bridge to the app; the site's own pages get it back
        go(page, "https://example.org/elsewhere.html")
        // The foreign page still loads in this same WebView rather than being handed to a browser.
        assertEquals("https://example.org/elsewhere.html", shadowOf(page).lastLoadedUrl)
        assertNull(shadowOf(page).getJavascriptInterface(KKWebView.androidObject))
        go(page, "${server.baseUrl()}/kkpolicy.html?game=${server.gameId}")
        assertEquals("${server.baseUrl()}/kkpolicy.html?game=${server.gameId}", shadowOf(page).lastLoadedUrl)
        assertTrue(shadowOf(page).getJavascriptInterface(KKWebView.androidObject) is WebViewJsTalking)
        // A non-web scheme is not loaded in the page; an ACTION_VIEW intent for the same URI is
        // started instead.
        go(page, "mailto:help@example.com")
        val out = shadowOf(web).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, out.action)
        assertEquals("mailto:help@example.com", out.dataString)
        // a download no app takes leaves the page open
        shadowOf(web.application).checkActivities(true)
        page.onDownloadStart("data:text/plain,hello", "", "", "text/plain", 5)
        assertFalse(web.isFinishing)
        // A pay_success.html link with status=1 ends the page with result code 55 for its caller.
        go(page, "${server.baseUrl()}/pay_success.html?status=1")
        assertEquals(55, shadowOf(web).resultCode)
        assertTrue(web.isFinishing)
    }
}
